/*
 * Stand-in for the BBPOS EmvSwipe/WisePad SDK (com.bbpos.emvswipe, not on Maven Central): the EmvSwipe reader on the
 * audio jack and the WisePad on Bluetooth. The reader is there when CardSlot is plugged (audio) or when the pad's
 * address is paired (Bluetooth); the card comes from CardSlot. The EMV exchange of a chip card (application selection,
 * online PIN, online processing, batch data) is played here as hex BER-TLV, the form the server stand-in reads.
 * Callbacks come on the main looper, as the SDK delivers them.
 */
package com.bbpos.emvswipe;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.drarelor.merchant.stub.card.CardSlot;

/**
 * Simulates the reader session and posts every answer to the main looper. startAudio or startBTv2
 * marks a connection, and checkCard polls CardSlot on a worker thread for up to 60 seconds. A
 * swiped card is parsed from its track 2, while a chip card goes through startEmv, setAmount,
 * selectApplication, sendPinEntryResult and sendOnlineProcessResult, each answered by a listener
 * callback. Each posted callback carries the session number, so resetEmvSwipeController, stopAudio
 * and stopBTv2 drop the pending ones. Cryptograms and the typed PIN block are truncated SHA-256
 * digests, not the keyed computations a real card and reader perform.
 */
public class EmvSwipeController {

    public enum CheckCardResult {
        INSERTED_CARD, BAD_SWIPE, SWIPED_CARD
    }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL
    }

    public enum Error {
        CMD_NOT_AVAILABLE, TIMEOUT
    }

    public enum EmvOption {
        START
    }

    public enum TransactionType {
        GOODS
    }

    public interface EmvSwipeControllerListener {
        void onNoDeviceDetected();

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onBTv2Connected();

        void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);

        void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);

        void onRequestSetAmount();

        void onRequestSelectApplication(ArrayList<String> appList);

        void onRequestPinEntry();

        void onRequestOnlineProcess(String tlv);

        void onReturnBatchData(String tlv);

        void onReturnTransactionResult(TransactionResult result);

        void onError(Error error);
    }

    private static final long CHECK_CARD_TIMEOUT = 60000;
    private static final Pattern TRACK2 = Pattern.compile(";?(\\d{12,19})=(\\d{4})(\\d{3})\\d*\\??");

    private final EmvSwipeControllerListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    /** bumped by stop and reset: callbacks of an older session are dropped */
    private volatile int session;
    private volatile Thread worker;
    private boolean audio;
    private String btAddress;

    // the EMV transaction of the inserted chip card
    private CardSlot.Card card;
    private List<String[]> apps;
    private int app;
    private String amount;
    private String pinBlock;
    private int atc;

    public EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
        this.listener = listener;
    }

    public void startAudio() {
        audio = true;
        if (CardSlot.isPlugged()) {
            post(() -> listener.onDevicePlugged());
        } else {
            post(() -> listener.onNoDeviceDetected());
        }
    }

    public void stopAudio() {
        audio = false;
        resetEmvSwipeController();
    }

    /** connects the WisePad: it answers when its address is paired with the phone */
    public void startBTv2(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(address)
                && adapter.getRemoteDevice(address).getBondState() == BluetoothDevice.BOND_BONDED) {
            btAddress = address;
            post(() -> listener.onBTv2Connected());
        } else {
            post(() -> listener.onNoDeviceDetected());
        }
    }

    public void stopBTv2() {
        btAddress = null;
        resetEmvSwipeController();
    }

    public void resetEmvSwipeController() {
        session++;
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
        card = null;
        apps = null;
    }

    /** waits for a swipe or an inserted chip card */
    public void checkCard() {
        if (!connected()) {
            post(() -> listener.onError(Error.CMD_NOT_AVAILABLE));
            return;
        }
        Thread old = worker;
        if (old != null) {
            old.interrupt();
        }
        final boolean onJack = audio;
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + CHECK_CARD_TIMEOUT;
            CardSlot.Card c = null;
            while (c == null && worker == Thread.currentThread() && System.currentTimeMillis() < end) {
                if (onJack && !CardSlot.isPlugged()) {
                    post(() -> listener.onDeviceUnplugged());
                    return;
                }
                c = CardSlot.take(500);
            }
            if (worker != Thread.currentThread()) {
                return;
            }
            worker = null;
            if (c == null) {
                post(() -> listener.onError(Error.TIMEOUT));
            } else {
                final CardSlot.Card read = c;
                post(() -> cardRead(read));
            }
        }, "bbpos-checkCard");
        worker = t;
        t.start();
    }

    private void cardRead(CardSlot.Card c) {
        if (c.chip) {
            card = c;
            listener.onReturnCheckCardResult(CheckCardResult.INSERTED_CARD, null);
            return;
        }
        Matcher m = TRACK2.matcher(c.data.trim());
        if (!m.matches()) {
            listener.onReturnCheckCardResult(CheckCardResult.BAD_SWIPE, null);
            return;
        }
        String pan = m.group(1);
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("maskedPAN", pan.substring(0, 6) + "XXXXXXXXXXXXX".substring(0, pan.length() - 10) + pan.substring(pan.length() - 4));
        data.put("expiryDate", m.group(2));
        data.put("serviceCode", m.group(3));
        // the SDK encrypts the track with the reader's key; the stand-in gives the hex of the track as read
        data.put("encTrack2", hex(c.data.trim().getBytes()));
        listener.onReturnCheckCardResult(CheckCardResult.SWIPED_CARD, data);
    }

    public void getDeviceInfo() {
        final Hashtable<String, String> info = new Hashtable<String, String>();
        // The uid is made from the Bluetooth address or a constant and the battery is fixed at
        // 100, whereas a real reader reports its own serial and charge.
        info.put("uid", btAddress != null ? "WP" + btAddress.replace(":", "") : "ES0000000001");
        info.put("batteryPercentage", "100");
        post(() -> listener.onReturnDeviceInfo(info));
    }

    public void startEmv(EmvOption option) {
        if (card == null) {
            post(() -> listener.onError(Error.CMD_NOT_AVAILABLE));
            return;
        }
        apps = applications(card.pan());
        atc++;
        pinBlock = null;
        post(() -> listener.onRequestSetAmount());
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
        this.amount = String.format("%012d", new BigDecimal(amount).movePointRight(2).longValueExact());
        if (apps.isEmpty()) {
            finish(TransactionResult.TERMINATED);
        } else if (apps.size() > 1) {
            final ArrayList<String> labels = new ArrayList<String>();
            for (String[] a : apps) {
                labels.add(a[1]);
            }
            post(() -> listener.onRequestSelectApplication(labels));
        } else {
            selectApplication(0);
        }
    }

    public void selectApplication(int index) {
        if (apps == null || index < 0 || index >= apps.size()) {
            finish(TransactionResult.TERMINATED);
            return;
        }
        app = index;
        // the card's CVM: online PIN
        post(() -> listener.onRequestPinEntry());
        if (btAddress != null) {
            // the WisePad takes the PIN on its own keypad and sends it enciphered
            pinBlock = hex(bytes(8));
            requestOnline();
        }
    }

    public void sendPinEntryResult(String pin) {
        if (card == null) {
            return;
        }
        if (pin == null || !pin.matches("\\d{4,12}")) {
            post(() -> listener.onRequestPinEntry());
            return;
        }
        // The PIN block is the first 16 hex digits of a SHA-256 of PAN, PIN and ATC, not an ISO
        // 9564 block enciphered under a PIN key as a real reader sends.
        pinBlock = sha256(card.pan() + ":" + pin + ":" + atc).substring(0, 16);
        requestOnline();
    }

    public void cancelPinEntry() {
        finish(TransactionResult.CANCEL);
    }

    private void requestOnline() {
        String[] a = apps.get(app);
        String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        String arqc = sha256("ARQC:" + card.pan() + ":" + amount + ":" + atc).substring(0, 16);
        final String tlv = cardTlv(a) + tlv("82", "1800") + tlv("95", "0000040000") + tlv("9A", date) + tlv("9C", "00")
                + tlv("9F02", amount) + tlv("5F2A", "0643") + tlv("9F1A", "0643") + tlv("9F36", String.format("%04X", atc))
                + tlv("9F37", hex(bytes(4))) + tlv("9F26", arqc) + tlv("9F27", "80") + tlv("9F34", "420300")
                + tlv("99", pinBlock);
        post(() -> listener.onRequestOnlineProcess(tlv));
    }

    /** the issuer's answer (8A "00" approves); the card closes the transaction with TC or AAC */
    public void sendOnlineProcessResult(String tlv) {
        if (card == null || amount == null) {
            return;
        }
        Map<String, String> issuer = tags(tlv);
        boolean approved = "3030".equals(issuer.get("8A"));
        String[] a = apps.get(app);
        String cryptogram = sha256((approved ? "TC:" : "AAC:") + card.pan() + ":" + amount + ":" + atc).substring(0, 16);
        final String batch = cardTlv(a) + tlv("9F02", amount) + tlv("5F2A", "0643")
                + tlv("9A", new SimpleDateFormat("yyMMdd", Locale.US).format(new Date())) + tlv("9C", "00")
                + tlv("9F36", String.format("%04X", atc)) + tlv("8A", issuer.containsKey("8A") ? issuer.get("8A") : "5A33")
                + (issuer.containsKey("91") ? tlv("91", issuer.get("91")) : "") + tlv("9F26", cryptogram)
                + tlv("9F27", approved ? "40" : "00") + tlv("9F34", "420300") + tlv("95", "0000040000");
        post(() -> listener.onReturnBatchData(batch));
        finish(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
    }

    private void finish(final TransactionResult result) {
        card = null;
        amount = null;
        post(() -> listener.onReturnTransactionResult(result));
    }

    private boolean connected() {
        return audio && CardSlot.isPlugged() || btAddress != null;
    }

    private void post(final Runnable callback) {
        final int s = session;
        main.post(() -> {
            if (s == session) {
                callback.run();
            }
        });
    }

    /** applications on the chip by the card's scheme; Mir cards are co-badged with Maestro */
    private static List<String[]> applications(String pan) {
        List<String[]> list = new ArrayList<String[]>();
        int two = Integer.parseInt(pan.substring(0, 2));
        if (pan.startsWith("220")) {
            list.add(new String[]{"A0000006581010", "MIR"});
            list.add(new String[]{"A0000000043060", "MAESTRO"});
        } else if (pan.startsWith("4")) {
            list.add(new String[]{"A0000000031010", "VISA"});
        } else if (two >= 51 && two <= 55 || two >= 22 && two <= 27) {
            list.add(new String[]{"A0000000041010", "MASTERCARD"});
        } else if (two == 50 || two >= 56 && two <= 69) {
            list.add(new String[]{"A0000000043060", "MAESTRO"});
        } else if (two == 34 || two == 37) {
            list.add(new String[]{"A00000002501", "AMERICAN EXPRESS"});
        } else if (two == 35) {
            list.add(new String[]{"A0000000651010", "JCB"});
        }
        return list;
    }

    private String cardTlv(String[] a) {
        String pan = card.pan();
        String bcd = pan.length() % 2 == 0 ? pan : pan + "F";
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 3);
        // Every chip card gets an expiry of December three years from now and service code 201,
        // whereas a real chip returns the expiry and service code it holds.
        String yymm = String.format("%02d12", expiry.get(Calendar.YEAR) % 100);
        String track = pan + "D" + yymm + "201" + "0000000000";
        return tlv("5A", bcd) + tlv("57", track.length() % 2 == 0 ? track : track + "F") + tlv("5F24", yymm + "31")
                + tlv("5F34", "00") + tlv("4F", a[0]) + tlv("50", hex(a[1].getBytes()));
    }

    private static String tlv(String tag, String valueHex) {
        int len = valueHex.length() / 2;
        return tag + (len < 0x80 ? String.format("%02X", len) : String.format("81%02X", len)) + valueHex;
    }

    /** primitive tags of a BER-TLV hex string (constructed ones are opened) */
    private static Map<String, String> tags(String hex) {
        Map<String, String> tags = new HashMap<String, String>();
        if (hex == null || !hex.matches("([0-9A-Fa-f]{2})*")) {
            return tags;
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        int pos = 0;
        while (pos < b.length) {
            int tagStart = pos;
            boolean constructed = (b[pos] & 0x20) != 0;
            if ((b[pos++] & 0x1F) == 0x1F) {
                while (pos < b.length && (b[pos++] & 0x80) != 0) {
                }
            }
            String tag = hex(Arrays.copyOfRange(b, tagStart, pos));
            if (pos >= b.length) {
                break;
            }
            int len = b[pos++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n && pos < b.length; i++) {
                    len = (len << 8) | (b[pos++] & 0xFF);
                }
            }
            if (pos + len > b.length) {
                break;
            }
            if (!constructed) {
                tags.put(tag, hex(Arrays.copyOfRange(b, pos, pos + len)));
                pos += len;
            }
        }
        return tags;
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}

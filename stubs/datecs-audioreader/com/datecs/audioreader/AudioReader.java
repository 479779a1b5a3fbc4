/*
 * Stands in for the Datecs DRD50 audio-jack card reader SDK (com.datecs.audioreader.AudioReader). There is no
 * reader: it answers while the phone stand-in has it plugged in (CardSlot), takes cards from CardSlot, and plays its
 * EMV kernel and the chip card the way the payment server stand-in reads them (4F/50, 5A/57, 9F27/9F34).
 * The reader's memory (key versions, terminal configuration, power cycles) lasts as long as the process.
 */
package com.datecs.audioreader;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.drarelor.merchant.stub.card.CardSlot;

/**
 * Simulates the DRD50 reader. Most calls first check CardSlot.isPlugged and throw IOException when
 * it is unplugged, and waitForCard takes the next card from CardSlot. processMessage runs a small
 * EMV kernel on length-prefixed BER-TLV: 9F02 starts a transaction, 4F selects an application and
 * 8A completes it, so a transaction needs the calls in that order. Key versions, the KEK, the
 * configuration text, the power-on count and the per-PAN counters are static and shared by all
 * instances, while the current card and transaction belong to each instance. Cryptograms are
 * truncated SHA-256 digests, not keyed card computations.
 */
public class AudioReader {

    public static class Battery {
        public final int level;

        Battery(int level) {
            this.level = level;
        }
    }

    public static class CardInfo {
        /** 0 magnetic, 1 smart card, 2 RFID */
        public final int cardType;

        CardInfo(int cardType) {
            this.cardType = cardType;
        }
    }

    public static class EMSRKeyInformation {
        public final int version;

        EMSRKeyInformation(int version) {
            this.version = version;
        }
    }

    public static class DeviceKey {
        public final int version;

        DeviceKey(int version) {
            this.version = version;
        }
    }

    public static class DeviceKeysInfo {
        private final Map<Integer, Integer> versions;

        DeviceKeysInfo(Map<Integer, Integer> versions) {
            this.versions = versions;
        }

        /** version 0: no such key */
        public DeviceKey getDeviceKey(int keyType, int keyIndex) {
            Integer version = keyIndex == 0 ? versions.get(keyType) : null;
            return new DeviceKey(version != null ? version : 0);
        }
    }

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final String SERIAL_NUMBER = "DRD50A0012345";
    private static final int KEY_AES = 1;
    private static final int KEY_KEK = 2;
    private static final int KEY_RSA = 6;
    private static final int EMSR_AES = 1;
    private static final int POWER_ONS_PER_PERCENT = 20;
    private static final String CARD_EXPIRY = "4912";

    private static final Map<Integer, Integer> keyVersions = new HashMap<Integer, Integer>();
    private static int emsrKeyVersion = 1;
    /** the last key-encryption key as sent to the server (hex of its RSA block) */
    private static String kek;
    private static String configuration = "";
    private static boolean configuring;
    private static int powerOns;
    /** application transaction counters of the chip cards, by PAN */
    private static final Map<String, Integer> counters = new HashMap<String, Integer>();

    static {
        keyVersions.put(KEY_AES, 1);
        keyVersions.put(KEY_KEK, 1);
        keyVersions.put(KEY_RSA, 1);
    }

    private final SecureRandom random = new SecureRandom();
    private int encryption;
    private int track2Mode = 1;
    private CardSlot.Card card;
    private Map<String, String> terminal;
    private List<String[]> candidates;
    private String[] application;

    AudioReader() {
    }

    public void powerOn() throws IOException {
        connected();
        powerOns++;
    }

    public void powerOff() throws IOException {
        terminal = null;
        application = null;
        configuring = false;
    }

    public void close() {
        card = null;
    }

    public Battery getBattery() throws IOException {
        connected();
        // The level is derived from the number of powerOn calls, one percent per 20, so after 45
        // power-ons it is 100 - 2 = 98 and it bottoms out at 0. A real reader reports its measured
        // charge.
        return new Battery(Math.max(0, 100 - powerOns / POWER_ONS_PER_PERCENT));
    }

    public void setMagneticCardMaskMode(boolean showExpiration, int unmaskedDigitsAtStart, int unmaskedDigitsAtEnd) {
        // masking applies to the clear tracks shown on the phone; only the encrypted block is read here
    }

    public void setMagneticCardMode(int encryption, int track1Mode, int track2Mode, int track3Mode) {
        this.encryption = encryption;
        this.track2Mode = track2Mode;
    }

    public CardInfo waitForCard(int timeout) throws IOException {
        connected();
        card = CardSlot.take(timeout);
        terminal = null;
        application = null;
        if (card == null) {
            throw new IOException("Card not present");
        }
        return new CardInfo(card.chip ? 1 : 0);
    }

    /** encryption mode byte, then track 2 (left clear: the server stand-in holds no EMSR keys) */
    public byte[] getCardData() throws IOException {
        connected();
        if (card == null || card.chip) {
            throw new IOException("Card not present");
        }
        byte[] track = track2Mode != 0 ? card.data.getBytes(ASCII) : new byte[0];
        byte[] data = new byte[track.length + 1];
        data[0] = (byte) encryption;
        System.arraycopy(track, 0, data, 1, track.length);
        return data;
    }

    public EMSRKeyInformation emsrGetKeyInformation(int keyId) throws IOException {
        connected();
        return new EMSRKeyInformation(keyId == EMSR_AES ? emsrKeyVersion : 0);
    }

    public String getSerialNumber() throws IOException {
        connected();
        return SERIAL_NUMBER;
    }

    public DeviceKeysInfo kmGetKeysInfo() throws IOException {
        connected();
        return new DeviceKeysInfo(new HashMap<Integer, Integer>(keyVersions));
    }

    /** a new key-encryption key, returned encrypted under the reader's RSA-2048 key */
    public byte[] kmGenerateKek() throws IOException {
        connected();
        byte[] block = new byte[256];
        random.nextBytes(block);
        kek = hex(block);
        keyVersions.put(KEY_KEK, keyVersions.get(KEY_KEK) + 1);
        return block;
    }

    /** the EMSR AES key wrapped by the server: SHA-256 of "serial:EMSR key version:KEK block" (server stand-in) */
    public void emsrLoadKey(byte[] keyData) throws IOException {
        connected();
        if (kek == null || !Arrays.equals(keyData, sha256(SERIAL_NUMBER + ":" + emsrKeyVersion + ":" + kek))) {
            throw new IOException("Invalid key data");
        }
        emsrKeyVersion++;
        kek = null;
    }

    /** server message "RESETCONFIG:serial:RSA key version" clears the terminal configuration */
    public void emvResetConfiguration(byte[] message) throws IOException {
        connected();
        if (!new String(message, ASCII).equals("RESETCONFIG:" + SERIAL_NUMBER + ":" + keyVersions.get(KEY_RSA))) {
            throw new IOException("Invalid message");
        }
        configuration = "";
        configuring = true;
    }

    /** a chunk of the terminal configuration text "NAME=value;..." */
    public void emvLoadConfiguration(byte[] chunk) throws IOException {
        connected();
        if (!configuring) {
            throw new IOException("Configuration not reset");
        }
        configuration += new String(chunk, ASCII);
    }

    /** EMV kernel: terminal data (9F02...) starts, 4F selects an application, 8A completes the transaction */
    public byte[] processMessage(byte[] message) throws IOException {
        connected();
        if (card == null || !card.chip) {
            throw new IOException("Card not present");
        }
        int length = ((message[0] & 0x3F) << 8) | (message[1] & 0xFF);
        Map<String, String> in = tlv(Arrays.copyOfRange(message, 2, 2 + length));
        String out;
        if (in.containsKey("8A")) {
            out = complete(in.get("8A"));
        } else if (in.containsKey("4F")) {
            out = select(in.get("4F"));
        } else if (in.containsKey("9F02")) {
            out = begin(in);
        } else {
            throw new IOException("Unknown message");
        }
        byte[] data = unhex(out);
        byte[] result = new byte[data.length + 2];
        result[0] = (byte) ((data.length >> 8) & 0x3F);
        result[1] = (byte) data.length;
        System.arraycopy(data, 0, result, 2, data.length);
        return result;
    }

    private void connected() throws IOException {
        if (!CardSlot.isPlugged()) {
            throw new IOException("Reader not connected");
        }
    }

    /** candidate list: the card's applications the terminal configuration accepts (by payment system) */
    private String begin(Map<String, String> in) throws IOException {
        terminal = in;
        application = null;
        candidates = new ArrayList<String[]>();
        String aids = setting("AIDS");
        for (String[] app : applications(card.data)) {
            if (aids == null || aids.contains(app[0].substring(0, 10))) {
                candidates.add(app);
            }
        }
        if (candidates.isEmpty()) {
            throw new IOException("No common application");
        }
        if (candidates.size() == 1) {
            return select(candidates.get(0)[0]);
        }
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < candidates.size(); i++) {
            String[] app = candidates.get(i);
            list.append(item("61", item("4F", app[0]) + item("50", hex(app[1].getBytes(ASCII))) + item("87", String.format("%02X", i + 1))));
        }
        return list.toString();
    }

    /** the card's data and ARQC for online authorisation; cardholder verified by signature (no PIN pad) */
    private String select(String aid) throws IOException {
        if (terminal == null) {
            throw new IOException("Transaction not started");
        }
        application = null;
        for (String[] app : candidates) {
            if (app[0].equalsIgnoreCase(aid)) {
                application = app;
            }
        }
        if (application == null) {
            throw new IOException("Application not found");
        }
        String pan = card.pan();
        Integer atc = counters.get(pan);
        atc = atc != null ? atc + 1 : 1;
        counters.put(pan, atc);
        byte[] un = new byte[4];
        random.nextBytes(un);
        terminal.put("9F36", String.format("%04X", atc));
        terminal.put("9F37", hex(un));
        String amount = terminal.get("9F02");
        String floor = setting("FLOOR");
        boolean overFloor = Long.parseLong(amount) > (floor != null ? Long.parseLong(floor) * 100 : 0);
        // Every chip card gets the fixed expiry 4912 and service code 201, whereas a real card
        // returns its own track 2 equivalent data.
        String track2 = pan + "D" + CARD_EXPIRY + "2010000000000";
        return item("4F", application[0]) + item("50", hex(application[1].getBytes(ASCII)))
                + item("5A", pan.length() % 2 == 0 ? pan : pan + "F") + "5F340100"
                + item("57", track2.length() % 2 == 0 ? track2 : track2 + "F") + item("5F24", CARD_EXPIRY + "31")
                + "82023900" + item("95", overFloor ? "0000008000" : "0000000000")
                + item("9A", value("9A", "000000")) + item("9C", value("9C", "00")) + item("9F02", amount)
                + item("5F2A", value("5F2A", "0643")) + "9F1A020643" + item("9F41", value("9F41", "00000000"))
                + item("9F36", terminal.get("9F36")) + item("9F37", terminal.get("9F37"))
                + item("9F26", cryptogram("80")) + "9F270180" + "9F34031E0300";
    }

    /** issuer answer 8A "00" (ASCII) gives TC, anything else AAC */
    private String complete(String responseCode) throws IOException {
        if (application == null) {
            throw new IOException("Transaction not started");
        }
        String cid = "3030".equals(responseCode) ? "40" : "00";
        String out = item("9F27", cid) + item("9F26", cryptogram(cid)) + item("9F36", terminal.get("9F36"))
                + item("8A", responseCode) + "9F34031E0300" + "9B02E800";
        terminal = null;
        application = null;
        return out;
    }

    private String value(String tag, String otherwise) {
        String v = terminal.get(tag);
        return v != null ? v : otherwise;
    }

    /** the card's key is derived from its PAN */
    private String cryptogram(String cid) throws IOException {
        // The cryptogram is the first 8 bytes of a SHA-256 of PAN, CID, amount, ATC and
        // unpredictable number. A real card computes its application cryptogram with its own
        // secret key under the EMV rules.
        byte[] digest = sha256(card.pan() + ":" + cid + ":" + terminal.get("9F02") + ":" + terminal.get("9F36") + ":" + terminal.get("9F37"));
        return hex(Arrays.copyOf(digest, 8));
    }

    /** AID and label of the applications on a card, by its payment system; Maestro cards are co-badged with Mir */
    private static List<String[]> applications(String pan) {
        List<String[]> apps = new ArrayList<String[]>();
        int two = Integer.parseInt(pan.substring(0, 2));
        int four = Integer.parseInt(pan.substring(0, 4));
        if (four >= 2200 && four <= 2204) {
            apps.add(new String[]{"A0000006581010", "MIR"});
        } else if (pan.charAt(0) == '4') {
            apps.add(new String[]{"A0000000031010", "VISA"});
        } else if (two >= 51 && two <= 55 || four >= 2221 && four <= 2720) {
            apps.add(new String[]{"A0000000041010", "MASTERCARD"});
        } else if (two == 50 || two >= 56 && two <= 69) {
            apps.add(new String[]{"A0000000043060", "MAESTRO"});
            apps.add(new String[]{"A0000006581010", "MIR"});
        } else if (two == 34 || two == 37) {
            apps.add(new String[]{"A00000002501", "AMERICAN EXPRESS"});
        } else if (two == 35) {
            apps.add(new String[]{"A0000000651010", "JCB"});
        }
        return apps;
    }

    /** a value of the loaded terminal configuration, null when not configured */
    private static String setting(String name) {
        for (String pair : configuration.split(";")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String item(String tag, String value) {
        int length = value.length() / 2;
        return tag + (length < 0x80 ? String.format("%02X", length) : String.format("81%02X", length)) + value;
    }

    /** tags of a BER-TLV message, templates opened */
    private static Map<String, String> tlv(byte[] data) throws IOException {
        Map<String, String> tags = new HashMap<String, String>();
        tlv(data, 0, data.length, tags);
        return tags;
    }

    private static void tlv(byte[] b, int pos, int end, Map<String, String> tags) throws IOException {
        while (pos < end) {
            int start = pos;
            boolean constructed = (b[pos] & 0x20) != 0;
            if ((b[pos++] & 0x1F) == 0x1F) {
                while (pos < end && (b[pos] & 0x80) != 0) {
                    pos++;
                }
                pos++;
            }
            if (pos >= end) {
                throw new IOException("Invalid message");
            }
            String tag = hex(Arrays.copyOfRange(b, start, pos));
            int length = b[pos++] & 0xFF;
            if (length > 0x80) {
                int n = length & 0x7F;
                length = 0;
                for (int i = 0; i < n && pos < end; i++) {
                    length = (length << 8) | (b[pos++] & 0xFF);
                }
            }
            if (pos + length > end) {
                throw new IOException("Invalid message");
            }
            tags.put(tag, hex(Arrays.copyOfRange(b, pos, pos + length)));
            if (constructed) {
                tlv(b, pos, pos + length, tags);
            }
            pos += length;
        }
    }

    private static byte[] sha256(String text) throws IOException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(ASCII));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage());
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}

/*
 * Drives an audio card reader for a client: requests arrive as Bundles, either as Intent extras
 * through IntentService or as Messenger messages through IncomingHandler, and onHandleMessage
 * turns each into one reader task. Each task runs on its own new thread but holds the application
 * Context's monitor, so only one task at a time uses the shared reader, which is opened lazily and
 * set back to null when closed. Results and errors go back through the Messenger handed over in
 * onBind, as Messages keyed by the same string constants that name requests. The reader is powered
 * on by start, and stop powers it off and closes it.
 */
package ru.tormevik.lib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;

import com.datecs.audioreader.AudioReader;
import com.datecs.audioreader.AudioReaderManager;

import java.io.IOException;

import ru.tormevik.lib.utils.HexUtil;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;

public class CardReaderService extends IntentService {
    /**
     * Passed to reader.waitForCard in startRead as the wait limit.
     */
    private static final int WAIT_CARD_TIME = 10000;
    /**
     * Each of these strings is both a Bundle key that selects a request in onHandleMessage and a
     * key in replies sent to the client, so renaming one changes the protocol on both sides.
     */
    private static final String applist = "applist";
    private static final String authEmvResponse = "authEmvResponse";
    private static final String battery_level = "battery_level";
    private static final String card_not_found = "card_not_found";
    private static final String command = "command";
    private static final String confirm = "confirm";
    private static final String confirmRefund = "confirmRefund";
    private static final String errorConfirm = "errorConfirm";
    private static final String errorConfirmRefund = "errorConfirmRefund";
    private static final String errorRead = "errorRead";
    private static final String read = "read";
    private static final String refundEmvResponse = "refundEmvResponse";
    private static final String response = "response";
    private static final String responseAppList = "responseAppList";
    private static final String responseSelectApp = "responseSelectApp";
    private static final String selectapp = "selectApp";
    private static final String start = "start";
    private static final String stop = "stop";
    private static final String track = "track";
    private static final String waitForCard = "waitForCard";
    /**
     * Client's reply channel, set in onBind from the MESSENGER extra; sendMessage uses it for
     * every reply.
     */
    private Messenger outMessenger;
    /**
     * Shared by all tasks; null means not open, and the next task opens it through
     * AudioReaderManager.
     */
    AudioReader reader;
    private static final String rsaKeyVersion = "rsaKeyVersion";
    private static final String aesKeyVersion = "aesKeyVersion";
    private static final String aesMsKeyVersion = "aesMsKeyVersion";
    private static final String serialNumber = "serialNumber";
    /**
     * Name of the last request handled; the error path in runAudioReaderTaskAsync reads it to
     * choose which error key to send.
     */
    private String currentState;
    /** the reader task started last */
    private volatile Thread task;

    public void setCurrentState(String state) {
        this.currentState = state;
    }

    public String getCurrentState() {
        return this.currentState;
    }

    public CardReaderService() {
        super("CardReaderService");
        this.reader = null;
        // Relaxes the StrictMode thread policy for the thread constructing the service; a failure
        // here is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            } catch (Exception ex) {
                Logger.log(ex.getMessage());
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without extras are ignored.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            onHandleMessage(bundle);
        }
    }

    /**
     * Only the first matching key counts, checked in this order, so a Bundle holding both stop and
     * start is treated as stop. The state is set before the task is queued because the task's
     * error handler reads it later.
     */
    private void onHandleMessage(Bundle bundle) {
        if (bundle.containsKey(stop)) {
            setCurrentState(stop);
            stop();
        } else if (bundle.containsKey(start)) {
            setCurrentState(start);
            start();
        } else if (bundle.containsKey(command)) {
            setCurrentState(command);
            Logger.log("initCommand");
            sendCommand(bundle.getString(command), response);
        } else if (bundle.containsKey(waitForCard)) {
            setCurrentState(waitForCard);
            Logger.log("waitForCard");
            waitForCard();
        } else if (bundle.containsKey(applist)) {
            setCurrentState(applist);
            Logger.log(applist);
            sendCommand(bundle.getString(applist), responseAppList);
        } else if (bundle.containsKey(selectapp)) {
            setCurrentState(selectapp);
            Logger.log(selectapp);
            sendCommand(bundle.getString(selectapp), responseSelectApp);
        } else if (bundle.containsKey(authEmvResponse)) {
            setCurrentState(authEmvResponse);
            Logger.log("authCommand");
            sendCommandConfirm(bundle.getString(authEmvResponse), confirm);
        } else if (bundle.containsKey(refundEmvResponse)) {
            setCurrentState(refundEmvResponse);
            Logger.log("refundCommand");
            sendCommandConfirm(bundle.getString(refundEmvResponse), confirmRefund);
        }
    }

    /**
     * Powers the reader on before reading, unlike waitForCard.
     */
    public void start() {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                reader.powerOn();
                Logger.log("reader.powerOn");
                CardReaderService.this.startRead();
            }
        });
    }

    /**
     * Skips powerOn, so it relies on the reader still being powered from an earlier start.
     */
    private void waitForCard() {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                CardReaderService.this.startRead();
            }
        });
    }

    /**
     * Runs inside a reader task while holding the Context lock. Sends the battery level first,
     * then waits for a card and replies by card type: type 0 sends track data, type 1 sends key
     * versions, and any other type sends card_not_found.
     */
    private void startRead() throws IOException {
        AudioReader.Battery battery = this.reader.getBattery();
        sendMessage(Msg.get(battery_level, battery.level));
        this.reader.setMagneticCardMaskMode(true, 4, 4);
        this.reader.setMagneticCardMode(2, 1, 1, 1);
        Logger.log("Wait for card and reset\nTimeout: \" + (10) + \"s\n");
        AudioReader.CardInfo card = this.reader.waitForCard(WAIT_CARD_TIME);
        // This path ends with powerOff while the reader stays open, so a later read must begin
        // with start again.
        if (card.cardType == 0) {
            sendMessage(Msg.get(read, read));
            byte[] data = this.reader.getCardData();
            // Skip the first byte of the card data
            byte[] trackData = new byte[data.length - 1];
            // Example: card data of 5 bytes gives a 4-byte trackData holding data[1] to data[4],
            // sent as 8 hex characters.
            System.arraycopy(data, 1, trackData, 0, trackData.length);
            AudioReader.EMSRKeyInformation info = this.reader.emsrGetKeyInformation(1);
            Logger.log(aesMsKeyVersion + ": " + info.version);
            String serialNumberResult = this.reader.getSerialNumber();
            Logger.log("serialNumber: " + serialNumberResult);
            String trackResult = HexUtil.byteArrayToHexString(trackData);
            Logger.log(track + " length: " + trackData.length);
            // Keys and values alternate: track, then the key version from
            // emsrGetKeyInformation(1), then the serial number.
            sendMessage(Msg.get(track, trackResult, aesMsKeyVersion, String.valueOf(info.version), serialNumber, serialNumberResult));
            this.reader.powerOff();
            Logger.log("reader.powerOff");
            return;
        }
        // Unlike type 0, this path leaves the reader powered, so command, applist and selectApp
        // exchanges can follow without another start.
        if (card.cardType == 1) {
            sendMessage(Msg.get(read, read));
            Logger.log("Start loadKeys...");
            String serialNumberResult = this.reader.getSerialNumber();
            AudioReader.DeviceKeysInfo keys = this.reader.kmGetKeysInfo();
            AudioReader.DeviceKey rsaKey = keys.getDeviceKey(6, 0);
            Logger.log(rsaKeyVersion + ": " + rsaKey.version);
            AudioReader.DeviceKey aesKey = this.reader.kmGetKeysInfo().getDeviceKey(1, 0);
            Logger.log(aesKeyVersion + ": " + aesKey.version);
            sendMessage(Msg.get(aesKeyVersion, aesKey.version + "", rsaKeyVersion, rsaKey.version + "", serialNumber, serialNumberResult));
            return;
        }
        sendMessage(Msg.get(card_not_found, card_not_found));
    }

    /**
     * If no reader is open, the task first opens one through runAudioReaderTaskAsync, then powers
     * it off and closes it; clearing the field makes a later task reopen it.
     */
    private void stop() {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                Logger.log("# reader.powerOff\n");
                reader.powerOff();
                Logger.log("# reader.close\n");
                reader.close();
                CardReaderService.this.reader = null;
                Logger.log("# reader free\n");
            }
        });
    }

    /**
     * Converts the hex command to bytes, wraps it in a HexUtil.Message, exchanges it with the
     * reader and replies under responseCommand with the hex of the parsed reply's data. The reader
     * stays powered, so several exchanges can run in a row.
     */
    private void sendCommand(final String commandHex, final String responseCommand) {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                Logger.log("# Process transaction sendCommand\n");
                Logger.log("# Command length " + (commandHex != null ? commandHex.length() : 0) + "\n");
                Logger.log("reader.processMessage start\n");
                byte[] commandArr = HexUtil.toByte(commandHex);
                Logger.log("EMVProcessor.toByte\n");
                HexUtil.Message message = new HexUtil.Message(true, false, commandArr);
                byte[] input = message.toArray();
                Logger.log("input length: " + input.length);
                byte[] res = reader.processMessage(input);
                Logger.log("res length: " + (res != null ? res.length : 0));
                HexUtil.Message resMessage = HexUtil.Message.parse(res);
                Logger.log("parse");
                byte[] data = resMessage.getData();
                Logger.log("res data length: " + (data != null ? data.length : 0));
                Logger.log("reader.processMessage end\n");
                CardReaderService.this.sendMessage(Msg.get(responseCommand, HexUtil.byteArrayToHexString(data)));
            }
        });
    }

    /**
     * Same exchange as sendCommand, but powers the reader off before replying, so the confirm or
     * confirmRefund reply comes after the card session is over.
     */
    private void sendCommandConfirm(final String commandHex, final String responseMsg) {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                Logger.log("# Process transaction sendCommandConfirm\n");
                Logger.log("# Command length " + (commandHex != null ? commandHex.length() : 0) + "\n");
                Logger.log("reader.processMessage start\n");
                byte[] commandArr = HexUtil.toByte(commandHex);
                Logger.log("EMVProcessor.toByte\n");
                HexUtil.Message message = new HexUtil.Message(true, false, commandArr);
                byte[] input = message.toArray();
                Logger.log("input length: " + input.length);
                byte[] res = reader.processMessage(input);
                Logger.log("res length: " + (res != null ? res.length : 0));
                HexUtil.Message responseMessage = HexUtil.Message.parse(res);
                byte[] data = responseMessage.getData();
                Logger.log("data length: " + (data != null ? data.length : 0));
                Logger.log("reader.processMessage end\n");
                reader.powerOff();
                Logger.log("reader.powerOff\n");
                CardReaderService.this.sendMessage(Msg.get(responseMsg, HexUtil.byteArrayToHexString(data)));
            }
        });
    }

    /**
     * Starts a new thread for each task; the synchronized block on the application Context makes
     * tasks run one at a time, though Java monitors do not promise that waiting threads enter in
     * the order they were started.
     */
    private void runAudioReaderTaskAsync(AudioReaderRunnable r) {
        final Context context = getApplicationContext();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (context) {
                    try {
                        Logger.log("# Start\n");
                        // Opens the reader lazily, both on the first task and after readerClose or
                        // stop set it to null.
                        if (CardReaderService.this.reader == null) {
                            CardReaderService.this.reader = AudioReaderManager.getReader(context);
                        }
                        long startTime = System.currentTimeMillis();
                        r.run(CardReaderService.this.reader);
                        long delta = System.currentTimeMillis() - startTime;
                        // Prints seconds with one decimal: 2345 ms gives 2345 / 1000 = 2 and (345)
                        // / 100 = 3, so "2.3s".
                        Logger.log("# Finish for " + (delta / 1000) + "." + ((delta % 1000) / 100) + "s\n");
                    } catch (Exception ex) {
                        Logger.log("CRITICAL ERROR: " + ex.getMessage());
                        if (CardReaderService.authEmvResponse.equals(CardReaderService.this.getCurrentState())) {
                            CardReaderService.this.sendMessage(Msg.get(CardReaderService.errorConfirm, ex.getMessage()));
                            readerClose();
                        } else if (CardReaderService.refundEmvResponse.equals(CardReaderService.this.getCurrentState())) {
                            CardReaderService.this.sendMessage(Msg.get(CardReaderService.errorConfirmRefund, ex.getMessage()));
                            readerClose();
                        } else if ("Card not present".equals(ex.getMessage())) {
                            CardReaderService.this.sendMessage(Msg.get(CardReaderService.card_not_found, CardReaderService.card_not_found));
                        } else {
                            CardReaderService.this.sendMessage(Msg.get(CardReaderService.errorRead, ex.getMessage()));
                            readerClose();
                        }
                    }
                }
            }

            // Powers off and closes the shared reader and clears the field, so the next task opens
            // a fresh one; a powerOff failure is logged and the close still happens. Called only
            // from the catch above, still inside the Context lock.
            public void readerClose() {
                if (CardReaderService.this.reader == null) {
                    return;
                }
                try {
                    CardReaderService.this.reader.powerOff();
                    Logger.log("reader.powerOff");
                } catch (IOException ex) {
                    Logger.log("error reader.powerOff: " + ex.getMessage());
                }
                CardReaderService.this.reader.close();
                CardReaderService.this.reader = null;
            }
        });
        t.start();
        // Only the latest thread is kept, and onDestroy joins just that one.
        this.task = t;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("bind CardReaderService");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.outMessenger = (Messenger) extras.get("MESSENGER");
        }
        return this.inMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // the process ends after the reader tasks: the stop of onUnbind powers the reader off and closes it
            if (this.task != null) {
                this.task.join();
            }
        } catch (InterruptedException ex) {
            Logger.log(ex);
        }
        System.exit(0);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("unbind CardReaderService");
        stop();
        return super.onUnbind(intent);
    }

    /**
     * Routes client messages into the same onHandleMessage dispatch as Intents, on the Looper of
     * the thread that constructed the service.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            Logger.log("CardReaderService got message: " + (data != null ? data.keySet().toString() : "null"));
            if (data != null) {
                CardReaderService.this.onHandleMessage(data);
            }
        }
    }

    /**
     * One step of reader work, run by runAudioReaderTaskAsync with the shared reader while holding
     * the Context lock; any exception it throws goes to that method's error handling.
     */
    private interface AudioReaderRunnable {
        void run(AudioReader audioReader) throws IOException;
    }

    /**
     * A RemoteException, such as from a client process that has gone away, is logged and the reply
     * is dropped.
     */
    private void sendMessage(Message msg) {
        try {
            this.outMessenger.send(msg);
        } catch (RemoteException ex) {
            Logger.log("CardReaderService got error in outMessenger");
            Logger.log(ex);
        }
    }

    /**
     * Built when the service is constructed; onBind hands its binder to clients.
     */
    final Messenger inMessenger = new Messenger(new IncomingHandler());

}

package ru.tormevik.lib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.datecs.audioreader.AudioReader;
import com.datecs.audioreader.AudioReaderManager;

import java.io.IOException;
import java.util.ArrayList;

import ru.tormevik.lib.utils.HexUtil;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;

/**
 * DRD50 registration and key loading: key versions for the server, its configuration reset and chunks, the EMSR key.
 */
public class ConfigReaderService extends IntentService {
    private static final int KEY_AES = 1;
    private static final int KEY_KEK = 2;
    private static final int KEY_RSA = 6;
    private static final int EMSR_AES = 1;
    private static final String init_reader = "init_reader";
    private static final String config_reader = "config_reader";
    private static final String config_chunks = "config_chunks";
    private static final String key = "key";
    private static final String stop = "stop";
    private static final String battery_level = "battery_level";
    private static final String registered = "registered";
    private static final String configured = "configured";
    private static final String uploaded = "uploaded";
    private static final String enc_error = "enc_error";
    private static final String error = "error";
    private Messenger outMessenger;
    AudioReader reader;
    private String currentState;

    public ConfigReaderService() {
        super("ConfigReaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            onHandleMessage(bundle);
        }
    }

    private void onHandleMessage(Bundle bundle) {
        if (bundle.containsKey(stop)) {
            currentState = stop;
            stop();
        } else if (bundle.containsKey(init_reader)) {
            currentState = init_reader;
            initReader();
        } else if (bundle.containsKey(config_reader)) {
            currentState = config_reader;
            configReader(bundle.getString(config_reader));
        } else if (bundle.containsKey(config_chunks)) {
            currentState = config_chunks;
            configChunks(bundle.getStringArrayList(config_chunks));
        } else if (bundle.containsKey(key)) {
            currentState = key;
            loadKey(bundle.getString(key));
        }
    }

    private void initReader() {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                reader.powerOn();
                sendMessage(Msg.get(battery_level, reader.getBattery().level));
                String serialNumber = reader.getSerialNumber();
                byte[] encryptedKek = reader.kmGenerateKek();
                AudioReader.DeviceKeysInfo keys = reader.kmGetKeysInfo();
                AudioReader.EMSRKeyInformation info = reader.emsrGetKeyInformation(EMSR_AES);
                Logger.log("reader " + serialNumber + " keys: aes " + keys.getDeviceKey(KEY_AES, 0).version
                        + ", rsa " + keys.getDeviceKey(KEY_RSA, 0).version + ", emsr " + info.version);
                sendMessage(Msg.get("keyKek", String.valueOf(keys.getDeviceKey(KEY_KEK, 0).version),
                        "aesKey", String.valueOf(keys.getDeviceKey(KEY_AES, 0).version),
                        "aesMsKey", String.valueOf(info.version),
                        "encryptedAesKeyValue", HexUtil.byteArrayToHexString(encryptedKek),
                        "rsaKey", String.valueOf(keys.getDeviceKey(KEY_RSA, 0).version),
                        "serialNumber", serialNumber,
                        "reader", serialNumber));
            }
        });
    }

    private void configReader(final String resetConfigMessage) {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                reader.emvResetConfiguration(HexUtil.toByte(resetConfigMessage));
                sendMessage(Msg.get(registered, registered));
            }
        });
    }

    private void configChunks(final ArrayList<String> chunks) {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                for (String chunk : chunks) {
                    reader.emvLoadConfiguration(HexUtil.toByte(chunk));
                }
                Logger.log("config chunks loaded: " + chunks.size());
                sendMessage(Msg.get(configured, configured));
            }
        });
    }

    private void loadKey(final String emsrAesKeyData) {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                reader.emsrLoadKey(HexUtil.toByte(emsrAesKeyData));
                Logger.log("emsr key loaded, version " + reader.emsrGetKeyInformation(EMSR_AES).version);
                reader.powerOff();
                sendMessage(Msg.get(uploaded, uploaded));
            }
        });
    }

    private void stop() {
        runAudioReaderTaskAsync(new AudioReaderRunnable() {
            @Override
            public void run(AudioReader reader) throws IOException {
                reader.powerOff();
                reader.close();
                ConfigReaderService.this.reader = null;
            }
        });
    }

    private void runAudioReaderTaskAsync(final AudioReaderRunnable r) {
        final Context context = getApplicationContext();
        final String command = currentState; // the command of this task, not of one arriving while it runs
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (context) {
                    try {
                        if (reader == null) {
                            reader = AudioReaderManager.getReader(context);
                        }
                        r.run(reader);
                    } catch (Exception ex) {
                        Logger.log("ConfigReaderService error: " + ex.getMessage());
                        // a key the reader does not accept cannot be fixed by retrying
                        sendMessage(Msg.get(key.equals(command) ? enc_error : error, String.valueOf(ex.getMessage())));
                        if (reader != null) {
                            try {
                                reader.powerOff();
                            } catch (IOException e) {
                                Logger.log("error reader.powerOff: " + e.getMessage());
                            }
                            reader.close();
                            reader = null;
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("bind ConfigReaderService");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            outMessenger = (Messenger) extras.get("MESSENGER");
        }
        return inMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("unbind ConfigReaderService");
        stop();
        return super.onUnbind(intent);
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            Logger.log("ConfigReaderService got message: " + (data != null ? data.keySet().toString() : "null"));
            if (data != null) {
                onHandleMessage(data);
            }
        }
    }

    private interface AudioReaderRunnable {
        void run(AudioReader audioReader) throws IOException;
    }

    private void sendMessage(Message msg) {
        try {
            outMessenger.send(msg);
        } catch (RemoteException ex) {
            Logger.log("ConfigReaderService got error in outMessenger");
            Logger.log(ex);
        }
    }

    final Messenger inMessenger = new Messenger(new IncomingHandler());
}

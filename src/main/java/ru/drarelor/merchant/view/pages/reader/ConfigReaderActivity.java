/*
 * Runs a step-by-step card reader setup screen that talks to a bound reader service and to a
 * server. Once the headset-jack dongle is reported present, pressing init sends "init_reader" to
 * the service through a Messenger. Each reply Bundle then moves the flow on: key versions lead to
 * a server register call, "registered" leads to a config call, and the server results are stored
 * as intent extras and pushed back to the service, until "configured" and "uploaded" finish key
 * loading. Every screen change goes through changeCurrentState, and a watchdog armed on each
 * outgoing message shows an alert when no reply comes.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.reader.ConfigResponse;
import ru.drarelor.merchant.business.domain.reader.RegisterResponse;
import ru.drarelor.merchant.business.services.ReaderService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.decoder.HeadsetStateReceiver;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.notify.Notify;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Implements ICardReader because up() hands this activity to the HeadsetStateReceiver, which
 * reports dongle presence through setDongleReady.
 */
public class ConfigReaderActivity
        extends AAsyncActivity
        implements ICardReader {

    /**
     * Registered in up() and unregistered in down(), so it only listens between onPostResume and
     * onPause.
     */
    private HeadsetStateReceiver dongleListener;

    /**
     * Set when the bind completes and cleared on disconnect; until then a send throws, and
     * sendMessageToService catches that and only logs it.
     */
    private Messenger messenger;

    /**
     * Kept apart from the reply handler so that removeCallbacksAndMessages(null) in stopWatchdog
     * clears pending timeouts without dropping service replies.
     */
    private Handler watchdogHandler = new Handler();

    /**
     * True from onPostResume until onPause; a timeout that fires while it is false shows nothing.
     */
    private Boolean isActive = false;

    /**
     * Cleared by stopWatchdog, so a timeout runnable that is already executing still sees that the
     * reply arrived.
     */
    private Boolean isWatchdogging = false;

    /**
     * Null until the first change or a restore; saved by name under "state" across recreation.
     */
    protected ConfigReaderActivityState currentState;

    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            messenger = new Messenger(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            messenger = null;
        }
    };

    /**
     * Gets what 1 when the dongle is present and 0 when it is absent, as queued by setDongleReady.
     */
    private Handler dongleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!ConfigReaderActivityState.readerNotFound.equals(currentState)) {
                    if (ConfigReaderActivityState.connectingToReader.equals(currentState)) {
                        //ignore call
                    }
                }
                // The posted change runs after this message; by then changeCurrentState ignores it
                // unless the state has moved in between.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeCurrentState(ConfigReaderActivityState.connectingToReader);
                    }
                }, 0);
                changeCurrentState(ConfigReaderActivityState.connectingToReader);
            } else {
                stopWatchdog();
                // sendMessageToService arms the watchdog on every send, so the "stop" message is
                // followed by clearing it again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageToService("stop", "stop");
                        stopWatchdog(); // no answer is awaited to a stop
                    }
                }, 0);
                changeCurrentState(ConfigReaderActivityState.readerNotFound);
            }
        }
    };

    /**
     * Receives the service's replies, since up() passes a Messenger around this handler in the
     * bind intent. The keys are checked in a fixed order, so a Bundle with several keys takes only
     * the first branch that matches.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            if (data != null) {
                // Every reply cancels the pending timeout, battery-level reports included.
                stopWatchdog();
                Logger.log(ConfigReaderActivity.bundle2string(data));
                // The aes, rsa and reader values go into the intent because the later "registered"
                // reply reads them back from there instead of from its own Bundle.
                if (data.containsKey("keyKek")) {
                    String deviceId = settings.getDeviceId();
                    String hash = HashStore.getHash(getActivity());
                    String aesEmvKeyVersion = data.getString("aesKey");
                    getIntent().putExtra("aesKey", aesEmvKeyVersion);
                    String aesKekKeyVersion = data.getString("keyKek");
                    String aesMsKeyVersion = data.getString("aesMsKey");
                    String encryptedAesKeyValue = data.getString("encryptedAesKeyValue");
                    String rsaKeyVersion = data.getString("rsaKey");
                    getIntent().putExtra("rsaKey", rsaKeyVersion);
                    String serialNumber = data.getString("serialNumber");
                    String reader = data.getString("reader");
                    getIntent().putExtra("reader", reader);
                    // These nine arguments match the register branch of sendToService, which takes
                    // any count other than five.
                    execute(
                            deviceId,
                            hash,
                            aesEmvKeyVersion,
                            aesKekKeyVersion,
                            aesMsKeyVersion,
                            encryptedAesKeyValue,
                            reader,
                            rsaKeyVersion,
                            serialNumber
                    );
                } else if (data.containsKey("registered")) {
                    // Two changes in a row: the step is marked done, and the screen then rests on
                    // the config step's progress bar.
                    changeCurrentState(ConfigReaderActivityState.registered);
                    changeCurrentState(ConfigReaderActivityState.configLoading);
                    String deviceId = settings.getDeviceId();
                    String hash = HashStore.getHash(getActivity());
                    String reader = getIntent().getStringExtra("reader");
                    String rsaKeyVersion = getIntent().getStringExtra("rsaKey");
                    String aesEmvKeyVersion = getIntent().getStringExtra("aesKey");
                    // These five arguments match the config branch of sendToService.
                    execute(
                            deviceId,
                            hash,
                            reader,
                            rsaKeyVersion,
                            aesEmvKeyVersion
                    );
                } else if (data.containsKey("configured")) {
                    changeCurrentState(ConfigReaderActivityState.configLoaded);
                    changeCurrentState(ConfigReaderActivityState.keysLoading);
                    // Sends the emsrAesKeyData extra stored by successResult under the service key
                    // "key".
                    start("emsrAesKeyData");
                } else if (data.containsKey("uploaded")) {
                    // After keysLoaded, changeCurrentState refuses readerNotFound and
                    // connectingToReader, so unplugging the dongle no longer resets a finished
                    // screen.
                    changeCurrentState(ConfigReaderActivityState.keysLoaded);
                    Notify.showLong(getActivity(), getString(R.string.reader_registration_success));
                } else if (data.containsKey("enc_error")) {
                    Logger.log("got enc_error");
                    Alert.show(
                            getString(R.string.attention),
                            getString(R.string.error_register_reader_contact_support),
                            getString(R.string.ok),
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    finishActivity();
                                }
                            },
                            getActivity()
                    );
                } else if (data.containsKey("error")) {
                    Logger.log("got error");
                    Notify.showLong(getActivity(), getString(R.string.error_register_reader_contact_support));
                    // Going back to connectingToReader shows btnInit again, so the user can retry.
                    changeCurrentState(ConfigReaderActivityState.connectingToReader);
                } else if (data.containsKey("battery_level")) {
                    int battery_level = data.getInt("battery_level");
                    new Settings(getActivity()).setBatteryLevel(battery_level);
                    // The warning starts below 15: a level of 14 shows it and 15 does not.
                    if (battery_level < 15) {
                        Notify.showLong(getActivity(), getString(R.string.battery_level_low) + " " + battery_level + "%");
                    }
                }
            }
        }
    };

    /**
     * Maps each state to a full set of step images, progress bars and buttons. For each step the
     * image means done and the bar means in progress.
     */
    protected void changeCurrentState(ConfigReaderActivityState newState) {
        // An unchanged state returns at once, so a call with the current state never redraws;
        // onPostCreate clears currentState first for that reason.
        if (currentState != newState) {
            // Any move out of a state other than keysLoaded is allowed. Out of keysLoaded only the
            // two dongle-driven states are blocked: keysLoaded to readerNotFound is refused, while
            // keysLoaded to configLoading passes.
            if (!ConfigReaderActivityState.keysLoaded.equals(currentState) || (!ConfigReaderActivityState.readerNotFound.equals(newState) && !ConfigReaderActivityState.connectingToReader.equals(newState))) {
                Logger.log("Change state: " + newState);
                currentState = newState;
                // Each branch sets every indicator, so the screen does not depend on the state it
                // came from. A state with no branch, such as errorRead, is recorded without
                // touching the views.
                if (ConfigReaderActivityState.readerNotFound.equals(currentState)) {
                    readerNotFound();
                } else if (ConfigReaderActivityState.connectingToReader.equals(currentState)) {
                    findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
                    findViewById(R.id.barCon).setVisibility(View.GONE);
                    findViewById(R.id.imgReg).setVisibility(View.GONE);
                    findViewById(R.id.barReg).setVisibility(View.GONE);
                    findViewById(R.id.imgConfig).setVisibility(View.GONE);
                    findViewById(R.id.barConfig).setVisibility(View.GONE);
                    findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.btnInit).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnOk).setVisibility(View.GONE);
                } else if (ConfigReaderActivityState.registering.equals(currentState)) {
                    findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
                    findViewById(R.id.barCon).setVisibility(View.GONE);
                    findViewById(R.id.imgReg).setVisibility(View.GONE);
                    findViewById(R.id.barReg).setVisibility(View.VISIBLE);
                    findViewById(R.id.imgConfig).setVisibility(View.GONE);
                    findViewById(R.id.barConfig).setVisibility(View.GONE);
                    findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.btnInit).setVisibility(View.GONE);
                    findViewById(R.id.btnOk).setVisibility(View.GONE);
                } else if (ConfigReaderActivityState.registered.equals(currentState)) {
                    findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
                    findViewById(R.id.barCon).setVisibility(View.GONE);
                    findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
                    findViewById(R.id.barReg).setVisibility(View.GONE);
                    findViewById(R.id.imgConfig).setVisibility(View.GONE);
                    findViewById(R.id.barConfig).setVisibility(View.GONE);
                    findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.btnInit).setVisibility(View.GONE);
                    findViewById(R.id.btnOk).setVisibility(View.GONE);
                } else if (ConfigReaderActivityState.configLoading.equals(currentState)) {
                    findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
                    findViewById(R.id.barCon).setVisibility(View.GONE);
                    findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
                    findViewById(R.id.barReg).setVisibility(View.GONE);
                    findViewById(R.id.imgConfig).setVisibility(View.GONE);
                    findViewById(R.id.barConfig).setVisibility(View.VISIBLE);
                    findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.btnInit).setVisibility(View.GONE);
                    findViewById(R.id.btnOk).setVisibility(View.GONE);
                } else if (ConfigReaderActivityState.configLoaded.equals(currentState)) {
                    findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
                    findViewById(R.id.barCon).setVisibility(View.GONE);
                    findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
                    findViewById(R.id.barReg).setVisibility(View.GONE);
                    findViewById(R.id.imgConfig).setVisibility(View.VISIBLE);
                    findViewById(R.id.barConfig).setVisibility(View.GONE);
                    findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.btnInit).setVisibility(View.GONE);
                    findViewById(R.id.btnOk).setVisibility(View.GONE);
                } else if (ConfigReaderActivityState.keysLoading.equals(currentState)) {
                    findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
                    findViewById(R.id.barCon).setVisibility(View.GONE);
                    findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
                    findViewById(R.id.barReg).setVisibility(View.GONE);
                    findViewById(R.id.imgConfig).setVisibility(View.VISIBLE);
                    findViewById(R.id.barConfig).setVisibility(View.GONE);
                    findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.barLoadKeys).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnInit).setVisibility(View.GONE);
                    findViewById(R.id.btnOk).setVisibility(View.GONE);
                } else if (ConfigReaderActivityState.keysLoaded.equals(currentState)) {
                    findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
                    findViewById(R.id.barCon).setVisibility(View.GONE);
                    findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
                    findViewById(R.id.barReg).setVisibility(View.GONE);
                    findViewById(R.id.imgConfig).setVisibility(View.VISIBLE);
                    findViewById(R.id.barConfig).setVisibility(View.GONE);
                    findViewById(R.id.imgLoadKeys).setVisibility(View.VISIBLE);
                    findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
                    findViewById(R.id.btnInit).setVisibility(View.GONE);
                    findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides the wait dialog, all indicators and btnInit; btnOk keeps whatever visibility it had.
     */
    private void readerNotFound() {
        WaitAlert.hide();
        findViewById(R.id.imgCon).setVisibility(View.GONE);
        findViewById(R.id.barCon).setVisibility(View.GONE);
        findViewById(R.id.imgReg).setVisibility(View.GONE);
        findViewById(R.id.barReg).setVisibility(View.GONE);
        findViewById(R.id.imgConfig).setVisibility(View.GONE);
        findViewById(R.id.barConfig).setVisibility(View.GONE);
        findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
        findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
        findViewById(R.id.btnInit).setVisibility(View.GONE);
    }

    @Override
    public void setDongleReady(boolean state) {
        // Queues the flag on dongleHandler instead of acting inline, as 1 for present and 0 for
        // absent.
        dongleHandler.sendEmptyMessage(state ? 1 : 0);
    }

    /**
     * Turns a step name into the service key and payload. "config_reader" and "emsrAesKeyData"
     * send strings, "config_chunks" sends a string list, and any other name, "init_reader"
     * included, sends "init_reader" as both key and payload.
     */
    private void start(String extras) {
        String key;
        Object value;
        if ("config_reader".equals(extras)) {
            key = "config_reader";
            value = getIntent().getStringExtra("resetConfigMessage");
        } else if ("config_chunks".equals(extras)) {
            key = "config_chunks";
            value = getIntent().getStringArrayListExtra("config_chunks");
        } else if ("emsrAesKeyData".equals(extras)) {
            key = "key";
            value = getIntent().getStringExtra("emsrAesKeyData");
        } else {
            key = "init_reader";
            value = key;
        }
        sendMessageToService(key, value);
    }

    /**
     * The watchdog is armed before the send. If the send throws, for example before the bind
     * completes, the error is only logged and the timeout alert still fires later.
     */
    private void sendMessageToService(String what, Object obj) {
        try {
            startWatchdog();
            messenger.send(Msg.get(what, obj));
        } catch (Exception e) {
            Logger.log("cannot send message to ConfigureReaderService: " + e.getMessage());
        }
    }

    /**
     * The flags let the screen turn on and stay on during the long setup. They sit in their own
     * try so that a failure is logged and the views are still wired.
     */
    @Override
    protected void create() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch(Exception e) {
            Logger.log(e.getMessage());
        }
        // All progress bars start hidden; changeCurrentState manages them from here on.
        findViewById(R.id.barCon).setVisibility(View.GONE);
        findViewById(R.id.barReg).setVisibility(View.GONE);
        findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
        findViewById(R.id.barConfig).setVisibility(View.GONE);
        findViewById(R.id.btnInit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a dongle the button only asks for the reader to be inserted and sends
                // nothing.
                if (ConfigReaderActivityState.readerNotFound.equals(currentState)) {
                    Alert.show(
                            getString(R.string.attention),
                            getString(R.string.enter_reader),
                            getString(R.string.ok),
                            null,
                            getActivity()
                    );
                } else {
                    changeCurrentState(ConfigReaderActivityState.registering);
                    start("init_reader");
                }
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the success code to the caller once keys are loaded, since only
                // keysLoaded shows this button.
                setResult(APIResult.success_config_reader.code);
                finish();
            }
        });
    }

    /**
     * Runs after onRestoreInstanceState, which may already have set currentState. When nothing was
     * restored, restored is null and the call below changes nothing.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ConfigReaderActivityState restored = currentState;
        currentState = null; // a state restored after a rotation is shown again
        changeCurrentState(restored);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.init_reader);
    }

    @Override
    protected int getLayout() {
        return R.layout.config_reader_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    /**
     * Leaves the screen as it is, since changeCurrentState ignores the unchanged state; the step
     * indicators already show progress.
     */
    @Override
    public void showProgress() {
        changeCurrentState(currentState);
    }

    @Override
    public void dismissProgress() {
        changeCurrentState(currentState);
    }

    /**
     * Chooses the server call by argument count: exactly five is a config request, and any other
     * count is read as the nine positional register arguments.
     */
    @Override
    public ResponseBase sendToService(Object... params) {
        ResponseBase base;
        if (params.length == 5) {
            String device = (String) params[0];
            String deviceHash = (String) params[1];
            String reader = (String) params[2];
            String rsaKeyVersion = (String) params[3];
            String aesEmvKeyVersion = (String) params[4];
            base = new ReaderService(getApplicationContext()).config(
                    device,
                    deviceHash,
                    reader,
                    rsaKeyVersion,
                    aesEmvKeyVersion
            );
        } else {
            String device = (String) params[0];
            String deviceHash = (String) params[1];
            String aesEmvKeyVersion = (String) params[2];
            String aesKekKeyVersion = (String) params[3];
            String aesMsKeyVersion = (String) params[4];
            String encryptedAesKeyValue = (String) params[5];
            String reader = (String) params[6];
            String rsaKeyVersion = (String) params[7];
            String serialNumber = (String) params[8];
            base = new ReaderService(getActivity()).register(
                    device,
                    deviceHash,
                    aesEmvKeyVersion,
                    aesKekKeyVersion,
                    aesMsKeyVersion,
                    encryptedAesKeyValue,
                    reader,
                    rsaKeyVersion,
                    serialNumber
            );
        }
        return base;
    }

    @Override
    public void errorResult(ResponseBase response) {
        errorResult(response, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finishActivity();
            }
        });
    }

    @Override
    public void successResult(ResponseBase response) {
        if (response instanceof RegisterResponse) {
            RegisterResponse registerResponse = (RegisterResponse) response;
            if (registerResponse.configure != null) {
                getActivity().getIntent().putExtra(
                        "emsrAesKeyData",
                        registerResponse.configure.emsrAesKeyData
                );
                getActivity().getIntent().putExtra(
                        "resetConfigMessage",
                        registerResponse.configure.resetConfigMessage
                );
                start("config_reader");
            } else {
                findViewById(R.id.btnInit).setVisibility(View.VISIBLE);
                Alert.show(
                        getString(R.string.attention),
                        getString(R.string.error_register_reader),
                        getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                finishActivity();
                            }
                        },
                        getActivity()
                );
            }
        } else if (response instanceof ConfigResponse) {
            // The chunk list is stored before being sent because start reads its payload from the
            // intent.
            getActivity().getIntent().putExtra(
                    "config_chunks",
                    ((ConfigResponse) response).chunks.chunks
            );
            start("config_chunks");
        }
    }

    /**
     * isActive is cleared before down() so a timeout that is still pending shows no alert on a
     * paused screen.
     */
    @Override
    protected void onPause() {
        isActive = false;
        down();
        Logger.log("ConfigReaderActivity onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the reader service and passes it a Messenger around handler, so the service's replies
     * arrive there. The local messenger shadows the field, which is set only once the bind
     * completes.
     */
    private void up() {
        try {
            Intent serviceIntent = new Intent(getActivity(), ((IApp) getApplication()).getIIntentCreator().getConfigReaderService());
            Messenger messenger = new Messenger(handler);
            serviceIntent.putExtra("MESSENGER", messenger);
            bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            dongleListener = new HeadsetStateReceiver(this);
            registerReceiver(dongleListener, filter);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Each step is wrapped because unregisterReceiver throws for a receiver that was never
     * registered, for example when up() failed.
     */
    private void down() {
        try {
            stopWatchdog();
            unregisterReceiver(dongleListener);
            unbindService(conn);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("ConfigReaderActivity onResume");
    }

    /**
     * up() runs here and is paired with down() in onPause, so each resume binds and registers
     * again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.log("ConfigReaderActivity onPostResume");
        up();
        isActive = true;
    }

    /**
     * Formats keys for logging: a Bundle holding a=1 gives "Bundle{ a => 1; }Bundle", and an empty
     * one gives "Bundle{ }Bundle".
     */
    public static String bundle2string(Bundle bundle) {
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }

    // Shows a timeout alert if the reader service does not answer within 40 seconds
    private void startWatchdog() {
        Logger.log("ConfigReaderActivity startWatchdog " + System.currentTimeMillis()/1000L);
        isWatchdogging = true;
        // Each call posts another runnable without removing earlier ones; only stopWatchdog clears
        // them all.
        watchdogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isActive && isWatchdogging) {
                        Logger.log("ConfigReaderActivity watchdogged " + System.currentTimeMillis()/1000L);
                        Activity a = getActivity();
                        if (a != null) {
                            Alert.show(
                                    getString(R.string.attention),
                                    getString(R.string.reader_big_timeout_message),
                                    getString(R.string.ok),
                                    null,
                                    a
                            );
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }, 40000);
    }

    /**
     * Removes every pending runnable and message on watchdogHandler, not only the latest one.
     */
    private void stopWatchdog() {
        Logger.log("ConfigReaderActivity stopWatchdog " + System.currentTimeMillis()/1000L);
        isWatchdogging = false;
        watchdogHandler.removeCallbacksAndMessages(null);
    }

    /**
     * When another app started the screen with a "packageName" extra, it gets the error code back;
     * otherwise the user is sent home.
     */
    private void finishActivity() {
        stopWatchdog();
        if (getIntent().hasExtra("packageName")) {
            setResult(APIResult.error_config_reader.code);
            finish();
        } else {
            goHome();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as the enum name, which fromString reads back case-insensitively.
        if (currentState != null) {
            outState.putString("state", currentState.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key leaves currentState as it was; an unknown name becomes readerNotFound
        // through fromString.
        String state = savedInstanceState.getString("state");
        if (state != null) {
            currentState = ConfigReaderActivityState.fromString(state);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search is always consumed. Back is consumed only when the "canBack" extra is false, and
        // it defaults to true. Every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH: {
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                if (getIntent().getBooleanExtra("canBack", true)) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    break;
                }
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

}

// Stands in for the handset around Robolectric: launcher, activity stack, services, touch screen and keys.
package ru.drarelor.merchant.stub.phone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.stub.card.CardSlot;
import ru.drarelor.merchant.stub.printer.Paper;
import ru.drarelor.merchant.stub.server.PaymentServer;

import static org.robolectric.Shadows.shadowOf;

/** The phone: boots the app, keeps its activity stack, runs its services, takes commands; on a Robolectric test thread. */
public class Phone {

    private static final String SERVER_KEY = "ru.drarelor.merchant.stub.phone.server";
    /** The server stand-in's settings file ({@code stubs/phone/run [server config]}). */
    public static final String CONFIG_KEY = "ru.drarelor.merchant.stub.phone.config";
    private static final int TICK_MS = 20;
    private static final int QUIET_TICKS = 15;
    private static final int SETTLE_TICKS = 250;
    /** The Bluetooth devices paired with the handset: address, name. */
    private static final String[][] PAIRED = {
            {"00:01:90:25:02:50", "DPP-250"}, {"00:01:90:11:0A:70", "ATOL 11Ф"}, {"00:01:90:0E:51:30", "SHTRIH-NANO-F"},
            {"00:0B:CE:07:3A:61", "WisePad"}};

    /** An activity on the stack. */
    private static class Screen {
        ActivityController<? extends Activity> ctl;
        Activity activity;
        Intent intent;
        Screen caller;
        int requestCode = -1;
        boolean resumed;
        boolean stopped;
        final Map<ShadowApplication.Wrapper, BroadcastReceiver> receivers = new IdentityHashMap<>();
    }

    /** A bound service with its clients. */
    private static class Bound {
        ServiceController<? extends Service> ctl;
        Intent intent;
        final List<ServiceConnection> conns = new ArrayList<>();
    }

    /** The binder a client gets for a service (across its process); if handed over early, the phone catches up. */
    private class Remote extends Binder {
        IBinder target;
        /** Transactions sent while bind() creates the service: {code, data, flags}, delivered once it is bound. */
        final List<Object[]> early = new ArrayList<>();
        boolean binding;

        private IBinder target() {
            if (target == null) {
                services();
            }
            return target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return target() != null ? target.queryLocalInterface(descriptor) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (target() == null) {
                if (!binding) {
                    return false; // sent after the unbind: lost, not kept for a later screen's bind
                }
                Parcel copy = Parcel.obtain();
                copy.appendFrom(data, 0, data.dataSize());
                early.add(new Object[] {code, copy, flags});
                return true;
            }
            return target.transact(code, data, reply, flags);
        }
    }

    /** The other app calling the app's intent API ({@code call}). */
    private static final Screen OUTSIDE = new Screen();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private final List<Screen> stack = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> started = new HashMap<>();
    private final Map<ComponentName, Integer> startIds = new HashMap<>();
    private final Map<ComponentName, Bound> bound = new HashMap<>();
    private final Map<ComponentName, Remote> remotes = new HashMap<>();
    private final Map<ComponentName, String> processes = new HashMap<>();
    private final Map<ServiceConnection, Bound> byConn = new IdentityHashMap<>();
    /** Service requests in order: {intent, null} start, {intent, conn} bind, {null, conn} unbind. */
    private final List<Object[]> requests = new ArrayList<>();
    /** Service intents not yet paired with their connections. */
    private final List<Intent> pending = new ArrayList<>();
    private final StringBuilder out = new StringBuilder();
    private Set<Thread> baseline = new HashSet<>();
    private Activity last;
    private int seenToasts;
    private int unread;
    private boolean quit;

    /** The server stand-in of this JVM (null if another Robolectric sandbox started it). */
    public static PaymentServer server() {
        Object s = System.getProperties().get(SERVER_KEY);
        return s instanceof PaymentServer ? (PaymentServer) s : null;
    }

    /** Starts the server stand-in (once per JVM) and the app from its launcher; returns what the phone printed. */
    public String boot() throws IOException, PackageManager.NameNotFoundException {
        out.setLength(0);
        synchronized (System.getProperties()) {
            if (System.getProperties().get(SERVER_KEY) == null) {
                int port = Uri.parse(app.getString(R.string.api_uri)).getPort();
                System.getProperties().put(SERVER_KEY, PaymentServer.start(port, System.getProperty(CONFIG_KEY)));
            }
        }
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            // the handset's own id, which Robolectric leaves unset
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        }
        pair();
        catchExit();
        baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
        PackageManager pm = app.getPackageManager();
        ServiceInfo[] services = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo si : services != null ? services : new ServiceInfo[0]) {
            ComponentName cn = new ComponentName(si.packageName, si.name);
            processes.put(cn, si.processName);
            remotes.put(cn, new Remote());
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, remotes.get(cn));
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = pm.queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        ActivityInfo ai = found.get(0).activityInfo;
        launch(launcher.setComponent(new ComponentName(ai.packageName, ai.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
        settle();
        return out.toString();
    }

    /** Bluetooth on, with the printer, the fiscal registers and the PIN pad paired. */
    private void pair() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = new HashSet<>();
        for (String[] d : PAIRED) {
            BluetoothDevice device = adapter.getRemoteDevice(d[0]);
            shadowOf(device).setName(d[1]);
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
        shadowOf(adapter).setEnabled(true);
    }

    /** Runs commands read line by line until {@code quit} or the end of the input. */
    public void repl(BufferedReader in, PrintStream o) throws IOException {
        String line;
        while (!quit && (line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                o.print(exec(line));
                o.flush();
            }
        }
    }

    /** Runs one command; returns what the phone printed, a line each. */
    public String exec(String line) {
        out.setLength(0);
        ShadowBluetoothDevice.reset(); // a new Bluetooth socket for the connections of each command, as on the handset
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        try {
            switch (w[0]) {
                case "screen": screen(); return out.toString();
                case "tap": tap(arg); break;
                case "type": type(arg); break;
                case "done": done(arg); break;
                case "back": back(); break;
                case "wait": waitFor(Long.parseLong(arg)); break;
                case "call": call(arg); break;
                case "network": network(arg); break;
                case "restart": restart(); break;
                case "sign": sign(); break;
                case "location": location(arg); break;
                case "server": server().take().forEach(this::say); return out.toString();
                case "paper": Paper.take().forEach(this::say); return out.toString();
                case "plug": plug(true); break;
                case "unplug": plug(false); break;
                case "swipe": CardSlot.swipe(arg); break;
                case "chip": CardSlot.chip(arg); break;
                case "quit": quit = true; return out.toString();
                default: throw new IllegalArgumentException("unknown command " + w[0]);
            }
        } catch (Throwable e) {
            say("error: " + (e.getMessage() != null && e instanceof IllegalArgumentException ? e.getMessage() : e));
        }
        settle();
        return out.toString();
    }

    private void screen() {
        Screen s = current();
        say("activity " + (s != null ? s.activity.getClass().getName() : "-"));
        if (s != null) {
            View content = s.activity.findViewById(android.R.id.content);
            list(content != null ? content : s.activity.getWindow().getDecorView());
        }
        Dialog d = dialog();
        if (d != null) {
            say("dialog " + d.getClass().getName());
            list(d.getWindow().getDecorView());
        }
    }

    private void list(View root) {
        for (View v : shown(root)) {
            String cls = v.getClass().getName();
            if (v instanceof ViewGroup && !(v instanceof AdapterView) && (cls.startsWith("android.") || cls.startsWith("com.android."))
                    && (v.getId() == View.NO_ID || v.getId() >>> 24 != 0x7f)) {
                continue; // framework containers
            }
            StringBuilder b = new StringBuilder(idName(v)).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                b.append(" \"").append(text(v).replace("\n", "\\n")).append('"');
                if (((TextView) v).getError() != null) {
                    b.append(" error=\"").append(((TextView) v).getError()).append('"');
                }
            }
            if (v instanceof WebView) {
                b.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl()); // Robolectric draws no page
            }
            if (v instanceof CompoundButton) {
                b.append(((CompoundButton) v).isChecked() ? " checked" : " unchecked");
            }
            say(b.append(v.isEnabled() ? "" : " disabled").toString());
        }
    }

    private void tap(String what) {
        View v = find(what, false);
        touched();
        for (View x = v; ; ) {
            if (x.isClickable() || x.hasOnClickListeners()) {
                // The click is made by calling performClick on the view or its first clickable
                // ancestor, with no touch events dispatched. An OnTouchListener or a pressed state
                // never sees the tap here, unlike a finger on a handset, whose down and up events
                // produce the click.
                x.performClick();
                return;
            }
            ViewParent p = x.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(x);
                list.performItemClick(x, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (!(p instanceof View)) {
                v.performClick();
                return;
            }
            x = (View) p;
        }
    }

    /** The keyboard's action key (Done/Next) pressed in that field. */
    private void done(String what) {
        for (View x : shown(find(what, true))) {
            if (x instanceof EditText) {
                touched();
                int action = ((EditText) x).getImeOptions() & EditorInfo.IME_MASK_ACTION;
                ((EditText) x).onEditorAction(action != EditorInfo.IME_ACTION_UNSPECIFIED ? action : EditorInfo.IME_ACTION_DONE);
                return;
            }
        }
        throw new IllegalArgumentException("no text field in " + what);
    }

    private void type(String arg) throws Exception {
        String[] w = arg.split(" ", 2);
        String text = w.length > 1 ? w[1].replace("\\n", "\n") : ""; // \n: a new line
        View v = find(w[0], true);
        touched();
        List<EditText> fields = new ArrayList<>();
        for (View x : shown(v)) {
            if (x instanceof EditText) {
                fields.add((EditText) x);
            }
        }
        for (Method m : v.getClass().getMethods()) {
            if (m.getName().equals("setValue") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) {
                if (text.length() >= fields.size()) {
                    m.invoke(v, text); // a code input (IInput)
                    return;
                }
                for (int i = 0; i < text.length(); i++) { // fewer digits than boxes: the first boxes, a digit each
                    fields.get(i).requestFocus();
                    fields.get(i).setText(text.substring(i, i + 1));
                }
                return;
            }
        }
        if (fields.isEmpty()) {
            throw new IllegalArgumentException("no text field in " + w[0]);
        }
        fields.get(0).requestFocus();
        // The whole text goes in with one setText, so a TextWatcher sees a single change here. A
        // handset's keyboard commits the text a character at a time. The digit boxes above are
        // likewise filled with one setText each.
        fields.get(0).setText(text);
    }

    private void touched() {
        if (dialog() == null && current() != null) {
            current().activity.onUserInteraction();
        }
    }

    private void back() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        Dialog d = dialog();
        if (d != null) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else if (current() != null) {
            // as on the handset: onKeyDown, then onKeyUp, which calls onBackPressed unless the key was taken
            Activity a = current().activity;
            a.dispatchKeyEvent(down);
            a.dispatchKeyEvent(up);
        } else {
            throw new IllegalArgumentException("no activity");
        }
    }

    /** Moves the clock on, running the timers that fall due on the way. */
    private void waitFor(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            pump();
            Duration next = main.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > end) {
                break;
            }
            try {
                main.idleFor(Duration.ofMillis(Math.max(0, next.toMillis() - SystemClock.uptimeMillis())));
            } catch (RuntimeException e) {
                if (!processEnded(e)) {
                    throw e;
                }
            }
        }
        if (end > SystemClock.uptimeMillis()) {
            main.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** The app's process ends (no callbacks: its screens, services and their receivers are gone) and the launcher starts it again. */
    private void restart() throws IOException, PackageManager.NameNotFoundException {
        for (Screen s : stack) {
            for (ShadowApplication.Wrapper w : s.receivers.keySet()) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        stack.clear();
        started.clear();
        startIds.clear();
        bound.clear();
        byConn.clear();
        requests.clear();
        pending.clear();
        // The same Application object and every static field of the app live on, and receivers
        // registered by services or the application stay registered. A new process on a handset
        // starts with a fresh Application, fresh statics and no receivers.
        boot();
    }

    /** A finger draws a stroke across the shown signature field. */
    private void sign() {
        View v = null;
        for (View x : shown(current().activity.getWindow().getDecorView())) {
            v = x.getClass().getSimpleName().equals("SignatureView") ? x : v;
        }
        if (v == null) {
            throw new IllegalArgumentException("no signature field");
        }
        touched();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 20, 0));
    }

    /** The handset's GPS fix (location permitted and the providers on). */
    private void location(String arg) {
        String[] w = arg.trim().split("\\s+");
        if (w.length != 2) {
            throw new IllegalArgumentException("location <lat> <lon>");
        }
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(w[0]));
        fix.setLongitude(Double.parseDouble(w[1]));
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** The reader goes into or out of the headset jack; the system's broadcast for it is sticky. */
    private void plug(boolean in) {
        CardSlot.setPlugged(in);
        // The system's headset-plug broadcast also carries a name extra. Only state and microphone
        // are put here, so a receiver reading name gets nothing.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0).putExtra("microphone", 1));
    }

    private void call(String arg) {
        List<String> w = new ArrayList<>(); // words; a value in double quotes may hold spaces
        for (Matcher m = Pattern.compile("(?:[^\\s\"]|\"[^\"]*\")+").matcher(arg); m.find(); ) {
            w.add(m.group());
        }
        Intent intent = new Intent(w.get(0));
        for (int i = 1; i < w.size(); i++) {
            String[] kv = w.get(i).replace("\"", "").split("=", 2);
            if (kv.length < 2) {
                throw new IllegalArgumentException("not key=value: " + w.get(i));
            } else if (kv[0].endsWith(":int")) { // a typed extra: key:int=5, key:string=5
                intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
            } else if (kv[0].endsWith(":string")) {
                intent.putExtra(kv[0].substring(0, kv[0].length() - 7), kv[1]);
            } else if (kv[1].equals("true") || kv[1].equals("false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else if (kv[0].equalsIgnoreCase("amount") && kv[1].matches("-?\\d+(\\.\\d+)?")) {
                intent.putExtra(kv[0], Double.parseDouble(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        if (app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            throw new IllegalArgumentException("no activity for " + w.get(0));
        }
        launch(intent, OUTSIDE, 0);
    }

    /** Switches the handset's network on or off (the server then refuses connections) and tells the apps, as the system does. */
    private void network(String arg) throws IOException {
        boolean on = arg.equals("on");
        if (!on && !arg.equals("off")) {
            throw new IllegalArgumentException("network on|off");
        }
        if (on) {
            server().listen(Uri.parse(app.getString(R.string.api_uri)).getPort());
        } else {
            server().stop();
        }
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    private Screen current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).activity.isFinishing()) {
                return stack.get(i);
            }
        }
        return null;
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The newest dialog showing over the current activity (a dialog of an activity behind is hidden with it). */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context c = dialogs.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(c instanceof Activity) || current() != null && c == current().activity)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private boolean startActivities() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            // both queues are global (read through any activity); the caller is the top activity, which has just run
            ShadowActivity.IntentForResult r = null;
            for (unread++; last != null && unread > 0; unread--) {
                r = shadowOf(last).getNextStartedActivityForResult();
            }
            Screen from = top();
            int requestCode = r != null ? r.requestCode : -1;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && from != null) {
                requestCode = from.requestCode;
                from = from.caller;
            }
            launch(intent, from, requestCode);
            any = true;
        }
        return any;
    }

    private void launch(Intent intent, Screen caller, int requestCode) {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ActivityInfo ai = ri != null ? ri.activityInfo : null;
        if (ai == null || !app.getPackageName().equals(ai.packageName)) {
            // An activity of another app is not started; the intent is only reported. The caller
            // therefore never gets a result for it, where Android would open that app and hand its
            // result back.
            say("outside: " + intent);
            return;
        }
        // Only CLEAR_TOP (with SINGLE_TOP or a singleTop launch mode) and, in startActivities,
        // FORWARD_RESULT are acted on. Without CLEAR_TOP, a singleTop activity already on top
        // still gets a new instance here, where Android would call onNewIntent on it. CLEAR_TASK
        // finishes nothing here.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                if (s.activity.getClass().getName().equals(ai.name) && !s.activity.isFinishing()) {
                    for (Screen above : stack.subList(i + 1, stack.size())) {
                        above.activity.finish();
                    }
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                        reap();
                        s.ctl.newIntent(intent);
                        return;
                    }
                    s.activity.finish();
                    break;
                }
            }
        }
        Screen below = top();
        if (below != null && below.resumed) {
            below.ctl.pause();
            below.resumed = false;
        }
        ShadowBluetoothDevice.reset(); // and for each screen: one command may pass from a printing screen to the next
        Screen s = new Screen();
        s.intent = intent;
        s.caller = caller;
        s.requestCode = requestCode;
        try {
            Intent resolved = new Intent(intent).setComponent(new ComponentName(ai.packageName, ai.name));
            s.ctl = Robolectric.buildActivity(Class.forName(ai.name).asSubclass(Activity.class), resolved);
            s.activity = s.ctl.get();
            last = s.activity;
            stack.add(s);
            int receivers = shadowApp.getRegisteredReceivers().size();
            s.ctl.create();
            // as on the handset, a receiver an activity registers gets the activity in onReceive, not the sender's context
            List<ShadowApplication.Wrapper> registered = shadowApp.getRegisteredReceivers();
            for (ShadowApplication.Wrapper w : registered.subList(Math.min(receivers, registered.size()), registered.size())) {
                final BroadcastReceiver receiver = w.broadcastReceiver;
                final Activity activity = s.activity;
                s.receivers.put(w, receiver);
                w.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        receiver.onReceive(activity, intent);
                    }
                };
            }
            if (!s.activity.isFinishing()) {
                s.ctl.start().postCreate(null).resume().visible();
                s.resumed = true;
            }
        } catch (Throwable e) {
            // A failure while the activity is created or started is reported, the screen is
            // dropped and the one below is resumed. On a handset such an exception would crash the
            // app's process.
            stack.remove(s);
            say("error: " + ai.name + ": " + e);
            resumeTop();
        }
        if (below != null && s.resumed) {
            stop(below);
        }
    }

    private void resumeTop() {
        Screen top = current();
        if (top != null && !top.resumed) {
            if (top.stopped) {
                top.ctl.restart();
                top.stopped = false;
            }
            top.ctl.resume();
            top.resumed = true;
        }
    }

    private void stop(Screen s) {
        if (s.stopped) {
            return;
        }
        if (s.resumed) {
            s.ctl.pause();
            s.resumed = false;
        }
        if (!s.activity.isFinishing()) {
            s.ctl.saveInstanceState(new Bundle());
        }
        s.ctl.stop();
        s.stopped = true;
    }

    /** Tears down finished activities, hands their results back and resumes the new top. */
    private boolean reap() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity.isFinishing()) {
                continue;
            }
            any = true;
            stack.remove(i);
            if (s.resumed) {
                s.ctl.pause();
                s.resumed = false;
            }
            Screen top = current();
            if (top != null && top.stopped && top == s.caller) {
                top.ctl.restart(); // the result comes after onStart, before onResume
                top.stopped = false;
            }
            result(s);
            resumeTop();
            stop(s);
            for (Map.Entry<ShadowApplication.Wrapper, BroadcastReceiver> r : s.receivers.entrySet()) {
                r.getKey().broadcastReceiver = r.getValue(); // so that the activity can unregister it
            }
            s.ctl.destroy();
        }
        return any;
    }

    private void result(Screen s) {
        if (s.caller == null || s.requestCode < 0) {
            return;
        }
        ShadowActivity shadow = shadowOf(s.activity);
        if (s.caller == OUTSIDE) {
            say("result " + shadow.getResultCode());
            Bundle extras = shadow.getResultIntent() != null ? shadow.getResultIntent().getExtras() : null;
            for (String key : extras != null ? new TreeSet<>(extras.keySet()) : new TreeSet<String>()) {
                say(key + "=" + show(extras.get(key)));
            }
        } else if (stack.contains(s.caller)) {
            shadowOf(s.caller.activity).receiveResult(s.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    /** A value as the calling app would read it: a Parcelable object without a toString of its own with its fields. */
    private static String show(Object value) {
        if (!(value instanceof Parcelable)) {
            return String.valueOf(value);
        }
        try {
            if (value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
                return value.toString();
            }
            StringBuilder b = new StringBuilder(value.getClass().getSimpleName()).append('{');
            for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        b.append(b.charAt(b.length() - 1) == '{' ? "" : ", ").append(f.getName()).append('=').append(show(f.get(value)));
                    }
                }
            }
            return b.append('}').toString();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private ComponentName component(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        return ri != null && app.getPackageName().equals(ri.serviceInfo.packageName)
                ? new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name) : null;
    }

    private ServiceController<? extends Service> create(ComponentName cn, Intent intent) {
        try {
            return Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), intent).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the service requests Robolectric recorded; it lists bound intents with the started ones. */
    private void collect() {
        List<Intent> intents = pending;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            intents.add(intent);
        }
        List<ServiceConnection> conns = shadowApp.getBoundServiceConnections();
        List<ServiceConnection> unbound = shadowApp.getUnboundServiceConnections();
        // Robolectric drops a connection from one list when it enters the other (a rebind): both are taken and emptied
        List<ServiceConnection> gone = new ArrayList<>(unbound);
        int binds = conns.size();
        // a new connection takes the newest intent of the service it is bound to, known once Robolectric connects it
        ServiceConnection[] pairs = new ServiceConnection[intents.size()];
        Map<?, ?> connected = connected();
        for (int k = 1; k <= binds && k <= conns.size(); k++) {
            ServiceConnection c = conns.get(conns.size() - k);
            if (!connected.containsKey(c)) {
                return; // not connected yet: the next round pairs it
            }
            ComponentName cn = (ComponentName) field(connected.get(c), "componentNameForBindService");
            for (int i = intents.size() - 1; i >= 0 && cn != null; i--) {
                if (pairs[i] == null && cn.equals(component(intents.get(i)))) {
                    pairs[i] = c;
                    break;
                }
            }
        }
        for (int i = 0; i < intents.size(); i++) {
            requests.add(new Object[] {intents.get(i), pairs[i]});
        }
        intents.clear();
        for (ServiceConnection c : gone) {
            requests.add(new Object[] {null, c});
        }
        conns.clear();
        unbound.clear();
    }

    /** Robolectric's record of the connections it has connected, with the service each is bound to. */
    private static Map<?, ?> connected() {
        return (Map<?, ?>) field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "serviceConnectionDataForServiceConnection");
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean services() {
        collect();
        boolean any = !requests.isEmpty();
        while (!requests.isEmpty()) {
            Object[] r = requests.remove(0);
            if (r[0] == null) {
                unbind((ServiceConnection) r[1]);
            } else if (r[1] == null) {
                start((Intent) r[0]);
            } else {
                bind((Intent) r[0], (ServiceConnection) r[1]);
            }
        }
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ComponentName cn = component(intent);
            if (cn != null && started.containsKey(cn)) {
                stopStarted(cn);
                any = true;
            }
        }
        for (ComponentName cn : new ArrayList<>(started.keySet())) {
            ShadowService ss = started.containsKey(cn) ? shadowOf(started.get(cn).get()) : null;
            int id = startIds.getOrDefault(cn, 0);
            if (ss != null && ss.isStoppedBySelf() && (ss.getStopSelfId() == 0 && ss.getStopSelfResultId() == 0
                    || ss.getStopSelfId() == id || ss.getStopSelfResultId() == id)) {
                stopStarted(cn);
                any = true;
            }
        }
        return any;
    }

    private void start(Intent intent) {
        ComponentName cn = component(intent);
        if (cn == null) {
            say("outside: " + intent);
            return;
        }
        ServiceController<? extends Service> ctl = started.get(cn);
        if (ctl == null) {
            ctl = bound.containsKey(cn) ? bound.get(cn).ctl : create(cn, intent);
            started.put(cn, ctl);
        }
        int id = startIds.merge(cn, 1, Integer::sum);
        ctl.withIntent(intent).startCommand(0, id);
    }

    private void stopStarted(ComponentName cn) {
        ServiceController<? extends Service> ctl = started.remove(cn);
        startIds.remove(cn);
        if (!bound.containsKey(cn)) {
            destroy(cn, ctl);
        }
    }

    private void bind(Intent intent, ServiceConnection conn) {
        ComponentName cn = component(intent);
        if (cn == null || !remotes.containsKey(cn)) {
            say("outside: " + intent);
            return;
        }
        // A service keeps one Bound and one onBind result for all its clients, whatever Intent
        // each binds with. Android calls onBind once for each Intent that differs by filterEquals.
        Bound b = bound.get(cn);
        if (b == null) {
            b = new Bound();
            b.intent = intent;
            Remote remote = remotes.get(cn);
            remote.binding = true;
            b.ctl = started.containsKey(cn) ? started.get(cn) : create(cn, intent);
            remote.target = b.ctl.get().onBind(intent);
            remote.binding = false;
            bound.put(cn, b);
            for (Object[] t : remote.early) {
                Parcel data = (Parcel) t[1];
                data.setDataPosition(0);
                try {
                    remote.target.transact((Integer) t[0], data, null, (Integer) t[2]);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
                data.recycle();
            }
            remote.early.clear();
        }
        b.conns.add(conn);
        byConn.put(conn, b);
    }

    private void unbind(ServiceConnection conn) {
        Bound b = byConn.get(conn);
        if (b == null) {
            return;
        }
        b.conns.remove(conn);
        if (!b.conns.contains(conn)) {
            byConn.remove(conn);
        }
        if (b.conns.isEmpty()) {
            ComponentName cn = component(b.intent);
            bound.remove(cn);
            remotes.get(cn).target = null;
            // onUnbind's return value is ignored and onRebind is never called. If the service
            // stays started, a later bind calls onBind again. Android would call onRebind when
            // onUnbind returned true, and otherwise hand out the IBinder it got first.
            b.ctl.get().onUnbind(b.intent);
            if (!started.containsKey(cn)) {
                destroy(cn, b.ctl);
            }
        }
    }

    /** Destroys a service, unless it runs in a process of its own: that one is left as it is (no System.exit here). */
    private void destroy(ComponentName cn, ServiceController<? extends Service> ctl) {
        String process = processes.get(cn);
        String own = app.getApplicationInfo().processName != null ? app.getApplicationInfo().processName : app.getPackageName();
        if (process != null && !process.equals(own)) {
            say("service " + cn.getShortClassName() + " left to its process " + process + " (onDestroy not called)");
        } else {
            ctl.destroy();
        }
    }

    private boolean react() {
        boolean any = false;
        boolean again;
        do {
            again = startActivities() | reap() | services();
            any |= again;
        } while (again);
        return any;
    }

    /** System.exit called while the phone runs the app is turned into an exception (see processEnded). */
    private static void catchExit() {
        synchronized (System.class) {
            if (System.getSecurityManager() == null) {
                System.setSecurityManager(new SecurityManager() {
                    @Override
                    public void checkPermission(java.security.Permission perm) {
                    }

                    @Override
                    public void checkExit(int status) {
                        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                            if (e.getClassName().equals(Phone.class.getName())) {
                                throw new SecurityException("System.exit(" + status + ")");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A System.exit from a service in a process of its own ends that process only, as on the handset: the phone
     * forgets the service (no onDestroy). Returns false if the exception is something else.
     */
    private boolean processEnded(Throwable e) {
        Throwable exit = e;
        while (exit != null && !(exit instanceof SecurityException && String.valueOf(exit.getMessage()).startsWith("System.exit("))) {
            exit = exit.getCause();
        }
        if (exit == null) {
            return false;
        }
        String own = app.getApplicationInfo().processName != null ? app.getApplicationInfo().processName : app.getPackageName();
        for (StackTraceElement frame : exit.getStackTrace()) {
            for (Map.Entry<ComponentName, String> p : processes.entrySet()) {
                String cls = p.getKey().getClassName();
                if (!p.getValue().equals(own) && (frame.getClassName().equals(cls) || frame.getClassName().startsWith(cls + "$"))) {
                    started.remove(p.getKey());
                    startIds.remove(p.getKey());
                    bound.remove(p.getKey());
                    say("process " + p.getValue() + " ended (" + exit.getMessage() + ")");
                    return true;
                }
            }
        }
        // A System.exit from code of the app's own process is not treated as an ending: the caller
        // reports it as an error and the app keeps its screens and services. On a handset that
        // process and everything in it would be gone.
        return false;
    }

    /** Runs the main looper's tasks that are due, one at a time, reacting after each. */
    private boolean pump() {
        boolean any = false;
        for (int n = 0; n < 10000; n++) {
            try {
                any |= react();
                if (main.isIdle()) {
                    break;
                }
                any = true;
                main.runOneTask();
            } catch (Throwable e) {
                if (!processEnded(e)) {
                    // An exception from a main-looper task is reported and pumping goes on. On a
                    // handset an uncaught exception on the main thread ends the app's process.
                    say("error: " + e);
                }
            }
        }
        return any;
    }

    private boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            StackTraceElement[] st = e.getValue();
            // a thread in Thread.sleep (the app pauses between steps) is still at work
            boolean sleeping = t.getState() == Thread.State.TIMED_WAITING && st.length > 0
                    && st[0].getClassName().equals(Thread.class.getName()) && st[0].getMethodName().startsWith("sleep");
            // (the JDK's HTTP keep-alive timer sleeps for seconds after a connection: not the app at work)
            // a thread there before the boot (a pooled one) is at work while it runs the app's or the stand-ins' code
            boolean ours = !baseline.contains(t);
            for (int i = 0; !ours && i < st.length; i++) {
                ours = st[i].getClassName().startsWith("ru.");
            }
            if (t != Thread.currentThread() && ours && !t.getName().equals("Keep-Alive-Timer")
                    && (t.getState() == Thread.State.RUNNABLE || sleeping)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper and background threads run until nothing new happens for a while. */
    private void settle() {
        int quiet = 0; // counted in sleeps: System.nanoTime() reads Robolectric's clock in this class
        for (int n = 0; n < SETTLE_TICKS && quiet < QUIET_TICKS; n++) {
            quiet = pump() || busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Only the newest toast is reported after a command, so when one command shows several
        // toasts the earlier ones are not said. A handset would show each of them in turn.
        if (ShadowToast.shownToastCount() > seenToasts) {
            seenToasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The view with that id name (or text), in the dialog first; a clickable one before others; {@code name#2} the second. */
    private View find(String what, boolean byIdOnly) {
        Matcher nth = Pattern.compile("(.+)#(\\d+)").matcher(what);
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
        what = nth.matches() ? nth.group(1) : what;
        List<View> clickable = new ArrayList<>();
        List<View> others = new ArrayList<>();
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().activity.getWindow().getDecorView());
        }
        for (View root : roots) {
            for (View v : shown(root)) {
                if (idName(v).equals(what) || !byIdOnly && v instanceof TextView && text(v).trim().equals(what)) {
                    (byIdOnly || v.isClickable() || v.hasOnClickListeners() ? clickable : others).add(v);
                }
            }
        }
        clickable.addAll(others);
        if (clickable.size() < n) {
            throw new IllegalArgumentException("no view " + what + (n > 1 ? "#" + n : ""));
        }
        return clickable.get(n - 1);
    }

    private static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        if (root.isShown()) {
            views.add(root);
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(shown(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    private static String idName(View v) {
        try {
            return v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : "-";
        } catch (RuntimeException e) {
            return "-";
        }
    }

    private static String text(View v) {
        CharSequence t = ((TextView) v).getText();
        return t != null ? t.toString() : "";
    }

    private void say(String line) {
        out.append(line).append('\n');
    }
}

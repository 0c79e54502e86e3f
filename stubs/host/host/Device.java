// The host's device (not the project's own code), shared by the start and the tests: starts the S3,
// store and publisher stand-ins, launches DarkEdenActivity under Robolectric, plays the engine's
// calls and the device's events (the console commands of the start), and prints what the app did
// after each one, each line with its prefix ("dialog:", "toast:", "activity:", "intent:", ...).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.darkeden.api.common.IloveApi;
import com.solmelin.trackers.ActionPendingThread;
import com.solmelin.trackers.AdbrixReferralChecker;
import com.solmelin.trackers.AppsFlyerReferralChecker;
import com.solmelin.trackers.DeeplinkReferralCatcher;
import com.solmelin.darkeden.DarkEdenActivity;
import com.solmelin.darkeden.api.common.FCMService;
import com.solmelin.darkeden.api.common.IloveFunnel;
import com.solmelin.darkeden.manager.ArcaneJniManager;
import com.solmelin.darkeden.utils.MarketVersionChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class Device {
    static final String PKG = "com.solmelin.darkeden";
    public static S3Server s3;
    public static StoreServer store;
    public static PublisherServer publisher;
    /** The code of the app's System.exit call, once it made one. */
    public static volatile Integer exitCode;
    static boolean exitShown;

    /** An activity on the host's stack; the front one is last. */
    static class Screen {
        ActivityController<? extends Activity> ctrl;
        Activity act;
        Intent intent;
        int requestCode;
        boolean resumed, stopped;
    }

    static final List<Screen> stack = new ArrayList<>();
    static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    static final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    static final Map<View, String> shown = new WeakHashMap<>();
    static final List<Intent> smsSent = new ArrayList<>();
    /** The phone's contacts, name and number: the console's "contact <name> <number>" adds one. */
    public static final List<String[]> contacts = new ArrayList<>();
    static int toasts, startId;
    static FCMService fcm;
    static Map<String, Bitmap> art;
    static long lastTick;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void print(String line) {
        System.out.println(line);
    }

    /** Starts the servers and launches the game (deeplink: the launcher intent's data, or null); returns what it printed. */
    public static List<String> start(String deeplink) throws Exception {
        if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
        int mark = Tee.lines.size();
        try {
            if (!(System.getSecurityManager() instanceof ExitTrap)) System.setSecurityManager(new ExitTrap());
        } catch (UnsupportedOperationException e) {
            System.err.println("host: System.exit is not trapped (run with -Djava.security.manager=allow)");
        }
        Thread.setDefaultUncaughtExceptionHandler((thread, t) -> error(t));
        exitCode = null;
        exitShown = false;
        stack.clear();
        services.clear();
        seen.clear();
        shown.clear();
        smsSent.clear();
        contacts.clear();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true); // a phone
        toasts = 0;
        fcm = null;
        art = null;
        Engine.calls.clear();
        freshProcess();
        s3 = new S3Server(S3Server.ACCESS_KEY);
        store = new StoreServer();
        store.set(PKG, app().getPackageManager().getPackageInfo(PKG, 0).versionCode);
        MarketVersionChecker.storeUrl = store.url();
        try {
            publisher = PublisherServer.start(s3.url());
            Settings.set_baseUrl(publisher.url());
        } catch (Exception e) {
            publisher = null;
            System.err.println("host: publisher stand-in not started: " + e);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(PKG, DarkEdenActivity.class.getName());
        if (deeplink != null) launch.setData(Uri.parse(deeplink));
        lastTick = System.nanoTime();
        launch(DarkEdenActivity.class, launch, -1);
        settle();
        return since(mark);
    }

    /**
     * A new device runs a new process: the tests share one JVM, so the app's process-wide state (the
     * SDK singleton, its referral threads, Settings, the sign-in and attribution stand-ins) is put
     * back here.
     */
    static void freshProcess() throws Exception {
        Field single = IloveApi.class.getDeclaredField("ilovegame");
        single.setAccessible(true);
        Object old = single.get(null);
        if (old != null) {
            Field checkers = Ilovegame.class.getDeclaredField("mReferralCheckers");
            checkers.setAccessible(true);
            for (Object checker : (List<?>) checkers.get(old)) {
                Method stop = ActionPendingThread.class.getDeclaredMethod("forceStop");
                stop.setAccessible(true);
                stop.invoke(checker);
            }
        }
        single.set(null, null);
        for (Class<?> c : new Class<?>[] {AdbrixReferralChecker.class, AppsFlyerReferralChecker.class, DeeplinkReferralCatcher.class}) {
            Field running = c.getDeclaredField("mRunning");
            running.setAccessible(true);
            running.set(null, false);
        }
        Settings.clear();
        DarkEdenActivity.iloveapi = null;
        if (GoogleSignIn.getLastSignedInAccount(app()) != null) GoogleSignIn.signOut(app());
        if (AccessToken.getCurrentAccessToken() != null) LoginManager.logOut();
        GoogleSignIn.refuseNext = LoginManager.refuseNext = false;
        Adjust.config = null;
        for (String name : new String[] {"sListener", "sConversionData"}) {
            Field f = AppsFlyerLib.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static List<String> start() throws Exception {
        return start(null);
    }

    /** Stops the servers and the app's running services. */
    public static void stop() {
        showExit();
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        services.clear();
        if (s3 != null) s3.stop();
        if (store != null) store.stop();
        if (publisher != null) publisher.stop();
        s3 = null;
        store = null;
        publisher = null;
    }

    /** True once the app has exited or closed its last activity. */
    public static boolean ended() {
        return exitCode != null || stack.isEmpty();
    }

    public static Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).act;
    }

    /** Runs one console line, lets the app settle and returns everything printed meanwhile. */
    public static List<String> run(String line) {
        int mark = Tee.lines.size();
        List<String> args = split(line);
        showExit();
        if (args.isEmpty() || args.get(0).startsWith("#") || ended()) return since(mark);
        try {
            command(args.get(0), args.subList(1, args.size()), line);
        } catch (Throwable t) {
            error(t);
        }
        try {
            settle();
        } catch (Throwable t) {
            error(t);
        }
        return since(mark);
    }

    static List<String> since(int mark) {
        synchronized (Tee.lines) {
            return new ArrayList<>(Tee.lines.subList(mark, Tee.lines.size()));
        }
    }

    static void error(Throwable t) {
        if (t instanceof InvocationTargetException) t = t.getCause();
        for (Throwable c = t; c != null; c = c.getCause()) if (c instanceof ExitTrap.Exit) return;
        t.printStackTrace();
        print("error: " + t);
    }

    static void command(String cmd, List<String> a, String line) throws Exception {
        switch (cmd) {
            case "screen": screen(); return;
            case "click": click(String.join(" ", a)); return;
            case "back": back(); return;
            case "grant": case "deny": answer(cmd.equals("grant")); return;
            case "battery":
                app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(a.get(0))).putExtra(BatteryManager.EXTRA_SCALE, 100));
                return;
            case "push": push(a); return;
            case "token": fcm().onNewToken(a.get(0)); return;
            case "wait":
                long end = System.nanoTime() + (long) (Double.parseDouble(a.get(0)) * 1e9);
                while (System.nanoTime() < end && !ended()) {
                    Thread.sleep(Math.max(1, Math.min(50, (end - System.nanoTime()) / 1000000)));
                    tick();
                }
                return;
            case "background": stop(top()); return;
            case "foreground": resume(top()); return;
            case "cafe":
                Class.forName("com.naver.glink.android.sdk.Glink").getMethod("fireEvent", String.class).invoke(null, a.get(0));
                return;
            case "appsflyer": AppsFlyerLib.setConversionData(pairs(a)); return; // the install's conversion data arrives
            case "adjust": // the attribution arrives: adjust trackerName=... network=... (AdjustAttribution's fields)
                AdjustAttribution attribution = new AdjustAttribution();
                for (Map.Entry<String, String> e : pairs(a).entrySet()) AdjustAttribution.class.getField(e.getKey()).set(attribution, e.getValue());
                Adjust.setAttribution(attribution);
                return;
            case "google": case "facebook": // the user cancels the next sign-in
                if (!a.equals(List.of("cancel"))) throw new IllegalArgumentException("unknown: " + line);
                if (cmd.equals("google")) GoogleSignIn.refuseNext = true;
                else LoginManager.refuseNext = true;
                return;
            case "store": store.set(PKG, a.get(0).equals("none") ? null : Integer.valueOf(a.get(0))); return;
            case "server":
                if (publisher != null && publisher.command(line)) return;
                if (publisher != null && a.size() == 1 && a.get(0).equals("stop")) {
                    publisher.stop();
                    publisher = null;
                    print("server: stopped");
                    return;
                }
                throw new IllegalArgumentException(publisher == null ? "no publisher stand-in" : "unknown: " + line);
            case "js": bridge(a); return; // the page in front's script calls its bridge: js <method> [args]
            case "link": // the user follows a link on the page in front
                WebView page = (WebView) find(v -> v instanceof WebView);
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, a.get(0));
                return;
            case "contact": contacts.add(new String[] {a.get(0), a.get(1)}); return;
            case "video":
                for (View w : windows()) for (View v : views(w))
                    if (v instanceof VideoView) shadowOf((VideoView) v).getOnCompletionListener().onCompletion(null);
                return;
            default: call(cmd, a);
        }
    }

    // ---- the engine's calls ----

    static List<Class<?>> callable() {
        List<Class<?>> list = new ArrayList<>(List.of(ArcaneJniManager.class, DarkEdenActivity.class, IloveFunnel.class));
        for (String name : new String[] {"SdkExample", "examples.SdkExample"}) {
            try {
                list.add(Class.forName(name));
            } catch (ClassNotFoundException e) {
                // the example is not built
            }
        }
        return list;
    }

    static void call(String name, List<String> args) throws Exception {
        int dot = name.lastIndexOf('.');
        String cls = dot < 0 ? null : name.substring(0, dot);
        name = name.substring(dot + 1);
        for (Class<?> c : callable()) {
            if (cls != null && !c.getSimpleName().equals(cls)) continue;
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || !Modifier.isPublic(m.getModifiers()) || m.getParameterCount() != args.size()) continue;
                Object[] values = convert(m.getParameterTypes(), args);
                if (values == null) continue;
                Object target = null;
                if (!Modifier.isStatic(m.getModifiers())) {
                    if (c == DarkEdenActivity.class) target = DarkEdenActivity.GetInstance();
                    else if (c == IloveFunnel.class) target = IloveFunnel.GetInstance();
                    else target = c.getDeclaredConstructor().newInstance();
                }
                Object result = m.invoke(target, values);
                if (m.getReturnType() != void.class) print("return: " + result);
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " argument(s)");
    }

    static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) values[i] = value(types[i], args.get(i));
        } catch (Exception e) {
            return null;
        }
        return values;
    }

    static Object value(Class<?> t, String s) throws Exception {
        if (t == String.class || t == Object.class || t == CharSequence.class) return s;
        if (t == int.class || t == Integer.class) return Integer.valueOf(s);
        if (t == long.class || t == Long.class) return Long.valueOf(s);
        if (t == float.class || t == Float.class) return Float.valueOf(s);
        if (t == double.class || t == Double.class) return Double.valueOf(s);
        if (t == short.class || t == Short.class) return Short.valueOf(s);
        if (t == byte.class || t == Byte.class) return Byte.valueOf(s);
        if (t == char.class && s.length() == 1) return s.charAt(0);
        if ((t == boolean.class || t == Boolean.class) && (s.equals("true") || s.equals("false"))) return Boolean.valueOf(s);
        if (t == JSONObject.class) return new JSONObject(s);
        if (t == JSONArray.class) return new JSONArray(s);
        throw new IllegalArgumentException(t.getName());
    }

    /** Splits on spaces; "double quotes" keep spaces, a backslash keeps the next character. */
    static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false, token = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '\\' && i + 1 < line.length()) {
                cur.append(line.charAt(++i));
                token = true;
            } else if (ch == '"') {
                quoted = !quoted;
                token = true;
            } else if (Character.isWhitespace(ch) && !quoted) {
                if (token) out.add(cur.toString());
                cur.setLength(0);
                token = false;
            } else {
                cur.append(ch);
                token = true;
            }
        }
        if (token) out.add(cur.toString());
        return out;
    }

    // ---- the device's events ----

    static FCMService fcm() {
        if (fcm == null) fcm = Robolectric.setupService(FCMService.class);
        return fcm;
    }

    /** key=value ... as a map in their order; a bare key has the empty value. */
    static Map<String, String> pairs(List<String> a) {
        Map<String, String> data = new LinkedHashMap<>();
        for (String kv : a) {
            int eq = kv.indexOf('=');
            data.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
        }
        return data;
    }

    /** push key=value ... (a data message), or push notification title=T body=B. */
    static void push(List<String> a) {
        boolean notification = !a.isEmpty() && a.get(0).equals("notification");
        Map<String, String> data = pairs(a.subList(notification ? 1 : 0, a.size()));
        fcm().onMessageReceived(notification ? new RemoteMessage(null, data.get("title"), data.get("body"))
                : new RemoteMessage(data, null, null));
    }

    static void answer(boolean grant) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity act = stack.get(i).act;
            ShadowActivity.PermissionsRequest r = shadowOf(act).getLastRequestedPermission();
            if (r == null || !seen.add(r)) continue;
            int[] results = new int[r.requestedPermissions.length];
            java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) shadowOf(app()).grantPermissions(r.requestedPermissions);
            else shadowOf(app()).denyPermissions(r.requestedPermissions);
            act.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            return;
        }
        throw new IllegalStateException("no permission request is pending");
    }

    // ---- activities ----

    static Screen top() {
        return stack.get(stack.size() - 1);
    }

    static void launch(Class<? extends Activity> cls, Intent intent, int requestCode) {
        Screen parent = stack.isEmpty() ? null : top();
        if (parent != null) pause(parent);
        Screen s = new Screen();
        s.ctrl = Robolectric.buildActivity(cls, intent);
        s.act = s.ctrl.get();
        s.intent = intent;
        s.requestCode = requestCode;
        stack.add(s);
        print("activity: " + cls.getSimpleName());
        try {
            s.ctrl.setup();
            s.resumed = true;
        } catch (RuntimeException e) {
            stack.remove(s);
            if (parent != null) resume(parent);
            throw e;
        }
        if (parent != null) stop(parent);
    }

    static void pause(Screen s) {
        if (s.resumed) s.ctrl.pause();
        s.resumed = false;
    }

    static void stop(Screen s) {
        pause(s);
        if (!s.stopped) s.ctrl.stop();
        s.stopped = true;
    }

    static void resume(Screen s) {
        if (s.stopped) s.ctrl.restart();
        s.stopped = false;
        if (!s.resumed) s.ctrl.resume();
        s.resumed = true;
    }

    /** Closes finished activities, handing each one's result to the activity below it. */
    static void reap() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.act.isFinishing()) continue;
            boolean front = i == stack.size() - 1;
            stack.remove(i);
            Screen parent = i > 0 ? stack.get(i - 1) : null;
            if (front) pause(s);
            if (front && parent != null && parent.stopped) {
                parent.ctrl.restart();
                parent.stopped = false;
            }
            if (parent != null && s.requestCode >= 0)
                shadowOf(parent.act).receiveResult(s.intent, shadowOf(s.act).getResultCode(), shadowOf(s.act).getResultIntent());
            if (front && parent != null) resume(parent);
            stop(s);
            s.ctrl.destroy();
            // The app's System.exit does not end the JVM here: ExitTrap only records the code and
            // unwinds the app's call, so the tests can check for "exit:" lines.
            if (stack.isEmpty() && exitCode == null) print("exit: " + s.act.getClass().getSimpleName() + " finished");
        }
    }

    @SuppressWarnings("unchecked")
    static <T> Class<? extends T> own(Intent intent, Class<T> kind) {
        PackageManager pm = app().getPackageManager();
        ComponentName cn = intent.getComponent();
        if (cn == null && kind == Activity.class) {
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (cn == null || !PKG.equals(cn.getPackageName())) return null;
        try {
            if (kind == Activity.class) pm.getActivityInfo(cn, 0);
            else pm.getServiceInfo(cn, 0);
            return (Class<? extends T>) Class.forName(cn.getClassName()).asSubclass(kind);
        } catch (Exception e) {
            return null;
        }
    }

    static String describe(Intent in) {
        StringBuilder b = new StringBuilder(in.getAction() != null ? in.getAction()
                : in.getComponent() != null ? in.getComponent().flattenToShortString() : "(no action)");
        if (in.getData() != null) b.append(' ').append(in.getData());
        if (in.getType() != null) b.append(' ').append(in.getType());
        Bundle extras = in.getExtras();
        if (extras != null && !extras.isEmpty()) {
            Map<String, Object> map = new java.util.TreeMap<>();
            for (String k : extras.keySet())
                map.put(k, extras.get(k) instanceof Object[] ? java.util.Arrays.toString((Object[]) extras.get(k)) : extras.get(k));
            b.append(' ').append(map);
        }
        return b.toString();
    }

    // ---- letting the app run, and what it did ----

    /** Advances the host's clock by the real time that passed, runs what fell due, and prints what the app did. */
    static void tick() {
        long now = System.nanoTime();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - lastTick)));
        } catch (Throwable t) {
            error(t);
        }
        lastTick = now;
        collect();
    }

    /** Ticks until nothing new has happened for 300 ms (at most 5 s). */
    static void settle() throws InterruptedException {
        long start = System.nanoTime(), quiet = start;
        while (true) {
            int printed = Tee.lines.size();
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            tick();
            long now = System.nanoTime();
            if (busy || Tee.lines.size() != printed) quiet = now;
            if (ended() || now - quiet > 300_000_000L || now - start > 5_000_000_000L) break;
            Thread.sleep(20);
        }
        showExit();
    }

    static void showExit() {
        if (exitCode != null && !exitShown) print("exit: " + exitCode);
        exitShown = exitCode != null;
    }

    static void collect() {
        ShadowApplication sa = shadowOf(app());
        ShadowActivity.IntentForResult started;
        while ((started = sa.getNextStartedActivityForResult()) != null) {
            sa.getNextStartedActivity();
            Class<? extends Activity> cls = own(started.intent, Activity.class);
            String[] asked = started.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (asked != null) print("permission: " + String.join(" ", asked));
            else if (cls != null) launch(cls, started.intent, started.requestCode);
            else print("intent: " + describe(started.intent));
        }
        Intent service;
        while ((service = sa.getNextStartedService()) != null) {
            Class<? extends Service> cls = own(service, Service.class);
            if (cls == null) continue;
            ServiceController<? extends Service> c = services.get(cls);
            try {
                if (c == null) services.put(cls, c = Robolectric.buildService(cls, service).create());
                c.withIntent(service).startCommand(0, ++startId);
            } catch (RuntimeException e) {
                error(e);
            }
        }
        while ((service = sa.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(own(service, Service.class));
            if (c != null) c.destroy();
        }
        reap();
        while (!smsSent.isEmpty()) { // one at a time, as the phone reports them
            app().sendOrderedBroadcast(smsSent.remove(0), null, null, null, Activity.RESULT_OK, null, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String text = seen.add(d) && d.getWindow() != null ? summary(d.getWindow().getDecorView()) : "";
            if (!text.isEmpty()) print("dialog: " + text);
        }
        List<Toast> shownToasts = sa.getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) print("toast: " + text(shownToasts.get(toasts)));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (seen.add(n)) print("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        for (View root : WindowManagerGlobal.getInstance().getWindowViews())
            for (View v : views(root)) {
                String page = page(v);
                if (page != null && !page.equals(shown.put(v, page))) print(page);
            }
    }

    static String text(Toast t) {
        try {
            Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            Object s = f.get(Shadow.extract(t));
            if (s != null) return s.toString();
        } catch (Exception e) {
            // fall back to the toast's view
        }
        return t.getView() == null ? "" : summary(t.getView());
    }

    // ---- the window in front ----

    /** The windows over the front activity, top first, then the activity's own. */
    static List<View> windows() {
        List<View> out = new ArrayList<>();
        if (stack.isEmpty()) return out;
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        View decor = front().getWindow().getDecorView();
        List<View> decors = new ArrayList<>();
        for (Screen s : stack) decors.add(s.act.getWindow().getDecorView());
        for (int k = all.size() - 1; k > all.indexOf(decor); k--) {
            View w = all.get(k);
            if (w.getVisibility() == View.VISIBLE && w.isAttachedToWindow() && !decors.contains(w)) out.add(w);
        }
        out.add(decor);
        return out;
    }

    static Dialog dialogOf(View root) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) return d;
        return null;
    }

    /** The visible views of a tree, depth first. */
    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        if (root == null || root.getVisibility() != View.VISIBLE) return out;
        out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    static String label(View v) {
        CharSequence s = v instanceof TextView ? ((TextView) v).getText() : null;
        if (s == null || s.length() == 0) s = v.getContentDescription();
        if ((s == null || s.length() == 0) && v.isClickable() && !(v instanceof ViewGroup)) s = art(v);
        if ((s == null || s.length() == 0) && v.isClickable()) s = drawn(v);
        if ((s == null || s.length() == 0) && v.isClickable() && !(v instanceof ViewGroup)) s = id(v);
        return s == null || s.length() == 0 ? null : s.toString().replace('\n', ' ');
    }

    /** The picture that an image button (or a layout button's first image) shows: its asset file, or its drawable resource's name. */
    static String drawn(View v) {
        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) v = ((ViewGroup) v).getChildAt(0);
        if (art(v) != null) return art(v);
        if (!(v instanceof ImageView) || ((ImageView) v).getDrawable() == null) return null;
        int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
        try {
            return id <= 0 ? null : v.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }

    /** The asset file whose picture a wordless image button shows (its word is in the picture). */
    static String art(View v) {
        Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) return null;
        if (art == null) {
            art = new LinkedHashMap<>();
            assets("");
        }
        for (Map.Entry<String, Bitmap> e : art.entrySet()) if (e.getValue().sameAs(((BitmapDrawable) d).getBitmap())) return e.getKey();
        return null;
    }

    static void assets(String dir) {
        try {
            for (String name : app().getAssets().list(dir)) {
                String path = dir.isEmpty() ? name : dir + "/" + name;
                if (name.endsWith(".png") || name.endsWith(".jpg")) {
                    try (InputStream in = app().getAssets().open(path)) {
                        Bitmap b = BitmapFactory.decodeStream(in);
                        if (b != null) art.put(name, b);
                    }
                } else if (!name.contains(".")) assets(path);
            }
        } catch (IOException e) {
            // not readable: no label from it
        }
    }

    /** "#name" of a view's resource id, or null. */
    static String id(View v) {
        try {
            return v.getId() == View.NO_ID ? null : "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    static boolean isButton(View v) {
        return v instanceof Button || v instanceof ImageButton || (v.isClickable() && v.hasOnClickListeners());
    }

    static String page(View v) {
        if (v instanceof VideoView) {
            String path = shadowOf((VideoView) v).getVideoPath();
            return path == null ? null : "video: " + path;
        }
        if (!(v instanceof WebView)) return null;
        ShadowWebView w = shadowOf((WebView) v);
        if (w.getLastLoadedUrl() == null) return null;
        Map<String, String> headers = w.getLastAdditionalHttpHeaders();
        return "webview: " + w.getLastLoadedUrl() + (headers == null || headers.isEmpty() ? "" : " headers=" + headers);
    }

    /** A dialog's texts, then its buttons in brackets. */
    static String summary(View root) {
        StringBuilder texts = new StringBuilder(), buttons = new StringBuilder();
        for (View v : views(root)) {
            String l = label(v);
            if (l == null) continue;
            if (isButton(v)) buttons.append(" [").append(l).append(']');
            else if (v instanceof TextView) texts.append(texts.length() > 0 ? " / " : "").append(l);
        }
        return texts.append(buttons).toString().trim();
    }

    static void screen() {
        List<View> windows = windows();
        View decor = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        for (View w : windows) {
            boolean dialog = w != decor;
            if (dialog) print("dialog: " + summary(w));
            for (View v : views(w)) {
                String page = page(v), l = label(v);
                if (page != null) print(page);
                else if (!dialog && l != null && (isButton(v) || v instanceof TextView))
                    print(isButton(v) ? "button: " + (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "") + l
                            : "text: " + l);
            }
        }
        ClipData clip = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) print("clipboard: " + clip.getItemAt(0).getText());
    }

    /** "click <text>", or "click <text> #n" for the n-th view with exactly that text. */
    static void click(String text) {
        int nth = text.matches(".* #\\d+") ? Integer.parseInt(text.substring(text.lastIndexOf('#') + 1)) : 1;
        if (nth > 1 || text.matches(".* #1")) text = text.substring(0, text.lastIndexOf(" #"));
        for (View w : windows()) {
            View hit = null;
            for (View v : views(w)) {
                String l = label(v);
                if ((l != null && l.equals(text) || text.equals(id(v))) && --nth == 0) {
                    hit = v;
                    break;
                }
                if (hit == null && l != null && l.toLowerCase().contains(text.toLowerCase())) hit = v;
            }
            if (hit != null) {
                View c = hit;
                while (!c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
                (c.isClickable() ? c : hit).performClick();
                return;
            }
            if (dialogOf(w) != null) break;
        }
        throw new IllegalArgumentException("nothing to click: " + text);
    }

    static void back() throws Exception {
        if (stack.isEmpty()) return;
        List<View> windows = windows();
        Dialog d = dialogOf(windows.get(0));
        View page = d != null ? null : find(v -> v instanceof WebView); // the page the user reads has the focus
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (d != null) d.dispatchKeyEvent(e);
            else if (page == null || !pageKey(page, e)) front().dispatchKeyEvent(e);
        }
    }

    /** The first visible view that matches, in the window in front first. */
    static View find(java.util.function.Predicate<View> match) {
        for (View w : windows()) for (View v : views(w)) if (match.test(v)) return v;
        return null;
    }

    /** The browser hands a key that the page does not use to the view's key listener. */
    static boolean pageKey(View page, KeyEvent e) throws Exception {
        Field f = View.class.getDeclaredField("mListenerInfo");
        f.setAccessible(true);
        Object info = f.get(page);
        if (info == null) return false;
        Field k = info.getClass().getDeclaredField("mOnKeyListener");
        k.setAccessible(true);
        View.OnKeyListener listener = (View.OnKeyListener) k.get(info);
        return listener != null && listener.onKey(page, e.getKeyCode(), e);
    }

    /** Calls a method of the script bridge ("HybridApp") of the page in front, as the page's script does. */
    static void bridge(List<String> a) throws Exception {
        View page = find(v -> v instanceof WebView && shadowOf((WebView) v).getJavascriptInterface("HybridApp") != null);
        Object js = shadowOf((WebView) page).getJavascriptInterface("HybridApp");
        for (Method m : js.getClass().getDeclaredMethods()) {
            Object[] values = m.getName().equals(a.get(0)) && m.getParameterCount() == a.size() - 1 ? convert(m.getParameterTypes(), a.subList(1, a.size())) : null;
            if (values == null) continue;
            m.setAccessible(true);
            m.invoke(js, values);
            return;
        }
        throw new NoSuchMethodException(a.get(0) + " with " + (a.size() - 1) + " argument(s)");
    }

    /** The phone's contacts provider: the kept contacts as phone rows, by name. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // This query ignores the URI, the selection, its arguments and the order, and always
            // returns every kept contact sorted by name, with only the number and display name
            // columns filled; the platform's contacts provider filters by the selection and
            // honours the requested order.
            MatrixCursor c = new MatrixCursor(columns);
            contacts.sort((x, y) -> x[0].compareTo(y[0]));
            for (String[] p : contacts) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++)
                    row[i] = columns[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? p[1]
                            : columns[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? p[0] : null;
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // This returns no MIME type, whereas the platform's contacts provider gives one for
            // its URIs.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored and no row URI is returned, unlike the platform's provider, which
            // inserts the row.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // No row is ever removed and the count is always 0, whereas the platform's provider
            // deletes the matching rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // No row is ever changed and the count is always 0, whereas the platform's provider
            // updates the matching rows.
            return 0;
        }
    }

    // ---- the host's own plumbing ----

    /** Keeps a copy of every line printed on System.out, from any thread. */
    static class Tee extends PrintStream {
        static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        Tee(PrintStream to) {
            super(to, true, StandardCharsets.UTF_8);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            super.write(b, off, len);
            for (int i = off; i < off + len; i++) {
                if (b[i] == '\n') {
                    lines.add(new String(line.toByteArray(), StandardCharsets.UTF_8).replace("\r", ""));
                    line.reset();
                } else line.write(b[i]);
            }
        }

        @Override
        public synchronized void write(int b) {
            write(new byte[] {(byte) b}, 0, 1);
        }
    }

    /** Turns the app's System.exit into "exit: code" and an exception the console catches. */
    static class ExitTrap extends SecurityManager {
        static class Exit extends SecurityException {
            Exit(int status) {
                super("exit " + status);
            }
        }

        @Override
        public void checkExit(int status) {
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                if (e.getClassName().startsWith("com.solmelin.")) {
                    if (exitCode == null) exitCode = status;
                    throw new Exit(status);
                }
            }
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }

    /** The phone's SMS sender: prints each message and reports it sent. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent sent, PendingIntent delivered) {
            // No message leaves the device: the text is printed, and the sent intent is queued so
            // that collect broadcasts it with RESULT_OK every time, whereas a real send can report
            // a failure; the delivered intent is never fired here.
            super.sendTextMessage(to, center, text, sent, delivered);
            print("sms: " + to + " " + text);
            if (sent != null) smsSent.add(shadowOf(sent).getSavedIntent());
        }
    }
}

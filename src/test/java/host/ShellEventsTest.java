/*
 * Covers how the shell reacts to events from outside the app: the store's version, the end of a
 * video, the background service's timers, an APK update and push messages. Each test runs on a
 * fresh Device. prints asserts that a command printed a given line, and only keeps the lines that
 * contain a given text. The background test sets Background's private fields through field, and
 * the APK test builds real APKs with aapt so the app has version names to compare.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.solmelin.darkeden.Background;
import com.solmelin.darkeden.DarkEdenActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Jobs 23, 25, 26, 27 and 30 of the game shell: what the store, the player and the device do to it. */
@RunWith(RobolectricTestRunner.class)
public class ShellEventsTest {
    @Before
    public void launch() throws Exception {
        Device.start(null);
    }

    @After
    public void close() {
        Device.stop();
    }

    private static void prints(String command, String line) {
        List<String> out = Device.run(command);
        // The failure message shows the command and everything it printed.
        assertTrue(command + " -> " + out, out.contains(line));
    }

    private static List<String> only(List<String> lines, String kind) {
        return lines.stream().filter(l -> l.contains(kind)).collect(Collectors.toList());
    }

    @Test
    public void versionCheckComparesTheStoreWithTheApp() {
        // start set the store's version to the installed version code, so the versions match and
        // the check succeeds.
        prints("StartVersionCheck", "native: OnAppVersionCheckSuccess()");
        // 90 is above the app's version code of 88, so the engine is told to move to the market.
        Device.run("store 90");
        prints("StartVersionCheck", "native: SendMarketMove()");
        // With no version from the store, the check fails.
        Device.run("store none");
        prints("StartVersionCheck", "native: SendVersionCheckFail()");
    }

    @Test
    public void videoSkipOrEndTellsTheEngine() {
        // The video played is the app's raw resource intro.
        prints("ViewVideo intro", "video: android.resource://com.solmelin.darkeden/raw/intro");
        // Skipping must tell the engine and close the video, leaving the game activity in front.
        assertTrue(Device.run("click SKIP").contains("native: completeVideo()"));
        assertTrue(Device.front() instanceof DarkEdenActivity);
        Device.run("ViewVideo intro");
        // "video end" calls the VideoView's completion listener, which must have the same effect
        // as the skip.
        assertTrue(Device.run("video end").contains("native: completeVideo()"));
        assertTrue(Device.front() instanceof DarkEdenActivity);
    }

    @Test
    public void backgroundKeepsAliveThenDisconnectsOnceAndStopsInFront() throws Exception {
        // Stopping the front activity starts Background, and Device keeps its controller in
        // services.
        Device.run("background");
        ServiceController<? extends Service> c = Device.services.get(Background.class);
        Service bg = c.get();
        // Every start command adds a worker on the same 10 s counter: three workers near the end of
        // the count make its last wakes fall in one real wait (590 keepalive, 600 disconnect, 610 none).
        field("limitTimeSec").setInt(bg, 580);
        // Start ids 2 and 3 add two more workers; the 100 ms sleep between the calls keeps their
        // wakes apart.
        c.startCommand(0, 2);
        Thread.sleep(100);
        c.startCommand(0, 3);
        // Although three workers are running, the engine must get exactly one keepalive followed
        // by one disconnect.
        assertEquals(List.of("native: OnBackgroundSendKeepAlive()", "native: OnBackgroundDisconnect()"),
                only(Device.run("wait 11"), "OnBackground"));
        // Resuming the game must stop the service, which Device then removes from services, and
        // clear its flag.
        Device.run("foreground");
        assertFalse(Device.services.containsKey(Background.class));
        assertFalse(field("flag").getBoolean(bg));
    }

    private static Field field(String name) throws Exception {
        Field f = Background.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void newerApkIsInstalledAndTheAppExits() throws Exception {
        // An APK with the installed version name must not start an install.
        assertTrue(only(Device.run("onCheckAPK " + apk("1.28.0")), "intent:").isEmpty());
        String newer = apk("1.29.0");
        List<String> out = Device.run("onCheckAPK " + newer);
        // The newer APK is handed to a viewer as a file URI with the APK MIME type, and the app
        // then exits with code 0.
        assertTrue(out.toString(), out.contains("intent: android.intent.action.VIEW file://" + newer
                + " application/vnd.android.package-archive"));
        assertTrue(out.contains("exit: 0"));
    }

    /** An APK of this app's manifest with another version name, made by Debian's aapt. */
    private static String apk(String versionName) throws Exception {
        File f = File.createTempFile("update-", ".apk");
        // The temporary file is deleted when the JVM exits.
        f.deleteOnExit();
        // Only the version name is replaced; the framework resources are needed to link the
        // manifest, and inheritIO shows aapt's output.
        Process p = new ProcessBuilder("/usr/bin/aapt", "package", "-f", "--replace-version", "--version-name", versionName,
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", f.getPath()).inheritIO().start();
        // A failed build stops the test here, before the app ever sees the file.
        assertEquals(0, p.waitFor());
        return f.getPath();
    }

    @Test
    public void pushTokenIsKeptAndMessagesNotify() {
        Device.run("token abc");
        // The new token is kept in the IloveGameSDK preferences under FcmRegId.
        assertEquals("abc", Device.app().getSharedPreferences("IloveGameSDK", 0).getString("FcmRegId", null));
        // A data message carries an id, a title and a message, and the notification shows the
        // title and the message.
        prints("push id=5 title=Hello message=World", "notification: Hello / World");
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Tapping the notification opens the game activity.
        assertEquals(DarkEdenActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // A notification message carries its title and body, and the notification shows them too.
        prints("push notification title=T body=B", "notification: T / B");
    }

    @Test
    public void repeatedIdOrMissingMessageNotifiesNothing() {
        Device.run("push id=5 title=Hello message=World");
        // A second message with an id already seen shows nothing.
        assertTrue(only(Device.run("push id=5 title=Hello message=World"), "notification:").isEmpty());
        // A data message without a message text shows nothing.
        assertTrue(only(Device.run("push id=6 title=Hello"), "notification:").isEmpty());
    }
}

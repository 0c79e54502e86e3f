/*
 * Checks the jobs of the game shell that the engine calls directly: the launch window, device
 * facts, setters passed on to the engine, the file helpers, opening a URL and the clipboard. A
 * command that names none of Device's console words calls a public method of that name and
 * argument count, and prints "return: " with its result when it has one; prints compares that
 * output with one expected line.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.WindowManager;

import com.solmelin.darkeden.DarkEdenActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 20, 21, 22 and 24 of the game shell, driven the way the engine and the start drive them. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    @Before
    public void launch() throws Exception {
        Device.start(null);
    }

    @After
    public void close() {
        Device.stop();
    }

    private static void prints(String command, String line) {
        assertTrue(command + " -> " + line, Device.run(command).contains(line));
    }

    @Test
    public void launchIsLandscapeAndKeepsTheScreenOn() {
        Activity game = Device.front();
        assertTrue(game instanceof DarkEdenActivity);
        // The game asks for landscape in either direction, following the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        // The keep-screen-on flag must be set on the game's window.
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void deviceFactsMatchTheDevice() {
        // The OS version comes from the SDK level Robolectric runs.
        prints("getAndroidOSVersion", "return: 35");
        prints("getAndroidApkVerion", "return: 1.28.0");
        prints("getAndroidApkCodeVerion", "return: 88");
        // 2048 divided by 1024 gives 2.0.
        prints("getMegaByte 2048", "return: 2.0");
        prints("getAndroidModelName", "return: " + Build.MODEL);
        // The density must match that of the front activity's display.
        prints("getAndroidDeviceDensity", "return: " + Device.front().getResources().getDisplayMetrics().density);
    }

    @Test
    public void settersReachTheEngine() {
        // Each setter reaches the native side under a name of its own, with the same value.
        prints("setTokenHeader google", "native: setMarket(google)");
        prints("setProductListType 2", "native: setProductType(2)");
        prints("setRegistId abc", "native: setRegId(abc)");
        prints("setBatteryInfo 40", "native: setBattery(40)");
        prints("setWifiState 3", "native: setWifiRSSIState(3)");
    }

    @Test
    public void filesAreCopiedAndTreesDeleted() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        // The space in the file name needs the quotes, because Device splits console lines on
        // unquoted spaces.
        File from = new File(dir, "a b.txt"), to = new File(dir, "copy.txt");
        Files.writeString(from.toPath(), "data");
        Device.run("fileCopy \"" + from + "\" \"" + to + "\"");
        assertEquals("data", Files.readString(to.toPath()));
        assertTrue(new File(dir, "sub/deeper").mkdirs());
        Files.writeString(new File(dir, "sub/deeper/f").toPath(), "x");
        // The nested tree and the directory itself must all be deleted.
        Device.run("DeleteDirAndroid \"" + dir + "\"");
        assertFalse(dir.exists());
    }

    @Test
    public void urlLeavesTheAppAndTextReachesTheClipboard() {
        prints("onOpenUrl http://127.0.0.1/x", "intent: android.intent.action.VIEW http://127.0.0.1/x");
        Device.run("SetPasteboard hello");
        // "screen" also prints the first item on the clipboard.
        prints("screen", "clipboard: hello");
    }
}

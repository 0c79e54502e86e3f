/*
 * Checks the storage permission screen and the exit dialog that follows a denial. launch starts
 * the game, initialises the SDK and runs the storage check, and it asserts that the permission
 * activity opened, so every test begins with that screen in front. dialog picks the last dialog
 * line of an output, and count counts how often a group name occurs in it.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.solmelin.api.ILovePermission;
import com.solmelin.api.ILovePermissionActivity;
import com.solmelin.api.ILovePermissionBuilder;
import com.solmelin.api.Ilovegame;
import com.solmelin.darkeden.DarkEdenActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the storage permission screen, and its exit dialog on a denial. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreenTest {
    @Before
    public void launch() throws Exception {
        Device.start(null);
        Device.run("inidSDK");
        // Every test relies on this screen being in front when it starts.
        assertTrue(Device.run("storagePermissionCheck").contains("activity: ILovePermissionActivity"));
    }

    @After
    public void close() {
        Device.stop();
    }

    /** The last dialog shown. */
    private static String dialog(List<String> lines) {
        String d = null;
        // A later dialog line replaces an earlier one, so the newest dialog wins.
        for (String l : lines) if (l.startsWith("dialog: ")) d = l;
        assertTrue(lines.toString(), d != null);
        return d;
    }

    private static int count(String text, String part) {
        // The part is a regular expression; with limit -1, trailing empty strings are kept, so "a,
        // b, a" split on "a" gives 3 pieces and a count of 2.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void grantedStorageClosesTheScreenAndTellsTheEngine() {
        List<String> screen = Device.run("screen");
        assertTrue(screen.toString(), screen.contains("text: 저장공간") && screen.contains("button: 다음"));
        // Back does not close the screen: the permission activity stays in front.
        Device.run("back");
        assertTrue(Device.front() instanceof ILovePermissionActivity);
        // Both storage permissions go out in one request, which Device prints as a permission line
        // instead of launching the system screen.
        assertTrue(Device.run("click 다음").contains("permission: " + Manifest.permission.WRITE_EXTERNAL_STORAGE
                + " " + Manifest.permission.READ_EXTERNAL_STORAGE));
        // Granting closes the screen, the engine is told through checkPermission, and the game
        // activity is in front again.
        assertTrue(Device.run("grant").contains("native: checkPermission()"));
        assertTrue(Device.front() instanceof DarkEdenActivity);
    }

    @Test
    public void denialNamesEachGroupOnceAndUnknownOnesByName() {
        Device.run("click 다음");
        List<String> out = Device.run("deny");
        String storage = dialog(out);
        // Two storage permissions were denied, yet their group must be named only once.
        assertEquals(1, count(storage, "저장공간"));
        assertTrue(storage.endsWith("[종료]"));
        assertFalse(out.contains("native: checkPermission()"));

        Activity screen = Device.front();
        String unknown = "android.permission.POST_NOTIFICATIONS";
        // The result goes straight to the screen, bypassing Device.answer; -1 is PERMISSION_DENIED
        // for each of the three.
        screen.onRequestPermissionsResult(1100, new String[] {Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, unknown}, new int[] {-1, -1, -1});
        String mixed = dialog(Device.run("screen"));
        // The two contact permissions collapse into one group name, while the permission with no
        // known group is listed by its full name after "* ".
        assertEquals(1, count(mixed, "주소록"));
        assertTrue(mixed, mixed.contains("* " + unknown));
        // The exit button ends the app with System.exit(0), which Device prints as "exit: 0".
        assertTrue(Device.run("click 종료").contains("exit: 0"));
    }

    @Test
    public void aPermissionWithoutAPageIsAskedWithTheOthers() {
        // The calendar permission has no page of its own on the screen, yet it must be asked
        // together with the contacts one.
        Ilovegame.permissionWithUI(new ILovePermissionBuilder(Device.front(), () -> { })
                .addPermission(new ILovePermission(Manifest.permission.READ_CALENDAR))
                .addPermission(new ILovePermission(Manifest.permission.READ_CONTACTS)).build());
        // wait 0 only lets the main looper catch up, so the activity the builder started is
        // collected and launched.
        List<String> opened = Device.run("wait 0");
        assertTrue(opened.toString(), opened.contains("activity: ILovePermissionActivity") && opened.stream().noneMatch(l -> l.startsWith("error: ")));
        assertTrue(Device.run("screen").contains("text: 주소록"));
        // Both permissions must be asked in the same request, in the order they were added.
        assertTrue(Device.run("click 다음").contains("permission: " + Manifest.permission.READ_CALENDAR
                + " " + Manifest.permission.READ_CONTACTS));
    }
}

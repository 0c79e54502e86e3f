/*
 * Checks account linking two ways: through the linking screen, and through SdkExample calls to the
 * linking manager. Before each test the device starts and inits. Tests then log in themselves,
 * either on the device account or via facebookOwnedByAnother. That helper leaves the Facebook
 * account tied to another user, so linking it runs into a conflict.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solmelin.darkeden.DarkEdenActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6 and 7: the account linking screen and the linking manager without it, after init and a login. */
@RunWith(RobolectricTestRunner.class)
public class LinkingJobsTest {
    /**
     * Screen text shown while no provider is linked; tests read it to tell a linked state from an
     * unlinked one.
     */
    static final String NOT_LINKED = "text: 연동된 계정이 없습니다. 계정을 연동하면 데이터를 지킬 수 있습니다.";
    /**
     * The conflict question, naming the character saved under the other account. Both the screen
     * dialog and the manager callback are expected to use it.
     */
    static final String CONFLICT = "Vamp (Lv.42) 캐릭터가 이 계정에 연동되어 있습니다. 불러오시겠습니까?";

    @Before
    public void login() throws Exception {
        Device.start(null);
        Device.run("inidSDK");
    }

    @After
    public void close() {
        Device.stop();
    }

    private static boolean has(List<String> out, String line) {
        // Matches a whole line exactly, not a substring.
        return out.contains(line);
    }

    private static void deviceLogin() {
        Device.run("OnLogin");
        Device.run("click 모두 동의하고 시작하기");
        Device.run("grant");
    }

    /** The Facebook account belongs to user1 (character Vamp, level 42); this device then logs in as user2. */
    private static void facebookOwnedByAnother() {
        Device.run("OnLoginFacebook");
        Device.run("grant");
        // Saving player info as Vamp at level 42 under the Facebook login is what the conflict
        // text later names.
        Device.run("OnPlayerInfo {name:Vamp,level:42}");
        Device.run("OnLogout");
        Device.run("OnLogin");
        // Logging in again after logout lands on a different device account, user2.
        assertTrue(has(Device.run("click 모두 동의하고 시작하기"), "server: login user2"));
    }

    @Test
    public void screenLinksGoogleAndBackTellsTheEngineNothing() {
        deviceLogin();
        assertTrue(has(Device.run("OnLoginLinking"), "activity: ILoveLinkingActivity"));
        List<String> out = Device.run("screen");
        assertTrue(has(out, NOT_LINKED) && has(out, "button: Solmelin/btn_facebook.png") && has(out, "button: Solmelin/btn_googleplus.png"));
        // Linking Google succeeds, and its id is stored under the user1 account on the server.
        assertTrue(has(Device.run("click google"), "dialog: 계정 연동이 완료되었습니다. [OK]"));
        Device.run("click OK");
        out = Device.run("screen");
        assertTrue(has(out, "text: 연동됨") && has(out, "text: 계정이 연동되어 있습니다. 다른 기기에서도 이어서 플레이할 수 있습니다."));
        assertEquals("108000000000000000001", Device.publisher.account("user1").providers.get("GOOGLE"));
        // Going back returns to the game activity without telling the engine that linking
        // succeeded.
        Device.run("back");
        assertTrue(Device.front() instanceof DarkEdenActivity);
        assertFalse(Engine.calls.stream().anyMatch(c -> c.startsWith("loginLinkingSuccess")));
    }

    @Test
    public void linkedFacebookButtonUnlinks() {
        deviceLogin();
        Device.run("OnLoginLinking");
        Device.run("click facebook");
        Device.run("click OK");
        // Clicking a linked provider again unlinks it and signs out of Facebook.
        assertTrue(has(Device.run("click facebook"), "facebook: logged out"));
        List<String> out = Device.run("screen");
        assertTrue(has(out, NOT_LINKED) && !has(out, "text: 연동됨"));
    }

    @Test
    public void screenConflictLoadsTheOtherAccount() {
        facebookOwnedByAnother();
        Device.run("OnLoginLinking");
        // Linking Facebook while it belongs to user1 asks whether to load that account. Loading
        // tells the engine, returns to the game, and the final login then comes back as user1.
        assertTrue(has(Device.run("click facebook"), "dialog: " + CONFLICT + " [불러오기] [취소]"));
        assertTrue(has(Device.run("click 불러오기"), "dialog: 연동된 계정을 불러옵니다. [OK]"));
        assertTrue(has(Device.run("click OK"), "native: loginLinkingSuccess()"));
        assertTrue(Device.front() instanceof DarkEdenActivity);
        assertTrue(Device.run("OnLoginFinal").stream().anyMatch(l -> l.startsWith("native: loginSuccess(user1,")));
    }

    @Test
    public void screenFailuresStayOnTheScreen() {
        deviceLogin();
        Device.run("OnLoginLinking");
        // Three failures in turn: a cancelled Google sign-in, no active network, then an
        // unreachable server. Each one stays on the screen, and after the server error Facebook is
        // signed out again.
        GoogleSignIn.refuseNext = true;
        assertTrue(has(Device.run("click google"), "toast: Google sign-in was cancelled."));
        ConnectivityManager cm = (ConnectivityManager) Device.front().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(has(Device.run("click facebook"), "toast: 네트워크 연결 상태를 확인해 주세요."));
        // The network is restored before the server is stopped, so the third click reaches the
        // request instead of stopping at the offline check.
        shadowOf(cm).setActiveNetworkInfo(online);
        Device.run("server stop");
        List<String> out = Device.run("click facebook");
        assertTrue(has(out, "dialog: 네트워크 연결 상태를 확인해주세요. [OK]") && has(out, "facebook: logged out"));
        Device.run("click OK");
        Device.run("click bt_close");
        assertTrue(Device.front() instanceof DarkEdenActivity);
        assertFalse(Engine.calls.stream().anyMatch(c -> c.startsWith("loginLinkingSuccess")));
    }

    @Test
    public void managerLinksReportsStatusAndAnswersAConflict() {
        facebookOwnedByAnother();
        assertTrue(has(Device.run("SdkExample.googleLinking"), "example: linked: 계정 연동이 완료되었습니다."));
        List<String> out = Device.run("SdkExample.linkingStatus");
        assertTrue(has(out, "example: status type=1 linked=true") && has(out, "example: linked type=1 as Local Google User"));
        assertTrue(has(Device.run("SdkExample.facebookLinking"), "example: load from server? " + CONFLICT));
        // Declining the load fails the linking. Accepting it logs user2 out and sends the caller
        // back to login.
        assertTrue(has(Device.run("SdkExample.loadFromServer false"), "example: linking failed: 계정 불러오기를 취소했습니다."));
        Device.run("SdkExample.facebookLinking");
        out = Device.run("SdkExample.loadFromServer true");
        assertTrue(has(out, "server: logout user2") && has(out, "example: move to login: 연동된 계정을 불러옵니다."));
    }
}

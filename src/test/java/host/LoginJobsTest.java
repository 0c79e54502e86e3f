/*
 * Checks login flows on an initialised device: the consent screen, double taps, the phone-state
 * permission, refused logins, Google and Facebook accounts, logout, exchange and unregister. The
 * helpers pull the logged-in user from the engine's loginSuccess line and walk the consent screen
 * one agreement at a time.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 3, 4, 5 and 19: the consent screen, provider logins (whose phone-state request, code 12232,
 * is answered while the game activity is in front), logout and unregister.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Before
    public void init() throws Exception {
        Device.start(null);
        Device.run("inidSDK");
    }

    @After
    public void close() {
        Device.stop();
    }

    private static String user(List<String> out) {
        for (String line : out) {
            // The prefix "native: loginSuccess(" is 21 characters long, so "native:
            // loginSuccess(user1,x)" yields user1. If no such line exists, the test fails.
            if (line.startsWith("native: loginSuccess(")) return line.substring(21, line.indexOf(','));
        }
        throw new AssertionError("no login in " + out);
    }

    private static List<String> consentLogin(String answer) {
        Device.run("OnLogin");
        // Agrees to each required term separately; the second identical button is addressed with
        // #2.
        Device.run("click 동의합니다");
        List<String> out = Device.run("click 동의합니다 #2");
        // answer grants or denies the phone-state request. Passing null skips answering, for runs
        // where the permission was already granted earlier in the test.
        if (answer != null) out = Device.run(answer);
        return out;
    }

    @Test
    public void consentScreenRegistersAndLogsIn() {
        assertTrue(Device.run("OnLogin").contains("activity: ILoveLoginActivityV2"));
        assertTrue(Device.run("click 시작하기").contains("toast: 모든 필수 약관에 동의해 주세요."));
        List<String> out = Device.run("click 모두 동의하고 시작하기");
        assertTrue(out.contains("permission: " + Manifest.permission.READ_PHONE_STATE));
        out = Device.run("grant");
        String today = new SimpleDateFormat("yyyy. MM. dd").format(new Date());
        // The toast begins with today's date in this format, so the test builds the expected text
        // from the clock.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("toast: " + today)));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("server: register")));
        String first = user(out);
        assertTrue(Device.run("OnLoginCheck").contains("return: true"));

        Device.run("OnLogout");
        out = Device.run("OnLogin");
        out.addAll(Device.run("click 모두 동의하고 시작하기"));
        // Logging in again on the same device gives the same user without another registration.
        assertEquals(first, user(out));
        assertTrue(out.stream().noneMatch(l -> l.startsWith("server: register")));
    }

    @Test
    public void aDoubleTapOnStartLogsInOnce() {
        consentLogin("grant");
        Device.run("OnLogout");
        Device.run("OnLogin");
        View start = Device.find(v -> v instanceof Button && ((Button) v).getText().toString().equals("모두 동의하고 시작하기"));
        // Only server log entries after this point are counted, so two fast clicks must produce a
        // single login request.
        int logins = Device.publisher.log.size();
        start.performClick();
        start.performClick();
        Device.run("wait 1");
        assertEquals(1, Device.publisher.log.subList(logins, Device.publisher.log.size()).stream().filter(l -> l.startsWith("login ")).count());
    }

    @Test
    public void deniedPhoneStateStillLogsIn() {
        // Denying phone state must still end in loginSuccess; user() fails the test otherwise.
        user(consentLogin("deny"));
    }

    @Test
    public void refusedLoginShowsTheErrorAndTellsTheEngine() {
        consentLogin("grant");
        Device.run("OnLogout");
        // The server forgets its accounts, so the stored device login is refused and the engine is
        // told.
        Device.run("server forget");
        Device.run("OnLogin");
        List<String> out = Device.run("click 모두 동의하고 시작하기");
        assertTrue(out.contains("native: loginFailed()"));
        assertTrue(out.contains("dialog: 계정 정보를 찾을 수 없습니다. [확인]"));
    }

    @Test
    public void providerLoginsKeepTheirAccountsApart() {
        List<String> out = Device.run("OnLoginGoogle");
        assertTrue(out.contains("permission: " + Manifest.permission.READ_PHONE_STATE));
        String google = user(Device.run("grant"));
        Device.run("OnLogout");
        // Google logins return the same user every time, and Facebook gets a different one.
        assertEquals(google, user(Device.run("OnLoginGoogle")));
        Device.run("OnLogout");
        String facebook = user(Device.run("OnLoginFacebook"));
        assertTrue(!facebook.equals(google));
    }

    @Test
    public void refusedProviderSignInShowsItsMessage() {
        Device.run("OnLoginGoogle");
        // refuseNext fails only the next sign-in, which here happens once the permission is
        // granted.
        GoogleSignIn.refuseNext = true;
        assertTrue(Device.run("grant").stream().anyMatch(l -> l.startsWith("dialog: ") && l.endsWith("[확인]")));
        assertTrue(Device.run("click 확인").contains("native: loginFailed()"));
        LoginManager.refuseNext = true;
        Device.run("OnLoginFacebook");
        assertTrue(Device.run("click 확인").contains("native: loginFailed()"));
    }

    @Test
    public void logoutExchangeAndUnregister() {
        consentLogin("grant");
        assertTrue(Device.run("OnLogout").contains("native: logoutSuccess()"));
        assertTrue(Device.run("OnLoginCheck").contains("return: false"));
        // Unregistering while logged out only shows a toast. After the exchange and a fresh login,
        // it removes the account on the server.
        assertTrue(Device.run("OnUnregister").contains("toast: 로그인 정보가 없습니다. 다시 로그인해주세요."));
        String name = user(consentLogin(null));
        assertTrue(Device.run("OnLogoutExchange").contains("activity: ILoveLoginActivityV2"));
        Device.run("click 모두 동의하고 시작하기");
        List<String> out = Device.run("OnUnregister");
        assertTrue(out.contains("native: unregisterSuccess()") && out.contains("server: account " + name + " removed"));
    }
}

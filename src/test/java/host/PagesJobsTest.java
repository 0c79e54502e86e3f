/*
 * Drives the game through Device's console lines to check the web pages, the help and event menu,
 * the cafe, the store page and the example's page dialog, and asserts on the lines Device prints.
 * Each test gets a fresh device from launch and gives it back in close, so no servers or app state
 * carry over from one test to the next. Most tests first replay LOGIN, because the consent screen
 * is what registers the web-view exit listener that the later page checks depend on. The helpers
 * work as a set: run joins the output of several console lines, has finds one printed line by its
 * start, page builds the web-view line a page load should print, and pageOpen treats a page as
 * open while either the bridge flag or a visible WebView remains.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solmelin.api.NaverCafe;
import com.solmelin.api.Settings;
import com.solmelin.darkeden.R;
import com.solmelin.darkeden.api.common.IloveApi;
import com.solmelin.darkeden.manager.ArcaneJniManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8, 9, 10, 11 and 35: web pages, the help/event menu, the cafe, the store page, the page dialog and social button. */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {
    @Before
    public void launch() throws Exception {
        // No deeplink is given, and start puts the SDK singleton, Settings and the sign-in state
        // back to a fresh process before launching the game activity.
        Device.start(null);
    }

    @After
    public void close() {
        // Destroys the app's services and stops the servers, so the next test's start begins with
        // none of them running.
        Device.stop();
    }

    /** Init, then the login through the consent screen, which registers the web-view exit listener. */
    private static final String[] LOGIN = {"inidSDK", "OnLogin", "click 모두 동의하고 시작하기", "grant"};

    private static List<String> run(String... commands) {
        List<String> out = new ArrayList<>();
        // Device.run returns only the lines printed while that one command ran, so appending them
        // in order gives the whole sequence's output.
        for (String c : commands) out.addAll(Device.run(c));
        return out;
    }

    private static String has(List<String> out, String start) {
        // The whole first matching line is returned so a caller can check more of it, such as the
        // header map that follows the URL.
        for (String line : out) if (line.startsWith(start)) return line;
        // The failure message lists everything that was printed, which shows what the app did
        // instead.
        throw new AssertionError(start + " not in " + out);
    }

    private static String page(String name) {
        // The publisher's mobile path becomes its page path: a URL ending in /mobile with name
        // "help" gives a line ending in /page/help.
        return "webview: " + Device.publisher.url().replace("/mobile", "/page/") + name;
    }

    private static boolean pageOpen() throws Exception {
        // m_isWebView is private and static, so it is read by reflection, with null as the target.
        Field f = ArcaneJniManager.class.getDeclaredField("m_isWebView");
        f.setAccessible(true);
        // Both the flag and every visible WebView must be gone before assertFalse(pageOpen()) can
        // pass.
        return f.getBoolean(null) || Device.find(v -> v instanceof WebView) != null;
    }

    @Test
    public void pagesLoadWithTheSdkHeadersCloseAndBridge() throws Exception {
        run(LOGIN);
        // Each pair is an engine call and the page path it must load; the event view loads the
        // intro page with a type query.
        String[][] pages = {{"OnHomepage", "homepage"}, {"OnHelp", "help"}, {"OnIntroView", "intro"},
                {"OnEventView", "intro?type=event"}, {"OnRule", "rule"}, {"OnPrivacy", "privacy"}};
        for (String[] p : pages) {
            // Requiring " headers=" after the URL means a load made without the extra HTTP headers
            // fails here.
            String line = has(Device.run(p[0]), page(p[1]) + " headers=");
            // The header map must carry the publisher's app token, the app's version name and a
            // Basic Authorization header.
            assertTrue(line, line.contains("token=" + PublisherServer.APP_TOKEN) && line.contains("version=1.28.0") && line.contains("Authorization=Basic "));
            Device.run("back");
            // Back must remove the page completely, so that no WebView is left in any window.
            assertNull(p[0], Device.find(v -> v instanceof WebView));
        }
        // The close button has no text; Device labels it with the asset file that its picture
        // matches.
        run("OnHomepage", "click Solmelin/bt_close.png");
        assertFalse(pageOpen());
        // The button's text is read from the string resource ilove_msg_dontshow_day, and clicking
        // it must load javascript:onIgnore() into the page.
        has(run("OnEventView", "click " + Device.front().getString(R.string.ilove_msg_dontshow_day)), "webview: javascript:onIgnore()");
        // js calls a method of the page's HybridApp bridge, converting each space-separated
        // argument to the method's parameter type.
        has(run("js OpenCoupon WELCOME2026"), "toast: 쿠폰");
        has(run("js OpenAppStore 1 com.example.game"), "intent: android.intent.action.VIEW market://details?id=com.example.game");
        has(run("js OpenBrowser http://127.0.0.1/news"), "intent: android.intent.action.VIEW http://127.0.0.1/news");
        // Closing from the script must clear both the bridge flag and the view.
        run("js closeWindow");
        assertFalse(pageOpen());
    }

    @Test
    public void menuTabsHistoryAndInviteBySms() throws Exception {
        run(LOGIN);
        // The contacts are only kept by the host's contacts provider until the picker queries
        // them, so adding them after the page has opened is enough.
        run("OnHomepage", "contact Kim 01011112222", "contact Lee 01033334444");
        // OpenHelp 1 opens the menu dialog and loads the ticket tab's page first.
        List<String> out = run("js OpenHelp 1");
        // The tab buttons have no text, so the dialog line labels them by their drawable resource
        // names.
        has(out, "dialog: [ilovemoa_exit] [ilovemoa_faq] [ilovemoa_ticket] [ilovemoa_contact]");
        has(out, page("help/ticket") + " headers=");
        has(run("click ilovemoa_faq"), page("help/faq"));
        has(run("link http://127.0.0.1/article/7"), "webview: http://127.0.0.1/article/7");
        // Back returns to the faq page instead of closing the menu.
        has(run("back"), page("help/faq"));
        // Each quoted pair splits into an empty argument, so OpenInvite gets four strings, the
        // last two of them empty.
        has(run("js OpenInvite t m \"\" \"\""), "activity: ILoveContactPickerActivity");
        // The grant answers the contacts permission request; then both contacts are ticked and
        // confirmed.
        out = run("grant", "click Kim", "click Lee", "click OK");
        String invite = has(Device.publisher.log, "invite ");
        // The invite request in the publisher's log ends with a JSON array that gives a number "u"
        // and a key "k" for each recipient.
        JSONArray to = new JSONArray(invite.substring(invite.indexOf('[')));
        assertEquals(2, to.length());
        for (int i = 0; i < 2; i++) {
            // Each recipient must get exactly one SMS to its number, whose text ends with the
            // invite link built from its key.
            String sms = has(out, "sms: " + to.getJSONObject(i).getString("u") + " ");
            assertTrue(sms, sms.endsWith("/invite/" + to.getJSONObject(i).getString("k")));
        }
        // Every SMS has already been reported as sent, so no SMS_SENT receiver must remain
        // registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("SMS_SENT")).isEmpty());
        has(run("js OpenShare hello http://127.0.0.1/s"), "intent: android.intent.action.CHOOSER");
        has(run("js OpenCoupon WELCOME2026"), "toast: 쿠폰");
        // The cafe opens at its home because the publisher provides a cafe key by default.
        has(run("js OpenCafe introid"), "cafe: opened home");
    }

    @Test
    public void cafeOpensTheArticleLogsAndClosesTheWebView() throws Exception {
        run(LOGIN);
        // The article id is passed through, and the line fixes the options the cafe is opened
        // with.
        has(run("OnHelpUrl 1234"), "cafe: opened article 1234 widget=true record=true screenshot=true transparent=false channel=");
        // "cafe posted" fires the cafe's own event, and the app must report it to the server as a
        // log of type 2.
        has(run("cafe posted"), "server: cafe log type=2");
        // Closing the cafe must also close the web view that opened it.
        run("cafe closed");
        assertFalse(pageOpen());
    }

    @Test
    public void reviewOpensThisAppsStorePage() {
        // The store page opened is that of this app's own package.
        has(run("inidSDK", "OnReview"), "intent: android.intent.action.VIEW market://details?id=com.solmelin.darkeden");
    }

    @Test
    public void exampleWebViewDialogAndSocialButton() {
        // The example's dialog with argument 4 loads the help page.
        has(run("inidSDK", "SdkExample.webViewDialog 4"), page("help"));
        has(run("click Solmelin/bt_close.png"), "example: web page dialog closed");
        // "screen" prints the front window, so the social button shows up both by its picture and
        // by its text.
        List<String> out = run("SdkExample.social Google+", "screen");
        has(out, "button: Solmelin/btn_googleplus.png");
        has(out, "text: Google+");
        has(run("click Solmelin/btn_googleplus.png"), "example: social button Google+ clicked");
    }

    @Test
    public void emptyMenuLeavesThePageOpen() throws Exception {
        run("inidSDK", "OnHomepage");
        // An empty list is set after the page is open and before OpenEvent, so the menu has
        // nothing to show.
        Settings.setMenusEvent(new JSONObject().put("list", new JSONArray()));
        run("js OpenEvent 0");
        // With no window over the activity, windows().get(0) is the activity's own decor, so
        // dialogOf gives null; the page must still be visible.
        assertTrue(Device.find(v -> v instanceof WebView) != null && Device.dialogOf(Device.windows().get(0)) == null);
    }

    @Test
    public void linksToAnotherHostOpenInTheBrowser() {
        run("inidSDK", "OnHomepage");
        // Tried on three pages in turn: the homepage, the help menu's page and the example's
        // dialog.
        opensInTheBrowser("http://example.org/x");
        run("js OpenHelp 0");
        opensInTheBrowser("http://example.org/y");
        // Back closes the menu before the example's dialog opens.
        run("back", "SdkExample.webViewDialog 4");
        opensInTheBrowser("http://example.org/z");
    }

    private static void opensInTheBrowser(String url) {
        List<String> out = run("link " + url);
        // The browser intent must be fired and no web-view line printed, which proves that the
        // page itself did not load the URL.
        assertTrue(out.toString(), out.contains("intent: android.intent.action.VIEW " + url) && out.stream().noneMatch(l -> l.startsWith("webview: ")));
    }

    @Test
    public void withoutACafeKeyTheIntroClosesAndTheMenuCafeFails() throws Exception {
        // The publisher then serves no cafe key, so the login leaves the SDK without a cafe.
        Device.publisher.cafe = false;
        run(LOGIN);
        assertNull(IloveApi.getInstance().getNaverCafe());
        // These settings have an id, a key and a global cafe id but not the flag the constructor
        // needs, so it throws.
        JSONObject globalWithoutFlag = new JSONObject().put("id", "darkeden").put("consumerKey", "k").put("globalCafeId", 1);
        assertThrows(IllegalStateException.class, () -> new NaverCafe(IloveApi.getInstance(), globalWithoutFlag));
        // The intro page still closes from its script when there is no cafe.
        run("OnIntroView", "js closeWindow");
        assertFalse(pageOpen());
        run("OnHomepage", "js OpenHelp 0");
        // Without a cafe, the menu's cafe call only shows a toast; the test checks how that toast
        // ends, not its wording.
        assertTrue(has(run("js OpenCafe introid"), "toast: ").endsWith(", 12"));
    }
}

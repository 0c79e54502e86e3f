/*
 * Checks SDK initialisation and what it starts: the single engine callback, the settings, the exit
 * dialog on refusal, battery and wifi reports, funnel tracking, tracker starts, referral reports
 * and product lookup. The After hook stops the device so that every test starts fresh.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.darkeden.api.common.IloveApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2, 28, 29, 31, 32, 33 and 36: SDK init against the publisher stand-in and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class InitJobsTest {
    @After
    public void close() {
        Device.stop();
    }

    private static List<String> init() throws Exception {
        // A null argument starts the device without a deep link. deepLinkIsReportedOnceAsReferral
        // passes one instead.
        Device.start(null);
        return Device.run("inidSDK");
    }

    @Test
    public void initTellsTheEngineOnceAndFillsTheSettings() throws Exception {
        List<String> out = init();
        assertEquals(1, out.stream().filter("native: initSuccess()"::equals).count());
        // The CDN address is the publisher URL with /mobile replaced by /cdn/.
        assertTrue(Device.run("GetCDNAddress").contains("return: " + Device.publisher.url().replace("/mobile", "/cdn/")));
        // A second init must not call the engine again.
        assertTrue(Device.run("inidSDK").stream().noneMatch(l -> l.startsWith("native:")));
    }

    @Test
    public void refusedOrUnreachableInitShowsTheExitDialog() throws Exception {
        Device.start(null);
        // Maintenance mode makes init show its message with only an exit button and leaves the SDK
        // uninitialised. Clicking that button exits with code 0.
        Device.run("server maintenance 점검 중입니다");
        assertTrue(Device.run("inidSDK").contains("dialog: 점검 중입니다 [종료]"));
        assertFalse(Settings.is_sdkinit());
        Device.run("click 종료");
        assertEquals(Integer.valueOf(0), Device.exitCode);
        Device.stop();

        Device.start(null);
        // With the server stopped, init fails on the network and the engine receives no calls at
        // all.
        Device.run("server stop");
        List<String> out = Device.run("inidSDK");
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("dialog: 네트워크") && l.endsWith("[종료]")));
        assertTrue(Engine.calls.isEmpty());
    }

    @Test
    public void batteryAndWifiReachTheEngine() throws Exception {
        init();
        // A battery change of 57 reaches the engine as setBattery(57). The wifi check sends a
        // one-digit RSSI state.
        assertTrue(Device.run("battery 57").contains("native: setBattery(57)"));
        assertTrue(Device.run("setWifiHandler").stream().anyMatch(l -> l.matches("native: setWifiRSSIState\\(\\d\\)")));
    }

    @Test
    public void funnelStepsAreLoggedByNameAndCode() throws Exception {
        init();
        List<String> out = Device.run("IloveFunnel.sendTrackingLevel 12");
        // Level 12 is logged under both its name and its code. Level 1 logs nothing, so only some
        // levels count as funnel steps.
        assertTrue(out.contains("server: tracking LEVEL_12") && out.contains("server: tracking 9kdezv"));
        assertTrue(Device.run("IloveFunnel.sendTrackingLevel 1").stream().noneMatch(l -> l.startsWith("server:")));
        out = Device.run("IloveFunnel.sendTrackingSplash");
        assertTrue(out.contains("server: tracking Complete_SplashScreen") && out.contains("server: tracking sm6kwz"));
    }

    @Test
    public void trackersHearTheStartAndTheEvents() throws Exception {
        List<String> out = init();
        assertTrue(out.contains("adjust: start token=adjusttoken01 environment=sandbox"));
        assertTrue(out.contains("appsflyer: start key=af-dev-key"));
        assertTrue(out.contains("cashslide: first launch cs-start-01"));
        // A tracking call by name is mapped to its own Adjust event token.
        IloveApi.getInstance().setTrackingEx("deepHelp", "");
        assertTrue(com.adjust.sdk.Adjust.calls.contains("event deephelp01"));
    }

    @Test
    public void deepLinkIsReportedOnceAsReferral() throws Exception {
        Device.start("darkeden://open?ref=friend42");
        Device.run("inidSDK");
        // Two waits of 4 give the report time to fire. Counting across both waits shows it is sent
        // once and not repeated.
        List<String> out = Device.run("wait 4");
        out.addAll(Device.run("wait 4"));
        assertEquals(1, out.stream().filter("server: referral deeplink darkeden://open?ref=friend42"::equals).count());
    }

    @Test
    public void attributionDataIsReportedAsReferral() throws Exception {
        init();
        Device.run("appsflyer af_status=Non-Organic media_source=fb");
        List<String> out = Device.run("wait 4");
        out.addAll(Device.run("adjust trackerName=Facebook::spring network=Facebook"));
        out.addAll(Device.run("wait 4"));
        // Each attribution source is reported exactly once: AppsFlyer with its fields, and Adjust
        // with tracker_name and network.
        assertEquals(1, out.stream().filter(l -> l.startsWith("server: referral appsflyer ")
                && l.contains("\"organic\":1") && l.contains("media_source")).count());
        assertEquals(1, out.stream().filter(l -> l.startsWith("server: referral adjust ")
                && l.contains("\"tracker_name\":\"Facebook::spring\",\"network\":\"Facebook\"")).count());
    }

    @Test
    public void productLookupFollowsTheChargeMode() throws Exception {
        init();
        Ilovegame.m_bNewCharge = false;
        Settings.set_productLists(new JSONArray(new java.util.ArrayList<>(java.util.Collections.nCopies(30, "x"))).put(23, "slot23"));
        // In the old charge mode, IAP0213 resolves to the entry at index 23 of the product list.
        // The other 29 entries are filler.
        assertEquals("slot23", Settings.get_productLists("IAP0213"));
        Ilovegame.m_bNewCharge = true;
        Settings.set_inappProducts(new JSONObject().put("IAP0213", new JSONObject().put("pd_id", "pack.213")));
        // In the new mode, the same code is looked up in the inapp product map and its pd_id is
        // returned.
        assertEquals("pack.213", Settings.get_productLists("IAP0213"));
    }
}

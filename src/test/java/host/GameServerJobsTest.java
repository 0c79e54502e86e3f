/*
 * Drives the device through server-backed game features after a completed login. Each test sends
 * command lines through Device.run and checks the returned output lines. Those lines are tagged by
 * source, such as native, dialog, toast, server or billing. Dialogs are dismissed by clicking
 * their button before the next step.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.IabHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 12 to 17: health check, player info, purchase, coupon, push settings and the exit popup. */
@RunWith(RobolectricTestRunner.class)
public class GameServerJobsTest {
    @Before
    public void login() throws Exception {
        // Login needs init first, then the consent click, then an answer to the permission
        // request. The account this logs in is user1, which the later tests read back.
        Device.start(null);
        Device.run("inidSDK");
        Device.run("OnLogin");
        Device.run("click 모두 동의하고 시작하기");
        Device.run("grant");
    }

    @After
    public void close() {
        Device.stop();
    }

    @Test
    public void healthCheckTellsOpenAndClosedServersApart() {
        assertTrue(Device.run("OnHealthCheckServer 1 false").contains("native: serverCheckSuccess()"));
        List<String> out = Device.run("OnHealthCheckServer 2 false");
        // The expected message comes from the server's maintenance table for server 2, so the test
        // follows whatever text that table holds.
        String message = Device.publisher.maintenance.get(2);
        assertTrue(out.contains("native: serverCheckFailed(" + message + ")") && out.contains("dialog: " + message + " [확인]"));
        Device.run("click 확인");
        // An unknown server reports its failure to the engine with no dialog shown.
        out = Device.run("OnHealthCheckServer 9 true");
        assertTrue(out.contains("native: serverCheckFailed(존재하지 않는 서버입니다.)"));
        assertTrue(out.stream().noneMatch(l -> l.startsWith("dialog:")));
    }

    @Test
    public void playerInfoIsStoredOrRefused() {
        Device.run("OnPlayerInfo \"{\\\"name\\\":\\\"Slayer\\\",\\\"level\\\":12}\"");
        assertEquals("Slayer", Device.publisher.account("user1").name);
        // Player info without a name is refused with a toast instead of being stored.
        assertTrue(Device.run("OnPlayerInfo \"{\\\"level\\\":3}\"").contains("toast: 플레이어 정보가 올바르지 않습니다."));
    }

    @Test
    public void purchaseIsUnpaidUnlessTheTestApprovesIt() {
        List<String> out = Device.run("OnIAP IAP0001 gems order-1");
        assertTrue(out.contains("billing: purchase darkeden.gems.100 (order-1) -> unpaid"));
        assertTrue(out.contains("dialog: 결제가 완료되지 않았습니다. [확인]"));
        Device.run("click 확인");

        // The first attempt, made without approval, ends unpaid. Approving makes the next attempt
        // verify on the server for user1 and send revenue 1100 to Adjust.
        IabHelper.approveNextPurchase();
        out = Device.run("OnIAP IAP0001 gems order-2");
        assertTrue(out.contains("server: verified order order-2 darkeden.gems.100 for user1"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("adjust: event buy0001 revenue=1100")));
        assertTrue(out.stream().noneMatch(l -> l.startsWith("dialog:")));
    }

    @Test
    public void couponIsGivenOnce() {
        assertTrue(Device.run("OnCoupon WELCOME2026").contains("native: couponStatus(true, 쿠폰 보상이 우편함으로 지급되었습니다.)"));
        // The same code is used twice: the first use succeeds and the second reports false.
        assertTrue(Device.run("OnCoupon WELCOME2026").contains("native: couponStatus(false, 이미 사용된 쿠폰입니다.)"));
        assertTrue(Device.run("OnCoupon NOPE").contains("native: couponStatus(false, 존재하지 않는 쿠폰입니다.)"));
    }

    @Test
    public void pushFlagsFlipOnTheServerIndependently() {
        assertTrue(Device.run("GetPushStatus").contains("return: true"));
        // The two push flags are set separately, and the last check reads both back from the
        // server account.
        Device.run("SetPushStatus false");
        assertTrue(Device.run("GetPushStatus").contains("return: false"));
        assertTrue(Device.run("GetPushOptionStatus").contains("return: true"));
        Device.run("SetPushOptionStatus false");
        assertTrue(Device.run("GetPushOptionStatus").contains("return: false"));
        assertTrue(!Device.publisher.account("user1").push && !Device.publisher.account("user1").pushOption);
    }

    @Test
    public void exitPopupEndsTheGameOnlyWhenConfirmed() {
        assertTrue(Device.run("OnExitPopup").contains("dialog: 게임을 종료하시겠습니까? [종료] [취소]"));
        // Cancelling sends nothing to the engine; only confirming calls exitGame.
        assertTrue(Device.run("click 취소").stream().noneMatch(l -> l.startsWith("native:")));
        Device.run("OnExitPopup");
        assertTrue(Device.run("click 종료").contains("native: exitGame()"));
    }
}

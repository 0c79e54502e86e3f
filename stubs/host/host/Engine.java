// Stand-in for the native game engine (cocos2d-x, C++), which is not here: Robolectric shadows that
// answer every native method of the project, print each call as "native: name(args)" and keep it
// in calls for tests. Also the host's answer to MultiDex.install, which needs a Dalvik VM.
package host;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

public class Engine {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) line.append(i > 0 ? ", " : "").append(args[i]);
        calls.add(line.append(')').toString());
        System.out.println("native: " + line);
    }

    @Implements(className = "com.solmelin.darkeden.manager.ArcaneJniManager")
    public static class Jni {
        @Implementation protected static void setMarket(String value) { call("setMarket", value); }
        @Implementation protected static void setLanguage(String value) { call("setLanguage", value); }
        @Implementation protected static void setWifiRSSIState(int value) { call("setWifiRSSIState", value); }
        @Implementation protected static void setProductType(int value) { call("setProductType", value); }
        @Implementation protected static void setRegId(String value) { call("setRegId", value); }
        @Implementation protected static void setBattery(int level) { call("setBattery", level); }
        @Implementation protected static void completeVideo() { call("completeVideo"); }
        @Implementation protected static void checkPermission() { call("checkPermission"); }
        @Implementation protected static void couponStatus(boolean value, String message) { call("couponStatus", value, message); }
        @Implementation protected static void exitGame() { call("exitGame"); }
        @Implementation protected static void initSuccess() { call("initSuccess"); }
        @Implementation protected static void loginSuccess(String username, String privatekey) { call("loginSuccess", username, privatekey); }
        @Implementation protected static void logoutSuccess() { call("logoutSuccess"); }
        @Implementation protected static void unregisterSuccess() { call("unregisterSuccess"); }
        @Implementation protected static void loginFailed() { call("loginFailed"); }
        @Implementation protected static void logoutFailed() { call("logoutFailed"); }
        @Implementation protected static void serverCheckSuccess() { call("serverCheckSuccess"); }
        @Implementation protected static void serverCheckFailed(String message) { call("serverCheckFailed", message); }
        @Implementation protected static void loginLinkingSuccess() { call("loginLinkingSuccess"); }
    }

    @Implements(className = "com.solmelin.darkeden.Background")
    public static class Keepalive extends ShadowService {
        @Implementation protected static void OnBackgroundSendKeepAlive() { call("OnBackgroundSendKeepAlive"); }
        @Implementation protected static void OnBackgroundDisconnect() { call("OnBackgroundDisconnect"); }
    }

    @Implements(className = "com.solmelin.darkeden.utils.JniHandlerFenvilia$SDK")
    public static class VersionCheck {
        @Implementation protected static void SendVersionCheckFail() { call("SendVersionCheckFail"); }
        @Implementation protected static void SendMarketMove() { call("SendMarketMove"); }
        @Implementation protected static void OnAppVersionCheckSuccess() { call("OnAppVersionCheckSuccess"); }
    }

    @Implements(className = "android.support.multidex.MultiDex")
    public static class NoMultiDex {
        /**
         * The body does nothing here, while the support library's MultiDex.install adds the app's
         * secondary dex files to its class loader on VMs without built-in multidex support.
         */
        @Implementation protected static void install(Context context) { }
    }
}

// Stand-in for the Adjust attribution SDK (not the project's own code). It sends nothing: it keeps
// what it was told in calls and prints it as "adjust: ..." lines. Attribution, which Adjust's
// servers would answer, comes only from setAttribution, called by the console's adjust command.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static final List<String> calls = new ArrayList<String>();
    public static AdjustConfig config = null;

    static void print(String line) {
        calls.add(line);
        System.out.println("adjust: " + line);
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        print("start token=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        print("event " + event.eventToken + (event.revenue == null ? "" : " revenue=" + event.revenue + " " + event.currency));
    }

    public static void onResume() {
        print("resume");
    }

    public static void onPause() {
        print("pause");
    }

    public static String getSdkVersion() {
        // A fixed text is returned here, where the Adjust SDK returns its own version name.
        return "stand-in";
    }

    /** For the console's adjust command: the attribution arrives and the started app's listener hears it. */
    public static void setAttribution(AdjustAttribution attribution) {
        print("attribution " + attribution.trackerName);
        if (config != null && config.attributionListener != null) {
            config.attributionListener.onAttributionChanged(attribution);
        }
    }
}

// Stand-in for the Cashslide ad reward SDK (not the project's own code). It sends nothing: it
// keeps what it was told and prints it as "cashslide: ..." lines.
package kr.co.cashslide;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Cashslide {
    public static final List<String> calls = new ArrayList<String>();
    private final String appId;

    public Cashslide(Context context, String appId) {
        this.appId = appId;
    }

    private void print(String line) {
        calls.add(line);
        System.out.println("cashslide: " + line);
    }

    public void appFirstLaunched() {
        print("first launch " + appId);
    }

    public void missionCompleted() {
        print("mission completed " + appId);
    }
}

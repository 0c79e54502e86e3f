/*
 * Keeps one process-wide Ilovegame in a static field. The first call with a non-empty proId
 * creates it. Later calls return the cached object and only swap in a non-null activity or
 * context.
 */
package com.solmelin.darkeden.api.common;

import android.app.Activity;
import android.content.Context;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;

public class IloveApi {

    private static Ilovegame ilovegame;

    /**
     * Passes an empty proId, so it returns null until a full call has created the instance.
     */
    public static Ilovegame getInstance() {
        return getInstance("", null, null);
    }

    public static Ilovegame getInstance(String proId, Activity act, Context ctx) {
        return getInstance(proId, "kr", false, act, ctx, null);
    }

    public static Ilovegame getInstance(String proId, String countryID, boolean isLog, Activity act, Context ctx, ILoveResponseHandler mResultHandler) {
        if(ilovegame != null) {
            if(act != null) ilovegame.setActivity(act);
            if(ctx != null) ilovegame.setContext(ctx);

            return ilovegame;
        }

        try {
            // An empty proId returns null without creating anything.
            if(proId.length() <= 0) {
                return null;
            }

            ilovegame = new Ilovegame(proId, act, ctx, mResultHandler, "", countryID, isLog);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ilovegame;
    }

}

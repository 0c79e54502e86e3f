// Stand-in for Fabric (not the project's own code): crash reporting is not rebuilt, so starting
// it with its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}

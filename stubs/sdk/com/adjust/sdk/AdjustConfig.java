// Stand-in for the Adjust SDK's start settings (not the project's own code): keeps what it is told.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final String appToken;
    public final String environment;
    public long secretId = 0;
    public LogLevel logLevel = LogLevel.SUPRESS;
    public OnAttributionChangedListener attributionListener = null;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        // Only the secret id is kept and the four info parts are dropped, whereas the Adjust SDK
        // keeps all five to sign its requests.
        this.secretId = secretId;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.attributionListener = listener;
    }
}

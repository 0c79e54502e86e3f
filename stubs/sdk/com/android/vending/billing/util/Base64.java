// Stand-in for the billing sample's Base64 helper (not the project's own code): encodes for real
// by handing on to java.util.Base64.
package com.android.vending.billing.util;

public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}

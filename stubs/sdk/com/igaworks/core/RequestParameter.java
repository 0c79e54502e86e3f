// Stand-in for IGAWorks Adbrix's referral parameters (not the project's own code). The referral
// that Adbrix's servers would resolve comes only from a test's or the console's call of
// setReferral; by default there is none (conversion key 0: an install from the store). Each read
// of the key prints an "adbrix: ..." line.
package com.igaworks.core;

import android.content.Context;

public class RequestParameter {
    private static final RequestParameter sInstance = new RequestParameter();
    private static int sConversionKey = 0;
    private static String sSubReferralKey = "";

    /** For tests and the console: -1 while not yet resolved, 0 for none, else the tracking link's key. */
    public static void setReferral(int conversionKey, String subReferralKey) {
        sConversionKey = conversionKey;
        sSubReferralKey = subReferralKey;
    }

    public static RequestParameter getATRequestParameter(Context context) {
        return sInstance;
    }

    public int getReferralInfo_conversionKey() {
        System.out.println("adbrix: conversion key " + sConversionKey);
        return sConversionKey;
    }

    public String getADBrixUserInfo_SubReferralKey() {
        return sSubReferralKey;
    }
}

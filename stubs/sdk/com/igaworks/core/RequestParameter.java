// Stand-in for IGAWorks Adbrix's referral parameters (not the project's own code). No Adbrix
// server resolves a referral here, so there is none: conversion key 0, an install from the store.
// Each read of the key prints an "adbrix: ..." line.
package com.igaworks.core;

import android.content.Context;

public class RequestParameter {
    private static final RequestParameter sInstance = new RequestParameter();
    private static final int sConversionKey = 0;
    private static final String sSubReferralKey = "";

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

// Stand-in switch for the WeChat pay SDK (com.tencent.mm.sdk): decides whether the local pay service answers paid.
package com.tencent.mm.sdk.openapi;

/** Off by default, so every pay order comes back cancelled (errCode -2); only tests turn it on. */
public final class PayTestSwitch {

    private static volatile boolean paid;

    private PayTestSwitch() {
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean isPaid() {
        return paid;
    }
}

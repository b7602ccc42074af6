package com.pengyouwan.sdk.utils;

public class AppUtil {

    /** Frees what it can before the process ends. */
    public static void gc() {
        System.gc();
    }
}

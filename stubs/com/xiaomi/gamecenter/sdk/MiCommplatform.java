// Stand-in for Xiaomi's game-center SDK, a sign-in, billing and exit-prompt service that is not
// to be had here. It signs in one local account, never takes money, and asks before exit.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private static final String UID = String.valueOf(System.currentTimeMillis());

    /** Billing answers unpaid; only tests switch this on. */
    private static boolean paid;

    private OnLoginProcessListener pendingLogin;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /** The stand-in keeps no consent state. */
    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        if (pendingLogin != null) {
            listener.finishLoginProcess(-18006, null);
            return;
        }
        pendingLogin = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pendingLogin = null;
                listener.finishLoginProcess(0, new MiAccountInfo(UID, UUID.randomUUID().toString()));
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo info, final OnPayProcessListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(paid ? 0 : -18004);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", (dialog, which) -> listener.onExit(10001))
                .setNegativeButton("取消", (dialog, which) -> listener.onExit(10002))
                .setCancelable(false)
                .show();
    }
}

// Stand-in for Xiaomi's game-center SDK, which is not to be had here: see MiCommplatform.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}

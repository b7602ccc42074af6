package com.zalnevex.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Base of the channel plug-ins that the host loads: it forwards its Activity's lifecycle to
 * them and asks each who it is.
 */
public abstract class PYWPlugin {

    public abstract void onNewIntent(Intent newIntent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onStart(Context cxt);

    public abstract void onStop(Context cxt);

    public abstract void onCreate(Context cxt);

    public abstract void onResume(Context cxt);

    public abstract void onRestart(Context cxt);

    public abstract void onPause(Context cxt);

    public abstract void onDestroy(Context cxt);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract String getCategory(Context cxt);

    public abstract String getName(Context cxt);

    public abstract int getVersion(Context cxt);
}

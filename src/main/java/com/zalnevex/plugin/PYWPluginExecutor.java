package com.zalnevex.plugin;

/**
 * Types through which the host calls a plug-in; the host hands in their instances.
 */
public class PYWPluginExecutor {

    public interface executeCallback {
        void onExecutionSuccess(Object result);

        void onExecutionFailure(int code, String msg);
    }

    public interface Callback {
    }
}

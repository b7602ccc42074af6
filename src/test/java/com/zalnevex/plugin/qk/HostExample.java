/*
 * Drives an XIAOMIChannel through one session on a Robolectric Activity and prints each callback:
 * init, role report, login, one purchase, then exit. Login waits on a consent dialog that the code
 * clicks through by its dialog_sure view. MiCommplatform posts its answers to the main looper, so
 * each step that waits for one idles the looper before moving on. With MiCommplatform's paid flag
 * left off, the purchase prints a failure.
 */
package com.zalnevex.plugin.qk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.zalnevex.entity.PluginPayResult;
import com.zalnevex.entity.UserParams;
import com.zalnevex.plugin.PYWPluginExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * The example: plays the host game on an Activity and prints what the plug-in reports.
 * Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Builds one callback per step, labelled with job; success output depends on the result's
     * type, so a null result, as after init or exit, falls to the plain done line.
     */
    private static PYWPluginExecutor.executeCallback print(final String job) {
        return new PYWPluginExecutor.executeCallback() {
            @Override
            public void onExecutionSuccess(Object result) {
                if (result instanceof UserParams) {
                    UserParams user = (UserParams) result;
                    System.out.println(job + ": signed in, uid " + user.getSdkUserID() + ", token " + user.getToken());
                } else if (result instanceof PluginPayResult) {
                    PluginPayResult pay = (PluginPayResult) result;
                    System.out.println(job + ": order " + pay.getPayResult().getOrderID() + " " + pay.getPayResult().getExtension());
                } else {
                    System.out.println(job + ": done");
                }
            }

            @Override
            public void onExecutionFailure(int code, String msg) {
                System.out.println(job + ": failed, code " + code + ", " + msg);
            }
        };
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XIAOMIChannel channel = new XIAOMIChannel();
        channel.init(activity, new HashMap(), print("init"));

        HashMap<String, Object> role = new HashMap<>();
        role.put("serverArea", "1");
        role.put("serverAreaName", "S1");
        role.put("roleid", "1001");
        role.put("roleLevel", "12");
        role.put("roleName", "hero");
        channel.getRoleMessage(activity, role, print("role"));
        // Printed by the host itself, whether or not the role callback fires.
        System.out.println("role: taken");

        channel.login(activity, new HashMap<String, Object>(), print("login"));
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("login: the consent dialog showed (" + consent.isShowing() + "), the player agrees");
        // The consent button is looked up by resource name; clicking it stores consent and lets
        // the sign-in go ahead.
        consent.findViewById(activity.getResources().getIdentifier("dialog_sure", "id", activity.getPackageName())).performClick();
        // Delivers the login answer MiCommplatform posted; without this the login callback never
        // prints.
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<String, Object> order = new HashMap<>();
        order.put("productName", "60 gems");
        order.put("orderID", "order-1");
        order.put("price", 6);
        order.put("channel_order_sn", "sn-1");
        order.put("channel_order_info", "role 1001");
        order.put("productId", "gems60");
        channel.pay(activity, order, print("pay order-1"));
        // Runs the posted billing answer; with paid off it prints a failure.
        shadowOf(Looper.getMainLooper()).idle();

        channel.gameExit(activity, new HashMap(), print("exit"));
        System.out.println("exit: the SDK asks, the player confirms");
        // Confirming sends 10001 to the channel, which kills the process (only recorded under
        // Robolectric) and reports a null result, printed as done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

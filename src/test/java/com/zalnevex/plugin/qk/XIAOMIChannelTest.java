/*
 * Checks XIAOMIChannel against MiCommplatform, each test on a freshly initialised channel.
 * MiCommplatform answers login and billing through main-looper posts, so tests idle the looper
 * before reading results. It allows one pending login at a time, fails billing unless its static
 * paid flag is set, and shows an exit dialog whose buttons send 10001 or 10002. Consent lives in
 * the userAgreementResult preference, which decides whether login first shows a dialog.
 */
package com.zalnevex.plugin.qk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zalnevex.entity.PluginPayResult;
import com.zalnevex.entity.UserParams;
import com.zalnevex.plugin.PYWPluginExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XIAOMIChannelTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final XIAOMIChannel channel = new XIAOMIChannel();

    /** Keeps what the plug-in reports: a success's result, or a failure as "code message". */
    static class Results extends ArrayList<Object> implements PYWPluginExecutor.executeCallback {
        @Override
        public void onExecutionSuccess(Object result) {
            add(result);
        }

        @Override
        public void onExecutionFailure(int code, String msg) {
            add(code + " " + msg);
        }
    }

    /**
     * Runs before every test: init must answer exactly once, with a null success result.
     */
    @Before
    public void init() {
        Results init = new Results();
        channel.init(activity, new HashMap(), init);
        assertEquals(1, init.size());
        assertNull(init.get(0));
    }

    /**
     * paid is static, so it is switched off after each test; otherwise a test that set it could
     * leave billing paid for the next.
     */
    @After
    public void unpaid() throws Exception {
        setPaid(false);
    }

    /**
     * Sets the private static field by reflection; null is the receiver because the field is
     * static.
     */
    private static void setPaid(boolean paid) throws Exception {
        Field field = MiCommplatform.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    private Results login() {
        Results results = new Results();
        channel.login(activity, new HashMap<String, Object>(), results);
        return results;
    }

    /**
     * Runs everything posted to the main looper, which is where MiCommplatform delivers login and
     * pay answers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences consent() {
        return activity.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
    }

    private boolean consentStored() {
        return consent().getBoolean("userAgreementResult", false);
    }

    private void storeConsent() {
        consent().edit().putBoolean("userAgreementResult", true).apply();
    }

    @Test
    public void firstLoginAsksConsentAndAgreeStoresItAndLogsIn() {
        Results results = login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is reported while the dialog is open: sign-in waits for the player's answer.
        assertTrue(results.isEmpty());
        dialog.findViewById(activity.getResources().getIdentifier("dialog_sure", "id", activity.getPackageName())).performClick();
        assertTrue(consentStored());
        assertFalse(dialog.isShowing());
        idle();
        // The click alone stores consent; the sign-in answer needs the looper idled.
        assertTrue(((UserParams) results.get(0)).isSuc());
    }

    @Test
    public void backWithNoPageHistoryLeavesTheConsentOpen() {
        login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no earlier page to go back to, the Back key neither closes the dialog nor counts as
        // agreement.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertFalse(consentStored());
    }

    @Test
    public void loginWithStoredConsentGivesTheAccountUidAndANewSessionEachTime() {
        storeConsent();
        Results first = login();
        idle();
        Results second = login();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        UserParams a = (UserParams) first.get(0);
        UserParams b = (UserParams) second.get(0);
        assertTrue(a.isSuc());
        assertEquals(a.getSdkUserID(), b.getSdkUserID());
        // MiCommplatform fixes its uid when the class loads but gives each login a random session
        // id, so the uid repeats and the token differs.
        assertNotEquals(a.getToken(), b.getToken());
    }

    @Test
    public void loginWhileOneIsUnansweredFailsAndTheFirstAnswerReachesTheNewerCallback() {
        storeConsent();
        Results first = login();
        Results second = login();
        // MiCommplatform refuses a second sign-in while the first is still posted; the channel
        // reports that to the second callback as code 0 with this message.
        assertEquals(List.of("0 登录操作正在进行中"), second);
        idle();
        // The first sign-in's answer goes to the second callback, so the first gets nothing and
        // the second holds the failure, then the success.
        assertTrue(first.isEmpty());
        assertTrue(((UserParams) second.get(1)).isSuc());
    }

    /**
     * Idles before returning, so the posted billing answer is already in the results.
     */
    private Results pay(String orderID) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("productName", "60 gems");
        params.put("orderID", orderID);
        params.put("price", 6);
        params.put("channel_order_sn", "sn-1");
        params.put("productId", "gems60");
        Results results = new Results();
        channel.pay(activity, params, results);
        idle();
        return results;
    }

    @Test
    public void payFailsWhileUnpaid() {
        assertEquals(List.of("0 支付失败"), pay("order-1"));
        // With a non-empty order id no warning toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paySucceedsOncePaid() throws Exception {
        setPaid(true);
        PluginPayResult result = (PluginPayResult) pay("order-1").get(0);
        // With paid on, code 0 comes back as result mode 1, the order id passed in, and success.
        assertEquals(1, result.getResultMode());
        assertEquals("order-1", result.getPayResult().getOrderID());
        assertEquals("支付成功", result.getPayResult().getExtension());
        assertTrue(result.getPayResult().isPayResult());
    }

    @Test
    public void payWithAnEmptyOrderIdWarnsAndStillPays() {
        // An empty order id only raises a toast; billing still runs and fails because paid is off.
        assertEquals(List.of("0 支付失败"), pay(""));
        assertEquals("pay params error!!!", ShadowToast.getTextOfLatestToast());
    }

    private Results exit(int button) {
        Results results = new Results();
        channel.gameExit(activity, new HashMap(), results);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return results;
    }

    @Test
    public void exitConfirmedKillsTheProcessAndReportsSuccess() {
        // Positive sends 10001: the channel kills its own process, recorded by Robolectric, and
        // reports one null success.
        Results results = exit(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void exitCancelledReportsNothing() {
        // Negative sends 10002, which reports nothing and kills nothing.
        assertTrue(exit(AlertDialog.BUTTON_NEGATIVE).isEmpty());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}

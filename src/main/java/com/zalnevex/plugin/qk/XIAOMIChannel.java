/*
 * Adapts the MiCommplatform game-center SDK to the host plugin interface. The executor calls init,
 * login, pay, getRoleMessage and gameExit with a parameter map and a callback, and each SDK
 * listener reports back through the callback saved in a field. init must run first, because it
 * stores the Context that login and payment results are later posted through as an Activity. If no
 * consent flag is stored, login first shows a consent dialog built on a web page, whose accept
 * button records the flag and continues to the SDK login. The lifecycle hooks are empty.
 */
package com.zalnevex.plugin.qk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pengyouwan.sdk.utils.AppUtil;
import com.zalnevex.entity.PluginPayResult;
import com.zalnevex.entity.UserParams;
import com.zalnevex.open.PayResult;
import com.zalnevex.plugin.PYWPlugin;
import com.zalnevex.plugin.PYWPluginExecutor;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Objects;

public class XIAOMIChannel extends PYWPlugin {


    /**
     * Saved so the asynchronous SDK listeners can reach the caller later; a newer login or pay
     * call replaces the earlier one.
     */
    private PYWPluginExecutor.executeCallback logincallback;
    private PYWPluginExecutor.executeCallback paycallback;

    /**
     * Set only by init, and cast to Activity by dologin, the consent dialog and dealWithPayResult,
     * so it must be an Activity.
     */
    private Context context;
    /**
     * Written by pay and read when the payment result arrives, so only the most recent order's ID
     * goes into a success result.
     */
    private String mOrderID;
    /**
     * Static, so it holds the account from the last successful login for every instance of this
     * class.
     */
    private static MiAccountInfo accountInfo;
    /**
     * These role fields are filled by getRoleMessage.
     */
    private String serverId;
    private String roleID;
    private String level;
    private String roleName;
    private String serverName;
    private PYWPluginExecutor.executeCallback initcallback;
    private PYWPluginExecutor.executeCallback gameExitcallback;

    @Override
    public void onNewIntent(Intent newIntent) {


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setCallback(Context cxt, PYWPluginExecutor.Callback callback) {

    }

    @Override
    public void onStart(Context cxt) {

    }

    @Override
    public void onStop(final Context cxt) {

    }

    @Override
    public void onCreate(Context cxt) {
    }

    @Override
    public void onResume(final Context cxt) {

    }

    @Override
    public void onRestart(Context cxt) {

    }

    @Override
    public void onPause(Context cxt) {

    }

    @Override
    public void onDestroy(Context cxt) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * No SDK call happens here: the context and callback are stored, and success is reported at
     * once with a null result.
     */
    public void init(final Context cxt, HashMap params, PYWPluginExecutor.executeCallback callback) {
        initcallback = callback;
        context = cxt;
        this.initcallback.onExecutionSuccess(null);
    }

    /**
     * The "" + prefix turns a missing key into the text null, which is not empty. For example, a
     * map without "roleid" gives roleID = "null", and only an empty-string value maps to "". No
     * callback is invoked.
     */
    public void getRoleMessage(final Context cxt, HashMap params, PYWPluginExecutor.executeCallback callback) {
        serverId = TextUtils.isEmpty("" + params.get("serverArea")) ? "" : "" + params.get("serverArea");
        roleID = TextUtils.isEmpty("" + params.get("roleid")) ? "" : "" + params.get("roleid");
        level = TextUtils.isEmpty("" + params.get("roleLevel")) ? "" : "" + params.get("roleLevel");
        roleName = TextUtils.isEmpty("" + params.get("roleName")) ? "" : "" + params.get("roleName");
        serverName = TextUtils.isEmpty("" + params.get("serverAreaName")) ? "" : "" + params.get("serverAreaName");
    }


    /**
     * These three methods return constant identifiers for the executor: category "channel", name
     * "xiaomi" and version 0.
     */
    @Override
    public String getCategory(Context cxt) {
        return "channel";
    }

    @Override
    public String getName(Context cxt) {
        return "xiaomi";
    }

    @Override
    public int getVersion(Context cxt) {
        return 0;
    }

    /**
     * Without the stored consent flag the consent dialog opens first; with it, the call goes
     * straight to dologin. The callback is kept in a field, so a newer login call replaces the
     * one that earlier SDK results are delivered to.
     */
    public void login(final Context cxt, final HashMap<String, Object> params, PYWPluginExecutor.executeCallback callback) {
        // The preferences file and the key share one name, and the default of false means that a
        // first run shows the dialog.
        SharedPreferences sp = cxt.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        boolean userAgreed = sp.getBoolean("userAgreementResult", false);

        // Stored before branching, so that both the direct path and the dialog's accept button
        // report to this caller.
        logincallback = callback;
        if (userAgreed) {
            dologin();
        } else {
            new UserAgreementDialog(cxt, 0).show();
        }
    }

    /**
     * Inner rather than static, so its accept button can call the outer dologin. Its layout, style
     * and view IDs are resolved by name at runtime, so the host app must ship a dialog_commit
     * layout containing web, dialog_sure and dialog_refuse.
     */
    class UserAgreementDialog extends Dialog {
        private WebView webView;
        Context context;

        public UserAgreementDialog(final Context context, int theme) {
            // The theme argument is not used; the style is looked up by name instead.
            super(context, context.getResources().getIdentifier("PYWTheme_Widget_Dialog", "style", context.getPackageName()));
            this.context = context;
            int layoutRid = context.getResources().getIdentifier("dialog_commit", "layout", context.getPackageName());
            this.setContentView(layoutRid);
            int wvId = context.getResources().getIdentifier("web", "id", context.getPackageName());
            webView = findViewById(wvId);
            // Shows the agreement text from a page bundled in the app's assets.
            webView.loadUrl("file:///android_asset/px.html");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 点击网页上的链接时在当前 WebView 中打开，不调用系统浏览器
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Accepting tells the SDK, then persists the flag so later logins skip the dialog.
            // apply writes in the background, and login continues at once.
            findViewById(context.getResources().getIdentifier("dialog_sure", "id", context.getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MiCommplatform.getInstance().onUserAgreed((Activity) context);
                    SharedPreferences sp = context.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("userAgreementResult", true);
                    edit.apply();
                    dismiss();
                    dologin();

                }
            });
            // Refusing ends the whole process, so login never proceeds without consent.
            findViewById(context.getResources().getIdentifier("dialog_refuse", "id", context.getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                    AppUtil.gc();
                    System.exit(0);

                }
            });

            // A back press with repeat count zero steps back through the page history when
            // possible and is always consumed, so it never closes the dialog.
            this.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Together with the consumed back key, this leaves the two buttons as the only way to
            // close the dialog.
            setCanceledOnTouchOutside(false);
        }


        /**
         * The size is applied after super.show, and setLayout overrides the MATCH_PARENT values
         * set just before. Division happens before multiplication, so on a 1918×1080 display the
         * width is 1918/5 = 383, times 3 = 1149, and the height is 1080/4 = 270, times 3 = 810.
         */
        @Override
        public void show() {

            super.show();
            Display displays = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setAttributes(attributes);
            // 宽度为屏幕的3/5，高度为屏幕的3/4
            getWindow().setLayout(displays.getWidth() / 5 * 3, displays.getHeight() / 4 * 3);

        }
    }

    /**
     * Consent is reported to the SDK again here, because the stored-flag path never passes through
     * the dialog.
     */
    private void dologin() {
        MiCommplatform.getInstance().onUserAgreed((Activity) context);


        MiCommplatform.getInstance().miLogin((Activity) context, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {
                Log.d("px", "code = " + code);
                // Every result is posted to the saved Activity's UI thread before the callback
                // runs. Each failure passes code 0, with text that tells "already in progress"
                // (-18006) apart from any other nonzero code.
                switch (code) {
                    case 0: //登录成功
                        //获取用户的登录后的 UID（即用户唯一标识）
                        accountInfo = info;
                        // The SDK's UID becomes the user ID, and the session ID is handed on as
                        // the token.
                        String uid = info.getUid();
                        String sessionId = info.getSessionId();
                        final UserParams userParams = new UserParams();
                        userParams.setSdkUserID(uid);
                        userParams.setToken(sessionId);
                        Log.d("px", "uid = " + uid + "token = " + sessionId);
                        userParams.setSuc(true);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logincallback.onExecutionSuccess(userParams);
                            }
                        });

                        break;
                    case -18006: //登录操作正在进行中
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logincallback.onExecutionFailure(0, "登录操作正在进行中");
                            }
                        });
                        break;

                    default:
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logincallback.onExecutionFailure(0, "登录失败");
                            }
                        });


                }
            }
        });
    }

    public void logout(final Context cxt, HashMap params, PYWPluginExecutor.executeCallback callback) {

    }

    /**
     * The order ID, product name and price are checked only to show a toast. The purchase itself
     * is built from other keys (channel_order_sn, channel_order_info, productId), and the SDK call
     * is still made.
     */
    public void pay(final Context cxt, HashMap params, PYWPluginExecutor.executeCallback callback) {
        paycallback = callback;


        String productName = Objects.toString(params.get("productName"), "");
        mOrderID = Objects.toString(params.get("orderID"), "");
        // A price that is present but not an Integer throws here, outside the try below.
        String price = Objects.toString((Integer) params.get("price"), "");

        if (TextUtils.isEmpty(mOrderID) || TextUtils.isEmpty(productName) || TextUtils.isEmpty(price)) {
            Toast.makeText(cxt, "pay params error!!!", Toast.LENGTH_SHORT).show();
        }
        Log.d("px", "price:" + price);
        try {

            // The quantity is fixed at one unit of the product code.
            final MiBuyInfo miBuyInfo = createMiBuyInfoWithProductCode(params, 1);
            MiCommplatform.getInstance().miUniPay((Activity) cxt, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int i) {
                    dealWithPayResult(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from building the request or starting the SDK call is reported
            // synchronously, on the caller's thread.
            paycallback.onExecutionFailure(0, "支付失败");
        }
    }

    /**
     * Only code 0 counts as success: the saved order ID is wrapped in a PayResult inside a
     * PluginPayResult, which is posted through the Context saved by init. Every other code reports
     * failure directly, on whatever thread the listener runs.
     */
    private void dealWithPayResult(int errCode) {
        switch (errCode) {
            case 0:
                final PayResult myPayResult = new PayResult();
                myPayResult.setExtension("支付成功");
                myPayResult.setOrderID(mOrderID);
                myPayResult.setPayResult(true);
                final PluginPayResult pluginPayResult = new PluginPayResult();
                pluginPayResult.setResultMode((short) 1);
                pluginPayResult.setPayResult(myPayResult);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paycallback.onExecutionSuccess(pluginPayResult);
                    }
                });
                break;
            default://支付失败
                paycallback.onExecutionFailure(0, "支付失败");
                break;
        }

    }

    /**
     * Each value goes through "" +, so a missing key is sent as the text null. For example, a map
     * without "productId" gives product code "null".
     */
    private MiBuyInfo createMiBuyInfoWithProductCode(HashMap params, int quantity) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId("" + params.get("channel_order_sn"));
        miBuyInfo.setCpUserInfo("" + params.get("channel_order_info"));
        miBuyInfo.setProductCode("" + params.get("productId"));
        miBuyInfo.setCount(quantity);
        return miBuyInfo;
    }



    /**
     * Opens the SDK's exit flow. Only code 10001 reports success, and it then kills this process;
     * any other code leaves the callback uncalled and the game running.
     */
    public void gameExit(final Context cxt, HashMap params, final PYWPluginExecutor.executeCallback callback) {
        gameExitcallback = callback;
        Log.d("px", "tuichu ");
        MiCommplatform.getInstance().miAppExit((Activity) cxt, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // 10001: 用户确认退出
                if (code == 10001) {
                    gameExitcallback.onExecutionSuccess(null);
                    AppUtil.gc();
                    // The callback runs synchronously before this line, so it finishes before the
                    // process ends.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

}

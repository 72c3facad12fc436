/*
 * Builds a demo screen in code: five buttons above a text log, inside a scroll view, each button
 * calling one SDK service and every callback appending one line to the log. The user service is
 * looked up once in onCreate and kept, while the pay and extension-function services are looked up
 * again on each tap through ServiceManager. Button ids double as the switch keys in onClick, so
 * the id constants and the names array must stay in the same order. Activity results go to the
 * floating window after the base class has handled them.
 */
package com.hk.zenvenix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hk.zenvenix.common.service.ServiceManager;
import com.hk.zenvenix.entity.PayParams;
import com.hk.zenvenix.entity.UserInfo;
import com.hk.zenvenix.listeners.ExtFunctionListener;
import com.hk.zenvenix.listeners.LoginListener;
import com.hk.zenvenix.listeners.PaymentListener;
import com.hk.zenvenix.service.ExtFunctionService;
import com.hk.zenvenix.service.annotation.IPayService;
import com.hk.zenvenix.service.annotation.IUserService;
import com.quatazo.sdk.core.widget.FloatWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's screen: init, login, pay, share and logout through the SDK's services, each answer
 * added to the log below the buttons.
 */
public class ExampleActivity extends Activity {
    /**
     * Buttons get ids INIT + their index in the names array, so INIT through LOGOUT must follow
     * that array's order; LOG, one past the last button, is the log view's id.
     */
    public static final int INIT = 1, LOGIN = 2, PAY = 3, SHARE = 4, LOGOUT = 5, LOG = 6;
    private IUserService userService;
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate's logout listener and the init, login and logout clicks all use this one
        // instance.
        userService = ServiceManager.getService(IUserService.class);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        String[] names = {"Init", "Login", "Pay 30 yuan", "Share to TapTap", "Logout"};
        for (int i = 0; i < names.length; i++) {
            Button button = new Button(this);
            // Example: the third name, "Pay 30 yuan", has index 2 and gets id 1 + 2 = 3, which
            // onClick matches as PAY.
            button.setId(INIT + i);
            button.setText(names[i]);
            button.setOnClickListener(this::onClick);
            root.addView(button);
        }
        log = new TextView(this);
        log.setId(LOG);
        root.addView(log);
        // The single LinearLayout sits inside the ScrollView so the growing log can scroll below
        // the buttons.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
        // A logout from the game's button or from the SDK's own screens.
        userService.setLogoutListener(() -> show("logout: done"));
    }

    private void onClick(View view) {
        switch (view.getId()) {
            case INIT:
                userService.init(this, () -> show("init: ok"));
                break;
            case LOGIN:
                login();
                break;
            case PAY:
                pay();
                break;
            case SHARE:
                share();
                break;
            // Any id not matched above, which here is only LOGOUT, lands here; no callback is
            // passed, so the log line comes from the listener registered in onCreate.
            default:
                userService.logout(this);
                break;
        }
    }

    private void login() {
        userService.login(this, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // getIsOld() equal to 1 is logged as a returning user; any other value is logged
                // as new.
                show("login: user " + userInfo.getUserId() + (userInfo.getIsOld() == 1 ? ", returning" : ", new"));
                // After login the game opens the SDK's user center over its screen.
                FloatWindow.getInstance().show(ExampleActivity.this);
            }

            @Override
            public void onCancel() {
                show("login: cancelled");
            }

            @Override
            public void onFailed(int code, String msg) {
                show("login: failed " + code + " " + msg);
            }
        });
    }

    private void pay() {
        PayParams params = new PayParams();
        params.setOrderID("game-" + System.currentTimeMillis());
        // The button calls this 30 yuan, so the amount is in hundredths of the currency: 3000 /
        // 100 = 30.
        params.setMoney(3000);
        params.setCurrency("CNY");
        params.setProductId("gems_300");
        params.setProductName("300 gems");
        // The pay service is fetched on each tap instead of being kept in a field like
        // userService.
        ServiceManager.getService(IPayService.class).pay(this, params, new PaymentListener() {
            @Override
            public void onSuccess() {
                show("pay: paid");
            }

            @Override
            public void onCancel() {
                show("pay: cancelled");
            }

            @Override
            public void onFailed(int code, String msg) {
                show("pay: failed " + code + " " + msg);
            }
        });
    }

    private void share() {
        Map<String, Object> params = new HashMap<>();
        // The whole map goes to callFunction under the name "TapTapShare"; onSuccess ignores the
        // result map it receives.
        params.put("appId", "example-app");
        params.put("title", "My best run");
        params.put("contents", "Come and beat it");
        ServiceManager.getService(ExtFunctionService.class).callFunction(this, "TapTapShare", params,
                new ExtFunctionListener() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        show("share: shared");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        show("share: failed " + code + " " + msg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the floating window gets the same request
        // code, result code and data.
        super.onActivityResult(requestCode, resultCode, data);
        // The user center's file chooser waits for its result here.
        FloatWindow.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void show(String line) {
        // Each call adds one line, and the TextView keeps all earlier lines.
        log.append(line + "\n");
    }
}

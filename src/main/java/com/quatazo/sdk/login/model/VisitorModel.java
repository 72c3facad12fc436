/*
 * Handles visitor (guest) quick login. requestQuickLogin reuses the stored visitor account,
 * decrypting its password with the username as key, or calls getRandAccount when there is no
 * stored account or its credentials are empty. getRandAccount asks the server for a generated
 * account, keeps it in username and password, and publishes it on randAccount; requestRegister
 * then registers with those fields, so it must follow a successful getRandAccount. needSaveVisitor
 * ties the steps together: postLoginResult saves credentials through handleVisitorLoginData only
 * when the account came from getRandAccount.
 */
package com.quatazo.sdk.login.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.utils.HKLogger;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.net.HKNetWork;
import com.quatazo.sdk.utils.DescUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 游客一键登陆
 */
public class VisitorModel extends LoginResultViewModel {

    /**
     * Receives the generated account for observers of getQuickLoginResult; it is not updated when
     * generation fails.
     */
    private MutableLiveData<HKUser> randAccount = new MutableLiveData<>();
    /**
     * Set in getRandAccount and cleared when a stored visitor logs in, so credentials are saved
     * only for a newly generated visitor account, not for a stored one being reused.
     */
    private AtomicBoolean needSaveVisitor = new AtomicBoolean();

    /**
     * Hold the most recent generated account. They are cleared at the start of getRandAccount, so
     * requestRegister refuses while a request is in flight or after one has failed.
     */
    private String username;
    private String password;

    public LiveData<HKUser> getQuickLoginResult() {
        return randAccount;
    }

    /**
     * 快速登录
     */
    public void requestQuickLogin() {
        HKUser user = UserManager.getInstance().getVisitorUser();
        if (user == null) {
            getRandAccount();
        } else {
            String name = user.getUserName();
            // The stored password was encrypted in handleVisitorLoginData with the username as
            // key, so decrypting with the same name recovers it.
            requestQuickLogin(name, DescUtil.decrypt(user.getPassword(), name));
        }
    }

    public void requestQuickLogin(String username, String password) {
        // Empty credentials fall back to generating a new account instead of sending an empty
        // login.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            getRandAccount();
            return;
        }
        // Cleared so that the login result does not save an account that is already stored.
        needSaveVisitor.set(false);
        showLoading();
        requestAccountLogin(username, password);
    }

    public void requestRegister() {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showToastText("游客登录失败");
            return;
        }
        requestRegister(username, password);
    }

   /**
    * Encrypts the password with the username as key and saves the pair as the visitor user, but
    * does nothing unless the current account came from getRandAccount.
    */
   public void handleVisitorLoginData(HKUser user) {
        if (!needSaveVisitor.get()) {
            return;
        }
        //进行数据存储
       String encryptedPwd = DescUtil.encrypt(user.getPassword(), user.getUserName());
       UserManager.getInstance().saveVisitorUser(user.getUserName(), encryptedPwd);
    }

    //一键注册
    public void getRandAccount() {
        //标识需要保存
        needSaveVisitor.set(true);
        showLoading();
        // Resetting here means a stale pair from an earlier call cannot be registered if this
        // request fails.
        username = "";
        password = "";
        HKNetWork.getInstance().getRandAccount(new NetworkCallback() {
            @Override
            public void onFailure(int code, String msg) {
                closeLoading();
                handleFail(code, msg);
            }

            @Override
            public void onResponse(@NonNull JSONObject response) {
                username = response.optString("username");
                password = response.optString("password");
                // optString returns "" for a missing key, so this also catches responses without
                // the fields.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    HKLogger.i("getRandAccount response error: username or password is empty");
                    closeLoading();
                    showToastText("游客登录失败");
                    return;
                }
                // LiveData.setValue must run on the main thread, so this relies on the callback
                // being delivered there.
                randAccount.setValue(new HKUser(username, password));
                closeLoading();
            }
        });
    }

    @Override
    public void postLoginFail(String msg) {
        super.postLoginFail(msg);
    }

    @Override
    public void postLoginResult(HKUser user) {
        // Credentials are saved before the result is published, so a stored visitor exists by the
        // time observers react; the result is tagged with the source "visitor".
        handleVisitorLoginData(user);
        LoginResult result = new LoginResult().sucState(user);
        result.setLoginSource("visitor");
        loginResult.setValue(result);
    }
}

/*
 * Backs the history account picker. requestAllLoginUserInfo posts the current user at once, then
 * the full stored list after 500 ms. cacheUser lazily builds a mediator that mirrors the list's
 * first entry. Deleting removes the user from UserManager and from the posted list. Logging in
 * from history sends the stored token; success goes straight to LoginManager, while failures go
 * through the inherited loginResult.
 */
package com.quatazo.sdk.login.model;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.utils.HKLogger;
import com.quatazo.sdk.core.manager.LoginManager;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.net.HKNetWork;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HistoryViewModel extends LoginResultViewModel {
    /**
     * 历史账号弹窗状态
     */
    private final MutableLiveData<String> _accountWindowState;
    /**
     * 历史账号列表
     */
    private final MutableLiveData<List<HKUser>> _userList;
    /**
     * 获取最后一次登录的用户
     */
    private MediatorLiveData<HKUser> _cacheUser;

    public HistoryViewModel() {
        super();
        _accountWindowState = new MutableLiveData<>();
        _userList = new MutableLiveData<>();
        _cacheUser = null;
    }


    public LiveData<String> getAccountListWindowState() {
        return _accountWindowState;
    }

    public void setAccountWindowState(String state) {
        _accountWindowState.setValue(state);
    }

    /**
     * 获取历史账号列表
     */
    public LiveData<List<HKUser>> loginUserInfoList() {
        return _userList;
    }

    /**
     * The mediator is created on the first call only. Each list change sets the first user, or
     * null for an empty list; for example, [a, b] gives a.
     */
    public LiveData<HKUser> cacheUser() {
        if (_cacheUser == null) {
            // 获取到全部的用户数据后，获取到缓存用户的信息
            _cacheUser = new MediatorLiveData<>();
            _cacheUser.addSource(_userList, new Observer<List<HKUser>>() {
                @Override
                public void onChanged(List<HKUser> users) {
                    HKLogger.i("_userList onChanged");
                    if (users.size() == 0) {
                        setCacheUser(null);
                    } else {
                        setCacheUser(users.get(0));
                    }
                }
            });
        }
        return _cacheUser;
    }

    /**
     * Requires cacheUser() to have run first, because _cacheUser is only created there.
     */
    public void setCacheUser(HKUser data) {
        _cacheUser.setValue(data);
    }

    public void requestAllLoginUserInfo() {
        // 优化：先获取到缓存的一条记录，UI优先显示，然后再显示全部的用户
        HKUser cacheUser = UserManager.getInstance().getUser();
        if (cacheUser == null) {
            getAllUser();
            return;
        }
        List<HKUser> list = new ArrayList<>();
        list.add(cacheUser);
        _userList.setValue(list);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAllUser();
            }
        }, 500L);
    }

    private void getAllUser() {
        List<HKUser> allUser = UserManager.getInstance().findAllUser();
        // A null or empty result leaves the previous list in place, for example the single current
        // user posted earlier.
        if (allUser == null || allUser.size() == 0) {
            return;
        }
        _userList.setValue(allUser);
    }

    public void deleteLoginUserInfo(HKUser deleteUser) {
        if (deleteUser == null) {
            return;
        }
        String userName = deleteUser.getUserName();
        UserManager.getInstance().deleteUser(userName);
        try {
            // The user is already deleted from UserManager at this point. If no cache user has
            // been posted yet, the in-memory list is left unchanged, and any exception here is
            // only printed.
            HKUser curCacheUser = _cacheUser.getValue();
            if (curCacheUser == null) {
                return;
            }
            List<HKUser> value = _userList.getValue();
            if (value == null || value.size() == 0) {
                return;
            }
            // remove matches by equals. The same list is modified and then posted again, so
            // observers and the mediator recompute the first entry.
            if (value.remove(deleteUser)) {
                _userList.setValue(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestLoginFromHistory(final String account) {
        HKUser cacheUser = UserManager.getInstance().findUser(account);
        if (cacheUser == null) {
            HKLogger.e("不存在的用户:" + account);
            // Both local failures go through postLoginFail, so they carry code 10101.
            postLoginFail("登录失败302:" + account);
            return;
        }
        if (TextUtils.isEmpty(cacheUser.getToken())) {
            postLoginFail("token has invalid");
            return;
        }
        HKNetWork.getInstance().autoLogin(cacheUser.getUserId(), cacheUser.getUserName(),
                                          cacheUser.getToken(), new NetworkCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        HKLogger.i("requestLoginWith token  fail " + msg);
                        // The server's own code and message are passed through unchanged.
                        postLoginResult(code, msg, null);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject data) {
                        HKUser hkUser = new HKUser().handJavaObject(data);
                        postLoginResult(hkUser);
                    }
                });
    }

    @Override
    public void postLoginFail(String message) {
        // Every failure raised through postLoginFail gets code 10101 and null data.
        postLoginResult(10101, message, null);
    }

    @Override
    public void postLoginResult(HKUser hkUser) {
        LoginResult loginResult = new LoginResult();
        loginResult.code = LoginResult.CODE_SUCCESS;
        loginResult.data = hkUser;
        loginResult.setLoginSource("history");
        LoginManager.inst().onLoginResult(loginResult);
    }
}

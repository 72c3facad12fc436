/*
 * Submits a name and ID number for real-name verification on behalf of the logged-in user held by
 * UserManager. On success it updates the cached HKUser and then posts "success" to result. On
 * failure it closes the loading indicator and passes the code and message to handleFail. result is
 * set only in onResponse, so observers of getResult see a value only for a completed verification.
 */
package com.quatazo.sdk.login.model;

import androidx.annotation.NonNull;

import com.hk.zenvenix.common.livedata.MutableResult;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.quatazo.sdk.base.BaseViewModel;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.net.HKNetWork;
import com.quatazo.sdk.utils.CheckUtil;

import org.json.JSONObject;

public class RealNameViewModel extends BaseViewModel {

    /**
     * Carries only the fixed string "success"; failures are reported through handleFail, not
     * through this field.
     */
    private MutableResult<String> result = new MutableResult<>();

    public MutableResult<String> getResult() {
        return result;
    }

    public void requestRealName(final String id_name, final String id_number) {
        // Without a session there is no user id or token to send, so it shows a toast and returns
        // before showing loading or making a request.
        if(!UserManager.getInstance().isLogin()){
            showToastText(ResourceUtil.getString("hk_tips_no_login"));
            return;
        }
        long userId = UserManager.getInstance().getUserId();
        String token = UserManager.getInstance().getToken();
        String userName = UserManager.getInstance().getUserName();

        showLoading();
        //请求实名认证
        HKNetWork.getInstance().verifyRealName(id_name, id_number, userId, userName, token, new NetworkCallback() {
            @Override
            public void onFailure(int code, String msg) {
                closeLoading();
                handleFail(code,msg);
            }

            @Override
            public void onResponse(@NonNull JSONObject response) {
                HKUser user = UserManager.getInstance().getUser();
                // The check runs before the update, so masking applies only to a user who still
                // needed verification; the cached user gets the CheckUtil-masked forms, never the
                // raw input.
                if(user.needRealName()){
                    user.setIdName(CheckUtil.idNameHidden(id_name));
                    user.setIdNumber(CheckUtil.idNumHidden(id_number));
                }
                // optString and optLong yield "" and 0 when a field is missing, so a sparse
                // response still completes.
                user.setPlayType(response.optString("play_type"));
                user.setTimestamp(response.optLong("timestamp"));
                // Loading is closed before the result is posted, so an observer that navigates
                // away does not leave the indicator open.
                closeLoading();
                result.setValue("success");
            }
        });
    }
}

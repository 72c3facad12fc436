/*
 * Base for channel back-end calls: subclasses supply the login-verify and create-order paths, and
 * this class builds each request body, appends the path to the configured host through
 * HKConfig.getRealUrl and sends the body with the inherited post. Login and order requests get
 * device parameters added and have their callbacks wrapped in NetworkCallbackWrapper; the
 * pay-status check sends only user fields and passes its callback straight through.
 */
package com.hk.zenvenix.channel;

import androidx.annotation.NonNull;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.network.BaseNetwork;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.network.NetworkCallbackWrapper;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.entity.OrderInfo;
import com.quatazo.sdk.core.manager.CharacterManager;
import com.quatazo.sdk.core.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道自定义网络接口
 */
public abstract class BaseChannelNetwork extends BaseNetwork {

  public BaseChannelNetwork() {
    super();
  }

  /**
   * 登陆验证
   *
   * @param jsonObject json
   * @param callback   返回结果
   */
  public void loginVerify(@NonNull JSONObject jsonObject, NetworkCallback callback) {

    // An empty body fails at once with -200, and no request is sent.
    if (jsonObject.length() == 0) {
      callback.onFailure(-200, "参数为空");
      return;
    }

    addDeviceParams(jsonObject);
    post(HKConfig.get().getRealUrl(getLoginVerifyPath()), jsonObject,
        new NetworkCallbackWrapper(
            callback));
  }


  /**
   * 创建订单
   */
  public void createOrder(final OrderEvent orderEvent) {
    OrderInfo orderInfo = orderEvent.getOrderInfo();
    // A missing OrderInfo is reported through orderEvent with code 11 before any request is built.
    if (orderInfo == null) {
      orderEvent.onFailure(11, "can not find OrderInfo in createOrder!");
      return;
    }
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("user_id", UserManager.getInstance().getUserId());
      jsonObject.put("token", UserManager.getInstance().getToken());
      jsonObject.put("cp_order_id", orderInfo.getGameOrderId());
      jsonObject.put("amount", orderInfo.getMoney());
      jsonObject.put("product_id", orderInfo.getProductId());
      jsonObject.put("product_name", orderInfo.getProductName());
      jsonObject.put("delivery_url", orderInfo.getPayNotifyUrl());
      jsonObject.put("ext_info", orderInfo.getGameExtension());
      // The character JSON is built from the order's role info, converted through
      // CharacterManager.
      jsonObject.put("character", CharacterManager.getInstance()
          .getCharacterJson(
              CharacterManager.getInstance().getCharacter(orderInfo.getGameRoleInfo())));
    } catch (JSONException e) {
      // If a put fails, the trace is printed and the method returns, so no request is sent and
      // orderEvent receives no callback.
      e.printStackTrace();
      return;
    }

    addDeviceParams(jsonObject);
    post(HKConfig.get().getRealUrl(getCreateOrderPath()), jsonObject,
        new NetworkCallbackWrapper(
            orderEvent));
  }

  /**
   * 查询订单支付结果
   *
   * @param orderId        hk订单号
   * @param responseCallback 请求结果回调
   */
  public void checkPayResult(String orderId, final NetworkResponseCallback responseCallback) {
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("user_id", UserManager.getInstance().getUserId());
      jsonObject.put("username", UserManager.getInstance().getUserName());
      jsonObject.put("token", UserManager.getInstance().getToken());
      jsonObject.put("order_id", orderId);
    } catch (JSONException e) {
      e.printStackTrace();
      // A body-building failure is reported as -200 with a null third argument.
      responseCallback.onFailure(-200, "参数异常", null);
      return;
    }

    // The status path is fixed here rather than supplied by a subclass, and the body carries no
    // device parameters.
    post(HKConfig.get().getRealUrl("/order/check/status"), jsonObject, responseCallback);
  }


  public abstract String getLoginVerifyPath();

  public abstract String getCreateOrderPath();

}

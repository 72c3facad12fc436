/*
 * Payment service for the Tap channel that puts an age-based spending check in front of HKPayApi.
 * pay reads the player's age range from AntiAddictionUIKit and runs checkPayLimit, which first
 * tests the single payment locally, then asks TapNetwork for the amount already spent and adds
 * this payment to it. The HKPayApi payment starts only when both checks pass; a blocked payment
 * shows a dialog and fails with code 21 once the user confirms it.
 */
package com.hk.zenvenix.channel.tap;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.hk.zenvenix.channel.HKPayApi;
import com.hk.zenvenix.common.dialog.NoticeDialog;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.entity.PayParams;
import com.hk.zenvenix.listeners.PaymentListener;
import com.hk.zenvenix.service.impl.DefaultPayService;
import com.hk.zenvenix.tap.net.TapNetwork;
import com.quatazo.sdk.core.manager.UserManager;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

import org.json.JSONObject;

/**
 * TapSDK支付功能接口实现
 */
public class TapPayService extends DefaultPayService {
  // 支付限制检查的回调
  private PaymentListener paymentListener;
  private final HKPayApi hkPayApi = new HKPayApi();
  private final TapNetwork tapNetwork = new TapNetwork();

  @Override
  public void pay(final Activity activity, final PayParams payParams, final PaymentListener listener) {
    checkPayLimit(activity, payParams, AntiAddictionUIKit.getAgeRange(), new PaymentListener() {
      @Override
      public void onSuccess() {
        hkPayApi.pay(activity, payParams, listener);
      }

      @Override
      public void onCancel() {
        listener.onCancel();
      }

      @Override
      public void onFailed(int code, String reason) {
        listener.onFailed(code, reason);
      }
    });
  }

  /**
   * 限制支付功能
   *
   * @param payParams 当前支付订单
   * @param listener  回调
   */
  private void checkPayLimit(final Activity activity, final PayParams payParams, final int ageRange, final PaymentListener listener) {
    // HK users, an age range of 18 or above, and -1 skip every check; any other value below 8,
    // negative ones included, counts as under 8.
    if (UserManager.getInstance().isHKUser() || ageRange >= 18 || ageRange == -1) {
      // 不限制，直接回调成功
      listener.onSuccess();
      return;
    }

    // Stored in the field so that the network callback and the dialog button can report the
    // outcome; the unrestricted branch above doesn't set it.
    this.paymentListener = listener;

    // 当前充值金额
    final long money = payParams.getMoney();
    // 判断当前充值支付条件
    final String payTips = getPayLimitTips(ageRange, money);
    if (!TextUtils.isEmpty(payTips)) {
      showNotice(activity, payTips);
      return;
    }

    tapNetwork.requestPayLimit(new NetworkCallback() {
      @Override
      public void onFailure(int code, String msg) {
        paymentListener.onFailed(21, msg);
      }

      @Override
      public void onResponse(JSONObject response) {
        // Example: age range 12 with money 3000 passes the single check; if the server reports
        // 18000 already spent, 21000 exceeds 20000 and the monthly tip is shown.
        long amount = response.optLong("amount");
        // 判断当前充值支付条件
        String payTips = getPayMonthlyTips(ageRange, amount + money);
        if (!TextUtils.isEmpty(payTips)) {
          showNotice(activity, payTips);
          return;
        }

        paymentListener.onSuccess();
      }
    });
  }

  private void showNotice(Activity activity, final String message) {
    HKLogger.e(message);
    new NoticeDialog.Builder(activity)
            .setMessage(message)
            .isSingleBtn(true)
            .setCancelable(false)
            .setTitle("温馨提示")
            .setPositiveButton("好的", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The dialog is set not cancelable, so this button is what ends the payment, with
                // code 21 and the tip as the reason.
                if (paymentListener != null) {
                  paymentListener.onFailed(21, message);
                }
              }
            })
            .builder()
            .show();
  }

  /**
   * 根据年龄获取单次充值提示
   */
  private String getPayLimitTips(int ageRange, long money) {
    // The limits here and in getPayMonthlyTips are 100 times the figures in the tip text, for
    // example 5000 against 50. Example: age range 12 with money 6000 exceeds 5000 and gets the
    // 8-to-16 tip; an empty result lets the payment proceed.
    String payTips = "";
    if (ageRange < 8) {
      payTips = "未满8周岁的未成年人用户无法充值。";
    } else if (ageRange < 16) {
      if (money > 5000) {
        payTips = "8周岁以上未满16周岁的未成年人用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。";
      }
    } else if (money > 10000) {
      payTips = "16周岁以上未满18周岁的未成年人用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。";
    }
    return payTips;
  }

  /**
   * 根据年龄获取每月累计充值提示
   */
  private String getPayMonthlyTips(int ageRange, long money) {
    String payTips = "";
    if (ageRange < 8) {
      payTips = "未满8周岁的未成年人用户无法充值。";
    } else if (ageRange < 16) {
      if (money > 20000) {
        payTips = "8周岁以上未满16周岁的未成年人用户，每月充值金额累计不得超过200元人民币。";
      }
    } else if (ageRange < 18 && money > 40000) {
      payTips = "16周岁以上未满18周岁的未成年人用户，每月充值金额累计不得超过400元人民币。";
    }
    return payTips;
  }
}

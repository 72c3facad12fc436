/*
 * Bridges the SDK's PayParams payment call to HKGameSDK: pay copies the order fields into an
 * HKPayInfo, attaches a character, starts the payment and relays the result to the
 * PaymentListener. Success maps to onSuccess and failure to onFailed with code 21, and a null
 * listener is tolerated.
 */
package com.hk.zenvenix.channel;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.entity.GameRoleInfo;
import com.hk.zenvenix.entity.PayParams;
import com.hk.zenvenix.listeners.PaymentListener;
import com.hk.zenvenix.service.impl.DefaultPayService;
import com.quatazo.sdk.HKGameSDK;
import com.quatazo.sdk.callback.PaymentCallback;
import com.quatazo.sdk.core.manager.CharacterManager;
import com.quatazo.sdk.data.bean.HKPayInfo;

/**
 * 自定义支付接口
 */
public class HKPayApi extends DefaultPayService {

  @Override
  public void pay(final Activity activity, PayParams payParams, final PaymentListener listener) {
    HKLogger.i("HK_SDK pay start");

    // 创建支付信息对象
    HKPayInfo paymentInfo = new HKPayInfo();
    paymentInfo.setCpOrderId(payParams.getOrderID());
    paymentInfo.setAmount(payParams.getMoney());
    paymentInfo.setProductId(payParams.getProductId());
    paymentInfo.setProductName(payParams.getProductName());
    paymentInfo.setCurrency(payParams.getCurrency());
    paymentInfo.setDeliveryUrl(payParams.getPayNotifyUrl());
    paymentInfo.setGameExtension(payParams.getGameExtension());

    GameRoleInfo gameRoleInfo = payParams.getGameRoleInfo();
    // Uses the role from the pay params when present; otherwise falls back to CharacterManager's
    // cached character.
    paymentInfo.setCharacter(gameRoleInfo != null ? CharacterManager.getInstance().getCharacter(gameRoleInfo)
        : CharacterManager.getInstance().getCacheCharacter());
    // 调用支付方法
    HKGameSDK.getInstance().pay(activity, paymentInfo, new PaymentCallback() {
      @Override
      public void onSuccess() {
        // 支付成功
        if (null != listener) {
          listener.onSuccess();
        }
      }

      @Override
      public void onFailed(String errorMsg) {
        // 支付失败
        if (null != listener) {
          // Every failure from the payment call carries code 21, with the returned message as the
          // reason.
          listener.onFailed(21, errorMsg);
        }
      }
    });
  }

  /**
   * 获取角色信息
   */
  @NonNull
  private com.quatazo.sdk.data.bean.Character getCharacter(GameRoleInfo gameRoleInfo) {
    // Copies each GameRoleInfo field one to one into a new Character; gameRoleInfo must not be
    // null, since its getters are called directly.
    com.quatazo.sdk.data.bean.Character character = new com.quatazo.sdk.data.bean.Character();
    character.setCharacterId(gameRoleInfo.getRoleId());
    character.setCharacterName(gameRoleInfo.getRoleName());
    character.setCharacterLevel(gameRoleInfo.getRoleLevel());
    character.setCharacterAvatar(gameRoleInfo.getRoleAvatar());
    character.setServerId(gameRoleInfo.getServerId());
    character.setServerName(gameRoleInfo.getServerName());
    character.setGender(gameRoleInfo.getRoleGender());
    character.setPower(gameRoleInfo.getRolePower());
    character.setVipLevel(gameRoleInfo.getVip());
    character.setGuildId(gameRoleInfo.getGuildId());
    character.setGuildName(gameRoleInfo.getGuildName());
    character.setGuildPosition(gameRoleInfo.getGuildPosition());
    character.setGoldBalance(gameRoleInfo.getGoldBalance());
    character.setGemBalance(gameRoleInfo.getGemBalance());
    character.setPointBalance(gameRoleInfo.getPointBalance());
    return character;
  }
}

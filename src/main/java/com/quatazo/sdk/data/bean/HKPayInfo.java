/*
 * Collects one payment's order and character through setters and turns them into the JSON that
 * PayActivity puts in its Intent and later appends to the cashier URL. The class has no getters,
 * so toJson is the only way its values leave it.
 */
package com.quatazo.sdk.data.bean;

import com.hk.zenvenix.common.utils.HKLogger;
import com.quatazo.sdk.core.manager.CharacterManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HK payment: the game's order (amount in cents) and the paying character.
 */
public class HKPayInfo {
    private String cpOrderId;
    /**
     * Amount is in cents, so 6.00 in the order's currency is set as 600.
     */
    private long amount;
    private String productId;
    private String productName;
    private String currency;
    private String deliveryUrl;
    private String gameExtension;
    private Character character;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeliveryUrl(String deliveryUrl) {
        this.deliveryUrl = deliveryUrl;
    }

    public void setGameExtension(String gameExtension) {
        this.gameExtension = gameExtension;
    }

    public void setCharacter(Character character) {
        this.character = character;
    }

    /**
     * The order under the names the cashier takes; the character as its JSON ({} when none).
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A null string field is left out of the JSON, since put with a null value removes the
        // key. A JSONException is logged and the object built so far is returned.
        try {
            json.put("cp_order_id", cpOrderId);
            json.put("amount", amount);
            json.put("product_id", productId);
            json.put("product_name", productName);
            json.put("currency", currency);
            json.put("delivery_url", deliveryUrl);
            json.put("ext_info", gameExtension);
            json.put("character", CharacterManager.getInstance().getCharacterJson(character));
        } catch (JSONException e) {
            HKLogger.e("HKPayInfo toJson: " + e);
        }
        return json;
    }
}

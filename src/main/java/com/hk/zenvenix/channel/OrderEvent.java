package com.hk.zenvenix.channel;

import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.entity.OrderInfo;

/**
 * The order to create and the callback that gets the server's answer (data.order_id).
 */
public abstract class OrderEvent implements NetworkCallback {
    private final OrderInfo orderInfo;

    public OrderEvent(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }
}

package com.brilavan.pay.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of each order, by its trade id: 1 paying, 2 paid, 3 cancelled, 4 failed, 5 supplemented.
 */
public class OrderManager {

    private static final OrderManager instance = new OrderManager();

    /**
     * Entries are never removed, so the map grows with each trade id.
     */
    private final Map<String, Integer> orderStates = new HashMap<>();

    private String currentOrderId;

    public static OrderManager getInstance() {
        return instance;
    }

    public synchronized void setCurrentOrderId(String orderId) {
        currentOrderId = orderId;
    }

    public synchronized void modifyOrderState(String orderId, int state) {
        // Replaces any earlier state of the order.
        orderStates.put(orderId, state);
    }

    /**
     * The order's state, 0 for an order not known.
     */
    public synchronized int getOrderState(String orderId) {
        Integer state = orderStates.get(orderId);
        return state == null ? 0 : state;
    }

    /**
     * For an unknown order this is true only when state is 0.
     */
    public synchronized boolean equalOrder(String orderId, int state) {
        return getOrderState(orderId) == state;
    }
}

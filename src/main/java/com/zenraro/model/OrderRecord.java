/*
 * Holds one recharge order as strings with getters only. Amounts, counts and status stay text, so
 * any sum or comparison must parse them first.
 */
package com.zenraro.model;

/**
 * A recharge order.
 */
public class OrderRecord {
    private String order_no;
    private String order_amount;
    private String get_number;
    private String additional_yb;
    private String payment_type;
    private String payment_time;
    /**
     * Any value other than "1" or "2", null included, falls under unpaid.
     */
    private String status;    // 1 paid, 2 to be confirmed, else unpaid

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public String getGet_number() {
        return get_number;
    }

    public String getAdditional_yb() {
        return additional_yb;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public String getStatus() {
        return status;
    }
}

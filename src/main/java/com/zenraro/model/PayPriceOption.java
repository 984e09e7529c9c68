package com.zenraro.model;

/**
 * A recharge option.
 */
public class PayPriceOption {
    private String id;
    private String product_desc;
    private String price;

    public String getId() {
        return id;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public String getPrice() {
        return price;
    }
}

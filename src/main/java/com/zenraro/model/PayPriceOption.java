package com.zenraro.model;

/**
 * A recharge option, or a payment type (id and name).
 */
public class PayPriceOption {
    private String id;
    private String name;
    private String product_desc;
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public String getPrice() {
        return price;
    }
}

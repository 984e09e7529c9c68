package com.zenraro.model;

/**
 * The user's withdrawal account and the exchange ratio.
 */
public class BankInfo {
    public String card_number;    // alipay account
    public String card_holder;
    public String cash_ratio;    // coupons per yuan
}

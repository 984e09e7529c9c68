package com.zenraro.model;

/**
 * A red-packet (cash) exchange record in detail.
 */
public class PaperDetail {
    public String order_no;
    public String card_number;
    public String card_holder;
    public String mobile;
    public String change_money;
    public String yb;
    public String status;    // 1 in progress, 2 paid, 4 failed
    public String add_time;
    public String update_time;
}

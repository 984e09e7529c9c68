package com.zenraro.model;

/**
 * A red-packet exchange record of the list.
 */
public class PaperRecorder {
    public String order_no;
    public String change_money;
    public String status;
    public String add_time;
}

/*
 * Serializable holder of a status flag, a tip text and begin and end strings; status is meant to
 * be compared against STATUS_CLOSE "0" or STATUS_OPEN "1".
 */
package com.zenraro.model;

import java.io.Serializable;

public class RandomServerInfo implements Serializable {

    public static final String STATUS_CLOSE = "0";
    public static final String STATUS_OPEN = "1";


    /**
     * Compared as a string, so any value other than "0" or "1" matches neither constant.
     */
    public String status;
    public String index_tip;
    public String begin_d;
    public String end_d;
}

package com.zenraro.model;

import java.io.Serializable;

/**
 * A red-packet exchange the user is about to confirm.
 */
public class PaperInfo implements Serializable {
    public String account;
    public String name;
    public String mobile;
    public String money;
    public String chaopiao;
    public String balance;
}

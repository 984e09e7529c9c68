/*
 * Mutable bean for a hang-up reply: the two party UIDs, coins spent, income earned and a time
 * value, each reached through a getter and setter pair named after the underscore-style field.
 * Nothing here validates or converts the values; toString exists for logging.
 */
package com.zenraro.model;

/**
 * 主叫挂断请求返回
 */
public class CallInfo {
    private String from_uid;//主叫UID
    private String to_uid;//被叫UID
    /**
     * Both counters are plain ints, so a reply that never sets them leaves 0 rather than null.
     */
    private int coin;//花掉的金币
    private int payment_sum;//获取收入
    /**
     * Kept as a String, not a number, so no time arithmetic happens in this class.
     */
    private String max_time;//接着挂断的时间

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getPayment_sum() {
        return payment_sum;
    }

    public void setPayment_sum(int payment_sum) {
        this.payment_sum = payment_sum;
    }

    public String getMax_time() {
        return max_time;
    }

    public void setMax_time(String max_time) {
        this.max_time = max_time;
    }

    @Override
    public String toString() {
        // The UIDs are wrapped in single quotes but max_time is not, so a null max_time prints as
        // max_time=null.
        return "CallInfo{" +
                "from_uid='" + from_uid + '\'' +
                ", to_uid='" + to_uid + '\'' +
                ", coin=" + coin +
                ", payment_sum=" + payment_sum +
                ", max_time=" + max_time +
                '}';
    }
}

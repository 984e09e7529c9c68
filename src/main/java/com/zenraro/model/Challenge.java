/*
 * Plain holder of string fields describing a challenge's display, icons, winning gift, timestamps
 * and remarks, all public and without behaviour.
 */
package com.zenraro.model;

public class Challenge {
    /**
     * Flag value "1" meant for the string display fields such as success_icon_display.
     */
    public static final String VISIABLE = "1";


    public String challenge_text_display;
    public String challenge_icon_display;
    public String challenge_icon_1;
    public String challenge_icon_2;
    public String success_icon_display;//"1",  成功挑战结束后,是否需要在头部显示一个礼物标志
    public String success_icon_1;
    public String success_icon_2;
    public String winner_gift_id;//挑战"1",获胜观众，获得的礼物ID

    /**
     * All times are kept as raw strings; this class never parses or compares them.
     */
    public String current_timestamp;
    public String begin_time;
    public String end_time;
    public String remark_1;
    public String remark_2;

}

/*
 * Bean holding the single call record ID string returned for a start-call request.
 */
package com.zenraro.model;

/**
 * 请求开始视频通话
 */
public class StartCallInfo {

    private String call_record_id;//收费记录ID

    public String getCall_record_id() {
        return call_record_id;
    }

    public void setCall_record_id(String call_record_id) {
        this.call_record_id = call_record_id;
    }
}

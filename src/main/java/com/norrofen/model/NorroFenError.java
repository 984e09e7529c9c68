/*
 * Plain serializable holder for one event's details: channel name, error code, registration flag,
 * media type and reconnect count, all public fields with no checks.
 */
package com.norrofen.model;

import com.norrofen.engine.NorroFenErrorCode;
import com.norrofen.engine.NorroFenMediaType;

import java.io.Serializable;

public class NorroFenError implements Serializable{


    /**
     * 频道号
     */
    public String channelName;
    /**
     * 错误码
     */
    public NorroFenErrorCode errorCode;
    /**
     * 注册成功
     */
    public boolean m_isRegister;

    /**
     * 媒体类型
     */
    public NorroFenMediaType mediaType;
    /**
     * 重连次数
     */
    public int reconnectTimes;


}

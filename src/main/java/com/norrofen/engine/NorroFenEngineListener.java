/*
 * Callback interface for engine events: registration status, incoming calls with their media type,
 * joining and leaving channels, reconnect attempts, and local and remote frames delivered as YUV
 * bytes with width and height.
 */
package com.norrofen.engine;

public interface NorroFenEngineListener {

    public void NorroFenEngineOnRegisterStatusUpdated(boolean registerStatus,NorroFenErrorCode errorCode);

    public void NorroFenEngineOnInComingCall(String channelName,NorroFenMediaType mediaType);

    public void norroFenEngineJoinedChannel(String channelName,NorroFenErrorCode errorCode);

    public void norroFenEngineLeftChannel(String channelName,NorroFenErrorCode errorCode);

    public void norroFenEngineDisconnectedChannelAndWillReconnect(String channelName,int reconnectTimes);

    public void norroFenEngineLocalViewUpdateWithYUVFrame(byte[] yuv,int w,int h);

    public void norroFenEngineRemoteViewUpdateWithYUVFrame(byte[] yuv,int w,int h);

}

package com.norrofen.engine;

/**
 * Constants carry no explicit numeric code. NorroFenErrorNoError marks success and every other
 * constant is a failure reason.
 */
public enum NorroFenErrorCode {
    /**
     * 无错误
     */
    NorroFenErrorNoError,
    /**
     * 失败
     */
    NorroFenErrorFailed,
    /**
     * 非法参数
     */
    NorroFenErrorInvalidArgument,
    /**
     * 超时
     */
    NorroFenErrorTimeout,
    /**
     * 未配置配置信息
     */
    NorroFenErrorNotConfig,
    /**
     * 服务器拒绝
     */
    NorroFenErrorForbidden,
    /**
     * 频道ID不存在
     */
    NorroFenErrorChannelNotFound,
    /**
     * 服务器错误
     */
    NorroFenErrorServerFailed,
    /**
     * 被叫方电话离线
     */
    NorroFenErrorTemporarilyUnavailable,
    /**
     * 网络异常
     */
    NorroFenErrorBadNetwork,
    /**
     * 被叫方已占用
     */
    NorroFenErrorCalleeBusy,
    /**
     * 对方拒接
     */
    NorroFenErrorCalleeDecline
}

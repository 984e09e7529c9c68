/*
 * OSS completion callback that, on success and on failure alike, queues a message carrying its
 * callback group to the dispatcher, so the group runs on that dispatcher's thread; the request,
 * result and exceptions are not passed on.
 */
package com.zenraro.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

/**
 * OSS completion callback that hands its callback group to the dispatcher's (UI) thread when the
 * request ends, successfully or not.
 */
public class UICallback<T1 extends OSSRequest, T2 extends OSSResult> implements OSSCompletedCallback<T1, T2> {

    private final UIDispatcher uiDispatcher;
    /**
     * One group per instance, sent with every completion message.
     */
    private final CallbackGroup callback = new CallbackGroup();

    public UICallback(UIDispatcher dispatcher) {
        this.uiDispatcher = dispatcher;
    }

    @Override
    public void onSuccess(T1 request, T2 result) {
        uiDispatcher.obtainMessage(UIDispatcher.UI_MESSAGE, callback).sendToTarget();
    }

    @Override
    public void onFailure(T1 request, ClientException clientException, ServiceException serviceException) {
        uiDispatcher.obtainMessage(UIDispatcher.UI_MESSAGE, callback).sendToTarget();
    }
}

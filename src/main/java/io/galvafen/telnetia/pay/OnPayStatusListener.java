/*
 * Callback through which PayManager reports the outcome of one payment attempt.
 */
package io.galvafen.telnetia.pay;

/**
 * 支付结果回调
 */
public interface OnPayStatusListener {

    void onSuccess();

    void onFailure();
}

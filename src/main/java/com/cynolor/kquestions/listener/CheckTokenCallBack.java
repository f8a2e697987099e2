package com.cynolor.kquestions.listener;

/**
 * Outcome of a confirm step: success when accepted, fiald when refused.
 */
public interface CheckTokenCallBack {

    void success();

    void fiald();
}

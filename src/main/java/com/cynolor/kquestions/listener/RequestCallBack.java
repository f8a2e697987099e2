package com.cynolor.kquestions.listener;

/**
 * Result of a RequestUtils call; requestCode is the caller's own code (or a code the call
 * chooses), result the parsed reply, a RequestResult on a server error, or null.
 */
public interface RequestCallBack {

    void requestSuccess(int requestCode, Object result);

    /**
     * result may be null; check it is a RequestResult before casting.
     */
    void requestFiald(int requestCode, Object result);
}

// Stand-in for the Umeng share SDK's request dispatcher: the share service can't be had, so it sends nothing and answers no response.
package com.umeng.socialize.log;

final class RequestDispatcher {
    static final RequestDispatcher executor = new RequestDispatcher();

    LogResponse execute(LogRequest request) {
        return null;
    }
}

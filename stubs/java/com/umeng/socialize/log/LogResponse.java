// Stand-in for the Umeng share SDK's share-log response: the HTTP status of the log POST.
package com.umeng.socialize.log;

final class LogResponse {
    private final int status;

    LogResponse(int status) {
        this.status = status;
    }

    boolean isOk() {
        return status / 100 == 2;
    }
}

// Stand-in for the Umeng share SDK's share-log response.
package com.umeng.socialize.log;

final class LogResponse {
    boolean isOk() {
        return false;
    }
}

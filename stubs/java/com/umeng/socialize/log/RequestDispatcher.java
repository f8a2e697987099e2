// Stand-in for the Umeng share SDK's request dispatcher: POSTs a log request's body with HttpURLConnection.
package com.umeng.socialize.log;

import com.umeng.socialize.utils.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class RequestDispatcher {
    static final RequestDispatcher executor = new RequestDispatcher();

    LogResponse execute(LogRequest request) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(LogRequest.URL).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(request.body().getBytes("UTF-8"));
            out.close();
            int status = c.getResponseCode();
            c.disconnect();
            return new LogResponse(status);
        } catch (IOException e) {
            Log.d(" log request failed: " + e);
            return null;
        }
    }
}

// Stand-in for the KJFrame app framework (org.kymjs.kjframe): the answer of a request, called on the main thread.
package org.kymjs.kjframe.http;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class HttpCallBack {

    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(t);
    }

    public void onSuccess(byte[] t) {
        onSuccess(t == null ? null : new String(t, StandardCharsets.UTF_8));
    }

    public void onSuccess(String t) {
    }

    /**
     * errorNo is the HTTP status and strMsg the response body, or -1 and the exception's message.
     */
    public void onFailure(int errorNo, String strMsg) {
    }
}

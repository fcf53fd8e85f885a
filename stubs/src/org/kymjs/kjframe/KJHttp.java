// Stand-in for the KJFrame app framework (org.kymjs.kjframe): HTTP requests off the main thread, answered on it.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJHttp {
    private static KJHttp shared;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void doRequest(final Builder builder) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    StringBuilder query = new StringBuilder();
                    for (Map.Entry<String, String> e : builder.params.getUrlParams().entrySet()) {
                        String value = builder.httpMethod == 1 ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue();
                        query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(value);
                    }
                    String url = builder.url;
                    if (builder.httpMethod != 1 && query.length() > 0) {
                        url += (url.contains("?") ? "&" : "?") + query;
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    for (Map.Entry<String, String> e : builder.params.getHeaders().entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                    if (HttpConfig.sCookie != null) {
                        conn.setRequestProperty("Cookie", HttpConfig.sCookie);
                    }
                    if (builder.httpMethod == 1) {
                        byte[] form = query.toString().getBytes(StandardCharsets.UTF_8);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(form);
                        out.close();
                    }
                    final int code = conn.getResponseCode();
                    final byte[] body = readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
                    final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                    for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                        if (e.getKey() != null) {
                            headers.put(e.getKey(), String.join("; ", e.getValue()));
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code >= 200 && code < 300) {
                                builder.callback.onSuccess(headers, body);
                            } else {
                                builder.callback.onFailure(code, new String(body, StandardCharsets.UTF_8));
                            }
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            builder.callback.onFailure(-1, e.getMessage());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static class Builder {
        private String url;
        private HttpParams params = new HttpParams();
        private int httpMethod;
        private HttpCallBack callback = new HttpCallBack() {
        };

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(HttpParams params) {
            this.params = params;
            return this;
        }

        /** No cache is kept: every request goes to the network. */
        public Builder useCache(boolean useCache) {
            return this;
        }

        /** 0 GET, 1 POST. */
        public Builder httpMethod(int httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public Builder callback(HttpCallBack callback) {
            this.callback = callback;
            return this;
        }

        public void request() {
            synchronized (KJHttp.class) {
                if (shared == null) {
                    shared = new KJHttp();
                }
            }
            request(shared);
        }

        public void request(KJHttp kjHttp) {
            kjHttp.doRequest(this);
        }
    }
}

package com.fenvovan.xyahgov;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server, reached as the HTTP proxy, and gives the tests ways to wait for the
 * app's requests and to find what a page shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Started on first use and kept for the later tests that see this field.
     */
    protected static StandInServer server;
    private HttpServer answering;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        // Pointed at again before each test, so a test that moved the proxy leaves nothing behind.
        server.useAsProxy();
    }

    @After
    public void stopAnswering() {
        if (answering != null) {
            answering.stop(0);
        }
    }

    /** From now on every request gets this status and body, from a server of the test's own reached as the proxy. */
    protected void answerAll(final int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Any earlier answering server is stopped first, so only the latest body is served.
        stopAnswering();
        // Port 0 picks a free port. The server listens on loopback only.
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The length is known in advance. With an empty body HttpServer takes 0 to mean
                // chunked, and sends no bytes.
                ex.sendResponseHeaders(status, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            }
        });
        answering.start();
        // Only the proxy port changes, so the proxy host must already be the loopback address.
        System.setProperty("http.proxyPort", String.valueOf(answering.getAddress().getPort()));
    }

    /** Runs the main looper until the condition holds, while background requests answer. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds: 10 s of looper time and at least 4 s of real time, then the test
        // fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after idling, so one idle always runs first.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Runs the main looper until a view below root shows exactly this text. */
    protected static void waitForText(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
    }

    /** The shown view whose text is exactly this, or null. */
    protected static TextView findText(View view, String text) {
        // Hidden subtrees are skipped. The first match in depth-first order wins.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Points Facebook's Graph base URL at a local HttpServer on a free port. The tests check that a
 * request answered within its timeout completes with the response body, and that a request
 * answered after its timeout reports an IOException reading "Request timeout", with the late reply
 * never reaching the listener. The listener turns each callback into a string on a blocking queue,
 * and the tests wait on that queue.
 */
package com.lorbeza.melterex;

import static org.junit.Assert.*;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncFacebookRunnerWithTimeoutTest
{
    private HttpServer m_server;
    /**
     * Callbacks run on the runner's threads; the blocking queue passes their results to the test
     * thread, which waits on them with poll.
     */
    private final BlockingQueue<String> m_results = new LinkedBlockingQueue<String>();
    private final AsyncFacebookRunner.RequestListener m_listener = new AsyncFacebookRunner.RequestListener()
    {
        public void onComplete(String response, Object state) { m_results.add("complete " + response); }
        public void onIOException(IOException e, Object state) { m_results.add("io " + e.getMessage()); }
        public void onFileNotFoundException(FileNotFoundException e, Object state) { m_results.add("notfound"); }
        public void onMalformedURLException(MalformedURLException e, Object state) { m_results.add("malformed"); }
        public void onFacebookError(FacebookError e, Object state) { m_results.add("facebook"); }
    };

    @Before
    public void startGraphServer() throws IOException
    {
        // The Graph API, served on this machine: "slow" answers after 1.5 s.
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/slow"))
                try { Thread.sleep(1500); } catch (InterruptedException e) { }
            byte[] body = "{\"id\":\"42\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        m_server.start();
        // GRAPH_BASE_URL is static, so it is set by reflection; its trailing "/" makes "me" and
        // "slow" arrive as the paths "/me" and "/slow".
        ReflectionHelpers.setStaticField(Facebook.class, "GRAPH_BASE_URL",
                "http://127.0.0.1:" + m_server.getAddress().getPort() + "/");
    }

    @After
    public void stopGraphServer()
    {
        // stop(0) closes the server at once, without waiting for exchanges still in progress.
        m_server.stop(0);
    }

    @Test
    public void replyWithinTheTimeoutCompletes() throws InterruptedException
    {
        // A 5000 ms timeout is well beyond the immediate reply.
        new AsyncFacebookRunnerWithTimeout(new Facebook("123")).request("me", 5000, m_listener);
        assertEquals("complete {\"id\":\"42\"}", m_results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void slowReplyEndsInTimeoutAndIsIgnored() throws InterruptedException
    {
        new AsyncFacebookRunnerWithTimeout(new Facebook("123")).request("slow", 200, m_listener);
        // A 200 ms timeout against a 1.5 s reply reports an IOException with the message "Request
        // timeout".
        assertEquals("io Request timeout", m_results.poll(5, TimeUnit.SECONDS));
        // Waits 2.5 s, past the reply at 1.5 s, to show that the late answer adds no second
        // result.
        assertNull(m_results.poll(2500, TimeUnit.MILLISECONDS));
    }
}

/*
 * Checks ADURLConnection against a real HTTP server on a free loopback port, and reads each
 * request's outcome as the engine callbacks that the Engine log records for deputy 5. The /echo
 * handler notes the method, body and Content-Length of every request, then either echoes a
 * non-empty body with 201 or answers 200 with "hi"; every other path answers 404 with "no".
 * start() clears the log and raises the static _activityRunning flag before any request, and
 * stop() lowers the flag again because it outlives each test.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.*;

import com.dalbetro.engine.Engine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ADURLConnectionTest
{
    private HttpServer server;
    private String base;
    /**
     * Appended on the server's handler threads and read on the test thread, so each write locks on
     * the list itself.
     */
    private final List<String> received = new ArrayList<>();
    private ADURLConnection connection = new ADURLConnection();

    @Before
    public void start() throws IOException
    {
        Engine.clear();
        ADURLConnection._activityRunning = true;
        connection.setDeputy(5);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (received) {
                received.add(ex.getRequestMethod() + " " + new String(body, StandardCharsets.UTF_8) + " "
                        + ex.getRequestHeaders().getFirst("Content-Length"));
            }
            // A POST of "ça va" carries 6 UTF-8 bytes, because ç takes two, so it comes back as
            // 201 with those 6 bytes; a GET has an empty body and gets 200 with [104, 105].
            reply(ex, body.length > 0 ? 201 : 200, body.length > 0 ? body : "hi".getBytes());
        });
        // HttpServer picks the longest matching context, so this one takes any path outside /echo,
        // such as /missing.
        server.createContext("/", ex -> reply(ex, 404, "no".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException
    {
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @After
    public void stop()
    {
        ADURLConnection._activityRunning = false;
        server.stop(0);
    }

    private static void expect(String... calls)
    {
        assertEquals(Arrays.asList(calls).toString(), Engine.calls().toString());
        Engine.clear();
    }

    @Test
    public void getAndPostDeliverTheResponse()
    {
        connection.startRequest(base + "/echo", null);
        expect("nativeConnectionDidStartLoading(5)", "nativeConnectionDidFinishLoading(5, 200, [104, 105], 2)");
        byte[] sent = "ça va".getBytes(StandardCharsets.UTF_8);
        connection.startRequest(base + "/echo", "ça va");
        expect("nativeConnectionDidStartLoading(5)", "nativeConnectionDidFinishLoading(5, 201, " + Arrays.toString(sent) + ", 6)");
        // The GET's empty body leaves two spaces, and it sends no Content-Length header, which
        // logs as null.
        assertEquals(Arrays.asList("GET  null", "POST ça va 6"), received);
    }

    @Test
    public void failuresReportTheirError() throws IOException
    {
        // An unparsable URL fails with code 1 before any start callback.
        connection.startRequest("not a url", null);
        expect("nativeConnectionDidFail(5, 1)");
        connection.startRequest(base + "/missing", null); // an error status still delivers its code and body
        expect("nativeConnectionDidStartLoading(5)", "nativeConnectionDidFinishLoading(5, 404, [110, 111], 2)");
        String refused;
        // The socket is closed when the block ends, so a connection to its port is expected to be
        // refused; both the POST and the GET then fail with code 2 after starting.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            refused = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        connection.startRequest(refused, "x");
        expect("nativeConnectionDidStartLoading(5)", "nativeConnectionDidFail(5, 2)");
        connection.startRequest(refused, null);
        expect("nativeConnectionDidStartLoading(5)", "nativeConnectionDidFail(5, 2)");
    }

    @Test
    public void nothingIsSentWhileTheActivityIsNotRunning()
    {
        ADURLConnection._activityRunning = false;
        connection.startRequest(base + "/echo", "x");
        connection.startRequest("not a url", null);
        assertTrue(Engine.calls().isEmpty() && received.isEmpty());
    }
}

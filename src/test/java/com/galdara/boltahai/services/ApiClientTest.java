package com.galdara.boltahai.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
    private final List<String> answers = new ArrayList<>();
    private boolean onMainThread;

    private final ResponseHandler handler = new ResponseHandler() {
        @Override
        public void onResponse(String response) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            answers.add(response);
        }
    };

    // Idles the main looper until the handler has run; the answer comes from a background thread.
    private String awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        assertTrue(onMainThread);
        return answers.get(0);
    }

    // With the server down the handler still runs, on the main thread, and gets null.
    @Test
    public void serverDownGivesNullOnMainThread() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", "42");
        client.post("http://127.0.0.1:" + port + "/mojo/userData.json", params, handler);
        assertNull(awaitAnswer());
    }

    // Sign-in posts the form to the token URL, then the login with the token it gave.
    @Test
    public void loginThenPostSendsTheToken() throws Exception {
        final List<String> bodies = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b = in.read(); b != -1; b = in.read()) {
                    body.write(b);
                }
                bodies.add(exchange.getRequestURI().getPath() + "?" + body.toString("UTF-8"));
                byte[] answer = (exchange.getRequestURI().getPath().endsWith("request_token.json")
                        ? "{\"status\":\"1\",\"token\":\"T1\"}" : "{\"status\":\"1\",\"userId\":\"42\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Map<String, String> params = new LinkedHashMap<>();
            params.put("email", "a b@example.com");
            client.loginThenPost(base + "mojo/request_token.json", base + "mojo/login.json", params, handler);
            assertEquals("{\"status\":\"1\",\"userId\":\"42\"}", awaitAnswer());
            assertEquals("/mojo/request_token.json?email=a+b%40example.com", bodies.get(0));
            assertEquals("/mojo/login.json?email=a+b%40example.com&token=T1", bodies.get(1));
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Stand-in for the app's sign-in server, which can't be had here: registration and login at the
 * paths SportAPIs names, answered as the server's JSON. Users live in memory while it runs.
 * Start: java -cp target/classes server.SignInServer [port]   (port 18080 unless given)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SignInServer {
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new SignInServer().start(port);
        System.out.println("sign-in stand-in on http://127.0.0.1:" + port + "/");
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/rest-auth/registration/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                String name = form.get("username");
                String password = form.get("password1");
                synchronized (passwords) {
                    if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                        answer(exchange, 400, "{\"non_field_errors\":[\"username and password are required\"]}");
                    } else if (passwords.containsKey(name)) {
                        answer(exchange, 400, "{\"username\":[\"A user with that username already exists.\"]}");
                    } else if (!password.equals(form.get("password2"))) {
                        answer(exchange, 400, "{\"non_field_errors\":[\"The two password fields didn't match.\"]}");
                    } else {
                        passwords.put(name, password);
                        answer(exchange, 201, "{\"key\":\"" + newToken() + "\"}");
                    }
                }
            }
        });
        http.createContext("/rest-auth/login/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                String password = form.get("password");
                synchronized (passwords) {
                    if (password != null && password.equals(passwords.get(form.get("username")))) {
                        answer(exchange, 200, "{\"key\":\"" + newToken() + "\"}");
                    } else {
                        answer(exchange, 400, "{\"non_field_errors\":[\"Unable to log in with provided credentials.\"]}");
                    }
                }
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

// Stand-in for the update-key server: answers GET /update_key with the keys it is given when started.
// Arguments: port, key, splash key, splash url.
package updatekey;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class UpdateKeyServer {
    public static HttpServer start(int port, String key, String splashKey, String splashUrl) throws IOException {
        Map<String, String> data = Map.of("key", key, "splash_key", splashKey, "splash_url", splashUrl);
        byte[] body = new Gson().toJson(Map.of("data", data)).getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update_key", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("update-key server on port " + args[0]);
    }
}

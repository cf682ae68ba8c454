// Stand-in for the game's message server (check_and_set_server_settings_caa.php): a small local HTTP server
// that answers the app's message requests from its own messages. The app reaches it through the JVM's
// http.proxyHost/http.proxyPort settings; see README.
package freesudoku;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MessageServer {
    public static final String PATH = "/freesudoku/check_and_set_server_settings_caa.php";

    private final Map<String, JsonObject> messages = new HashMap<>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the port, or at a free one for port 0. */
    public MessageServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            JsonObject request = new Gson().fromJson(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            JsonObject message = request == null || !request.has("name") ? null : messages.get(request.get("name").getAsString());
            String answer = message != null ? message.toString() : "{\"status\":0}";
            byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The message that the server gives for a name, such as server_welcome_message; show 0 hides it. */
    public void setMessage(String name, int version, int show, String value) {
        JsonObject message = new JsonObject();
        message.addProperty("key", name);
        message.addProperty("show", show);
        message.addProperty("value", value);
        message.addProperty("version", version);
        message.addProperty("status", 1);
        messages.put(name, message);
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: the port, then for each message its name, version, show (1 or 0) and text. */
    public static void main(String[] args) throws IOException {
        MessageServer server = new MessageServer(Integer.parseInt(args[0]));
        for (int i = 1; i + 3 < args.length; i += 4)
            server.setMessage(args[i], Integer.parseInt(args[i + 1]), Integer.parseInt(args[i + 2]), args[i + 3]);
        System.out.println("Message server on 127.0.0.1:" + server.getPort());
    }
}

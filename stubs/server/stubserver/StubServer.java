// Stand-in backend for the app's server (which can't be had), for tests and the start command.
// It listens on 127.0.0.1 only and routes on the URL path alone (the host is ignored):
//   POST /pmdb/services/api/<group>/<name>  form-encoded params -> a JSON object (see Store)
//   GET  /pmdb/rrs/...                       a small generated PNG (a solid colour chosen from the path)
//   GET  /pmdb/frs/video/..., /pmdb/frs/audio/...  a short silent WAV
// The seed data is read from stubs/server/data.json (relative to the working directory), or from the
// file named by the system property stubserver.data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    private static final String API = "/pmdb/services/api/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    private final Store store;

    private StubServer(HttpServer server, ExecutorService executor, JSONObject data) throws JSONException {
        this.server = server;
        this.executor = executor;
        this.data = data;
        this.store = new Store(data);
    }

    /** Loads the seed data and starts serving on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        String path = System.getProperty("stubserver.data", "stubs/server/data.json");
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed data in " + path + ": " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        StubServer stub;
        try {
            stub = new StubServer(http, executor, data);
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
        http.createContext("/", stub::handle);
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live data (seed and users' state); a test may read or change it. */
    public JSONObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/pmdb/rrs/")) {
                send(exchange, 200, "image/png", png(path.hashCode()), false);
            } else if (path.startsWith("/pmdb/frs/video/") || path.startsWith("/pmdb/frs/audio/")) {
                send(exchange, 200, "audio/wav", wav(), false);
            } else if (path.startsWith(API)) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String host = exchange.getRequestHeaders().getFirst("Host");
                JSONObject answer = store.handle(path.substring(API.length()), parseForm(new String(body, StandardCharsets.UTF_8)),
                        host != null && !host.isEmpty() ? host : "127.0.0.1:" + port());
                if (answer != null) {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8), true);
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), false);
                }
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body, boolean noCache) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (noCache) exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** application/x-www-form-urlencoded, UTF-8. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** A 32x32 RGB PNG of one colour taken from the seed. */
    private static byte[] png(int seed) throws IOException {
        int size = 32;
        byte[] rows = new byte[size * (1 + 3 * size)];
        for (int y = 0, i = 0; y < size; y++) {
            rows[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                rows[i++] = (byte) (seed >> 16);
                rows[i++] = (byte) (seed >> 8);
                rows[i++] = (byte) seed;
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(rows);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(name);
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Half a second of silence: PCM, 8 kHz, mono, 16 bit. */
    private static byte[] wav() {
        int samples = 4000;
        int dataBytes = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000 * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        return b.array();
    }
}

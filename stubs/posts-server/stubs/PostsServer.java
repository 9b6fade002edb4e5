// Stand-in for the servers that the app calls and that can't be had here: the spaces feed
// (https://mimemex.example/spaces.json), the WordPress REST endpoint that takes new media and posts
// (https://public-api.wordpress.com/rest/v1.1/sites/mimemex.example/...) and the image host
// (http://parking-posts.example). One in-memory store, empty at start, behind HTTPS on port 443
// and plain HTTP on port 80; a hosts file points the three names at this machine.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PostsServer implements HttpHandler {

    private static final Gson GSON = new Gson();

    private final HttpsServer mHttps;
    private final HttpServer mHttp;
    private final List<JsonObject> mPosts = new ArrayList<>();
    /** Uploaded files by their URL, a path on the image host. */
    private final Map<String, byte[]> mMedia = new HashMap<>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private int mNextId = 1;

    /**
     * Serves HTTPS with the PKCS12 key store that the build makes (password "changeit").
     */
    public PostsServer(String keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        mHttps = HttpsServer.create(new InetSocketAddress(443), 0);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mHttps.createContext("/", this);
        mHttp = HttpServer.create(new InetSocketAddress(80), 0);
        mHttp.createContext("/", this);
        mHttps.start();
        mHttp.start();
    }

    public void stop() {
        mHttps.stop(0);
        mHttp.stop(0);
    }

    /** Every request so far, as "METHOD path". */
    public List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    public synchronized List<JsonObject> posts() {
        return new ArrayList<>(mPosts);
    }

    public synchronized byte[] media(String url) {
        return mMedia.get(url);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        mRequests.add(method + " " + path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        synchronized (this) {
            if (method.equals("GET") && path.equals("/spaces.json")) {
                JsonObject feed = new JsonObject();
                feed.addProperty("found", mPosts.size());
                feed.add("posts", GSON.toJsonTree(mPosts));
                answer = GSON.toJson(feed).getBytes(StandardCharsets.UTF_8);
            } else if (method.equals("POST") && path.endsWith("/media/new")) {
                answer = uploadMedia(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (method.equals("POST") && path.endsWith("/posts/new")) {
                answer = createPost(GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
            } else if (method.equals("GET") && mMedia.containsKey(path)) {
                answer = mMedia.get(path);
            } else {
                answer = null;
            }
        }
        if (answer == null) {
            // Unknown routes and failed uploads get a bare 404 with no body, unlike the
            // WordPress.com REST API, which answers errors with a JSON error object.
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type",
                    path.startsWith("/media/") ? "image/jpeg" : "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    /**
     * Stores the multipart part "media" and answers its new ID and URL.
     */
    private byte[] uploadMedia(String contentType, byte[] body) {
        String delimiter = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"media\"");
        if (part < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf(delimiter, start);
        String id = String.valueOf(mNextId++);
        String url = "/media/" + id + ".jpg";
        mMedia.put(url, Arrays.copyOfRange(body, start, end));

        JsonObject media = new JsonObject();
        media.addProperty("ID", id);
        // The URL is handed back as a bare path, whereas WordPress.com answers a full URL for new
        // media.
        media.addProperty("URL", url);
        JsonArray list = new JsonArray();
        list.add(media);
        JsonObject response = new JsonObject();
        response.add("media", list);
        return GSON.toJson(response).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Stores the post with a new ID, its URL, the featured media's URL and IDs for its metadata,
     * and answers it.
     */
    private byte[] createPost(JsonObject request) {
        int id = mNextId++;
        JsonObject post = request.deepCopy();
        post.addProperty("ID", id);
        post.addProperty("URL", "https://mimemex.example/?p=" + id);
        JsonElement featured = request.get("featured_image");
        post.addProperty("featured_image", featured == null ? "" : "/media/" + featured.getAsString() + ".jpg");
        JsonArray metadata = post.has("metadata") ? post.getAsJsonArray("metadata") : new JsonArray();
        for (JsonElement meta : metadata) {
            meta.getAsJsonObject().addProperty("id", String.valueOf(mNextId++));
        }
        post.add("metadata", metadata);
        mPosts.add(post);
        return GSON.toJson(post).getBytes(StandardCharsets.UTF_8);
    }
}

// Stand-in for the sticker CDN (http://cdn.example/stickers/<set>/1000/<name>.png): a loopback HTTP server serving the sticker files of a folder, with each file's md5 as its ETag.
package host.cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

/**
 * Serves GET and HEAD of /stickers/<path> from root/<path> on 127.0.0.1. Point the app at it with
 * the system property photwo.cdn set to {@link #baseUrl()}.
 */
public class StickerCdnServer implements HttpHandler {

    private final File root;
    private final HttpServer server;

    /** Starts serving root on the given port (0 for any free one). */
    public StickerCdnServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/stickers/", this);
        server.start();
    }

    /** The base URL to put in the photwo.cdn property, e.g. http://127.0.0.1:8080. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            // The canonical form resolves ".." and symbolic links, so the prefix test below sees
            // where the request really lands.
            File file = new File(root, exchange.getRequestURI().getPath().substring("/stickers/".length()))
                    .getCanonicalFile();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            // The trailing separator makes a sibling folder whose name starts with root's name
            // fail the test, and makes the root folder itself fail it too. Anything outside root
            // gets 404, as does a folder.
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // Hashes the whole file on every request. The quotes are part of an HTTP entity tag.
            exchange.getResponseHeaders().set("ETag", "\"" + md5(file) + "\"");
            // HEAD reports the length in a header and sends no body. With -1, HttpServer writes
            // nothing after the headers.
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            // HttpServer reads a length of 0 as "chunked", so an empty file goes out chunked with
            // no bytes.
            exchange.sendResponseHeaders(200, file.length());
            InputStream in = new FileInputStream(file);
            OutputStream out = exchange.getResponseBody();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including 404, 405 and read errors, so no exchange is left open.
            exchange.close();
        }
    }

    private static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // The & 0xff stops negative bytes from sign-extending. %02x keeps leading zeros,
                // so the result is always 32 hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every failure reaches the caller as an IOException, the one type handle already
            // throws.
            throw new IOException(e);
        }
    }

    /** java host.cdn.StickerCdnServer FOLDER [PORT]: serves FOLDER until stopped. */
    public static void main(String[] args) throws IOException {
        StickerCdnServer cdn = new StickerCdnServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        // baseUrl holds the port actually bound, so a PORT of 0 prints the free port the system
        // chose.
        System.out.println("-Dphotwo.cdn=" + cdn.baseUrl());
    }
}

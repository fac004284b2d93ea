// Stand-in for the image host that service/Uploader posts to (api.imagehost.example /v1/images, /v1/photosets): an HTTP server on 127.0.0.1 (JDK only) that stores the uploaded files and serves them back; the Uploader is pointed at it with -Dphotwo.imagehost=<baseUrl()>.
package host.imagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST /v1/images takes the form app_key, images[src_type]=file, images[src]=(file); it stores the
 * file and answers [{"id", "links": {"original", "web_page"}}].
 * POST /v1/photosets takes either that same single-file form or images[i][src_type]=url with
 * images[i][src]=(a link this server gave); it answers {"id", "admin_token", "links": {"web_page",
 * "cover"}, "images": [{"links": {"original"}}...]}.
 * GET /files/NAME serves a stored file, GET /i/ID and /s/ID a page showing an image or a set.
 * A form without app_key is refused with 403, a malformed one with 400.
 */
public final class ImageHostServer {

    /**
     * Folder where every upload is written as ID.jpeg; a link /files/NAME maps straight to NAME
     * inside it, so links and stored files stay in step.
     */
    private final File dir;
    private final HttpServer server;
    /**
     * One counter numbers both images and sets, so their numbers never collide: a first upload
     * gets "1", and a set made next gets "s2".
     */
    private final AtomicInteger ids = new AtomicInteger();
    /**
     * Maps a set id such as "s2" to the original links of its images in the order they were given;
     * the first link is the cover, and no entry is ever empty because createSet refuses an empty
     * set.
     */
    private final Map<String, List<String>> sets = new ConcurrentHashMap<String, List<String>>();

    /** Binds to a free port of 127.0.0.1; files are stored in dir. */
    public ImageHostServer(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        // Port 0 lets the system choose a free port, and backlog 0 asks for the system default;
        // the socket is bound here, so baseUrl works even before start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // A single context for "/" receives every path, and serve does all the routing itself.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (IllegalArgumentException e) {
                    // The IllegalArgumentException from parseForm, storeFile or createSet becomes
                    // a 400 that carries its message; an IOException is not caught here.
                    reply(exchange, 400, "text/plain", e.getMessage());
                } finally {
                    // Closing in finally ends the exchange on every path, including one that threw
                    // before a reply was sent.
                    exchange.close();
                }
            }
        });
    }

    /**
     * Returns this so that creating and starting can be chained.
     */
    public ImageHostServer start() {
        server.start();
        return this;
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** The value for the photwo.imagehost property. */
    public String baseUrl() {
        // The port is read from the bound address, so every link the server builds carries the
        // port the system actually chose.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored file behind a link this server gave, or null. */
    private File fileOf(String link) {
        String prefix = baseUrl() + "/files/";
        return link != null && link.startsWith(prefix) ? new File(dir, link.substring(prefix.length())) : null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        // getPath leaves out any query string, so "/v1/images?x=1" still routes as "/v1/images".
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && ("/v1/images".equals(path) || "/v1/photosets".equals(path))) {
            Map<String, Part> form = parseForm(exchange);
            // The form is parsed before the key is checked, so a malformed body gets 400 even
            // without app_key; any non-empty key is accepted.
            if (!form.containsKey("app_key") || form.get("app_key").text().isEmpty()) {
                reply(exchange, 403, "text/plain", "app_key missing");
            } else if ("/v1/images".equals(path)) {
                // Even a single upload is answered as a one-element JSON array.
                reply(exchange, 200, "application/json", "[" + imageJson(storeFile(form.get("images[src]"))) + "]");
            } else {
                reply(exchange, 200, "application/json", createSet(form));
            }
        } else if ("GET".equals(method) && path.startsWith("/files/")) {
            File file = new File(dir, path.substring("/files/".length()));
            // Only direct children of dir are served: "../x" or "a/b.jpeg" has another parent and
            // gets 404; the type is always image/jpeg, whatever was uploaded.
            if (file.isFile() && file.getParentFile().equals(dir)) {
                reply(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } else if ("GET".equals(method) && (path.startsWith("/i/") || path.startsWith("/s/"))) {
            // "/i/" and "/s/" are both three characters long, so this cuts off either prefix.
            String id = path.substring(3);
            // For /i/ the link is rebuilt from the id as ID.jpeg rather than looked up, and
            // whether that file exists is checked next.
            List<String> images = path.startsWith("/s/") ? sets.get(id) : single(original(id));
            // Only the first image is checked; for /i/ it is the only one, and set lists are never
            // empty.
            if (images == null || !fileExists(images.get(0))) {
                reply(exchange, 404, "text/plain", "not found");
            } else {
                StringBuilder html = new StringBuilder("<html><body>");
                for (String image : images) {
                    html.append("<img src=\"").append(image).append("\">");
                }
                reply(exchange, 200, "text/html", html.append("</body></html>").toString());
            }
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    private String createSet(Map<String, Part> form) throws IOException {
        List<String> images = new ArrayList<String>();
        String single = null;
        // Only the presence of images[src] chooses the single-file form; when it is present,
        // indexed fields are ignored, and src_type is never read.
        if (form.containsKey("images[src]")) {
            single = storeFile(form.get("images[src]"));
            images.add(original(single));
        } else {
            // Indexes are read from 1 upward and stop at the first gap: images[1], images[2] and
            // images[4] give two images, and images[0] is never read.
            for (int i = 1; form.containsKey("images[" + i + "][src]"); i++) {
                String src = form.get("images[" + i + "][src]").text();
                // Each link must name a file this server stored; the exception is thrown before
                // sets.put, so no partial set is recorded.
                if (!fileExists(src)) {
                    throw new IllegalArgumentException("unknown image " + src);
                }
                images.add(src);
            }
        }
        // A form with neither images[src] nor images[1][src] ends up here.
        if (images.isEmpty()) {
            throw new IllegalArgumentException("no images");
        }
        String id = "s" + ids.incrementAndGet();
        sets.put(id, images);
        // The cover is the first image's link, and admin_token is a fresh random UUID for each
        // set.
        StringBuilder json = new StringBuilder("{\"id\":\"").append(id)
                .append("\",\"admin_token\":\"").append(UUID.randomUUID())
                .append("\",\"links\":{\"web_page\":\"").append(baseUrl()).append("/s/").append(id)
                .append("\",\"cover\":\"").append(images.get(0)).append("\"},\"images\":[");
        for (int i = 0; i < images.size(); i++) {
            json.append(i > 0 ? "," : "");
            // In the single-file form the list holds one image, so the loop writes one full
            // imageJson entry with id and web_page; URL sets list only each original link.
            json.append(single != null ? imageJson(single) : "{\"links\":{\"original\":\"" + images.get(i) + "\"}}");
        }
        return json.append("]}").toString();
    }

    /** Stores an uploaded file part and returns its image id. */
    private String storeFile(Part part) throws IOException {
        // A field counts as a file only with a filename attribute and a non-empty body, so a plain
        // text images[src] is refused with 400.
        if (part == null || part.filename == null || part.body.length == 0) {
            throw new IllegalArgumentException("images[src] is not a file");
        }
        // The stored name comes from the shared counter and is always ID.jpeg, whatever the
        // uploaded file's name or type.
        String id = Integer.toString(ids.incrementAndGet());
        FileOutputStream out = new FileOutputStream(new File(dir, id + ".jpeg"));
        try {
            out.write(part.body);
        } finally {
            out.close();
        }
        return id;
    }

    private String imageJson(String id) {
        // For id "4" this gives original BASE/files/4.jpeg and web_page BASE/i/4.
        return "{\"id\":\"" + id + "\",\"links\":{\"original\":\"" + original(id)
                + "\",\"web_page\":\"" + baseUrl() + "/i/" + id + "\"}}";
    }

    private String original(String id) {
        return baseUrl() + "/files/" + id + ".jpeg";
    }

    private boolean fileExists(String link) {
        File file = fileOf(link);
        return file != null && file.isFile();
    }

    /**
     * Wraps one link in a list so that /i/ pages are rendered by the same loop as sets.
     */
    private static List<String> single(String link) {
        List<String> list = new ArrayList<String>();
        list.add(link);
        return list;
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        /**
         * Null when Content-Disposition has no filename attribute, which is how storeFile tells
         * file fields from text fields.
         */
        String filename;
        /**
         * The raw bytes between the blank line after the headers and the CRLF that comes before
         * the next delimiter.
         */
        byte[] body;

        String text() {
            // Text fields such as app_key and image links are decoded as UTF-8.
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static Map<String, Part> parseForm(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (type == null || !type.startsWith("multipart/form-data") || at < 0) {
            throw new IllegalArgumentException("not a multipart form");
        }
        // The boundary runs from "boundary=" to the next ';', trimmed and unquoted:
        // multipart/form-data; boundary="abc"; x=y gives abc.
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] bytes = readAll(exchange.getRequestBody());
        // ISO-8859-1 maps each byte to one char, so indexes in the string are indexes in the bytes
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Map<String, Part> form = new LinkedHashMap<String, Part>();
        int start = body.indexOf(delimiter);
        // Any preamble before the first delimiter is skipped, and the loop stops at the closing
        // delimiter, which is followed by "--", as in "--abc--".
        while (start >= 0 && !body.startsWith("--", start + delimiter.length())) {
            // If the delimiter line has no CRLF, indexOf gives -1 and this becomes 1, which the
            // headersStart < 2 check below catches.
            int headersStart = body.indexOf("\r\n", start) + 2;
            int headersEnd = body.indexOf("\r\n\r\n", headersStart);
            // The CRLF before the next delimiter belongs to that delimiter, so it is not part of
            // this body.
            int next = body.indexOf("\r\n" + delimiter, headersEnd);
            if (headersStart < 2 || headersEnd < 0 || next < 0) {
                throw new IllegalArgumentException("malformed multipart body");
            }
            String name = null;
            Part part = new Part();
            for (String header : body.substring(headersStart, headersEnd).split("\r\n")) {
                // Header names match without regard to case; other headers such as Content-Type
                // are ignored.
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    name = param(header, "name");
                    part.filename = param(header, "filename");
                }
            }
            // The body runs from headersEnd + 4 up to next: with headersEnd 100 and next 110 it is
            // the 6 bytes starting at index 104, copied from the raw array so file bytes stay
            // exact.
            part.body = new byte[next - headersEnd - 4];
            System.arraycopy(bytes, headersEnd + 4, part.body, 0, part.body.length);
            // A part without a name is dropped; for a repeated name, the later part replaces the
            // earlier one.
            if (name != null) {
                form.put(name, part);
            }
            // next points at the CRLF, so adding 2 lands on the next delimiter, where the loop
            // test looks for it.
            start = next + 2;
        }
        return form;
    }

    private static String param(String header, String key) {
        // Each piece is trimmed and must begin with key=, so asking for "name" does not match
        // filename=; form-data; name="images[src]"; filename="a.jpg" gives images[src] and a.jpg.
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        // Text replies are always sent as UTF-8, and the charset is appended to the given type.
        reply(exchange, code, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is sent up front, and HttpServer treats a length of 0 as a body of unknown
        // length sent chunked.
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the response body completes the reply.
        out.close();
    }
}

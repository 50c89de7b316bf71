/*
 * Stand-in for the content servers that the code names (sticker images, and the sticker stores'
 * list, thumbnail and zip endpoints), which cannot be had here. It serves what a folder holds and
 * is reached through the JVM's standard proxy settings, so the URLs in the code stay as written.
 *
 * Folder layout:
 *   <root>/<path>                          any GET of http://<any host>/<path>
 *   <root>/store/<type>/<id>_<name>/       a sticker pack of store type <type>: preview.png and its
 *                                          pictures
 * Answers built from the folder:
 *   POST .../getStickList.do  {"type":t}   {"status":10000,"list":[{id,name,url,zipUrl,zipMd5,price,size}]}
 *   POST .../getStickThumb.do {"stickId":i} {"status":10000,"list":[{"url"}]} (the pack's pictures)
 *   GET  /zip/<type>/<id>.zip              the pack zipped
 * Every POST is counted, so a caller can tell whether the server was asked.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    private static final String BASE = "http://store.example";
    private final File root;
    private final HttpServer server;
    private final AtomicInteger posts = new AtomicInteger();

    private ContentServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free port of this machine and points the JVM's HTTP proxy at it.
     */
    public static ContentServer start(File root) throws IOException {
        ContentServer contentServer = new ContentServer(root);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(contentServer.server.getAddress().getPort()));
        return contentServer;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** The POST requests answered so far. */
    public int postCount() {
        return posts.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type;
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.incrementAndGet();
                JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JSONObject reply = new JSONObject().put("status", 10000);
                if (path.endsWith("getStickList.do")) {
                    reply.put("list", list(request.getInt("type")));
                } else if (path.endsWith("getStickThumb.do")) {
                    reply.put("list", thumbs(request.getInt("stickId")));
                } else {
                    reply.put("status", 404);
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else if (path.startsWith("/zip/")) {
                String[] parts = path.split("/");
                File pack = findPack(new File(root, "store/" + parts[2]), Integer.parseInt(parts[3].replace(".zip", "")));
                body = pack == null ? null : zip(pack);
                type = "application/zip";
            } else {
                File file = new File(root, path);
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONArray list(int type) throws Exception {
        JSONArray list = new JSONArray();
        File[] packs = new File(root, "store/" + type).listFiles(File::isDirectory);
        if (packs == null) {
            return list;
        }
        Arrays.sort(packs);
        for (File pack : packs) {
            String[] idAndName = pack.getName().split("_", 2);
            byte[] zip = zip(pack);
            list.put(new JSONObject().put("id", Integer.parseInt(idAndName[0])).put("name", idAndName[1])
                    .put("url", BASE + "/store/" + type + "/" + pack.getName() + "/preview.png")
                    .put("zipUrl", BASE + "/zip/" + type + "/" + idAndName[0] + ".zip")
                    .put("zipMd5", md5(zip)).put("price", "0").put("size", zip.length));
        }
        return list;
    }

    private JSONArray thumbs(int id) throws Exception {
        JSONArray list = new JSONArray();
        File[] types = new File(root, "store").listFiles(File::isDirectory);
        for (File typeDir : types == null ? new File[0] : types) {
            File pack = findPack(typeDir, id);
            if (pack == null) {
                continue;
            }
            String[] names = pack.list((dir, name) -> name.endsWith(".png") && !name.equals("preview.png"));
            Arrays.sort(names);
            for (String name : names) {
                list.put(new JSONObject().put("url",
                        BASE + "/store/" + typeDir.getName() + "/" + pack.getName() + "/" + name));
            }
        }
        return list;
    }

    private static File findPack(File typeDir, int id) {
        File[] packs = typeDir.listFiles((dir, name) -> name.startsWith(id + "_"));
        return packs == null || packs.length == 0 ? null : packs[0];
    }

    private static byte[] zip(File pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = pack.listFiles(File::isFile);
        Arrays.sort(files);
        for (File file : files) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}

/*
 * Stand-in for the content servers that the code names (sticker images, and the sticker stores'
 * list, thumbnail and zip endpoints), which cannot be had here. It serves what a folder holds and
 * is reached through the JVM's standard proxy settings, so the URLs in the code stay as written.
 * It answers https too, through a CONNECT tunnel (https.proxyHost), with a certificate for the
 * hosts in HOSTS that keytool makes at start and that HttpsURLConnection is set to trust.
 *
 * Folder layout:
 *   <root>/<path>                          any GET of http(s)://<any host>/<path>
 *   <root>/store/<type>/<id>_<name>/       a sticker pack of store type <type>: preview.png and its
 *                                          pictures
 * Answers built from the folder:
 *   POST .../getStickList.do  {"type":t}   {"status":10000,"list":[{id,name,url,zipUrl,zipMd5,price,size}]}
 *                                          (over https only; over http it answers 403)
 *   POST .../getStickThumb.do {"stickId":i} {"status":10000,"list":[{"url"}]} (the pack's pictures)
 *   GET  /zip/<type>/<id>.zip              the pack zipped
 * Every POST is counted, so a caller can tell whether the server was asked.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class ContentServer {
    private static final String BASE = "http://store.example";
    private static final String HOSTS = "dns:store.example,dns:sticker-api.example,dns:stickers.example,"
            + "dns:api.stickers.example,dns:images.stickers.example";
    private static SSLContext ssl;
    private final File root;
    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final AtomicInteger posts = new AtomicInteger();

    private ContentServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        httpsServer.createContext("/", this::handle);
        httpsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl().getSocketFactory());
    }

    /**
     * Starts a server on a free port of this machine and points the JVM's HTTP and HTTPS proxies at it.
     */
    public static ContentServer start(File root) throws IOException {
        ContentServer contentServer = new ContentServer(root);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(contentServer.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(contentServer.tunnel.getLocalPort()));
        return contentServer;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.stop(0);
        httpsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** A key pair for HOSTS that keytool makes once, and a context that serves and trusts it. */
    private static synchronized SSLContext ssl() throws IOException {
        if (ssl != null) {
            return ssl;
        }
        try {
            char[] pass = "standin".toCharArray();
            File dir = Files.createTempDirectory("standin-tls").toFile();
            File store = new File(dir, "standin.p12");
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-validity", "2", "-dname", "CN=store.example",
                    "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(pass)).redirectErrorStream(true).start();
            String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            store.delete();
            dir.delete();
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return ssl;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT with 200 and then pipes the connection to the HTTPS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                daemon(() -> {
                    try {
                        InputStream in = client.getInputStream();
                        String head = "";
                        // The request head is read only up to its blank line and is never parsed,
                        // so the host and port named in CONNECT go unused.
                        while (!head.endsWith("\r\n\r\n")) {
                            int b = in.read();
                            if (b < 0) {
                                throw new IOException("closed before CONNECT");
                            }
                            head += (char) b;
                        }
                        // Every tunnel leads to this server's own HTTPS listener, whatever host
                        // was asked for, whereas a standard HTTP proxy opens the tunnel to the
                        // host and port named in the CONNECT request.
                        Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort());
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        daemon(() -> pipe(target, client));
                        pipe(client, target);
                    } catch (IOException e) {
                        close(client);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "ContentServer");
        thread.setDaemon(true);
        thread.start();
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
                if (path.endsWith("getStickList.do") && !(exchange instanceof HttpsExchange)) {
                    exchange.sendResponseHeaders(403, -1);
                    return;
                }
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

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend API, a server that can't be had here. It answers each request
 * from the file {@code <data>/<host>/<path>.json} of the data folder it is given, answers 404 where
 * no such file is, and records every request (host, path, form fields, names of file parts) so that
 * a test can read what the app sent. It holds no answers of its own.
 *
 * It listens on ports 80 and 443 (https with the key store named by the system property
 * server.keystore) of the loopback address that the JVM's jdk.net.hosts.file gives every host the code
 * names (one address a checkout, so that builds side by side don't meet).
 * Its state is kept in the system properties with JDK types only, so that every Robolectric sandbox
 * of one JVM sees the same server.
 */
public final class ApiStandIn {
    private static final String KEY = "api.standin";

    private ApiStandIn() {
    }

    /** Starts the server once per JVM, answers from the given folder and forgets earlier requests. */
    public static void start(File dataDir) {
        Object[] state = state();
        ((AtomicReference<File>) state[0]).set(dataDir);
        requests().clear();
    }

    /** Every request since the last start, oldest first: maps with host, path, fields, files. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> requests() {
        return (List<Map<String, Object>>) state()[1];
    }

    /** The form fields of the last request to a path ending in the given one, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> fieldsOf(String pathEnd) {
        List<Map<String, Object>> all = requests();
        synchronized (all) {
            for (int i = all.size() - 1; i >= 0; i--) {
                if (((String) all.get(i).get("path")).endsWith(pathEnd)) {
                    return (Map<String, String>) all.get(i).get("fields");
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object[] state() {
        Properties props = System.getProperties();
        synchronized (props) {
            Object[] state = (Object[]) props.get(KEY);
            if (state == null) {
                AtomicReference<File> data = new AtomicReference<File>();
                List<Map<String, Object>> log = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
                state = new Object[]{data, log};
                try {
                    HttpHandler handler = new Handler(data, log);
                    String ip = address();
                    HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
                    http.createContext("/", handler);
                    http.start();
                    String keystore = System.getProperty("server.keystore");
                    if (keystore != null && new File(keystore).isFile()) {
                        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
                        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                        https.createContext("/", handler);
                        https.start();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("the API stand-in can't listen on ports 80 and 443", e);
                }
                props.put(KEY, state);
            }
            return state;
        }
    }

    /** The address of the hosts file's first line, or 127.0.0.1. */
    private static String address() throws IOException {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts == null || !new File(hosts).isFile()) {
            return "127.0.0.1";
        }
        List<String> lines = Files.readAllLines(new File(hosts).toPath());
        return lines.isEmpty() ? "127.0.0.1" : lines.get(0).trim().split("\\s+")[0];
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static final class Handler implements HttpHandler {
        private final AtomicReference<File> data;
        private final List<Map<String, Object>> log;

        Handler(AtomicReference<File> data, List<Map<String, Object>> log) {
            this.data = data;
            this.log = log;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                String path = ex.getRequestURI().getSchemeSpecificPart().replaceFirst("\\?.*$", "").replaceFirst("^/+", "");
                Map<String, String> fields = new LinkedHashMap<String, String>();
                List<String> files = new ArrayList<String>();
                parseQuery(ex.getRequestURI().getRawQuery(), fields);
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type, fields, files);
                } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(new String(body, StandardCharsets.ISO_8859_1), fields);
                }
                Map<String, Object> record = new LinkedHashMap<String, Object>();
                record.put("host", host);
                record.put("path", path);
                record.put("fields", fields);
                record.put("files", files);
                log.add(record);

                File dir = data.get();
                File answer = dir == null ? null : new File(new File(dir, host), (path.isEmpty() ? "index" : path) + ".json");
                if (answer == null || !answer.isFile()) {
                    send(ex, 404, new byte[0]);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    send(ex, 200, Files.readAllBytes(answer.toPath()));
                }
            } finally {
                ex.close();
            }
        }

        private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        private static void parseQuery(String query, Map<String, String> fields) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Splits a multipart/form-data body at its boundary; string parts are fields, file parts are named. */
        private static void parseMultipart(byte[] body, String type, Map<String, String> fields, List<String> files) {
            String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) {
                    continue;
                }
                String headers = part.substring(0, end);
                String value = part.substring(end + 4).replaceFirst("\r\n$", "");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (headers.contains("filename=")) {
                    files.add(name.group(1));
                } else {
                    fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }
}

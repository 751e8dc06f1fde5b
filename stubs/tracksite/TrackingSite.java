/*
 * Stand-in for the tracking site (tracks.example, upload.example) that the MIDlet logs in to and
 * uploads to, which can't be had here. The MIDlet reaches it through the JVM's HTTP proxy setting,
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<its port>, so its URLs stay as they are.
 *   POST /showmap/rup.php, fields u and p: checked against the accounts file (lines name:password);
 *     answers the name, -1 for an unknown user and -2 for a wrong password.
 *   POST /showmap/mup.php and /showmap/pup.php, field h: the queued marks or track points, one a
 *     line, sent as they are; each line is printed and appended to mup.txt or pup.txt in the folder.
 * Start: java tracksite.TrackingSite PORT ACCOUNTS-FILE FOLDER
 */
package tracksite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class TrackingSite {

    private final HttpServer server;
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final File folder;

    public TrackingSite(int port, File accountsFile, File folder) throws IOException {
        for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                accounts.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/showmap/rup.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<String, String>();
                for (String field : body(exchange).split("&")) {
                    int eq = field.indexOf('=');
                    if (eq > 0) {
                        form.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
                    }
                }
                String user = form.get("u");
                String password = accounts.get(user);
                answer(exchange, password == null ? "-1" : password.equals(form.get("p")) ? user : "-2");
            }
        });
        server.createContext("/showmap/mup.php", new Upload("mup.txt"));
        server.createContext("/showmap/pup.php", new Upload("pup.txt"));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private class Upload implements HttpHandler {
        private final String fileName;

        Upload(String fileName) {
            this.fileName = fileName;
        }

        public void handle(HttpExchange exchange) throws IOException {
            String body = body(exchange);
            String lines = body.startsWith("h=") ? body.substring(2) : "";
            synchronized (TrackingSite.this) {
                try (OutputStream out = new FileOutputStream(new File(folder, fileName), true)) {
                    for (String line : lines.split("\n")) {
                        if (line.length() > 0) {
                            System.out.println(fileName + ": " + line);
                            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                }
            }
            answer(exchange, "1");
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        TrackingSite site = new TrackingSite(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Tracking site stand-in on 127.0.0.1:" + site.getPort() + ", received lines in "
                + new File(args[2]).getAbsolutePath());
    }
}

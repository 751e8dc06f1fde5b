/*
 * Stand-in for the tracking site (tracks.example, upload.example) that the MIDlet logs in to and
 * uploads to over HTTPS, which can't be had here. The MIDlet reaches it through the JVM's proxy
 * setting, -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<its port>, so its URLs stay as they are:
 * the port answers CONNECT and tunnels to the site's TLS side, whose certificate, for both names,
 * keytool makes on first start in FOLDER/site.p12 (password tracksite). The phone trusts it with
 * -Djavax.net.ssl.trustStore=FOLDER/site.p12 -Djavax.net.ssl.trustStorePassword=tracksite.
 *   POST /showmap/rup.php, fields u and p: checked against the accounts file (lines name:password);
 *     answers the name, -1 for an unknown user and -2 for a wrong password.
 *   POST /showmap/mup.php and /showmap/pup.php, field h: the queued marks or track points, one a
 *     line, sent as they are; each line is printed and appended to mup.txt or pup.txt in the folder.
 * Start: java tracksite.TrackingSite PORT ACCOUNTS-FILE FOLDER
 */
package tracksite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackingSite {

    private static final char[] PASSWORD = "tracksite".toCharArray();
    private final HttpsServer server;
    private final ServerSocket proxy;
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
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(new File(folder, "site.p12"))));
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
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try {
                    Socket phone = proxy.accept();
                    new Thread(() -> tunnel(phone)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    /** The key and certificate for tracks.example and upload.example, made by keytool if absent. */
    private static SSLContext tls(File keyStore) throws IOException {
        try {
            if (!keyStore.exists()) {
                new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                        "-storepass", new String(PASSWORD), "-alias", "site", "-keyalg", "RSA",
                        "-validity", "3650", "-dname", "CN=tracks.example",
                        "-ext", "SAN=dns:tracks.example,dns:upload.example").inheritIO().start().waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers the phone's CONNECT and then passes bytes both ways between it and the TLS side. */
    private void tunnel(Socket phone) {
        try {
            InputStream in = phone.getInputStream();
            while (line(in).length() > 0) {
                // CONNECT tracks.example:443 and its headers
            }
            Socket site = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            phone.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> copy(in, site, phone)).start();
            copy(site.getInputStream(), phone, site);
        } catch (IOException e) {
            try {
                phone.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Copies until either side ends, then closes both. */
    private static void copy(InputStream from, Socket to, Socket other) {
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = from.read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
        } catch (IOException e) {
            // one side closed
        }
        try {
            to.close();
            other.close();
        } catch (IOException ignored) {
        }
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
        System.out.println("Tracking site stand-in (HTTPS proxy) on 127.0.0.1:" + site.getPort() + ", received lines in "
                + new File(args[2]).getAbsolutePath());
    }
}

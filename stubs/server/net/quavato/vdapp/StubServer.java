/*
 * Stand-in for the company's server (functions.getDomainName()), which can't be had. On
 * 127.0.0.1:443 (HTTPS) it answers SOAP 1.1 at /syncandroid/service1.asmx (the methods SyncServiceVD
 * calls, computed in StubService) and serves the files it wrote at /syncandroid/synctempandroid/<file>;
 * on 127.0.0.1:80 it gives requests for dev.virtualearth.net (the map renderer) a plain placeholder
 * PNG, and nothing else; on 127.0.0.1:21 Apache FtpServer takes the app's uploads, after AUTH TLS only,
 * into synctempandroid/.
 * Its TLS key is target/stub-tls.p12, made by the build for ftp.hosting.example and trusted by the
 * tests' JVM. Its seed data is the
 * text in stubs/server/data; what it receives and writes is kept under target/stub-server. Host
 * names reach it through stubs/hosts. Started in-process by the tests and the start: start(); stop()
 * stops it.
 */
package net.quavato.vdapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;


import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public final class StubServer {

    /** The seed seller with a valid config (stubs/server/data/Vendedor.tsv): key and number. */
    public static final String SELLER_KEY = "VEND0012ANAPEREZ0001";
    public static final int SELLER_VID = 12;
    /** A price-only user (tid 4) with a 4-character key. */
    public static final String PRICE_KEY = "PREC";

    static final Path DATA = Paths.get("stubs", "server", "data");
    static final Path WORK = Paths.get("target", "stub-server");
    static final Path FILES = WORK.resolve("synctempandroid");
    private static final Path RECEIVED = WORK.resolve("received");
    /** The TLS key and its password (the pom makes it and gives it to the JVM as its trust store). */
    private static final Path KEYSTORE = Paths.get("target", "stub-tls.p12");
    private static final String KEYSTORE_PASSWORD = "stubserver";
    private static final Pattern TAG = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);
    /** A System property (shared by every class loader) holding what stops the running server. */
    private static final String RUNNING = "vdapp.stubserver.running";

    private StubServer() {
    }

    /**
     * Starts the server once per JVM; safe to call from every test. A copy of this class in
     * another class loader of the same JVM (another Robolectric sandbox) uses the server already
     * started: all its state is in files, so the accessors below see what it received. While
     * another process holds the ports (a test run in another work tree, or the start), it waits
     * for them, up to ten minutes.
     */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        try {
            HttpServer http = null;
            for (long end = System.currentTimeMillis() + 600_000; http == null; ) {
                try {
                    http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 80), 0);
                } catch (BindException inUse) {
                    if (System.currentTimeMillis() > end) throw inUse;
                    Thread.sleep(500);
                }
            }
            if (Files.exists(WORK)) {
                try (Stream<Path> old = Files.walk(WORK)) {
                    for (Path p : (Iterable<Path>) old.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
                }
            }
            Files.createDirectories(FILES);
            Files.createDirectories(RECEIVED);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(KEYSTORE)) {
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }

            FtpServerFactory ftp = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(21);
            DataConnectionConfigurationFactory passive = new DataConnectionConfigurationFactory();
            passive.setPassiveAddress("127.0.0.1");
            passive.setPassiveExternalAddress("127.0.0.1");
            listener.setDataConnectionConfiguration(passive.createDataConnectionConfiguration());
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(KEYSTORE.toFile());
            ssl.setKeystoreType("PKCS12");
            ssl.setKeystorePassword(KEYSTORE_PASSWORD);
            listener.setSslConfiguration(ssl.createSslConfiguration());
            ftp.addListener("default", listener.createListener());
            ftp.setFtplets(new LinkedHashMap<>(Map.of("tls", new DefaultFtplet() {
                @Override
                public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                    if (!session.isSecure() && request.getCommand().equals("USER")) {
                        session.write(new DefaultFtpReply(530, "AUTH TLS first"));
                        return FtpletResult.SKIP;
                    }
                    return super.beforeCommand(session, request);
                }
            })));
            BaseUser user = new BaseUser();
            user.setName(functions.getFtpUserName());
            user.setPassword(functions.getFtpPassword());
            user.setHomeDirectory(WORK.toAbsolutePath().toString());
            user.setAuthorities(List.<Authority>of(new WritePermission()));
            ftp.getUserManager().save(user);
            FtpServer ftpServer = ftp.createServer();
            ftpServer.start();
            HttpServer httpServer = http;
            System.getProperties().put(RUNNING, (Runnable) () -> {
                httpServer.stop(0);
                https.stop(0);
                ftpServer.stop();
            });
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Stops the server, so that nothing listens on its ports, as when the company's server can't be reached. */
    public static synchronized void stop() {
        Runnable running = (Runnable) System.getProperties().remove(RUNNING);
        if (running != null) running.run();
    }

    /** Forgets all it received: orders, items, collections, tracks, new clients, updates. */
    public static synchronized void reset() {
        for (String kind : new String[]{"orders", "items", "cobros", "cobrositems", "tracks", "clientes", "actualizaciones"}) {
            try {
                Files.deleteIfExists(RECEIVED.resolve(kind + ".txt"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Orders received by UploadOrders, with the app's tags (pid, cli, pre, num, tot, obs, fec) and wkey. */
    public static List<Map<String, String>> orders() {
        return received("orders");
    }

    /** Order items (piid, pid, pro, cbo, cnt, bon, sub, pre, ccb; wkey). */
    public static List<Map<String, String>> items() {
        return received("items");
    }

    /** Collections (cid, cli, fec, pre, num, rpre, rnum, tot, obs; wkey). */
    public static List<Map<String, String>> cobros() {
        return received("cobros");
    }

    /** Collection items (ciid, cid, vid = VentaID, imp, cbz; wkey). */
    public static List<Map<String, String>> cobroItems() {
        return received("cobrositems");
    }

    /** GPS tracks (tid, lat, lng, acc, alt, bea, spe, fec, det, pid, cid; wkey). */
    public static List<Map<String, String>> tracks() {
        return received("tracks");
    }

    /** Clients from AltaClienteWeb: the Cliente columns of the data set, plus Email and llave (their key). */
    public static List<Map<String, String>> clients() {
        return received("clientes");
    }

    /** SetLastUpdateForVendedorID calls: vid and fecha. */
    public static List<Map<String, String>> lastUpdates() {
        return received("actualizaciones");
    }

    //region Stored data
    static synchronized List<Map<String, String>> received(String kind) {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            Path file = RECEIVED.resolve(kind + ".txt");
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) rows.add(tags(line));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    /** Stores the records, replacing those stored before with the same value of key. */
    static synchronized void store(String kind, String key, List<Map<String, String>> records) {
        Set<String> keys = new HashSet<>();
        for (Map<String, String> r : records) keys.add(r.get(key));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : received(kind)) if (!keys.contains(r.get(key))) lines.add(tagged(r));
        for (Map<String, String> r : records) lines.add(tagged(r));
        try {
            Files.write(RECEIVED.resolve(kind + ".txt"), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The <tag>value</tag> pairs of a text, in order. */
    static Map<String, String> tags(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = TAG.matcher(text);
        while (m.find()) map.put(m.group(1), m.group(2));
        return map;
    }

    static String tagged(Map<String, String> record) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : record.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(String.valueOf(e.getValue()).replaceAll("[\r\n]", " "))
                    .append("</").append(e.getKey()).append('>');
        }
        return sb.toString();
    }
    //endregion

    //region HTTP
    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            String path = ex.getRequestURI().getPath();
            String prefix = "/syncandroid/synctempandroid/";
            boolean tls = ex instanceof HttpsExchange;
            if (host.startsWith("dev.virtualearth.net")) {
                reply(ex, 200, "image/png", Files.readAllBytes(DATA.resolveSibling("map.png")));
            } else if (tls && path.equals("/syncandroid/service1.asmx") && ex.getRequestMethod().equals("POST")) {
                soap(ex);
            } else if (tls && path.startsWith(prefix) && Files.isRegularFile(FILES.resolve(path.substring(prefix.length())))) {
                reply(ex, 200, "application/octet-stream", Files.readAllBytes(FILES.resolve(path.substring(prefix.length()))));
            } else {
                reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** Calls the method named by the Body's first element with its child elements as parameters. */
    private static void soap(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element call = firstElement(envelope.getElementsByTagNameNS("*", "Body").item(0));
            String method = call.getLocalName();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
            }
            String result = StubService.call(method, params);
            body = "<" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + method + "Result>" + escape(result)
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception refused) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(refused.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
        reply(ex, status, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (!(n instanceof Element)) n = n.getNextSibling();
        return (Element) n;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
    //endregion
}

// Stand-in for the two servers the app talks to, which can't be had here: the events feed
// (getXml2.php) and the flyer images (flyers_img/). It runs on 127.0.0.1; the JVM's
// http.proxyHost and http.proxyPort send the app's own URLs to it, so the request line carries
// the absolute URL. The feed is computed from the request and the data file data/events.tsv:
// the events of the request's area whose day lies between date_start and date_end (yyyy/MM/dd).
// A day in the file is an offset from today. The app filters the categories itself, so the
// server ignores them. Flyers are files of data/flyers, sent as application/octet-stream.
// Unknown paths get 404; a request or data file that can't be read gets 500.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedServer {
    private static final String[] FIELDS = {"id", "area", "day", "subtitle", "thirdline", "body",
            "website", "telephone", "email", "date_start", "time_start", "map_url", "time_end",
            "flyer_url", "location_street", "notes"};

    private final HttpServer server;
    private final File dataDir;
    /** Every request received, as its absolute URI. */
    public final List<URI> requests = new CopyOnWriteArrayList<>();

    public FeedServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the JVM's http proxy at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri);
        String path = uri.getPath();
        int status = 200;
        String type = "application/octet-stream";
        byte[] body;
        try {
            File flyer = new File(dataDir, "flyers/" + path.substring(path.lastIndexOf('/') + 1));
            if (path.endsWith("/getXml2.php")) {
                type = "text/xml; charset=utf-8";
                body = feed(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/flyers_img/") && flyer.isFile()) {
                body = Files.readAllBytes(flyer.toPath());
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception ex) {
            status = 500;
            body = ex.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private String feed(Map<String, String> params) throws IOException {
        DateTimeFormatter requestDate = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        LocalDate from = LocalDate.parse(params.get("date_start"), requestDate);
        LocalDate to = LocalDate.parse(params.get("date_end"), requestDate);
        String area = params.get("area");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<events>\n");
        for (String line : Files.readAllLines(new File(dataDir, "events.tsv").toPath())) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] values = line.split("\t", -1);
            LocalDate day = LocalDate.now().plusDays(Integer.parseInt(values[2]));
            if (!values[1].equals(area) || day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            xml.append("<event>");
            element(xml, "id", values[0]);
            element(xml, "headline", day.toString());
            for (int i = 3; i < FIELDS.length; i++) {
                element(xml, FIELDS[i], values[i]);
            }
            xml.append("</event>\n");
        }
        return xml.append("</events>\n").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }
}

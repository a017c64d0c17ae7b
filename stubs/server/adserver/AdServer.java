/*
 * Stand-in for the two ad servers that adslibrary asks, served on this machine: https on port 443
 * for api.backendless.com and http on port 80 for ads.example. The hosts file stubs/hosts
 * (-Djdk.net.hosts.file) points both names here, and the certificate made during the build
 * (-Dadserver.keystore, also the JVM's trust store) names both.
 *
 * api.backendless.com: .../data/<Table>?where=Field!='value'&sortBy=Field asc answers the JSON
 * array in stubs/data/backendless/<Table>.json, without the records whose Field is the value,
 * sorted by the sortBy field when it is asked for. ads.example: the files under
 * stubs/data/ads.example, by their path.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {

    private static final File DATA = new File("stubs/data");
    private static final Pattern TABLE = Pattern.compile(".*/data/(\\w+)");
    private static final Pattern WHERE = Pattern.compile("(\\w+)\\s*!=\\s*'([^']*)'");

    private static boolean started;

    /** Starts both servers once; later calls find them running. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("adserver.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer backendless = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        backendless.setHttpsConfigurator(new HttpsConfigurator(ssl));
        backendless.createContext("/", AdServer::table);
        backendless.start();

        HttpServer adsExample = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        adsExample.createContext("/", AdServer::file);
        adsExample.start();
        started = true;
    }

    private static void table(HttpExchange exchange) {
        try {
            Matcher table = TABLE.matcher(exchange.getRequestURI().getPath());
            File file = new File(DATA, "backendless/" + (table.matches() ? table.group(1) : "") + ".json");
            if (!file.isFile()) {
                answer(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }

            JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // Only a where clause of the single form Field != 'value' is applied here; any other
            // clause, or none, keeps every record, whereas Backendless evaluates the whole clause
            // and filters by it.
            Matcher where = WHERE.matcher(query.getOrDefault("where", ""));
            boolean filter = where.matches();
            List<JSONObject> records = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject record = all.getJSONObject(i);
                if (!filter || !where.group(2).equals(record.optString(where.group(1)))) {
                    records.add(record);
                }
            }
            String[] sortBy = query.getOrDefault("sortBy", "").trim().split("\\s+");
            if (!sortBy[0].isEmpty()) {
                // Sorting here is numeric only: optDouble gives NaN for a text or missing field,
                // and the comparison puts NaN after every number, so text fields are not ordered
                // as Backendless orders them.
                Comparator<JSONObject> order = Comparator.comparingDouble(r -> r.optDouble(sortBy[0]));
                records.sort(sortBy.length > 1 && sortBy[1].equalsIgnoreCase("desc") ? order.reversed() : order);
            }
            answer(exchange, 200, "application/json", new JSONArray(records).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static void file(HttpExchange exchange) {
        File file = new File(DATA, "ads.example" + exchange.getRequestURI().getPath());
        try {
            if (file.isFile()) {
                answer(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "application/json",
                        Files.readAllBytes(file.toPath()));
            } else {
                answer(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            answer(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) {
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            out.write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

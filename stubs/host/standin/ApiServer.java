package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the members and account API behind www.members-api.example:3000 and
 * www.api.example:3000 (the hosts file stubs/hosts points both at this machine), over TLS with the
 * certificate in stubs/standin.p12 (password standin), which the app's JVM trusts. It answers the
 * app's three GETs from a customers file (stubs/customers.tsv), read anew on every request;
 * an unknown uid or path gets 404.
 */
public class ApiServer {
    public static HttpServer start(Path customers) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("stubs/standin.p12"), "standin".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 3000), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/account/", exchange -> {
            // /api/account/{contact|profile|info}/{key}
            String[] path = exchange.getRequestURI().getPath().split("/");
            String body = path.length == 5 ? answer(customers, path[3], path[4]) : null;
            byte[] bytes = (body == null ? "{\"message\":\"Not found\"}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String answer(Path customers, String kind, String key) throws IOException {
        List<String> found = new ArrayList<>();
        StringJoiner transactions = new StringJoiner(",");
        for (String line : Files.readAllLines(customers)) {
            String[] f = line.split("\t");
            if (f[0].equals("customer") && kind.equals("contact") && f[4].equals(key)) {
                found.add("{\"uid\":" + f[1] + ",\"name\":\"" + f[3] + "\"}");
            } else if (f[0].equals("customer") && kind.equals("profile") && f[1].equals(key)) {
                found.add("{\"cardUID\":\"" + f[2] + "\",\"name\":\"" + f[3] + "\",\"contact\":\"" + f[4]
                        + "\",\"birthday\":\"" + f[5] + "\"}");
            } else if (f[0].equals("customer") && kind.equals("info") && f[1].equals(key)) {
                found.add("{\"carlsberg\":" + f[6] + ",\"connor\":" + f[7] + ",\"one664\":" + f[8]
                        + ",\"loyaltyPoints\":" + f[9] + "}");
            } else if (f[0].equals("transaction") && f[1].equals(key)) {
                transactions.add("{\"beerType\":" + f[2] + ",\"type\":" + f[3] + ",\"amount\":" + f[4]
                        + ",\"createdTime\":\"" + f[5] + "\"}");
            }
        }
        if (kind.equals("contact")) {
            return "{\"account\":" + found + ",\"count\":" + found.size() + "}";
        } else if (found.isEmpty()) {
            return null;
        } else if (kind.equals("profile")) {
            return "{\"profile\":" + found + "}";
        }
        // info; size: the number of promotion images the storage stand-in holds
        return "{\"beerInfo\":" + found + ",\"transactions\":[" + transactions + "],\"size\":"
                + new File("stubs/storage/promotion").list().length + "}";
    }
}

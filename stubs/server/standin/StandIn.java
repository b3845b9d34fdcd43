// Stand-in server (test stand-in for the outside hosts, not the real service): one program for every host in
// stubs/hosts, on 127.0.0.1:80 (http) and :443 (TLS, a self-signed key made with keytool at start).
// To add an area: write a class with a static register() that calls Router.add(method, regex, handler) for its
// routes (Req for params/uploads/user()/page(), Store for data, throw Router.Fail for errors), then add one
// line "YourArea.register();" in serve() below; add its host names to stubs/hosts.
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
    public static void main(String[] args) throws Exception {
        serve();
        System.out.println("stand-in listening on 127.0.0.1:80 and :443");
        if (args.length > 0 && args[0].equals("--child")) {
            System.in.transferTo(OutputStream.nullOutputStream());
            System.exit(0);
        }
        Thread.sleep(Long.MAX_VALUE);
    }

    /**
     * Starts the server once per JVM (also across Robolectric sandboxes) in a JVM of its own, away from
     * Robolectric's class loaders and security providers; returns once it listens. It ends with this JVM.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.running") != null) return;
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "-Djavax.net.ssl.trustStore=" + jks(), "standin.StandIn", "--child")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuilder log = new StringBuilder();
        String l;
        while ((l = in.readLine()) != null && !l.contains("listening")) log.append(l).append('\n');
        if (l == null && !log.toString().contains("BindException")) throw new IllegalStateException("stand-in failed to start:\n" + log);
        if (l == null) System.err.println("stand-in: ports 80/443 taken, using the server already listening there");
        Thread t = new Thread(() -> {
            try {
                for (String s; (s = in.readLine()) != null; ) System.err.println("[stand-in] " + s);
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
        System.setProperty("standin.running", "true");
    }

    private static void serve() throws Exception {
        for (JsonElement u : Store.seed.getAsJsonArray("users")) Store.put("users", u.getAsJsonObject());
        Router.add("GET", "/img/(?:.*/)?([^/]+)", r -> {
            byte[] b = Store.images.getOrDefault(r.g(1), Store.PNG);
            if (b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) r.type = "image/jpeg";
            return b;
        });
        OAuth.register();
        SnsRoutes.register();
        Onlines.register();
        Discussions.register();
        Mail.register();
        Groups.register();
        Movies.register();
        Shuo.register();
        Ads.register();
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore())) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", Router::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
    }

    private static File jks() {
        return new File(System.getProperty("javax.net.ssl.trustStore", new File(Store.BASE, "target/standin/standin.jks").getPath()));
    }

    /** The TLS key (also the clients' trust store), made anew when missing or older than stubs/hosts. */
    private static File keystore() throws Exception {
        File jks = jks();
        File hosts = new File(Store.BASE, "stubs/hosts");
        if (jks.isFile() && jks.lastModified() >= hosts.lastModified()) return jks;
        jks.delete();
        jks.getParentFile().mkdirs();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(hosts.toPath())) {
            String[] w = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < w.length; i++) san.append(",dns:").append(w[i]);
        }
        // The certificate is self-signed and names every host in stubs/hosts, so clients trust it
        // only through the trust store passed to the child JVM at start, not through a CA chain as
        // with the real hosts.
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=standin", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", jks.getPath(),
                "-storepass", "standin", "-keypass", "standin"));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
        return jks;
    }
}

package ZenriRel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

// Runs stubs/SalesforceStandIn.java in a child JVM on a free port and makes this JVM trust its certificate; LoginURL=loginUrl() points the driver at it.
final class StandIn implements AutoCloseable {
    private static final String STORE_PASSWORD = "standin";
    private static Path keystore;

    private final Process process;
    private final String loginUrl;
    final String user;
    final String password;

    private StandIn(Process process, String loginUrl, String user, String password) {
        this.process = process;
        this.loginUrl = loginUrl;
        this.user = user;
        this.password = password;
    }

    static synchronized StandIn start() throws IOException {
        if (keystore == null) {
            keystore = Files.createTempDirectory("standin").resolve("keystore.p12");
        }
        Path root = Paths.get(System.getProperty("basedir", System.getProperty("user.dir")));
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "stubs" + File.separator + "SalesforceStandIn.java", "0", keystore.toString())
                .directory(root.toFile()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder seen = new StringBuilder();
        String url = null;
        Matcher login = null;
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(120);
        while (login == null && System.nanoTime() < deadline) {
            String line = out.readLine();
            if (line == null) {
                break;
            }
            seen.append(line).append('\n');
            Matcher listening = Pattern.compile("listening on (https://\\S+)").matcher(line);
            if (listening.find()) {
                url = listening.group(1);
            }
            Matcher credentials = Pattern.compile(": user (\\S+) password (\\S+)$").matcher(line);
            if (credentials.find()) {
                login = credentials;
            }
        }
        if (url == null || login == null) {
            process.destroy();
            throw new IOException("SalesforceStandIn did not start:\n" + seen);
        }
        Thread drain = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                in.transferTo(System.out);
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        trust(keystore);
        return new StandIn(process, url, login.group(1), login.group(2));
    }

    private static void trust(Path keystore) throws IOException {
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, STORE_PASSWORD.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, factory.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    String loginUrl() {
        return loginUrl;
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

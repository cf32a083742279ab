package ZenriRel;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;

// InitiateOAuth=GET|GETANDREFRESH: the tokens kept in OAuthSettingsLocation, else a browser sign-in whose code arrives at CallbackURL; GETANDREFRESH refreshes a refused token.
public class OAuthBrowserSignIn {

    public static boolean applies(BindOptions options) {
        String initiate = options.get("InitiateOAuth");
        return Strings.equalsIgnoreCase(initiate, "GET") || Strings.equalsIgnoreCase(initiate, "GETANDREFRESH");
    }

    public static void signIn(ApiRequest request, BindOptions options) throws ApiException3 {
        File file = new File(options.getPath("OAuthSettingsLocation"));
        try {
            if (file.isFile()) {
                for (Map.Entry<?, ?> setting : ((Hashtable<?, ?>) ConnectionStringParser.parse(Files.readString(file.toPath()).trim())).entrySet()) {
                    options.setOption(setting.getKey().toString(), setting.getValue());
                }
            }
        } catch (Exception e) {
            throw MessageCatalog2.oauthConfigError("Could not read OAuthSettingsLocation " + file + ": " + e.getMessage());
        }
        String token = options.get("_persist_oauthaccesstoken");
        boolean refresh = Strings.equalsIgnoreCase(options.get("InitiateOAuth"), "GETANDREFRESH");
        if (!Strings.isEmpty(token) && (!refresh || accepted(request, options, token))) {
            options.setProperty("_sessionid", token);
            return;
        }
        ConfigMap inputs = new ConfigMap();
        if (refresh && !Strings.isEmpty(options.get("_persist_oauthrefreshtoken"))) {
            inputs.put("refresh_token", options.get("_persist_oauthrefreshtoken"));
        } else {
            ConfigMap authorization = request.execute(new SandboxQueryRequest(), new ConfigMap())[0];
            inputs.put("verifier", awaitCode(options, authorization.get("url")));
            inputs.put("pkceverifier", authorization.get("PKCEVerifier"));
        }
        request.execute(new OAuthSessionHandler(), inputs);
        StringBuilder kept = new StringBuilder();
        for (String name : options.getNames()) {
            if (name.startsWith("_persist_")) {
                kept.append(name).append('=').append(ConfigParser.quoteValue(options.get(name))).append(";");
            }
        }
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.writeString(file.toPath(), kept);
        } catch (Exception e) {
            throw MessageCatalog2.oauthConfigError("Could not write OAuthSettingsLocation " + file + ": " + e.getMessage());
        }
    }

    private static boolean accepted(ApiRequest request, BindOptions options, String token) throws ApiException3 {
        RequestInfo session = new RequestInfo(new ConfigMap(), options.getLogger());
        session.getProperties().put("access_token", token);
        try {
            OAuthSessionHandler.fetchUserInfo(request, session.getHttpSettings(), session,
                ServerUrlHelper.normalizeUrl(options.get("_persist_oauthserverurl"), ServerUrlHelper.getApiVersion(options), false));
            return true;
        } catch (ApiException3 e) {
            if (Strings.getMessage(e).contains("INVALID_SESSION_ID")) {
                return false;
            }
            throw e;
        }
    }

    private static String awaitCode(BindOptions options, String url) throws ApiException3 {
        UrlBuilder callback = new UrlBuilder(Strings.coalesce(options.get("CallbackURL"), JwtSupport.DEFAULT_CALLBACK_URL));
        try (ServerSocket server = new ServerSocket(callback.getPort() > 0 ? callback.getPort() : 80, 50, InetAddress.getLoopbackAddress())) {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                System.out.println("Open this URL in a browser to sign in to Salesforce: " + url);
            }
            while (true) {
                try (Socket socket = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    UrlBuilder answer = new UrlBuilder("http://localhost" + (line == null ? "/" : line.replaceFirst("^\\S+\\s+(\\S*).*$", "$1")));
                    String code = answer.getQuery("code");
                    String error = Strings.coalesce(answer.getQuery("error_description"), answer.getQuery("error"));
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nConnection: close\r\n\r\n"
                        + (code != null ? "Signed in; you may close this window." : Strings.coalesce(error, "Waiting for the authorization code."))).getBytes(StandardCharsets.UTF_8));
                    if (code != null) {
                        return URLDecoder.decode(code, StandardCharsets.UTF_8);
                    }
                    if (error != null) {
                        throw MessageCatalog2.oauthException("OAuth authorization failed: " + URLDecoder.decode(error, StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (ApiException3 e) {
            throw e;
        } catch (Exception e) {
            throw MessageCatalog2.oauthException("OAuth authorization through " + callback + " failed: " + e.getMessage());
        }
    }
}

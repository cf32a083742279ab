package ZenriRel;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

// The login run per AuthScheme: Basic signs in with the SOAP login call, the OAuth schemes fetch a token; the session lands on the connection.
public class AuthSchemeHandler implements ActionHandler {
    private final boolean resetSession;

    public AuthSchemeHandler() {
        this(false);
    }

    public AuthSchemeHandler(boolean resetSession) {
        this.resetSession = resetSession;
    }

    @Override
    public void execute(ApiRequest request) throws ApiException3 {
        BindOptions options = (BindOptions) request.getObject("connection");
        if (resetSession) {
            options.setProperty("_sessionid", null);
            return;
        }
        if (!Strings.isEmpty(SalesforceSessionLogin.getSessionKey(options))) {
            return;
        }
        String scheme = Strings.coalesce(request.getInput("authscheme"), options.get("authscheme"));
        String loginUrl = ServerUrlHelper.buildLoginUrl(options, ServerUrlHelper.getApiVersion(options));
        if (Strings.equalsIgnoreCase(scheme, "OAuthPassword")) {
            fetchToken(request, options, loginUrl, "password");
        } else if (Strings.equalsIgnoreCase(scheme, "OAuthClient")) {
            fetchToken(request, options, loginUrl, "client_credentials");
        } else if (Strings.equalsIgnoreCase(scheme, "OAuthJWT")) {
            fetchToken(request, options, loginUrl, "urn:ietf:params:oauth:grant-type:jwt-bearer");
        } else if (Strings.equalsIgnoreCase(scheme, "Okta")) {
            fetchToken(request, options, loginUrl, "urn:ietf:params:oauth:grant-type:saml2-bearer");
        } else if (Strings.equalsIgnoreCase(scheme, "AzureAD")) {
            new AzureAdAuthPlugin().execute(request);
        } else if (SalesforceOperation.usesOAuth(options) && OAuthBrowserSignIn.applies(options)) {
            OAuthBrowserSignIn.signIn(request, options);
        } else if (SalesforceOperation.usesOAuth(options)) {
            if (!Strings.isEmpty(refreshToken(options))) {
                fetchToken(request, options, loginUrl, "refresh_token");
            }
        } else {
            soapLogin(request, options, loginUrl);
        }
    }

    @Override
    public String getOperationName() {
        return "salesforceLogin";
    }

    private static String refreshToken(BindOptions options) {
        return Strings.coalesce(options.get("oauthrefreshtoken"), options.get("_persist_oauthrefreshtoken"));
    }

    private static void soapLogin(ApiRequest request, BindOptions options, String loginUrl) throws ApiException3 {
        String user = options.get("user");
        String password = options.get("password");
        if (Strings.isEmpty(user) || Strings.isEmpty(password)) {
            throw MessageCatalog2.loginError("Login failed: User and Password are required.");
        }
        String token = Strings.coalesce(options.get("securitytoken"), "");
        RequestInfo info = new RequestInfo(request.getInputs(), options.getLogger());
        info.setUrl(loginUrl);
        info.setContentType("text/xml; charset=utf-8");
        info.setHeader("SOAPAction", "login");
        info.getMaskedValues().add("password");
        Document response = parseXml(send(info, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:partner.soap.sforce.com\">"
            + "<soapenv:Body><urn:login><urn:username>" + StringUtils.escapeXml(user) + "</urn:username>"
            + "<urn:password>" + StringUtils.escapeXml(password + token) + "</urn:password></urn:login></soapenv:Body></soapenv:Envelope>"));
        String sessionId = firstText(response, "sessionId");
        String serverUrl = firstText(response, "serverUrl");
        if (Strings.isEmpty(sessionId)) {
            throw MessageCatalog2.loginError("Login failed: " + Strings.coalesce(firstText(response, "faultstring"), "no session id in the login response."));
        }
        keepSession(request, options, sessionId, serverUrl);
    }

    private static void fetchToken(ApiRequest request, BindOptions options, String loginUrl, String grantType) throws ApiException3 {
        String tokenUrl = Strings.coalesce(options.get("OAuthAccessTokenUrl"),
            ServerUrlHelper.buildTokenUrl(options, loginUrl, SalesforceSessionLogin.isSessionActive(options)));
        StringBuilder form = new StringBuilder("grant_type=").append(grantType);
        addField(form, "client_id", options.get("oauthclientid"));
        addField(form, "client_secret", options.get("oauthclientsecret"));
        if (grantType.equals("password")) {
            addField(form, "username", options.get("user"));
            addField(form, "password", Strings.coalesce(options.get("password"), "") + Strings.coalesce(options.get("securitytoken"), ""));
        } else if (grantType.equals("refresh_token")) {
            addField(form, "refresh_token", refreshToken(options));
        } else if (grantType.endsWith("jwt-bearer")) {
            addField(form, "assertion", jwtAssertion(options));
        } else if (grantType.endsWith("saml2-bearer")) {
            SsoUrlResolver sso = new SsoUrlResolver(options);
            addField(form, "assertion", new SamlAssertionFetcher(options.get("user"), options.get("password"), sso.resolve("Domain"),
                sso.resolve("APIToken")).getAssertion(request));
        }
        RequestInfo info = new RequestInfo(request.getInputs(), options.getLogger());
        info.setUrl(tokenUrl);
        info.setContentType("application/x-www-form-urlencoded");
        info.getMaskedValues().add("access_token");
        info.getMaskedValues().add("refresh_token");
        JsonResultHandler reader = new JsonResultHandler(request);
        reader.selectNode(null, "/json", false);
        BaseEdiHandler handler = RequestRunner.prepare(info, reader);
        try {
            handler.setRequestBody(form.toString());
            handler.send();
        } finally {
            handler.close();
        }
        ArrayList rows = reader.getRows();
        ConfigMap result = rows.isEmpty() ? new ConfigMap() : (ConfigMap) rows.get(0);
        String accessToken = result.get("access_token");
        if (Strings.isEmpty(accessToken)) {
            throw MessageCatalog2.oauthException("OAuth token request failed: " + Strings.coalesce(Strings.coalesce(result.get("error_description"), result.get("error")), "no access token returned."));
        }
        keepSession(request, options, accessToken, result.get("instance_url"));
    }

    private static String jwtAssertion(BindOptions options) throws ApiException3 {
        ConfigMap jwt = new ConfigMap();
        JwtSupport.configureJwt(options, jwt);
        try {
            String type = Strings.coalesce(jwt.get("OAuthJWTCertType"), "PFXFILE");
            KeyStore store = KeyStore.getInstance(type.toUpperCase().startsWith("JKS") ? "JKS" : "PKCS12");
            char[] password = Strings.coalesce(jwt.get("OAuthJWTCertPassword"), "").toCharArray();
            try (InputStream in = new FileInputStream(jwt.get("OAuthJWTCert"))) {
                store.load(in, password);
            }
            String subject = Strings.coalesce(jwt.get("OAuthJWTCertSubject"), "*");
            PrivateKey key = null;
            for (String alias : Collections.list(store.aliases())) {
                if (key == null && store.isKeyEntry(alias) && (subject.equals("*")
                        || ((X509Certificate) store.getCertificate(alias)).getSubjectX500Principal().getName().contains(subject))) {
                    key = (PrivateKey) store.getKey(alias, password);
                }
            }
            if (key == null) {
                throw MessageCatalog2.oauthException("No private key matching OAuthJWTCertSubject '" + subject + "' in " + jwt.get("OAuthJWTCert") + ".");
            }
            long exp = System.currentTimeMillis() / 1000 + Strings.toInt(jwt.get("OAuthJWTValidityTime"), 3600);
            Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
            String body = url.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(("{\"iss\":\"" + jwt.get("OAuthJWTIssuer") + "\",\"sub\":\"" + jwt.get("OAuthJWTSubject")
                    + "\",\"aud\":\"" + jwt.get("OAuthJWTAudience") + "\",\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(body.getBytes(StandardCharsets.US_ASCII));
            return body + "." + url.encodeToString(signature.sign());
        } catch (ApiException3 e) {
            throw e;
        } catch (Exception e) {
            throw MessageCatalog2.oauthException("Could not sign the JWT assertion: " + e.getMessage());
        }
    }

    private static void addField(StringBuilder form, String name, String value) {
        if (!Strings.isEmpty(value)) {
            form.append('&').append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
    }

    private static void keepSession(ApiRequest request, BindOptions options, String sessionId, String serverUrl) throws ApiException3 {
        options.setProperty("_sessionid", sessionId);
        if (!Strings.isEmpty(serverUrl)) {
            options.setProperty("_serverurl", serverUrl);
        }
        request.getRecord().set("sessionid", sessionId);
        request.getRecord().set("serverurl", serverUrl);
        request.emitRecord();
    }

    private static String send(RequestInfo info, String body) throws ApiException3 {
        StringBuilder text = new StringBuilder();
        BaseEdiHandler handler = RequestRunner.prepare(info, new ExecutableStep() {
            public void reset() {
                text.setLength(0);
            }

            public void characters(char[] chars, int start, int length) {
                text.append(chars, start, length);
            }

            public void finish() {
            }
        });
        try {
            handler.setRequestBody(body);
            handler.send();
        } finally {
            handler.close();
        }
        return text.toString();
    }

    private static Document parseXml(String xml) throws ApiException3 {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw RteExceptions.dataSourceException(e);
        }
    }

    private static String firstText(Document doc, String localName) {
        NodeList nodes = doc.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}

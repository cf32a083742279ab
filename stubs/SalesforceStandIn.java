// Stand-in for Salesforce (the login host named by LoginURL and the instance its login hands out) on 127.0.0.1,
// for the driver's runs and tests where no Salesforce can be reached. JDK only; one file, started with
//   java stubs/SalesforceStandIn.java PORT [KEYSTORE] [SEED]
// It serves HTTPS with a self-signed certificate for localhost that keytool makes on first start (KEYSTORE, default
// stubs/target/standin-keystore.p12, password "standin"; pass it to the driver's JVM as javax.net.ssl.trustStore).
// Its org, user, objects and records live in memory, seeded from SEED (default stubs/salesforce-seed.txt); every answer
// is computed from that store and the request. SOAP (enterprise /services/Soap/c/{v}, partner /u/, tooling /T/):
// login, getUserInfo, describeGlobal, describeSObject, query, queryAll, queryMore (SOQL evaluated here), create,
// update, upsert, delete, undelete, getDeleted, getUpdated, convertLead, merge; Metadata (/services/Soap/m/{v}): create,
// update, delete and readMetadata of CustomObject/CustomField, retrieve, deploy and their status checks. Bulk v1
// (/services/async/{v}/job...), and REST under /services/data/v{v} (table REST): Bulk v2 jobs/query and jobs/ingest,
// limits/recordCount, search (SOSL FIND), sobjects/{Object}/{Id}, ui-api picklist-values, analytics/reports, commerce/sale/order;
// _HttpMethod=PATCH|DELETE on the query overrides the method. OAuth: /services/oauth2/authorize|token|userinfo|revoke, /id/.
// Also the sign-in services the driver can use instead: an Okta stand-in (/api/v1/authn, /api/v1/sessions,
// /api/v1/users/{id}/appLinks, /login/sessionCookieRedirect) and an Azure AD stand-in (/{tenant}/oauth2/token).
// New paths are ROUTES (or REST) entries; new SOAP calls SOAP_OPERATIONS entries.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SalesforceStandIn {
	static final String STORE_PASSWORD = "standin";
	static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	interface Route {
		void handle(SalesforceStandIn server, HttpExchange exchange, String path) throws Exception;
	}

	interface SoapOperation {
		void answer(SalesforceStandIn server, Soap call) throws Exception;
	}

	// request path prefix (or, starting with ^, a pattern of the whole path) -> handler; the first match wins
	static final LinkedHashMap<String, Route> ROUTES = new LinkedHashMap<>();
	// REST path after /services/data/v{version}/ -> handler; a key matches itself and the paths below it
	static final LinkedHashMap<String, RestRoute> REST = new LinkedHashMap<>();
	// SOAP operation (local name of the Body's first element) -> handler
	static final HashMap<String, SoapOperation> SOAP_OPERATIONS = new HashMap<>();

	static {
		ROUTES.put("/services/Soap/c/", SalesforceStandIn::soap);
		ROUTES.put("/services/Soap/u/", SalesforceStandIn::soap);
		ROUTES.put("/services/Soap/T/", SalesforceStandIn::soap);
		ROUTES.put("/services/Soap/m/", SalesforceStandIn::soap);
		ROUTES.put("/services/async/", SalesforceStandIn::bulkV1);
		ROUTES.put("/services/data/", SalesforceStandIn::rest);
		REST.put("jobs/query", SalesforceStandIn::queryJobs);
		REST.put("jobs/ingest", SalesforceStandIn::ingestJobs);
		REST.put("limits/recordCount", SalesforceStandIn::recordCount);
		REST.put("search", SalesforceStandIn::search);
		REST.put("sobjects", SalesforceStandIn::sobjectRow);
		REST.put("ui-api/object-info", SalesforceStandIn::picklistValues);
		REST.put("analytics/reports", SalesforceStandIn::reports);
		REST.put("commerce/sale/order", SalesforceStandIn::commerceOrders);
		ROUTES.put("/services/oauth2/", SalesforceStandIn::oauth);
		ROUTES.put("/id/", SalesforceStandIn::identityUrl);
		ROUTES.put("/api/v1/", SalesforceStandIn::okta);
		ROUTES.put("/login/sessionCookieRedirect", SalesforceStandIn::okta);
		ROUTES.put("^/[^/]+/oauth2/token$", SalesforceStandIn::azureToken);
		SOAP_OPERATIONS.put("convertLead", SalesforceStandIn::convertLead);
		SOAP_OPERATIONS.put("merge", SalesforceStandIn::merge);
		SOAP_OPERATIONS.put("createMetadata", SalesforceStandIn::createMetadata);
		SOAP_OPERATIONS.put("updateMetadata", SalesforceStandIn::createMetadata);
		SOAP_OPERATIONS.put("deleteMetadata", SalesforceStandIn::deleteMetadata);
		SOAP_OPERATIONS.put("readMetadata", SalesforceStandIn::readMetadata);
		SOAP_OPERATIONS.put("retrieve", SalesforceStandIn::retrieve);
		SOAP_OPERATIONS.put("checkRetrieveStatus", SalesforceStandIn::checkRetrieveStatus);
		SOAP_OPERATIONS.put("deploy", SalesforceStandIn::deploy);
		SOAP_OPERATIONS.put("checkDeployStatus", SalesforceStandIn::checkDeployStatus);
		SOAP_OPERATIONS.put("login", SalesforceStandIn::login);
		SOAP_OPERATIONS.put("getUserInfo", SalesforceStandIn::getUserInfo);
		SOAP_OPERATIONS.put("describeGlobal", SalesforceStandIn::describeGlobal);
		SOAP_OPERATIONS.put("describeSObject", SalesforceStandIn::describeSObject);
		SOAP_OPERATIONS.put("describeSObjects", SalesforceStandIn::describeSObject);
		SOAP_OPERATIONS.put("query", SalesforceStandIn::query);
		SOAP_OPERATIONS.put("queryAll", SalesforceStandIn::query);
		SOAP_OPERATIONS.put("queryMore", SalesforceStandIn::queryMore);
		SOAP_OPERATIONS.put("create", SalesforceStandIn::create);
		SOAP_OPERATIONS.put("update", SalesforceStandIn::update);
		SOAP_OPERATIONS.put("upsert", SalesforceStandIn::upsert);
		SOAP_OPERATIONS.put("delete", SalesforceStandIn::delete);
		SOAP_OPERATIONS.put("undelete", SalesforceStandIn::undelete);
		SOAP_OPERATIONS.put("getDeleted", SalesforceStandIn::getDeleted);
		SOAP_OPERATIONS.put("getUpdated", SalesforceStandIn::getUpdated);
	}

	final Store store;
	final int port;

	SalesforceStandIn(Store store, int port) {
		this.store = store;
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubs/SalesforceStandIn.java PORT [KEYSTORE] [SEED]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		Path keystore = Paths.get(args.length > 1 ? args[1] : "stubs/target/standin-keystore.p12").toAbsolutePath();
		Path seed = Paths.get(args.length > 2 ? args[2] : "stubs/salesforce-seed.txt").toAbsolutePath();
		makeKeystore(keystore);
		Store store = Store.load(seed);
		HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
		SalesforceStandIn server = new SalesforceStandIn(store, http.getAddress().getPort());
		http.createContext("/", exchange -> server.dispatch(exchange));
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		System.out.println("SalesforceStandIn listening on https://localhost:" + server.port);
		System.out.println("keystore " + keystore + " (password " + STORE_PASSWORD + ")");
		System.out.println("seed " + seed + ": user " + store.user.get("Username") + " password " + store.password);
		System.out.flush();
	}

	static void makeKeystore(Path keystore) throws Exception {
		if (Files.exists(keystore)) {
			return;
		}
		Files.createDirectories(keystore.getParent());
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Path cert = keystore.resolveSibling(keystore.getFileName() + ".cer");
		run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
			"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
			"-keystore", keystore.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
		run(keytool, "-exportcert", "-alias", "standin", "-keystore", keystore.toString(), "-storepass", STORE_PASSWORD,
			"-file", cert.toString());
		run(keytool, "-importcert", "-noprompt", "-alias", "standin-trusted", "-file", cert.toString(),
			"-keystore", keystore.toString(), "-storepass", STORE_PASSWORD);
		Files.deleteIfExists(cert);
	}

	static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException(String.join(" ", command) + " failed: " + output);
		}
	}

	static SSLContext sslContext(Path keystore) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore.toFile())) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	void dispatch(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			for (Map.Entry<String, Route> route : ROUTES.entrySet()) {
				if (route.getKey().startsWith("^") ? path.matches(route.getKey()) : path.startsWith(route.getKey())) {
					route.getValue().handle(this, exchange, path);
					return;
				}
			}
			if (path.equals("/")) {
				reply(exchange, 200, "text/plain; charset=utf-8", "SalesforceStandIn");
			} else {
				reply(exchange, 404, "application/json;charset=UTF-8",
					"[{\"errorCode\":\"NOT_FOUND\",\"message\":\"The requested resource does not exist\"}]");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain; charset=utf-8", "stand-in error: " + e);
		} finally {
			exchange.close();
		}
	}

	static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	String baseUrl(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return "https://" + (host == null || host.isEmpty() ? "localhost:" + port : host);
	}

	// ---------------------------------------------------------------- SOAP

	static class Fault extends Exception {
		final String code;
		final String detailType;

		Fault(String code, String message) {
			this(code, message, "ApiFault");
		}

		Fault(String code, String message, String detailType) {
			super(message);
			this.code = code;
			this.detailType = detailType;
		}
	}

	// One SOAP call: the parsed request, the answer being written and the session it runs under.
	static class Soap {
		final HttpExchange exchange;
		final Element header;
		final Element operation;
		final String namespace;
		final String sobjectNamespace;
		final String path;
		final StringBuilder out = new StringBuilder();

		Soap(HttpExchange exchange, Element header, Element operation, String path) {
			this.exchange = exchange;
			this.header = header;
			this.operation = operation;
			this.path = path;
			String ns = operation.getNamespaceURI();
			this.namespace = ns == null ? "urn:enterprise.soap.sforce.com" : ns;
			this.sobjectNamespace = namespace.contains("partner") ? "urn:sobject.partner.soap.sforce.com"
				: namespace.contains("tooling") ? "urn:sobject.tooling.soap.sforce.com" : "urn:sobject.enterprise.soap.sforce.com";
		}

		String headerValue(String element, String child) {
			Element e = header == null ? null : child(header, element);
			Element c = e == null ? null : child(e, child);
			return c == null ? null : c.getTextContent().trim();
		}

		String arg(String name) {
			Element e = child(operation, name);
			return e == null ? null : e.getTextContent();
		}

		List<String> args(String name) {
			List<String> values = new ArrayList<>();
			for (Element e : children(operation, name)) {
				values.add(e.getTextContent().trim());
			}
			return values;
		}

		Soap open(String name) {
			out.append('<').append(name).append('>');
			return this;
		}

		Soap close(String name) {
			out.append("</").append(name).append('>');
			return this;
		}

		Soap value(String name, Object value) {
			if (value == null) {
				out.append('<').append(name).append(" xsi:nil=\"true\"/>");
			} else {
				out.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
			}
			return this;
		}
	}

	static void soap(SalesforceStandIn server, HttpExchange exchange, String path) throws Exception {
		if (!exchange.getRequestMethod().equalsIgnoreCase("POST")) {
			reply(exchange, 405, "text/plain; charset=utf-8", "SOAP calls are POSTed");
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		Soap call;
		try {
			Document document = parseXml(body);
			Element envelope = document.getDocumentElement();
			Element bodyElement = child(envelope, "Body");
			Element operation = bodyElement == null ? null : firstChild(bodyElement);
			if (!"Envelope".equals(envelope.getLocalName()) || operation == null) {
				throw new IllegalArgumentException("no SOAP envelope with a Body operation");
			}
			call = new Soap(exchange, child(envelope, "Header"), operation, path);
		} catch (Exception e) {
			replyFault(exchange, "urn:enterprise.soap.sforce.com", new Fault("soapenv:Client", "Unable to parse the SOAP request: " + e.getMessage(), null));
			return;
		}
		String name = call.operation.getLocalName();
		SoapOperation handler = SOAP_OPERATIONS.get(name);
		try {
			if (handler == null) {
				throw new Fault("soapenv:Client", "No operation available for request {" + call.namespace + "}" + name, null);
			}
			synchronized (server.store) {
				if (!name.equals("login")) {
					server.requireSession(call);
				}
				server.store.apiCalls++;
				handler.answer(server, call);
			}
		} catch (Fault fault) {
			replyFault(exchange, call.namespace, fault);
			return;
		}
		String sfPrefix = call.sobjectNamespace;
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"" + SOAPENV + "\" xmlns=\"" + call.namespace + "\" xmlns:xsi=\"" + XSI
			+ "\" xmlns:sf=\"" + sfPrefix + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<soapenv:Header><LimitInfoHeader><limitInfo><current>" + server.store.apiCalls + "</current><limit>"
			+ Store.API_LIMIT + "</limit><type>API REQUESTS</type></limitInfo></LimitInfoHeader></soapenv:Header>"
			+ "<soapenv:Body><" + name + "Response>" + call.out + "</" + name + "Response></soapenv:Body></soapenv:Envelope>";
		reply(exchange, 200, "text/xml; charset=utf-8", xml);
	}

	static void replyFault(HttpExchange exchange, String namespace, Fault fault) throws IOException {
		String faultNs = namespace.contains("partner") ? "urn:fault.partner.soap.sforce.com"
			: namespace.contains("tooling") ? "urn:fault.tooling.soap.sforce.com" : "urn:fault.enterprise.soap.sforce.com";
		boolean sfCode = fault.detailType != null;
		String code = sfCode ? "sf:" + fault.code : fault.code;
		String message = sfCode ? fault.code + ": " + fault.getMessage() : fault.getMessage();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
			.append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAPENV).append("\" xmlns:sf=\"").append(faultNs)
			.append("\" xmlns:xsi=\"").append(XSI).append("\"><soapenv:Body><soapenv:Fault><faultcode>").append(escape(code))
			.append("</faultcode><faultstring>").append(escape(message)).append("</faultstring>");
		if (sfCode) {
			xml.append("<detail><sf:").append(fault.detailType).append(" xsi:type=\"sf:").append(fault.detailType)
				.append("\"><sf:exceptionCode>").append(fault.code).append("</sf:exceptionCode><sf:exceptionMessage>")
				.append(escape(fault.getMessage())).append("</sf:exceptionMessage></sf:").append(fault.detailType).append("></detail>");
		}
		xml.append("</soapenv:Fault></soapenv:Body></soapenv:Envelope>");
		reply(exchange, 500, "text/xml; charset=utf-8", xml.toString());
	}

	void requireSession(Soap call) throws Fault {
		String session = call.headerValue("SessionHeader", "sessionId");
		if (session == null || session.isEmpty()) {
			String authorization = call.exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization != null) {
				session = authorization.substring(authorization.lastIndexOf(' ') + 1).trim();
			}
		}
		if (session == null || !store.sessions.contains(session)) {
			throw new Fault("INVALID_SESSION_ID", "Invalid Session ID found in SessionHeader: Illegal Session", "UnexpectedErrorFault");
		}
	}

	static void login(SalesforceStandIn server, Soap call) throws Fault {
		Store store = server.store;
		String username = call.arg("username");
		String password = call.arg("password");
		String expected = store.password + (store.token == null ? "" : store.token);
		boolean userMatches = username != null && username.trim().equalsIgnoreCase(String.valueOf(store.user.get("Username")));
		if (!userMatches || password == null || !(password.equals(expected) || password.equals(store.password))) {
			throw new Fault("INVALID_LOGIN", "Invalid username, password, security token; or user locked out.", "LoginFault");
		}
		Matcher version = Pattern.compile("/services/Soap/([cuT])/([0-9.]+)").matcher(call.path);
		boolean found = version.find();
		String kind = found ? version.group(1) : "c";
		String apiVersion = found ? version.group(2) : "67.0";
		String base = server.baseUrl(call.exchange);
		String sessionId = store.newSession();
		call.open("result")
			.value("metadataServerUrl", base + "/services/Soap/m/" + apiVersion + "/" + store.orgId)
			.value("passwordExpired", "false")
			.value("sandbox", "false")
			.value("serverUrl", base + "/services/Soap/" + kind + "/" + apiVersion + "/" + store.orgId)
			.value("sessionId", sessionId)
			.value("userId", store.user.id)
			.open("userInfo");
		writeUserInfo(store, call);
		call.close("userInfo").close("result");
	}

	static void getUserInfo(SalesforceStandIn server, Soap call) {
		call.open("result");
		writeUserInfo(server.store, call);
		call.close("result");
	}

	static void writeUserInfo(Store store, Soap call) {
		Rec user = store.user;
		call.value("accessibilityMode", "false")
			.value("chatterExternal", "false")
			.value("currencySymbol", "$")
			.value("orgAttachmentFileSizeLimit", "5242880")
			.value("orgDefaultCurrencyIsoCode", "USD")
			.value("orgDefaultCurrencyLocale", "en_US")
			.value("orgDisallowHtmlAttachments", "false")
			.value("orgHasPersonAccounts", "false")
			.value("organizationId", store.orgId)
			.value("organizationMultiCurrency", "false")
			.value("organizationName", store.orgName)
			.value("profileId", "00eSI0000000001" + Ids.suffix("00eSI0000000001"))
			.value("roleId", null)
			.value("sessionSecondsValid", "7200")
			.value("userDefaultCurrencyIsoCode", null)
			.value("userEmail", user.get("Email"))
			.value("userFullName", store.type("User").value(user, "Name"))
			.value("userId", user.id)
			.value("userLanguage", Store.orDefault(user.get("LanguageLocaleKey"), "en_US"))
			.value("userLocale", "en_US")
			.value("userName", user.get("Username"))
			.value("userTimeZone", Store.orDefault(user.get("TimeZoneSidKey"), "GMT"))
			.value("userType", "Standard")
			.value("userUiSkin", "Theme3");
	}

	// A dependent picklist value is valid for the controlling values it is seen with in the records: bit i (high bit first) of the bytes for controlling value i.
	static String validFor(SType type, SField f, String value) {
		SField controller = f.controller == null ? null : type.field(f.controller);
		if (controller == null) {
			return null;
		}
		List<String> controlling = controller.picklist != null ? controller.picklist : List.of("false", "true");
		byte[] bits = new byte[(controlling.size() + 7) / 8];
		for (Rec rec : type.records.values()) {
			int i = controlling.indexOf(String.valueOf(rec.get(controller.name)));
			if (!rec.deleted && i >= 0 && value.equals(String.valueOf(rec.get(f.name)))) {
				bits[i / 8] |= (byte) (0x80 >> (i % 8));
			}
		}
		return java.util.Base64.getEncoder().encodeToString(bits);
	}

	static void describeGlobal(SalesforceStandIn server, Soap call) {
		call.open("result").value("encoding", "UTF-8").value("maxBatchSize", "200");
		for (SType type : server.store.types.values()) {
			call.open("sobjects");
			call.value("activateable", "false").value("createable", "true").value("custom", String.valueOf(type.custom))
				.value("customSetting", "false").value("deletable", "true").value("deprecatedAndHidden", "false")
				.value("feedEnabled", "false").value("keyPrefix", type.prefix).value("label", type.label)
				.value("labelPlural", type.plural).value("layoutable", "true").value("mergeable", "false")
				.value("mruEnabled", "true").value("name", type.name).value("queryable", "true")
				.value("replicateable", "true").value("retrieveable", "true").value("searchable", "true")
				.value("triggerable", "true").value("undeletable", "true").value("updateable", "true");
			call.close("sobjects");
		}
		call.close("result");
	}

	static void describeSObject(SalesforceStandIn server, Soap call) throws Fault {
		List<String> names = call.args("sObjectType");
		if (names.isEmpty()) {
			throw new Fault("INVALID_TYPE", "sObject type '' is not supported.", "InvalidSObjectFault");
		}
		for (String name : names) {
			SType type = server.store.requireType(name);
			call.open("result").value("activateable", "false");
			for (SType other : server.store.types.values()) {
				for (SField field : other.fields.values()) {
					if (field.children != null && type.name.equalsIgnoreCase(field.referenceTo)) {
						call.open("childRelationships").value("cascadeDelete", "false").value("childSObject", other.name)
							.value("deprecatedAndHidden", "false").value("field", field.name)
							.value("relationshipName", field.children).value("restrictedDelete", "false")
							.close("childRelationships");
					}
				}
			}
			call.value("createable", "true").value("custom", String.valueOf(type.custom)).value("customSetting", "false")
				.value("deletable", "true").value("deprecatedAndHidden", "false").value("feedEnabled", "false");
			for (SField field : type.fields.values()) {
				describeField(call, type, field);
			}
			String base = server.baseUrl(call.exchange);
			call.value("idEnabled", "true").value("keyPrefix", type.prefix).value("label", type.label)
				.value("labelPlural", type.plural).value("layoutable", "true").value("mergeable", "false")
				.value("mruEnabled", "true").value("name", type.name).value("queryable", "true")
				.value("replicateable", "true").value("retrieveable", "true").value("searchable", "true")
				.value("triggerable", "true").value("undeletable", "true").value("updateable", "true")
				.value("urlDetail", base + "/{ID}").value("urlEdit", base + "/{ID}/e").value("urlNew", base + "/" + type.prefix + "/e")
				.close("result");
		}
	}

	static void describeField(Soap call, SType type, SField f) {
		boolean text = f.isText();
		call.open("fields")
			.value("aggregatable", String.valueOf(!f.type.equals("textarea")))
			.value("autoNumber", "false")
			.value("byteLength", String.valueOf(f.length() * (text ? 3 : 1)))
			.value("calculated", String.valueOf(f.calculated != null))
			.value("calculatedFormula", f.calculated == null ? null : String.join(" & \" \" & ", f.calculated))
			.value("caseSensitive", "false")
			.value("createable", String.valueOf(f.writable()))
			.value("custom", String.valueOf(f.name.endsWith("__c")))
			.value("defaultedOnCreate", String.valueOf(f.system || f.type.equals("boolean")))
			.value("deprecatedAndHidden", "false")
			.value("digits", String.valueOf(f.type.equals("int") ? 9 : 0))
			.value("externalId", String.valueOf(f.externalId))
			.value("filterable", String.valueOf(!f.type.equals("textarea")))
			.value("groupable", String.valueOf(!f.type.equals("textarea") && !f.isNumber() || f.type.equals("int")))
			.value("idLookup", String.valueOf(f.type.equals("id") || f.externalId))
			.value("label", f.label)
			.value("length", String.valueOf(f.length()))
			.value("name", f.name)
			.value("nameField", String.valueOf(f.nameField))
			.value("namePointing", "false")
			.value("nillable", String.valueOf(!f.required && !f.type.equals("boolean") && !f.type.equals("id") && !f.system || f.name.equals("LastModifiedById")));
		if (f.picklist != null) {
			for (String value : f.picklist) {
				call.open("picklistValues").value("active", "true").value("defaultValue", String.valueOf(value.equals(f.defaultValue)))
					.value("label", value).value("validFor", validFor(type, f, value)).value("value", value).close("picklistValues");
			}
		}
		if (f.controller != null) {
			call.value("controllerName", type.field(f.controller).name).value("dependentPicklist", "true");
		}
		call.value("polymorphicForeignKey", "false")
			.value("precision", Store.orDefault(f.precision, String.valueOf(f.type.equals("currency") || f.type.equals("double") || f.type.equals("percent") ? 18 : 0)));
		if (f.referenceTo != null) {
			call.value("referenceTo", f.referenceTo).value("relationshipName", f.relationship);
		}
		call.value("restrictedPicklist", "false")
			.value("scale", Store.orDefault(f.scale, String.valueOf(f.type.equals("currency") || f.type.equals("double") || f.type.equals("percent") ? 2 : 0)))
			.value("soapType", f.soapType())
			.value("sortable", String.valueOf(!f.type.equals("textarea")))
			.value("type", f.type)
			.value("unique", String.valueOf(f.unique))
			.value("updateable", String.valueOf(f.writable()))
			.close("fields");
	}

	// ---------------------------------------------------------------- query

	static void query(SalesforceStandIn server, Soap call) throws Fault {
		Store store = server.store;
		String soql = call.arg("queryString");
		if (soql == null || soql.trim().isEmpty()) {
			throw new Fault("MALFORMED_QUERY", "unexpected token: <EOF>", "MalformedQueryFault");
		}
		boolean all = call.operation.getLocalName().equals("queryAll");
		Query query = new SoqlParser(soql, store).parseQuery(null, false);
		Result result = query.run(all);
		int batch = batchSize(call.headerValue("QueryOptions", "batchSize"));
		if (result.records.size() > batch) {
			String cursor = store.newCursor(result.records);
			writePage(call, result, 0, batch, cursor);
		} else {
			writePage(call, result, 0, batch, null);
		}
	}

	static void queryMore(SalesforceStandIn server, Soap call) throws Fault {
		Store store = server.store;
		String locator = call.arg("queryLocator");
		int dash = locator == null ? -1 : locator.trim().lastIndexOf('-');
		List<String> records = dash < 0 ? null : store.cursors.get(locator.trim().substring(0, dash));
		int start;
		try {
			start = dash < 0 ? -1 : Integer.parseInt(locator.trim().substring(dash + 1));
		} catch (NumberFormatException e) {
			start = -1;
		}
		if (records == null || start < 0 || start > records.size()) {
			throw new Fault("INVALID_QUERY_LOCATOR", "invalid query locator", "InvalidQueryLocatorFault");
		}
		Result result = new Result();
		result.records = records;
		result.size = records.size();
		writePage(call, result, start, batchSize(call.headerValue("QueryOptions", "batchSize")), locator.trim().substring(0, dash));
	}

	static int batchSize(String text) {
		try {
			int size = Integer.parseInt(text.trim());
			return Math.max(1, Math.min(size, 2000));
		} catch (Exception e) {
			return 500;
		}
	}

	static void writePage(Soap call, Result result, int start, int batch, String cursor) {
		int end = Math.min(result.records.size(), start + batch);
		boolean done = end >= result.records.size();
		call.open("result").value("done", String.valueOf(done))
			.value("queryLocator", done ? null : cursor + "-" + end);
		for (int i = start; i < end; i++) {
			call.out.append(result.records.get(i));
		}
		call.value("size", String.valueOf(result.size)).close("result");
	}

	static class Result {
		List<String> records = new ArrayList<>();
		int size;
	}

	// ---------------------------------------------------------------- DML

	static class DmlError {
		final String code;
		final String message;
		final List<String> fields;

		DmlError(String code, String message, String... fields) {
			this.code = code;
			this.message = message;
			this.fields = List.of(fields);
		}
	}

	static class DmlResult {
		String id;
		Boolean created;
		DmlError error;

		void write(Soap call) {
			call.open("result");
			if (created != null && error == null) {
				call.value("created", created.toString());
			}
			if (error != null) {
				call.open("errors");
				for (String field : error.fields) {
					call.value("fields", field);
				}
				call.value("message", error.message).value("statusCode", error.code).close("errors");
			}
			call.value("id", error == null ? id : null).value("success", String.valueOf(error == null)).close("result");
		}
	}

	// Field values of one sObjects element, checked against the type; a DmlError when a value does not fit.
	static class Values {
		SType type;
		final LinkedHashMap<SField, Object> set = new LinkedHashMap<>();
		final List<SField> toNull = new ArrayList<>();
		String id;
		DmlError error;
	}

	Values readSObject(Element sobject, String expectedType, boolean insert) throws Fault {
		String typeName = xsiType(sobject);
		Element partnerType = typeName == null ? child(sobject, "type") : null;
		if (typeName == null) {
			typeName = partnerType != null ? partnerType.getTextContent().trim() : expectedType;
		}
		if (typeName == null) {
			throw new Fault("INVALID_TYPE", "Must send a concrete entity type.", "InvalidSObjectFault");
		}
		Values values = new Values();
		values.type = store.requireType(typeName);
		for (Element element : children(sobject, null)) {
			String name = element.getLocalName();
			String text = element.getTextContent();
			if (name.equals("fieldsToNull")) {
				SField field = values.type.requireField(text.trim());
				values.toNull.add(field);
				continue;
			}
			if (name.equalsIgnoreCase("Id")) {
				values.id = text.trim().isEmpty() ? null : Ids.to18(text.trim());
				continue;
			}
			if (element == partnerType) {
				continue;
			}
			SField relationship = values.type.relationship(name);
			if (relationship != null && firstChild(element) != null) {
				if (values.error == null) {
					values.error = resolveForeignKey(values, relationship, element);
				}
				continue;
			}
			SField field = values.type.requireField(name);
			if (values.error != null) {
				continue;
			}
			if (!field.writable() && !(field.name.equals("CreatedDate") && insert)) {
				values.error = new DmlError("INVALID_FIELD_FOR_INSERT_UPDATE", "Unable to create/update fields: " + field.name
					+ ". Please check the security settings of this field and verify that it is read/write for your profile or permission set.", field.name);
				continue;
			}
			try {
				values.set.put(field, store.convert(field, text));
			} catch (DmlException e) {
				values.error = e.error;
			}
		}
		return values;
	}

	DmlError resolveForeignKey(Values values, SField relationship, Element element) throws Fault {
		String targetName = xsiType(element);
		SType target = store.requireType(targetName != null ? targetName : relationship.referenceTo);
		Element key = firstChild(element);
		SField keyField = target.requireField(key.getLocalName());
		String keyValue = key.getTextContent().trim();
		List<Rec> matches = new ArrayList<>();
		for (Rec rec : target.records.values()) {
			if (!rec.deleted && keyValue.equalsIgnoreCase(String.valueOf(target.value(rec, keyField.name)))) {
				matches.add(rec);
			}
		}
		if (matches.size() != 1) {
			return new DmlError(matches.isEmpty() ? "INVALID_FIELD" : "DUPLICATE_EXTERNAL_ID", "Foreign key external ID: " + keyValue
				+ (matches.isEmpty() ? " not found" : " matched more than one record") + " for field " + keyField.name + " in entity " + target.name,
				relationship.name);
		}
		values.set.put(relationship, matches.get(0).id);
		return null;
	}

	static String xsiType(Element element) {
		String type = element.getAttributeNS(XSI, "type");
		if (type == null || type.isEmpty()) {
			for (int i = 0; i < element.getAttributes().getLength(); i++) {
				Node attribute = element.getAttributes().item(i);
				if (attribute.getNodeName().endsWith(":type") || attribute.getNodeName().equals("type")) {
					type = attribute.getNodeValue();
				}
			}
		}
		if (type == null || type.isEmpty()) {
			return null;
		}
		return type.substring(type.indexOf(':') + 1);
	}

	static void create(SalesforceStandIn server, Soap call) throws Fault {
		List<Values> all = new ArrayList<>();
		for (Element sobject : children(call.operation, "sObjects")) {
			all.add(server.readSObject(sobject, null, true));
		}
		server.apply(call, all, values -> server.insert(values));
	}

	static void update(SalesforceStandIn server, Soap call) throws Fault {
		List<Values> all = new ArrayList<>();
		for (Element sobject : children(call.operation, "sObjects")) {
			all.add(server.readSObject(sobject, null, false));
		}
		server.apply(call, all, values -> server.modify(values));
	}

	static void upsert(SalesforceStandIn server, Soap call) throws Fault {
		String keyName = call.arg("externalIDFieldName");
		List<Values> all = new ArrayList<>();
		for (Element sobject : children(call.operation, "sObjects")) {
			all.add(server.readSObject(sobject, null, true));
		}
		for (Values values : all) {
			SField key = keyName == null ? null : values.type.field(keyName.trim());
			if (key == null || !(key.externalId || key.type.equals("id"))) {
				throw new Fault("INVALID_FIELD", "Field name provided, " + keyName + " is not an External ID or indexed field for " + values.type.name, "InvalidFieldFault");
			}
		}
		server.apply(call, all, values -> server.upsertOne(values, values.type.field(keyName.trim())));
	}

	DmlResult upsertOne(Values values, SField key) {
		if (key.type.equals("id")) {
			return values.id == null ? insert(values) : modify(values);
		}
		Object keyValue = values.set.get(key);
		if (keyValue == null) {
			return failure(new DmlError("MISSING_ARGUMENT", key.name + " not specified", key.name));
		}
		List<Rec> matches = new ArrayList<>();
		for (Rec rec : values.type.records.values()) {
			if (!rec.deleted && String.valueOf(keyValue).equalsIgnoreCase(String.valueOf(rec.get(key.name)))) {
				matches.add(rec);
			}
		}
		if (matches.size() > 1) {
			return failure(new DmlError("DUPLICATE_EXTERNAL_ID", key.name + ": more than one record found for external id field: "
				+ matches.get(0).id + ", " + matches.get(1).id, key.name));
		}
		if (matches.isEmpty()) {
			DmlResult result = insert(values);
			result.created = true;
			return result;
		}
		values.id = matches.get(0).id;
		DmlResult result = modify(values);
		result.created = false;
		return result;
	}

	interface Change {
		DmlResult apply(Values values) throws Fault;
	}

	void apply(Soap call, List<Values> all, Change change) throws Fault {
		boolean allOrNone = "true".equalsIgnoreCase(call.headerValue("AllOrNoneHeader", "allOrNone"));
		if (all.size() > 200) {
			throw new Fault("EXCEEDED_ID_LIMIT", "record limit reached. cannot submit more than 200 records into this call", "ApiFault");
		}
		Store.Snapshot before = allOrNone ? store.snapshot() : null;
		List<DmlResult> results = new ArrayList<>();
		boolean failed = false;
		for (Values values : all) {
			DmlResult result = values.error != null ? failure(values.error) : change.apply(values);
			failed |= result.error != null;
			results.add(result);
		}
		if (allOrNone && failed) {
			store.restore(before);
			for (DmlResult result : results) {
				if (result.error == null) {
					result.error = new DmlError("ALL_OR_NONE_OPERATION_ROLLED_BACK", "Record rolled back because not all records were valid and the request was using AllOrNone header");
				}
			}
		}
		for (DmlResult result : results) {
			result.write(call);
		}
	}

	static DmlResult failure(DmlError error) {
		DmlResult result = new DmlResult();
		result.error = error;
		return result;
	}

	DmlResult insert(Values values) {
		SType type = values.type;
		if (values.id != null) {
			return failure(new DmlError("INVALID_FIELD_FOR_INSERT_UPDATE", "cannot specify Id in an insert call", "Id"));
		}
		Rec rec = new Rec(store.newId(type));
		for (SField field : values.toNull) {
			values.set.remove(field);
		}
		for (SField field : type.fields.values()) {
			if (field.defaultValue != null && !values.set.containsKey(field)) {
				values.set.put(field, field.defaultValue);
			}
			if (field.type.equals("boolean") && !values.set.containsKey(field) && !field.system) {
				values.set.put(field, Boolean.FALSE);
			}
		}
		List<String> missing = new ArrayList<>();
		for (SField field : type.fields.values()) {
			if (field.required && values.set.get(field) == null) {
				missing.add(field.name);
			}
		}
		if (!missing.isEmpty()) {
			return failure(new DmlError("REQUIRED_FIELD_MISSING", "Required fields are missing: " + missing, missing.toArray(new String[0])));
		}
		DmlError error = checkReferences(values);
		if (error == null) {
			error = checkUnique(type, values, null);
		}
		if (error != null) {
			return failure(error);
		}
		Instant now = store.now();
		rec.values.put("CreatedDate", now);
		for (Map.Entry<SField, Object> entry : values.set.entrySet()) {
			rec.values.put(entry.getKey().name, entry.getValue());
		}
		rec.values.put("CreatedById", store.user.id);
		rec.values.put("LastModifiedDate", now);
		rec.values.put("LastModifiedById", store.user.id);
		rec.values.put("SystemModstamp", now);
		rec.values.put("IsDeleted", Boolean.FALSE);
		type.records.put(rec.id, rec);
		SType documents = type.name.equals("ContentVersion") ? store.type("ContentDocument") : null;
		if (documents != null && rec.get("ContentDocumentId") == null) {
			Rec document = new Rec(store.newId(documents));
			document.values.putAll(rec.values);
			document.values.put("Id", document.id);
			document.values.put("LatestPublishedVersionId", rec.id);
			documents.records.put(document.id, document);
			String path = String.valueOf(rec.get("PathOnClient"));
			rec.values.put("ContentDocumentId", document.id);
			rec.values.put("IsLatest", Boolean.TRUE);
			rec.values.put("FileExtension", path.contains(".") ? path.substring(path.lastIndexOf('.') + 1) : null);
		}
		DmlResult result = new DmlResult();
		result.id = rec.id;
		return result;
	}

	DmlResult modify(Values values) {
		SType type = values.type;
		if (values.id == null) {
			return failure(new DmlError("MISSING_ARGUMENT", "Id not specified in an update call", "Id"));
		}
		Rec rec = type.records.get(values.id);
		if (rec == null) {
			return failure(store.findAnywhere(values.id) != null && store.findAnywhere(values.id).deleted
				? new DmlError("ENTITY_IS_DELETED", "entity is deleted")
				: new DmlError(Ids.valid(values.id) ? "INVALID_CROSS_REFERENCE_KEY" : "MALFORMED_ID",
				Ids.valid(values.id) ? "invalid cross reference id" : "Id: id value of incorrect type: " + values.id, "Id"));
		}
		if (rec.deleted) {
			return failure(new DmlError("ENTITY_IS_DELETED", "entity is deleted"));
		}
		for (SField field : values.toNull) {
			if (field.required) {
				return failure(new DmlError("REQUIRED_FIELD_MISSING", "Required fields are missing: [" + field.name + "]", field.name));
			}
		}
		for (Map.Entry<SField, Object> entry : values.set.entrySet()) {
			if (entry.getKey().required && entry.getValue() == null) {
				return failure(new DmlError("REQUIRED_FIELD_MISSING", "Required fields are missing: [" + entry.getKey().name + "]", entry.getKey().name));
			}
		}
		DmlError error = checkReferences(values);
		if (error == null) {
			error = checkUnique(type, values, rec.id);
		}
		if (error != null) {
			return failure(error);
		}
		for (SField field : values.toNull) {
			rec.values.remove(field.name);
		}
		for (Map.Entry<SField, Object> entry : values.set.entrySet()) {
			rec.values.put(entry.getKey().name, entry.getValue());
		}
		Instant now = store.now();
		rec.values.put("LastModifiedDate", now);
		rec.values.put("LastModifiedById", store.user.id);
		rec.values.put("SystemModstamp", now);
		DmlResult result = new DmlResult();
		result.id = rec.id;
		return result;
	}

	DmlError checkReferences(Values values) {
		for (Map.Entry<SField, Object> entry : values.set.entrySet()) {
			SField field = entry.getKey();
			if (field.referenceTo != null && entry.getValue() != null) {
				Rec target = store.find(String.valueOf(entry.getValue()));
				if (target == null || !store.type(field.referenceTo).records.containsKey(target.id)) {
					return new DmlError(target == null ? "INVALID_CROSS_REFERENCE_KEY" : "FIELD_INTEGRITY_EXCEPTION",
						target == null ? "invalid cross reference id" : field.label + ": id value of incorrect type: " + entry.getValue(), field.name);
				}
			}
		}
		return null;
	}

	DmlError checkUnique(SType type, Values values, String self) {
		for (Map.Entry<SField, Object> entry : values.set.entrySet()) {
			SField field = entry.getKey();
			if (field.unique && entry.getValue() != null) {
				for (Rec rec : type.records.values()) {
					if (!rec.deleted && !rec.id.equals(self) && String.valueOf(entry.getValue()).equalsIgnoreCase(String.valueOf(rec.get(field.name)))) {
						return new DmlError("DUPLICATE_VALUE", "duplicate value found: " + field.name + " duplicates value on record with id: " + rec.id, field.name);
					}
				}
			}
		}
		return null;
	}

	static void delete(SalesforceStandIn server, Soap call) throws Fault {
		List<Values> all = new ArrayList<>();
		for (String id : call.args("ids")) {
			Values values = new Values();
			values.id = id.isEmpty() ? null : Ids.to18(id);
			all.add(values);
		}
		server.apply(call, all, values -> server.deleteOne(values.id));
	}

	DmlResult deleteOne(String id) {
		Rec rec = id == null ? null : store.findAnywhere(id);
		if (rec == null) {
			return failure(new DmlError(id != null && Ids.valid(id) ? "INVALID_CROSS_REFERENCE_KEY" : "MALFORMED_ID",
				id != null && Ids.valid(id) ? "invalid cross reference id" : "bad id " + id));
		}
		if (rec.deleted) {
			return failure(new DmlError("ENTITY_IS_DELETED", "entity is deleted"));
		}
		rec.deleted = true;
		rec.values.put("IsDeleted", Boolean.TRUE);
		rec.deletedDate = store.now();
		rec.values.put("SystemModstamp", rec.deletedDate);
		DmlResult result = new DmlResult();
		result.id = rec.id;
		return result;
	}

	static void undelete(SalesforceStandIn server, Soap call) throws Fault {
		List<Values> all = new ArrayList<>();
		for (String id : call.args("ids")) {
			Values values = new Values();
			values.id = id.isEmpty() ? null : Ids.to18(id);
			all.add(values);
		}
		server.apply(call, all, values -> {
			Rec rec = values.id == null ? null : server.store.findAnywhere(values.id);
			if (rec == null) {
				return failure(new DmlError("INVALID_CROSS_REFERENCE_KEY", "invalid cross reference id"));
			}
			if (!rec.deleted) {
				return failure(new DmlError("UNDELETE_FAILED", "Entity is not in the recycle bin"));
			}
			rec.deleted = false;
			rec.values.put("IsDeleted", Boolean.FALSE);
			rec.deletedDate = null;
			rec.values.put("SystemModstamp", server.store.now());
			DmlResult result = new DmlResult();
			result.id = rec.id;
			return result;
		});
	}

	static Instant[] replicationRange(Soap call) throws Fault {
		Instant start;
		Instant end;
		try {
			start = Store.parseDateTime(call.arg("startDate").trim());
			end = Store.parseDateTime(call.arg("endDate").trim());
		} catch (Exception e) {
			throw new Fault("INVALID_REPLICATION_DATE", "startDate and endDate must be dateTime values", "ApiFault");
		}
		if (!end.isAfter(start)) {
			throw new Fault("INVALID_REPLICATION_DATE", "startDate must chronologically precede endDate", "ApiFault");
		}
		return new Instant[] {start, end};
	}

	static void getDeleted(SalesforceStandIn server, Soap call) throws Fault {
		SType type = server.store.requireType(call.arg("sObjectType") == null ? "" : call.arg("sObjectType").trim());
		Instant[] range = replicationRange(call);
		call.open("result");
		for (Rec rec : type.records.values()) {
			if (rec.deleted && !rec.deletedDate.isBefore(range[0]) && rec.deletedDate.isBefore(range[1])) {
				call.open("deletedRecords").value("deletedDate", DATETIME.format(rec.deletedDate)).value("id", rec.id).close("deletedRecords");
			}
		}
		call.value("earliestDateAvailable", DATETIME.format(server.store.started.minus(30, ChronoUnit.DAYS)))
			.value("latestDateCovered", DATETIME.format(range[1].isAfter(server.store.now()) ? server.store.now() : range[1]))
			.close("result");
	}

	static void getUpdated(SalesforceStandIn server, Soap call) throws Fault {
		SType type = server.store.requireType(call.arg("sObjectType") == null ? "" : call.arg("sObjectType").trim());
		Instant[] range = replicationRange(call);
		call.open("result");
		for (Rec rec : type.records.values()) {
			Instant stamp = (Instant) rec.get("SystemModstamp");
			if (!rec.deleted && stamp != null && !stamp.isBefore(range[0]) && stamp.isBefore(range[1])) {
				call.value("ids", rec.id);
			}
		}
		call.value("latestDateCovered", DATETIME.format(range[1].isAfter(server.store.now()) ? server.store.now() : range[1]))
			.close("result");
	}

	// ---------------------------------------------------------------- Bulk API (v1 and v2)

	static final String ASYNC_NS = "http://www.force.com/2009/06/asyncapi/dataload";

	// A batch or a job refused as a whole (unknown field, bad SOQL), with Bulk's code and message.
	static class BulkFailure extends Exception {
		final String code;

		BulkFailure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	// One Bulk job: v1 with its batches, or v2 with one upload or one query (its work is batches.get(0)).
	static class Job {
		String id;
		boolean v2;
		String operation;
		String object;
		String externalId;
		String contentType = "CSV";
		String concurrencyMode = "Parallel";
		String state = "Open";
		String lineEnding = "LF";
		String delimiter = "COMMA";
		String query;
		String errorMessage;
		int chunkSize;
		int polls;
		Instant created;
		Instant modified;
		final List<Batch> batches = new ArrayList<>();
		final StringBuilder upload = new StringBuilder();

		boolean isQuery() {
			return operation.startsWith("query");
		}

		Batch batch(String batchId) {
			for (Batch batch : batches) {
				if (batch.id.equals(batchId)) {
					return batch;
				}
			}
			return null;
		}

		char separator() {
			switch (delimiter) {
				case "TAB": return '\t';
				case "PIPE": return '|';
				case "SEMICOLON": return ';';
				case "CARET": return '^';
				case "BACKQUOTE": return '`';
				default: return ',';
			}
		}

		// v2 state as polled: the upload or query is worked on for one poll, then the job is complete
		String pollState() {
			if (state.equals("UploadComplete") || state.equals("InProgress")) {
				state = polls++ == 0 ? "InProgress" : errorMessage != null ? "Failed" : "JobComplete";
			}
			return state;
		}
	}

	// One v1 batch (or the work of a v2 job): its request, the state the driver sees, the query rows or the record results.
	static class Batch {
		String id;
		String request;
		String finalState = "Completed";
		String message;
		int polls;
		List<String> header = new ArrayList<>();
		final List<List<String>> rows = new ArrayList<>();
		final List<DmlResult> results = new ArrayList<>();

		String state() {
			return polls == 0 ? "Queued" : polls == 1 ? "InProgress" : finalState;
		}

		String poll() {
			polls++;
			return state();
		}

		int failed() {
			int failed = 0;
			for (DmlResult result : results) {
				failed += result.error == null ? 0 : 1;
			}
			return failed;
		}

		int processed() {
			return finalState.equals("Completed") ? (results.isEmpty() ? rows.size() : results.size()) : 0;
		}
	}

	static String bulkSession(SalesforceStandIn server, HttpExchange exchange) {
		String session = exchange.getRequestHeaders().getFirst("X-SFDC-Session");
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if ((session == null || session.isEmpty()) && authorization != null) {
			session = authorization.substring(authorization.lastIndexOf(' ') + 1).trim();
		}
		return session != null && server.store.sessions.contains(session.trim()) ? session.trim() : null;
	}

	static void bulkError(HttpExchange exchange, int status, String code, String message) throws IOException {
		reply(exchange, status, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error xmlns=\"" + ASYNC_NS
			+ "\"><exceptionCode>" + code + "</exceptionCode><exceptionMessage>" + escape(message) + "</exceptionMessage></error>");
	}

	// /services/async/{v}/job[/{job}[/batch[/{batch}[/result[/{result}]|/request]]]]
	static void bulkV1(SalesforceStandIn server, HttpExchange exchange, String path) throws Exception {
		String[] parts = path.replaceFirst("^/services/async/", "").split("/");
		if (bulkSession(server, exchange) == null) {
			bulkError(exchange, 400, "InvalidSessionId", "Invalid session id");
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		boolean post = exchange.getRequestMethod().equalsIgnoreCase("POST");
		synchronized (server.store) {
			Job job = parts.length > 2 ? server.store.jobs.get(parts[2]) : null;
			if (parts.length < 2 || !parts[1].equals("job") || parts.length > 2 && (job == null || job.v2)) {
				bulkError(exchange, 400, "InvalidJob", "Unable to find object: " + (parts.length > 2 ? parts[2] : ""));
			} else if (parts.length == 2 && post) {
				server.createJobV1(exchange, body);
			} else if (parts.length == 3) {
				if (post) {
					String state = textOf(parseXml(body).getDocumentElement(), "state");
					if (job.state.equals("Open") && (state.equals("Closed") || state.equals("Aborted"))) {
						job.state = state;
						job.modified = server.store.now();
					}
				}
				reply(exchange, 200, "application/xml; charset=UTF-8", server.jobInfoXml(job));
			} else if (parts.length == 4 && post) {
				server.addBatch(exchange, job, body);
			} else {
				Batch batch = parts.length > 4 ? job.batch(parts[4]) : null;
				if (parts.length > 4 && batch == null) {
					bulkError(exchange, 400, "InvalidBatch", "Unable to find batch: " + parts[4]);
				} else if (parts.length == 4) {
					StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><batchInfoList xmlns=\"" + ASYNC_NS + "\">");
					for (Batch each : job.batches) {
						xml.append(batchInfo(job, each, each.poll()));
					}
					reply(exchange, 200, "application/xml; charset=UTF-8", xml.append("</batchInfoList>").toString());
				} else if (parts.length == 5) {
					reply(exchange, 200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + batchInfo(job, batch, batch.poll()));
				} else if (parts[5].equals("request")) {
					reply(exchange, 200, job.contentType.equals("CSV") ? "text/csv; charset=UTF-8" : "application/xml; charset=UTF-8", batch.request);
				} else if (!batch.state().equals("Completed")) {
					bulkError(exchange, 400, "InvalidBatch", "Batch not completed");
				} else {
					server.batchResult(exchange, job, batch, parts.length > 6 ? parts[6] : null);
				}
			}
		}
	}

	void createJobV1(HttpExchange exchange, byte[] body) throws Exception {
		Element info = parseXml(body).getDocumentElement();
		Job job = new Job();
		job.operation = textOf(info, "operation");
		job.object = textOf(info, "object");
		job.externalId = textOf(info, "externalIdFieldName");
		job.contentType = Store.orDefault(textOf(info, "contentType"), "XML");
		job.concurrencyMode = Store.orDefault(textOf(info, "concurrencyMode"), "Parallel");
		String chunking = exchange.getRequestHeaders().getFirst("Sforce-Enable-PKChunking");
		Matcher size = Pattern.compile("chunkSize=(\\d+)").matcher(chunking == null ? "" : chunking);
		job.chunkSize = size.find() ? Integer.parseInt(size.group(1)) : chunking != null && chunking.matches("(?i)true") ? 100000 : 0;
		if (job.operation == null || !List.of("insert", "update", "upsert", "delete", "hardDelete", "query", "queryAll").contains(job.operation)) {
			bulkError(exchange, 400, "InvalidJob", "Invalid operation: " + job.operation);
			return;
		}
		if (job.object == null || store.type(job.object) == null) {
			bulkError(exchange, 400, "InvalidJob", "Unable to find object: " + job.object);
			return;
		}
		if (job.operation.equals("upsert") && (job.externalId == null || store.type(job.object).field(job.externalId) == null)) {
			bulkError(exchange, 400, "InvalidJob", "External ID was blank or not found for upsert: " + job.externalId);
			return;
		}
		job.object = store.type(job.object).name;
		store.addJob(job, "750");
		reply(exchange, 201, "application/xml; charset=UTF-8", jobInfoXml(job));
	}

	String jobInfoXml(Job job) {
		int[] counts = new int[4];
		int processed = 0;
		int failed = 0;
		for (Batch batch : job.batches) {
			String state = batch.state();
			counts[state.equals("Queued") ? 0 : state.equals("InProgress") ? 1 : state.equals("Failed") ? 3 : 2]++;
			processed += batch.processed();
			failed += batch.failed();
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"" + ASYNC_NS + "\">")
			.append(tag("id", job.id)).append(tag("operation", job.operation)).append(tag("object", job.object))
			.append(tag("createdById", store.user.id)).append(tag("createdDate", DATETIME.format(job.created)))
			.append(tag("systemModstamp", DATETIME.format(job.modified))).append(tag("state", job.state));
		if (job.externalId != null) {
			xml.append(tag("externalIdFieldName", job.externalId));
		}
		return xml.append(tag("concurrencyMode", job.concurrencyMode)).append(tag("contentType", job.contentType))
			.append(tag("numberBatchesQueued", counts[0])).append(tag("numberBatchesInProgress", counts[1]))
			.append(tag("numberBatchesCompleted", counts[2])).append(tag("numberBatchesFailed", counts[3]))
			.append(tag("numberBatchesTotal", job.batches.size())).append(tag("numberRecordsProcessed", processed))
			.append(tag("numberRetries", 0)).append(tag("apiVersion", "67.0")).append(tag("numberRecordsFailed", failed))
			.append(tag("totalProcessingTime", 0)).append(tag("apiActiveProcessingTime", 0)).append(tag("apexProcessingTime", 0))
			.append("</jobInfo>").toString();
	}

	static String batchInfo(Job job, Batch batch, String state) {
		boolean done = state.equals("Completed") || state.equals("Failed") || state.equals("NotProcessed");
		StringBuilder xml = new StringBuilder("<batchInfo xmlns=\"" + ASYNC_NS + "\">").append(tag("id", batch.id)).append(tag("jobId", job.id))
			.append(tag("state", state));
		if (done && batch.message != null) {
			xml.append(tag("stateMessage", batch.message));
		}
		return xml.append(tag("createdDate", DATETIME.format(job.created))).append(tag("systemModstamp", DATETIME.format(job.modified)))
			.append(tag("numberRecordsProcessed", done ? batch.processed() : 0)).append(tag("numberRecordsFailed", done ? batch.failed() : 0))
			.append(tag("totalProcessingTime", 0)).append(tag("apiActiveProcessingTime", 0)).append(tag("apexProcessingTime", 0))
			.append("</batchInfo>").toString();
	}

	static String tag(String name, Object value) {
		return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
	}

	static String textOf(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	void addBatch(HttpExchange exchange, Job job, byte[] body) throws Exception {
		if (!job.state.equals("Open")) {
			bulkError(exchange, 400, "InvalidJobState", "Job " + job.id + " is not open");
			return;
		}
		Batch batch = newBatch(job, new String(job.contentType.startsWith("ZIP_") ? unzipRequest(body) : body, StandardCharsets.UTF_8));
		try {
			if (job.isQuery()) {
				runQuery(job, batch, batch.request.trim());
				if (job.chunkSize > 0) {
					chunk(job, batch);
				}
			} else if (job.contentType.endsWith("CSV")) {
				List<List<String>> rows = parseCsv(batch.request, ',');
				applyRows(job, batch, rows.isEmpty() ? List.of() : rows.get(0), rows.subList(Math.min(1, rows.size()), rows.size()));
			} else {
				applyRows(job, batch, null, xmlRows(batch.request));
			}
		} catch (BulkFailure failure) {
			batch.finalState = "Failed";
			batch.message = failure.code + " : " + failure.getMessage();
			batch.rows.clear();
			batch.results.clear();
		}
		reply(exchange, 201, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + batchInfo(job, batch, batch.state()));
	}

	// A ZIP_XML or ZIP_CSV batch: the records are the request.txt entry of the zip.
	static byte[] unzipRequest(byte[] body) throws IOException {
		try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(body))) {
			for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				if (entry.getName().equals("request.txt")) {
					return zip.readAllBytes();
				}
			}
		}
		throw new IOException("The zip file does not contain request.txt");
	}

	Batch newBatch(Job job, String request) {
		Batch batch = new Batch();
		String id15 = "751SI" + String.format("%010d", ++store.lastId);
		batch.id = id15 + Ids.suffix(id15);
		batch.request = request;
		job.batches.add(batch);
		job.modified = store.now();
		return batch;
	}

	// PK chunking: the batch as sent is not processed; its rows go to one batch per chunkSize records (in Id order).
	void chunk(Job job, Batch original) {
		List<List<String>> rows = new ArrayList<>(original.rows);
		original.finalState = "NotProcessed";
		original.rows.clear();
		for (int start = 0; start == 0 || start < rows.size(); start += job.chunkSize) {
			Batch chunk = newBatch(job, original.request);
			chunk.header = original.header;
			chunk.rows.addAll(rows.subList(start, Math.min(rows.size(), start + job.chunkSize)));
		}
	}

	void runQuery(Job job, Batch batch, String soql) throws BulkFailure {
		try {
			Query query = new SoqlParser(soql, store).parseQuery(null, false);
			if (!query.type.name.equalsIgnoreCase(job.object)) {
				throw new BulkFailure("InvalidBatch", "Failed to process query: the query is on " + query.type.name + ", the job on " + job.object);
			}
			for (Item item : query.items) {
				if (item.subquery != null || item.function != null) {
					throw new BulkFailure("InvalidBatch", "Failed to process query: FUNCTIONALITY_NOT_ENABLED: "
						+ (item.subquery != null ? "Nested queries" : "Aggregate queries") + " are not supported by the Bulk API");
				}
				List<String> names = new ArrayList<>();
				for (SField relationship : item.path.relationships) {
					names.add(relationship.relationship);
				}
				names.add(item.path.field.name);
				batch.header.add(String.join(".", names));
			}
			List<Rec> recs = query.select(job.operation.equals("queryAll"));
			if (job.chunkSize > 0) {
				recs.sort((a, b) -> a.id.compareTo(b.id));
			}
			for (Rec rec : recs) {
				List<String> row = new ArrayList<>();
				for (Item item : query.items) {
					Object value = item.path.value(store, query.type, rec, query.all);
					row.add(value == null ? "" : format(item.path.field, value));
				}
				batch.rows.add(row);
			}
		} catch (Fault fault) {
			throw new BulkFailure("InvalidBatch", "Failed to process query: " + fault.code + ": " + fault.getMessage());
		}
	}

	// <sObjects><sObject><Field>value</Field>...</sObject></sObjects> as rows, with the header in front.
	static List<List<String>> xmlRows(String request) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		List<String> header = new ArrayList<>();
		rows.add(header);
		for (Element sobject : children(parseXml(request.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), "sObject")) {
			List<String> row = new ArrayList<>();
			for (Element field : children(sobject, null)) {
				if (!header.contains(field.getLocalName())) {
					header.add(field.getLocalName());
				}
				while (row.size() < header.indexOf(field.getLocalName())) {
					row.add("");
				}
				boolean nil = "true".equals(field.getAttributeNS(XSI, "nil"));
				row.add(header.indexOf(field.getLocalName()), nil ? "#N/A" : field.getTextContent());
			}
			rows.add(row);
		}
		return rows;
	}

	// Applies data rows with the job's operation; header null means the first row is the header.
	void applyRows(Job job, Batch batch, List<String> header, List<List<String>> rows) throws BulkFailure, Fault {
		if (header == null) {
			header = rows.isEmpty() ? List.of() : rows.get(0);
			rows = rows.subList(Math.min(1, rows.size()), rows.size());
		}
		SType type = store.type(job.object);
		for (String column : header) {
			if (!column.equalsIgnoreCase("Id") && columnField(type, column) == null) {
				throw new BulkFailure("InvalidBatch", "Field name not found : " + column);
			}
		}
		batch.header = new ArrayList<>(header);
		for (List<String> row : rows) {
			batch.rows.add(row);
			batch.results.add(applyRow(job, type, header, row));
		}
	}

	static SField columnField(SType type, String column) {
		int dot = column.indexOf('.');
		return dot < 0 ? type.field(column) : type.relationship(column.substring(0, dot));
	}

	DmlResult applyRow(Job job, SType type, List<String> header, List<String> row) throws Fault {
		Values values = new Values();
		values.type = type;
		for (int i = 0; i < header.size() && i < row.size(); i++) {
			String column = header.get(i);
			String text = row.get(i);
			SField field = columnField(type, column);
			if (column.equalsIgnoreCase("Id")) {
				values.id = text.isEmpty() ? null : Ids.to18(text.trim());
			} else if (text.isEmpty() || values.error != null || job.operation.endsWith("elete")) {
				continue;
			} else if (text.equals("#N/A")) {
				values.toNull.add(field);
			} else if (!field.writable()) {
				values.error = new DmlError("INVALID_FIELD_FOR_INSERT_UPDATE", "Unable to create/update fields: " + field.name + ".", field.name);
			} else if (column.indexOf('.') > 0) {
				values.error = lookup(values, field, column.substring(column.indexOf('.') + 1), text);
			} else {
				try {
					values.set.put(field, store.convert(field, text));
				} catch (DmlException e) {
					values.error = e.error;
				}
			}
		}
		if (values.error != null) {
			return failure(values.error);
		}
		switch (job.operation) {
			case "insert": return insert(values);
			case "update": return modify(values);
			case "upsert": return upsertOne(values, type.field(job.externalId));
			default: return deleteOne(values.id);
		}
	}

	// A parent named by one of its fields (Account__r.SKU__c = WND-200): the relationship field gets the parent's Id.
	DmlError lookup(Values values, SField relationship, String keyName, String keyValue) throws Fault {
		SType target = store.requireType(relationship.referenceTo);
		SField keyField = target.requireField(keyName);
		for (Rec rec : target.records.values()) {
			if (!rec.deleted && keyValue.equalsIgnoreCase(String.valueOf(target.value(rec, keyField.name)))) {
				values.set.put(relationship, rec.id);
				return null;
			}
		}
		return new DmlError("INVALID_FIELD", "Foreign key external ID: " + keyValue + " not found for field " + keyField.name + " in entity " + target.name, relationship.name);
	}

	void batchResult(HttpExchange exchange, Job job, Batch batch, String resultId) throws IOException {
		String listId = "752" + batch.id.substring(3);
		if (job.isQuery() && resultId == null) {
			reply(exchange, 200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result-list xmlns=\""
				+ ASYNC_NS + "\">" + tag("result", listId) + "</result-list>");
		} else if (job.isQuery() && !resultId.equals(listId)) {
			bulkError(exchange, 400, "InvalidBatch", "Unable to find result: " + resultId);
		} else if (job.isQuery()) {
			reply(exchange, 200, job.contentType.equals("CSV") ? "text/csv; charset=UTF-8" : "application/xml; charset=UTF-8",
				job.contentType.equals("CSV") ? csv(batch.header, batch.rows, ',') : queryResultXml(job, batch));
		} else if (job.contentType.equals("CSV")) {
			List<List<String>> rows = new ArrayList<>();
			for (DmlResult result : batch.results) {
				rows.add(List.of(result.id == null ? "" : result.id, String.valueOf(result.error == null),
					String.valueOf(result.error == null && (job.operation.equals("insert") || Boolean.TRUE.equals(result.created))),
					result.error == null ? "" : result.error.code + ":" + result.error.message + ":" + String.join(",", result.error.fields)));
			}
			reply(exchange, 200, "text/csv; charset=UTF-8", csv(List.of("Id", "Success", "Created", "Error"), rows, ','));
		} else {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><results xmlns=\"" + ASYNC_NS + "\">");
			for (DmlResult result : batch.results) {
				xml.append("<result>").append(result.id == null ? "<id xsi:nil=\"true\" xmlns:xsi=\"" + XSI + "\"/>" : tag("id", result.id))
					.append(tag("success", result.error == null))
					.append(tag("created", result.error == null && (job.operation.equals("insert") || Boolean.TRUE.equals(result.created))));
				if (result.error != null) {
					xml.append("<errors>");
					for (String field : result.error.fields) {
						xml.append(tag("fields", field));
					}
					xml.append(tag("message", result.error.message)).append(tag("statusCode", result.error.code)).append("</errors>");
				}
				xml.append("</result>");
			}
			reply(exchange, 200, "application/xml; charset=UTF-8", xml.append("</results>").toString());
		}
	}

	static String queryResultXml(Job job, Batch batch) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><queryResult xmlns=\"" + ASYNC_NS + "\" xmlns:xsi=\"" + XSI + "\">");
		for (List<String> row : batch.rows) {
			xml.append("<records xsi:type=\"sObject\">").append(tag("type", job.object));
			for (int i = 0; i < batch.header.size(); i++) {
				xml.append(row.get(i).isEmpty() ? "<" + batch.header.get(i) + " xsi:nil=\"true\"/>" : tag(batch.header.get(i), row.get(i)));
			}
			xml.append("</records>");
		}
		return xml.append("</queryResult>").toString();
	}

	static List<List<String>> parseCsv(String text, char separator) {
		List<List<String>> rows = new ArrayList<>();
		List<String> row = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					cell.append(c);
				}
			} else if (c == '"') {
				quoted = true;
				any = true;
			} else if (c == separator) {
				row.add(cell.toString());
				cell.setLength(0);
				any = true;
			} else if (c == '\n' || c == '\r') {
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					i++;
				}
				if (any || cell.length() > 0) {
					row.add(cell.toString());
					rows.add(row);
				}
				row = new ArrayList<>();
				cell.setLength(0);
				any = false;
			} else {
				cell.append(c);
				any = true;
			}
		}
		if (any || cell.length() > 0) {
			row.add(cell.toString());
			rows.add(row);
		}
		return rows;
	}

	static String csv(List<String> header, List<List<String>> rows, char separator) {
		StringBuilder out = new StringBuilder();
		List<List<String>> all = new ArrayList<>();
		all.add(header);
		all.addAll(rows);
		for (List<String> row : all) {
			for (int i = 0; i < row.size(); i++) {
				out.append(i == 0 ? "" : String.valueOf(separator)).append('"').append(row.get(i).replace("\"", "\"\"")).append('"');
			}
			out.append('\n');
		}
		return out.toString();
	}

	// ---------------------------------------------------------------- REST

	interface RestRoute {
		void handle(SalesforceStandIn server, Rest call) throws Exception;
	}

	// One REST call under /services/data/v{version}/: the method (or its _HttpMethod override), the path after the version, the query and body.
	static class Rest {
		HttpExchange exchange;
		String method;
		String version;
		String path;
		final Map<String, String> query = new LinkedHashMap<>();
		byte[] body;

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		String base() {
			return "/services/data/v" + version;
		}
	}

	static void rest(SalesforceStandIn server, HttpExchange exchange, String path) throws Exception {
		Matcher m = Pattern.compile("^/services/data/v([0-9.]+)/?(.*)$").matcher(path);
		Rest call = new Rest();
		call.exchange = exchange;
		call.body = exchange.getRequestBody().readAllBytes();
		call.query.putAll(queryParameters(exchange.getRequestURI().getRawQuery()));
		call.method = call.query.getOrDefault("_HttpMethod", exchange.getRequestMethod()).toUpperCase(Locale.ROOT);
		if (!m.matches()) {
			replyJson(exchange, 404, restError("NOT_FOUND", "The requested resource does not exist"));
			return;
		}
		call.version = m.group(1);
		call.path = m.group(2).replaceFirst("/$", "");
		if (restSession(server, exchange) == null) {
			replyJson(exchange, 401, restError("INVALID_SESSION_ID", "Session expired or invalid"));
			return;
		}
		synchronized (server.store) {
			server.store.apiCalls++;
			for (Map.Entry<String, RestRoute> route : REST.entrySet()) {
				if (call.path.equals(route.getKey()) || call.path.startsWith(route.getKey() + "/")) {
					route.getValue().handle(server, call);
					return;
				}
			}
		}
		replyJson(exchange, 404, restError("NOT_FOUND", "The requested resource does not exist"));
	}

	static String restSession(SalesforceStandIn server, HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null) {
			return null;
		}
		String session = authorization.substring(authorization.lastIndexOf(' ') + 1).trim();
		return server.store.sessions.contains(session) ? session : null;
	}

	static Map<String, String> queryParameters(String raw) {
		Map<String, String> parameters = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					parameters.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return parameters;
	}

	static List<Object> restError(String code, String message) {
		return List.of(json("errorCode", code, "message", message));
	}

	static void replyJson(HttpExchange exchange, int status, Object value) throws IOException {
		reply(exchange, status, "application/json;charset=UTF-8", status == 204 ? "" : toJson(value));
	}

	// An ordered JSON object from name, value pairs.
	static Map<String, Object> json(Object... pairs) {
		Map<String, Object> object = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			object.put((String) pairs[i], pairs[i + 1]);
		}
		return object;
	}

	static String toJson(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Boolean || value instanceof Number) {
			return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
		}
		if (value instanceof Map) {
			StringBuilder out = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(toJson(String.valueOf(entry.getKey()))).append(':').append(toJson(entry.getValue()));
			}
			return out.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder out = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(toJson(item));
			}
			return out.append(']').toString();
		}
		StringBuilder out = new StringBuilder("\"");
		for (char c : String.valueOf(value).toCharArray()) {
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				default: out.append(c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		return out.append('"').toString();
	}

	// A small JSON reader: objects become LinkedHashMaps, arrays Lists, numbers BigDecimals.
	static class JsonIn {
		final String text;
		int at;

		JsonIn(String text) {
			this.text = text;
		}

		static Object parse(String text) {
			JsonIn in = new JsonIn(text);
			Object value = in.value();
			in.space();
			if (in.at < text.length()) {
				throw new IllegalArgumentException("JSON: unexpected text at " + in.at);
			}
			return value;
		}

		void space() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}

		Object value() {
			space();
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> object = new LinkedHashMap<>();
				at++;
				space();
				while (text.charAt(at) != '}') {
					String name = (String) value();
					space();
					at++;
					object.put(name, value());
					space();
					if (text.charAt(at) == ',') {
						at++;
						space();
					}
				}
				at++;
				return object;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				at++;
				space();
				while (text.charAt(at) != ']') {
					list.add(value());
					space();
					if (text.charAt(at) == ',') {
						at++;
					}
					space();
				}
				at++;
				return list;
			}
			if (c == '"') {
				StringBuilder out = new StringBuilder();
				for (at++; text.charAt(at) != '"'; at++) {
					char d = text.charAt(at);
					if (d == '\\') {
						char e = text.charAt(++at);
						out.append(e == 'n' ? "\n" : e == 't' ? "\t" : e == 'r' ? "\r" : e == 'u' ? String.valueOf((char) Integer.parseInt(text.substring(at + 1, at += 4), 16)) : String.valueOf(e));
					} else {
						out.append(d);
					}
				}
				at++;
				return out.toString();
			}
			Matcher word = Pattern.compile("true|false|null|-?[0-9.eE+-]+").matcher(text).region(at, text.length());
			if (!word.lookingAt()) {
				throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + at);
			}
			at = word.end();
			return word.group().equals("null") ? null : word.group().equals("true") || word.group().equals("false")
				? Boolean.valueOf(word.group()) : new BigDecimal(word.group());
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> jsonObject(String text) {
		Object value = text.trim().isEmpty() ? null : JsonIn.parse(text);
		return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
	}

	// ---------------------------------------------------------------- Bulk API 2.0

	static final String[] DELIMITERS = {"COMMA", "TAB", "PIPE", "SEMICOLON", "CARET", "BACKQUOTE"};

	Map<String, Object> jobJson(Job job, String version) {
		Map<String, Object> info = json("id", job.id, "operation", job.operation, "object", job.object, "createdById", store.user.id,
			"createdDate", DATETIME.format(job.created).replace("Z", "+0000"), "systemModstamp", DATETIME.format(job.modified).replace("Z", "+0000"),
			"state", job.state);
		if (job.externalId != null) {
			info.put("externalIdFieldName", job.externalId);
		}
		info.put("concurrencyMode", job.concurrencyMode);
		info.put("contentType", job.contentType);
		info.put("apiVersion", new BigDecimal(version));
		info.put("jobType", !job.v2 ? "Classic" : job.isQuery() ? "V2Query" : "V2Ingest");
		if (job.v2 && !job.isQuery()) {
			info.put("contentUrl", "services/data/v" + version + "/jobs/ingest/" + job.id + "/batches");
		}
		info.put("lineEnding", job.lineEnding);
		info.put("columnDelimiter", job.delimiter);
		int processed = 0;
		int failed = 0;
		for (Batch batch : job.batches) {
			processed += batch.processed();
			failed += batch.failed();
		}
		info.put("numberRecordsProcessed", job.state.equals("JobComplete") || !job.v2 ? processed : 0);
		if (!job.isQuery()) {
			info.put("numberRecordsFailed", job.state.equals("JobComplete") || !job.v2 ? failed : 0);
		}
		if (job.errorMessage != null && job.state.equals("Failed")) {
			info.put("errorMessage", job.errorMessage);
		}
		info.put("retries", 0);
		info.put("totalProcessingTime", 0);
		return info;
	}

	Job jobV2(Rest call, boolean query) throws IOException {
		String[] parts = call.path.split("/");
		Job job = store.jobs.get(parts[2]);
		if (job == null || !job.v2 || job.isQuery() != query) {
			replyJson(call.exchange, 404, restError("NOT_FOUND", "The requested resource does not exist"));
			return null;
		}
		return job;
	}

	// jobs/query, jobs/query/{id}, jobs/query/{id}/results, jobs/query/{id}/resultPages
	static void queryJobs(SalesforceStandIn server, Rest call) throws Exception {
		String[] parts = call.path.split("/");
		if (parts.length == 2) {
			server.jobList(call, true);
			return;
		}
		Job job = server.jobV2(call, true);
		if (job == null) {
			return;
		}
		if (parts.length == 3 && call.method.equals("DELETE")) {
			server.deleteJob(call, job);
		} else if (parts.length == 3) {
			server.changeState(call, job);
		} else if (parts[3].equals("results") && !job.pollState().equals("JobComplete")) {
			replyJson(call.exchange, 400, restError("API_ERROR", "Job " + job.id + " is not complete: " + job.state));
		} else if (parts[3].equals("results")) {
			Batch batch = job.batches.get(0);
			int start = locator(call.query.get("locator"));
			int size = Math.max(1, Integer.parseInt(call.query.getOrDefault("maxRecords", String.valueOf(server.store.resultPageSize))));
			int end = Math.min(batch.rows.size(), start + size);
			call.exchange.getResponseHeaders().set("Sforce-Locator", end < batch.rows.size() ? String.valueOf(end) : "null");
			call.exchange.getResponseHeaders().set("Sforce-NumberOfRecords", String.valueOf(end - start));
			reply(call.exchange, 200, "text/csv", csv(batch.header, batch.rows.subList(Math.min(start, end), end), job.separator())
				.replace("\n", job.lineEnding.equals("CRLF") ? "\r\n" : "\n"));
		} else if (parts[3].equals("resultPages") && job.pollState().equals("JobComplete")) {
			server.resultPages(call, job);
		} else {
			replyJson(call.exchange, 400, restError("API_ERROR", "Job " + job.id + " is not complete: " + job.state));
		}
	}

	static int locator(String text) {
		try {
			return text == null || text.isEmpty() || text.equals("null") ? 0 : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// The result pages of a query job (resultChunks before v63), a few per answer with nextRecordsUrl to the rest.
	void resultPages(Rest call, Job job) throws IOException {
		boolean pages = new BigDecimal(call.version).compareTo(new BigDecimal("63.0")) >= 0;
		int rows = job.batches.get(0).rows.size();
		int first = locator(call.query.get("locator"));
		List<Object> list = new ArrayList<>();
		int page = first;
		for (; page * store.resultPageSize < Math.max(rows, 1) && page < first + store.pagesPerList; page++) {
			String url = call.base() + "/jobs/query/" + job.id + "/results?locator=" + page * store.resultPageSize + "&maxRecords=" + store.resultPageSize;
			list.add(pages ? json("resultUrl", url) : json("resultLink", url));
		}
		boolean done = page * store.resultPageSize >= rows;
		replyJson(call.exchange, 200, json(pages ? "resultPages" : "resultChunks", list, "done", done,
			"nextRecordsUrl", done ? null : call.base() + "/jobs/query/" + job.id + "/resultPages?locator=" + page));
	}

	// GET one job, or PATCH its state (UploadComplete starts an ingest job, Aborted stops any open job)
	void changeState(Rest call, Job job) throws Exception {
		if (call.method.equals("PATCH")) {
			String state = String.valueOf(jsonObject(call.text()).get("state"));
			boolean open = job.state.equals("Open") || job.state.equals("UploadComplete") || job.state.equals("InProgress");
			if (state.equals("Aborted") && open) {
				job.state = "Aborted";
			} else if (state.equals("UploadComplete") && job.state.equals("Open") && !job.isQuery()) {
				job.state = "UploadComplete";
				ingest(job);
			} else {
				replyJson(call.exchange, 400, restError("INVALIDJOBSTATE", "Invalid state " + state + " for a job in state " + job.state));
				return;
			}
			job.modified = store.now();
			replyJson(call.exchange, 200, jobJson(job, call.version));
			return;
		}
		job.pollState();
		replyJson(call.exchange, 200, jobJson(job, call.version));
	}

	void deleteJob(Rest call, Job job) throws IOException {
		if (job.state.equals("Open") || job.state.equals("InProgress")) {
			replyJson(call.exchange, 400, restError("API_ERROR", "Job " + job.id + " cannot be deleted in state " + job.state));
			return;
		}
		store.jobs.remove(job.id);
		replyJson(call.exchange, 204, null);
	}

	// GET a page of jobs (v1 jobs are listed with ingest as jobType Classic); POST creates one.
	void jobList(Rest call, boolean query) throws Exception {
		if (call.method.equals("POST")) {
			createJobV2(call, query);
			return;
		}
		List<Job> jobs = new ArrayList<>();
		for (Job job : store.jobs.values()) {
			if (job.v2 ? job.isQuery() == query : !query) {
				jobs.add(job);
			}
		}
		int start = locator(call.query.get("queryLocator"));
		int end = Math.min(jobs.size(), start + store.jobListPageSize);
		List<Object> records = new ArrayList<>();
		for (Job job : jobs.subList(Math.min(start, end), end)) {
			records.add(jobJson(job, call.version));
		}
		boolean done = end >= jobs.size();
		replyJson(call.exchange, 200, json("done", done, "records", records,
			"nextRecordsUrl", done ? null : call.base() + "/jobs/" + (query ? "query" : "ingest") + "?queryLocator=" + end));
	}

	void createJobV2(Rest call, boolean query) throws Exception {
		String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> parts = type != null && type.startsWith("multipart/") ? multipart(call.text(), type) : Map.of("job", call.text());
		Map<String, Object> spec = jsonObject(parts.getOrDefault("job", "{}"));
		Job job = new Job();
		job.v2 = true;
		job.operation = String.valueOf(spec.getOrDefault("operation", query ? "query" : null));
		job.query = (String) spec.get("query");
		job.object = (String) spec.get("object");
		job.externalId = (String) spec.get("externalIdFieldName");
		job.lineEnding = String.valueOf(spec.getOrDefault("lineEnding", "LF"));
		job.delimiter = String.valueOf(spec.getOrDefault("columnDelimiter", "COMMA"));
		String problem = jobProblem(job, query);
		if (problem != null) {
			replyJson(call.exchange, 400, restError(query ? "API_ERROR" : "INVALIDJOB", problem));
			return;
		}
		if (query) {
			Matcher from = Pattern.compile("(?i)\\bFROM\\s+(\\w+)").matcher(job.query);
			job.object = from.find() && store.type(from.group(1)) != null ? store.type(from.group(1)).name : null;
		} else {
			job.object = store.type(job.object).name;
		}
		store.addJob(job, "750");
		if (query) {
			Batch work = newBatch(job, job.query);
			try {
				if (job.object == null) {
					throw new BulkFailure("INVALID_TYPE", "sObject type in " + job.query + " is not supported.");
				}
				runQuery(job, work, job.query);
			} catch (BulkFailure failure) {
				replyJson(call.exchange, 400, restError(failure.code.equals("InvalidBatch") ? "INVALIDJOB" : failure.code, failure.getMessage()));
				store.jobs.remove(job.id);
				return;
			}
			job.state = "UploadComplete";
		} else if (parts.containsKey("content")) {
			job.upload.append(parts.get("content"));
			job.state = "UploadComplete";
			ingest(job);
		}
		replyJson(call.exchange, 200, jobJson(job, call.version));
	}

	String jobProblem(Job job, boolean query) {
		if (!List.of(DELIMITERS).contains(job.delimiter) || !job.lineEnding.matches("LF|CRLF")) {
			return "columnDelimiter or lineEnding is not valid: " + job.delimiter + ", " + job.lineEnding;
		}
		if (query) {
			return List.of("query", "queryAll").contains(job.operation) && job.query != null ? null : "query and operation query or queryAll are required";
		}
		if (!List.of("insert", "update", "upsert", "delete", "hardDelete").contains(job.operation)) {
			return "InvalidJob : Invalid operation: " + job.operation;
		}
		if (job.object == null || store.type(job.object) == null) {
			return "InvalidJob : Unable to find object: " + job.object;
		}
		boolean badKey = job.operation.equals("upsert") && (job.externalId == null || store.type(job.object).field(job.externalId) == null);
		return badKey ? "InvalidJob : External ID was blank or not found for upsert" : null;
	}

	// The parts of a multipart/form-data body by their form name.
	static Map<String, String> multipart(String body, String contentType) {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		Map<String, String> parts = new LinkedHashMap<>();
		if (!boundary.find()) {
			return parts;
		}
		for (String part : body.split("(\r?\n)?--" + Pattern.quote(boundary.group(1)))) {
			Matcher head = Pattern.compile("\r?\n\r?\n").matcher(part);
			int split = head.find() ? head.end() : -1;
			Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(split < 0 ? "" : part.substring(0, split));
			if (name.find()) {
				parts.put(name.group(1), part.substring(split));
			}
		}
		return parts;
	}

	// jobs/ingest, jobs/ingest/{id}, jobs/ingest/{id}/batches, .../successfulResults|failedResults|unprocessedRecords
	static void ingestJobs(SalesforceStandIn server, Rest call) throws Exception {
		String[] parts = call.path.split("/");
		if (parts.length == 2) {
			server.jobList(call, false);
			return;
		}
		Job job = server.jobV2(call, false);
		if (job == null) {
			return;
		}
		if (parts.length == 3 && call.method.equals("DELETE")) {
			server.deleteJob(call, job);
		} else if (parts.length == 3) {
			server.changeState(call, job);
		} else if (parts[3].equals("batches") && call.method.equals("PUT")) {
			if (!job.state.equals("Open") || job.upload.length() > 0) {
				replyJson(call.exchange, 400, restError("BULK_API_ERROR", job.upload.length() > 0 ? "Found multiple contents for job: <" + job.id + ">, please 'Close' / 'Abort' / 'Delete' the current Job then create a new Job and make sure you only do 'PUT' once on a given Job." : "Job is not open"));
				return;
			}
			job.upload.append(call.text());
			replyJson(call.exchange, 201, null);
		} else if (!job.pollState().equals("JobComplete") && !job.state.equals("Failed") && !job.state.equals("Aborted")) {
			replyJson(call.exchange, 400, restError("API_ERROR", "Job " + job.id + " is not complete: " + job.state));
		} else {
			server.ingestResults(call, job, parts[3]);
		}
	}

	void ingest(Job job) throws Exception {
		Batch work = newBatch(job, job.upload.toString());
		List<List<String>> rows = parseCsv(work.request, job.separator());
		try {
			applyRows(job, work, null, rows);
		} catch (BulkFailure failure) {
			job.errorMessage = failure.code + " : " + failure.getMessage();
			work.finalState = "Failed";
			work.header = rows.isEmpty() ? new ArrayList<>() : rows.get(0);
			work.rows.addAll(rows.subList(Math.min(1, rows.size()), rows.size()));
		}
	}

	void ingestResults(Rest call, Job job, String kind) throws IOException {
		Batch work = job.batches.isEmpty() ? new Batch() : job.batches.get(0);
		List<String> header = new ArrayList<>();
		List<List<String>> rows = new ArrayList<>();
		boolean failed = job.state.equals("Failed") || job.state.equals("Aborted");
		if (kind.equals("unprocessedRecords")) {
			header.addAll(work.header);
			if (failed) {
				rows.addAll(work.rows);
			}
		} else if (kind.equals("successfulResults") || kind.equals("failedResults")) {
			boolean success = kind.equals("successfulResults");
			header.addAll(List.of("sf__Id", success ? "sf__Created" : "sf__Error"));
			header.addAll(work.header);
			for (int i = 0; i < work.results.size(); i++) {
				DmlResult result = work.results.get(i);
				if ((result.error == null) == success) {
					List<String> row = new ArrayList<>(List.of(result.id == null ? "" : result.id, success
						? String.valueOf(job.operation.equals("insert") || Boolean.TRUE.equals(result.created))
						: result.error.code + ":" + result.error.message + ":" + String.join(",", result.error.fields)));
					row.addAll(work.rows.get(i));
					rows.add(row);
				}
			}
		} else {
			replyJson(call.exchange, 404, restError("NOT_FOUND", "The requested resource does not exist"));
			return;
		}
		reply(call.exchange, 200, "text/csv", csv(header, rows, job.separator()));
	}

	// ---------------------------------------------------------------- Metadata API (/services/Soap/m/{v})

	static final String[][] METADATA_TYPES = {{"Text", "string"}, {"TextArea", "textarea"}, {"LongTextArea", "textarea"}, {"Number", "double"},
		{"Checkbox", "boolean"}, {"Date", "date"}, {"DateTime", "datetime"}, {"Currency", "currency"}, {"Percent", "percent"},
		{"Email", "email"}, {"Phone", "phone"}, {"Url", "url"}, {"Picklist", "picklist"}, {"MultiselectPicklist", "multipicklist"},
		{"Lookup", "reference"}, {"Time", "string"}};

	static String fieldType(String metadataType) {
		for (String[] pair : METADATA_TYPES) {
			if (pair[0].equalsIgnoreCase(metadataType)) {
				return pair[1];
			}
		}
		return null;
	}

	static String metadataType(SField field) {
		if (field.type.equals("int")) {
			return "Number";
		}
		for (String[] pair : METADATA_TYPES) {
			if (pair[1].equals(field.type)) {
				return pair[0];
			}
		}
		return "Text";
	}

	// A CustomObject or CustomField element (createMetadata, updateMetadata, a deployed .object file) applied to the store.
	void applyMetadata(String kind, Element metadata, boolean create, String objectName) throws DmlException {
		if (kind.equals("CustomField")) {
			applyField(metadata, create, objectName);
		} else {
			applyObject(metadata, create, objectName);
		}
	}

	// A CustomField: fullName Object.Field__c, or Field__c inside the object named by objectName.
	void applyField(Element metadata, boolean create, String objectName) throws DmlException {
		String fullName = textOf(metadata, "fullName");
		int dot = fullName == null ? -1 : fullName.indexOf('.');
		String owner = objectName != null ? objectName : dot < 0 ? null : fullName.substring(0, dot);
		SType type = owner == null ? null : store.type(owner);
		String name = fullName == null ? null : fullName.substring(dot + 1);
		if (type == null) {
			throw new DmlException(new DmlError("INVALID_CROSS_REFERENCE_KEY", "In field: fullName - no CustomObject named " + owner + " found"));
		}
		if (create && type.field(name) != null) {
			throw new DmlException(new DmlError("DUPLICATE_DEVELOPER_NAME", "There is already a field named " + name + " on " + type.name + "."));
		}
		if (!create && type.field(name) == null) {
			throw new DmlException(new DmlError("INVALID_CROSS_REFERENCE_KEY", "In field: fullName - no CustomField named " + fullName + " found"));
		}
		String fieldType = fieldType(Store.orDefault(textOf(metadata, "type"), "Text"));
		if (!name.endsWith("__c") || fieldType == null) {
			throw new DmlException(new DmlError("FIELD_INTEGRITY_EXCEPTION", fieldType == null ? "Invalid type: " + textOf(metadata, "type")
				: "Custom field names must end with __c: " + name));
		}
		Map<String, String> attributes = new LinkedHashMap<>();
		attributes.put("type", fieldType);
		attributes.put("label", Store.orDefault(textOf(metadata, "label"), name));
		for (String flag : List.of("required", "unique", "externalId")) {
			if ("true".equalsIgnoreCase(textOf(metadata, flag))) {
				attributes.put(flag, "");
			}
		}
		for (String size : List.of("length", "precision", "scale")) {
			if (textOf(metadata, size) != null) {
				attributes.put(size, textOf(metadata, size));
			}
		}
		if (textOf(metadata, "referenceTo") != null) {
			attributes.put("to", textOf(metadata, "referenceTo"));
			attributes.put("relationship", name.replaceFirst("__c$", "__r"));
			attributes.put("children", textOf(metadata, "relationshipName") == null ? null : textOf(metadata, "relationshipName") + "__r");
		}
		List<String> values = new ArrayList<>();
		NodeList valueSet = metadata.getElementsByTagNameNS("*", "value");
		for (int i = 0; i < valueSet.getLength(); i++) {
			Element value = (Element) valueSet.item(i);
			values.add(("true".equals(textOf(value, "default")) ? "*" : "") + textOf(value, "fullName"));
		}
		if (!values.isEmpty()) {
			attributes.put("values", String.join(",", values));
		}
		SField field = Store.newField(name, attributes);
		field.defaultValue = field.defaultValue != null ? field.defaultValue : textOf(metadata, "defaultValue") == null ? null
			: textOf(metadata, "defaultValue").replaceAll("^['\"]|['\"]$", "");
		field.description = textOf(metadata, "description");
		type.fields.put(name.toLowerCase(Locale.ROOT), field);
	}

	// A CustomObject: a new __c object with its Name field, or new labels for one that exists; its fields element by element.
	void applyObject(Element metadata, boolean create, String objectName) throws DmlException {
		String fullName = textOf(metadata, "fullName");
		SType type = fullName == null ? null : store.type(fullName);
		if (create && type != null) {
			throw new DmlException(new DmlError("DUPLICATE_DEVELOPER_NAME", "There is already an object named " + fullName + "."));
		}
		if (type == null && !create && objectName == null) {
			throw new DmlException(new DmlError("INVALID_CROSS_REFERENCE_KEY", "In field: fullName - no CustomObject named " + fullName + " found"));
		}
		if (type == null) {
			if (fullName == null || !fullName.endsWith("__c")) {
				throw new DmlException(new DmlError("FIELD_INTEGRITY_EXCEPTION", "Custom object names must end with __c: " + fullName));
			}
			Map<String, String> attributes = new LinkedHashMap<>();
			attributes.put("label", Store.orDefault(textOf(metadata, "label"), fullName));
			attributes.put("plural", Store.orDefault(textOf(metadata, "pluralLabel"), attributes.get("label") + "s"));
			attributes.put("prefix", store.newPrefix());
			store.addType(fullName, attributes);
			type = store.type(fullName);
			Element nameField = child(metadata, "nameField");
			Map<String, String> name = new LinkedHashMap<>();
			name.put("label", nameField == null ? "Name" : Store.orDefault(textOf(nameField, "label"), "Name"));
			name.put("nameField", "");
			name.put("length", "80");
			type.fields.put("name", Store.newField("Name", name));
		} else {
			type.label = Store.orDefault(textOf(metadata, "label"), type.label);
			type.plural = Store.orDefault(textOf(metadata, "pluralLabel"), type.plural);
		}
		type.description = textOf(metadata, "description") != null ? textOf(metadata, "description") : type.description;
		for (Element field : children(metadata, "fields")) {
			String fieldName = textOf(field, "fullName");
			if (fieldName != null && !fieldName.equalsIgnoreCase("Name") && (type.field(fieldName) == null || !type.field(fieldName).system)) {
				applyMetadata("CustomField", field, type.field(fieldName) == null, type.name);
			}
		}
	}

	// The metadata of an object as Salesforce writes it, as readMetadata records or a .object file.
	String objectMetadata(SType type, String element, boolean typed) {
		StringBuilder xml = new StringBuilder("<").append(element).append(typed ? " xsi:type=\"CustomObject\">" : " xmlns=\"" + METADATA_NS + "\">");
		xml.append(tag("fullName", type.name));
		if (type.description != null) {
			xml.append(tag("description", type.description));
		}
		for (SField field : type.fields.values()) {
			if (field.system || field.nameField && !field.name.endsWith("__c")) {
				continue;
			}
			xml.append("<fields>").append(tag("fullName", field.name));
			if (field.description != null) {
				xml.append(tag("description", field.description));
			}
			xml.append(field.externalId ? tag("externalId", true) : "").append(tag("label", field.label));
			if (field.type.equals("string") || field.type.equals("textarea")) {
				xml.append(tag("length", field.length()));
			}
			if (field.referenceTo != null) {
				xml.append(tag("referenceTo", field.referenceTo)).append(tag("relationshipName", field.relationship.replaceFirst("__r$", "")));
			}
			xml.append(field.required ? tag("required", true) : "").append(tag("type", metadataType(field))).append(field.unique ? tag("unique", true) : "");
			if (field.picklist != null) {
				xml.append("<valueSet><valueSetDefinition>");
				for (String value : field.picklist) {
					xml.append("<value>").append(tag("fullName", value)).append(tag("default", value.equals(field.defaultValue))).append(tag("label", value)).append("</value>");
				}
				xml.append("</valueSetDefinition></valueSet>");
			}
			xml.append("</fields>");
		}
		SField name = type.field("Name");
		xml.append(tag("label", type.label));
		if (name != null) {
			xml.append("<nameField>").append(tag("label", name.label)).append(tag("type", "Text")).append("</nameField>");
		}
		return xml.append(tag("pluralLabel", type.plural)).append("</").append(element).append('>').toString();
	}

	static final String METADATA_NS = "http://soap.sforce.com/2006/04/metadata";

	static void saveResult(Soap call, String fullName, DmlException error) {
		call.open("result");
		if (error != null) {
			call.open("errors").value("message", error.error.message).value("statusCode", error.error.code).close("errors");
		}
		call.value("fullName", fullName).value("success", String.valueOf(error == null)).close("result");
	}

	static void createMetadata(SalesforceStandIn server, Soap call) {
		boolean create = call.operation.getLocalName().equals("createMetadata");
		for (Element metadata : children(call.operation, "metadata")) {
			String kind = Store.orDefault(xsiType(metadata), "");
			DmlException error = null;
			try {
				if (kind.equals("CustomObject") || kind.equals("CustomField")) {
					server.applyMetadata(kind, metadata, create, null);
				} else if (kind.equals("Profile") && !create) {
					Map<String, String[]> kept = new LinkedHashMap<>();
					for (Element permission : children(metadata, "fieldPermissions")) {
						String field = Store.orDefault(textOf(permission, "field"), "");
						int dot = field.indexOf('.');
						SType type = dot < 0 ? null : server.store.type(field.substring(0, dot));
						SField known = type == null ? null : type.field(field.substring(dot + 1));
						if (known == null) {
							throw new DmlException(new DmlError("INVALID_CROSS_REFERENCE_KEY", "In field: field - no CustomField named " + field + " found"));
						}
						kept.put(type.name + "." + known.name, new String[] {Store.orDefault(textOf(permission, "editable"), "false"), Store.orDefault(textOf(permission, "readable"), "false")});
					}
					server.store.profiles.computeIfAbsent(textOf(metadata, "fullName"), name -> new LinkedHashMap<>()).putAll(kept);
				} else {
					throw new DmlException(new DmlError("INVALID_TYPE", "The stand-in keeps no metadata of type " + kind));
				}
			} catch (DmlException e) {
				error = e;
			}
			saveResult(call, textOf(metadata, "fullName"), error);
		}
	}

	static void deleteMetadata(SalesforceStandIn server, Soap call) {
		String kind = Store.orDefault(call.arg("type"), "").trim();
		for (String fullName : call.args("fullNames")) {
			int dot = fullName.indexOf('.');
			SType type = server.store.type(kind.equals("CustomField") && dot > 0 ? fullName.substring(0, dot) : fullName);
			SField field = type == null || dot < 0 ? null : type.field(fullName.substring(dot + 1));
			DmlException error = null;
			if (kind.equals("CustomObject") && type != null && type.custom) {
				server.store.types.remove(type.name.toLowerCase(Locale.ROOT));
			} else if (kind.equals("CustomField") && field != null && field.name.endsWith("__c")) {
				type.fields.remove(field.name.toLowerCase(Locale.ROOT));
			} else {
				error = new DmlException(new DmlError("INVALID_CROSS_REFERENCE_KEY", "In field: fullName - no " + kind + " named " + fullName + " found"));
			}
			saveResult(call, fullName, error);
		}
	}

	static void readMetadata(SalesforceStandIn server, Soap call) {
		String kind = Store.orDefault(call.arg("type"), "").trim();
		call.open("result");
		for (String fullName : call.args("fullNames")) {
			int dot = fullName.indexOf('.');
			SType type = server.store.type(kind.equals("CustomField") && dot > 0 ? fullName.substring(0, dot) : fullName);
			if (kind.equals("CustomObject") && type != null) {
				call.out.append(server.objectMetadata(type, "records", true));
			} else if (kind.equals("CustomField") && type != null && type.field(fullName.substring(dot + 1)) != null) {
				String object = server.objectMetadata(type, "records", true);
				Matcher field = Pattern.compile("<fields><fullName>" + Pattern.quote(type.field(fullName.substring(dot + 1)).name) + "</fullName>.*?</fields>").matcher(object);
				field.find();
				call.out.append("<records xsi:type=\"CustomField\">").append(field.group().replaceFirst("^<fields><fullName>", "<fullName>" + type.name + ".").replaceFirst("</fields>$", "")).append("</records>");
			} else if (kind.equals("Profile") && server.store.profiles.containsKey(fullName)) {
				call.out.append("<records xsi:type=\"Profile\">").append(tag("fullName", fullName));
				for (Map.Entry<String, String[]> permission : server.store.profiles.get(fullName).entrySet()) {
					call.out.append("<fieldPermissions>").append(tag("editable", permission.getValue()[0])).append(tag("field", permission.getKey()))
						.append(tag("readable", permission.getValue()[1])).append("</fieldPermissions>");
				}
				call.out.append("</records>");
			}
		}
		call.close("result");
	}

	// An asynchronous retrieve or deploy: done once checked.
	static class AsyncProcess {
		String id;
		boolean deploy;
		boolean rolledBack;
		boolean rollbackOnError;
		byte[] zip;
		final List<String[]> components = new ArrayList<>();
		final List<String[]> failures = new ArrayList<>();
	}

	static void retrieve(SalesforceStandIn server, Soap call) throws Exception {
		Element request = child(call.operation, "retrieveRequest");
		List<SType> types = new ArrayList<>();
		Element unpackaged = request == null ? null : child(request, "unpackaged");
		for (Element members : unpackaged == null ? List.<Element>of() : children(unpackaged, "types")) {
			if (!"CustomObject".equals(textOf(members, "name"))) {
				continue;
			}
			for (Element member : children(members, "members")) {
				String name = member.getTextContent().trim();
				for (SType type : server.store.types.values()) {
					if (name.equals("*") ? type.custom : type.name.equalsIgnoreCase(name)) {
						types.add(type);
					}
				}
			}
		}
		AsyncProcess process = server.store.newProcess(false);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			StringBuilder manifest = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Package xmlns=\"" + METADATA_NS + "\"><types>");
			for (SType type : types) {
				manifest.append(tag("members", type.name));
				zip.putNextEntry(new java.util.zip.ZipEntry("unpackaged/objects/" + type.name + ".object"));
				zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + server.objectMetadata(type, "CustomObject", false)).getBytes(StandardCharsets.UTF_8));
				process.components.add(new String[] {"CustomObject", type.name, "unpackaged/objects/" + type.name + ".object"});
			}
			zip.putNextEntry(new java.util.zip.ZipEntry("unpackaged/package.xml"));
			zip.write(manifest.append("<name>CustomObject</name></types><version>67.0</version></Package>").toString().getBytes(StandardCharsets.UTF_8));
		}
		process.zip = bytes.toByteArray();
		call.open("result").value("done", "false").value("id", process.id).value("state", "Queued").close("result");
	}

	static void checkRetrieveStatus(SalesforceStandIn server, Soap call) throws Fault {
		AsyncProcess process = server.store.processes.get(Store.orDefault(call.arg("asyncProcessId"), "").trim());
		if (process == null || process.deploy) {
			throw new Fault("INVALID_ID_FIELD", "Retrieve result has been deleted or the id is not valid", "ApiFault");
		}
		call.open("result").value("done", "true");
		for (String[] component : process.components) {
			call.open("fileProperties").value("createdById", server.store.user.id).value("fileName", component[2])
				.value("fullName", component[1]).value("type", component[0]).close("fileProperties");
		}
		call.value("id", process.id).value("status", "Succeeded").value("success", "true");
		if ("true".equals(Store.orDefault(call.arg("includeZip"), "true").trim())) {
			call.value("zipFile", java.util.Base64.getEncoder().encodeToString(process.zip));
		}
		call.close("result");
	}

	// Applies every objects/*.object file of the zip (rolled back whole when rollbackOnError and one fails).
	static void deploy(SalesforceStandIn server, Soap call) throws Exception {
		AsyncProcess process = server.store.newProcess(true);
		Element options = child(call.operation, "DeployOptions");
		boolean rollback = options == null || !"false".equals(textOf(options, "rollbackOnError"));
		process.rollbackOnError = rollback;
		Store.Snapshot before = server.store.snapshot();
		LinkedHashMap<String, SType> types = new LinkedHashMap<>(server.store.types);
		byte[] zip = java.util.Base64.getMimeDecoder().decode(Store.orDefault(call.arg("ZipFile"), "").trim());
		try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new ByteArrayInputStream(zip))) {
			for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				Matcher object = Pattern.compile("(?:^|/)objects/([^/]+)\\.object$").matcher(entry.getName());
				byte[] content = in.readAllBytes();
				if (!object.find()) {
					continue;
				}
				try {
					Element metadata = parseXml(content).getDocumentElement();
					if (textOf(metadata, "fullName") == null) {
						metadata.appendChild(metadata.getOwnerDocument().createElementNS(METADATA_NS, "fullName")).setTextContent(object.group(1));
					}
					server.applyMetadata("CustomObject", metadata, server.store.type(object.group(1)) == null, object.group(1));
					process.components.add(new String[] {"CustomObject", object.group(1), entry.getName()});
				} catch (DmlException e) {
					process.failures.add(new String[] {"CustomObject", object.group(1), entry.getName(), e.getMessage()});
				}
			}
		}
		if (rollback && !process.failures.isEmpty()) {
			process.rolledBack = true;
			server.store.types.clear();
			server.store.types.putAll(types);
			server.store.restore(before);
		}
		call.open("result").value("done", "false").value("id", process.id).value("state", "Queued").close("result");
	}

	static void checkDeployStatus(SalesforceStandIn server, Soap call) throws Fault {
		AsyncProcess process = server.store.processes.get(Store.orDefault(call.arg("asyncProcessId"), "").trim());
		if (process == null || !process.deploy) {
			throw new Fault("INVALID_ID_FIELD", "Deploy result has been deleted or the id is not valid", "ApiFault");
		}
		boolean success = process.failures.isEmpty();
		int deployed = process.rolledBack ? 0 : process.components.size();
		call.open("result").value("checkOnly", "false").value("completedDate", DATETIME.format(server.store.now()));
		if ("true".equals(Store.orDefault(call.arg("includeDetails"), "false").trim())) {
			call.open("details");
			for (String[] failure : process.failures) {
				call.open("componentFailures").value("changed", "false").value("componentType", failure[0]).value("created", "false")
					.value("deleted", "false").value("fileName", failure[2]).value("fullName", failure[1]).value("problem", failure[3])
					.value("problemType", "Error").value("success", "false").close("componentFailures");
			}
			for (String[] component : process.components) {
				call.open("componentSuccesses").value("changed", "true").value("componentType", component[0]).value("created", "true")
					.value("deleted", "false").value("fileName", component[2]).value("fullName", component[1]).value("success", "true")
					.close("componentSuccesses");
			}
			call.open("runTestResult").value("numFailures", "0").value("numTestsRun", "0").value("totalTime", "0.0").close("runTestResult");
			call.close("details");
		}
		call.value("done", "true").value("id", process.id).value("ignoreWarnings", "false")
			.value("numberComponentErrors", String.valueOf(process.failures.size()))
			.value("numberComponentsDeployed", String.valueOf(deployed))
			.value("numberComponentsTotal", String.valueOf(process.components.size() + process.failures.size()))
			.value("numberTestErrors", "0").value("numberTestsCompleted", "0").value("numberTestsTotal", "0")
			.value("rollbackOnError", String.valueOf(process.rollbackOnError)).value("status", success ? "Succeeded" : deployed == 0 ? "Failed" : "SucceededPartial")
			.value("success", String.valueOf(success)).close("result");
	}

	// ---------------------------------------------------------------- REST: record counts, search, sObject rows, UI API, reports, Commerce orders

	static void recordCount(SalesforceStandIn server, Rest call) throws IOException {
		String wanted = call.query.get("sObjects");
		List<Object> counts = new ArrayList<>();
		List<SType> types = new ArrayList<>();
		for (String name : wanted == null ? List.<String>of() : List.of(wanted.split(","))) {
			if (server.store.type(name.trim()) != null) {
				types.add(server.store.type(name.trim()));
			}
		}
		for (SType type : wanted == null ? server.store.types.values() : types) {
			int count = 0;
			for (Rec rec : type.records.values()) {
				count += rec.deleted ? 0 : 1;
			}
			counts.add(json("count", count, "name", type.name));
		}
		replyJson(call.exchange, 200, json("sObjects", counts));
	}

	// SOSL: FIND {term} [IN ALL FIELDS|NAME FIELDS] [RETURNING Object(Field, ...), ...] [LIMIT n]: text fields containing the term.
	static void search(SalesforceStandIn server, Rest call) throws IOException {
		Matcher sosl = Pattern.compile("(?is)^\\s*FIND\\s+\\{((?:\\\\.|[^}])*)\\}(?:\\s+IN\\s+(ALL|NAME|EMAIL|PHONE)\\s+FIELDS)?(?:\\s+RETURNING\\s+(.*?))?(?:\\s+LIMIT\\s+(\\d+))?\\s*$")
			.matcher(Store.orDefault(call.query.get("q"), ""));
		if (!sosl.matches()) {
			replyJson(call.exchange, 400, restError("MALFORMED_SEARCH", "No search term found. The search term must be enclosed in braces."));
			return;
		}
		String term = sosl.group(1).replaceAll("\\\\(.)", "$1").replace("*", "").replace("\"", "").trim().toLowerCase(Locale.ROOT);
		boolean nameOnly = "NAME".equalsIgnoreCase(sosl.group(2));
		Map<SType, List<String>> returning = new LinkedHashMap<>();
		for (Matcher m = Pattern.compile("(\\w+)(?:\\s*\\(([^)]*)\\))?").matcher(Store.orDefault(sosl.group(3), "")); m.find(); ) {
			SType type = server.store.type(m.group(1));
			if (type == null) {
				replyJson(call.exchange, 400, restError("INVALID_TYPE", "sObject type '" + m.group(1) + "' is not supported."));
				return;
			}
			returning.put(type, m.group(2) == null ? List.of("Id") : List.of(m.group(2).trim().split("\\s*,\\s*")));
		}
		if (returning.isEmpty()) {
			for (SType type : server.store.types.values()) {
				returning.put(type, List.of("Id"));
			}
		}
		int limit = sosl.group(4) == null ? 2000 : Integer.parseInt(sosl.group(4));
		List<Object> found = new ArrayList<>();
		for (Map.Entry<SType, List<String>> entry : returning.entrySet()) {
			SType type = entry.getKey();
			for (Rec rec : type.records.values()) {
				if (rec.deleted || found.size() >= limit || !server.matches(type, rec, term, nameOnly)) {
					continue;
				}
				Map<String, Object> row = json("attributes", json("type", type.name, "url", call.base() + "/sobjects/" + type.name + "/" + rec.id));
				for (String name : entry.getValue()) {
					SField field = type.field(name);
					row.put(field == null ? name : field.name, field == null ? null : jsonValue(field, type.value(rec, field.name)));
				}
				found.add(row);
			}
		}
		replyJson(call.exchange, 200, json("searchRecords", found));
	}

	boolean matches(SType type, Rec rec, String term, boolean nameOnly) {
		for (SField field : type.fields.values()) {
			Object value = type.value(rec, field.name);
			if (field.isText() && !field.type.equals("id") && !field.type.equals("reference") && (!nameOnly || field.nameField)
				&& value != null && String.valueOf(value).toLowerCase(Locale.ROOT).contains(term)) {
				return true;
			}
		}
		return false;
	}

	static Object jsonValue(SField field, Object value) {
		if (value == null || value instanceof Boolean || value instanceof BigDecimal) {
			return value;
		}
		return format(field, value).replaceFirst("Z$", "+0000");
	}

	// sobjects/{Object}/{Id}: one record with all its fields
	static void sobjectRow(SalesforceStandIn server, Rest call) throws IOException {
		String[] parts = call.path.split("/");
		SType type = parts.length > 1 ? server.store.type(parts[1]) : null;
		Rec rec = type == null || parts.length < 3 ? null : type.records.get(Ids.to18(parts[2]));
		if (rec == null || rec.deleted || !call.method.equals("GET")) {
			replyJson(call.exchange, 404, restError("NOT_FOUND", "The requested resource does not exist"));
			return;
		}
		replyJson(call.exchange, 200, server.recordJson(call, type, rec));
	}

	Map<String, Object> recordJson(Rest call, SType type, Rec rec) {
		Map<String, Object> row = json("attributes", json("type", type.name, "url", call.base() + "/sobjects/" + type.name + "/" + rec.id));
		for (SField field : type.fields.values()) {
			row.put(field.name, jsonValue(field, type.value(rec, field.name)));
		}
		return row;
	}

	// ui-api/object-info/{Object}/picklist-values/{recordTypeId}[/{Field}]
	static void picklistValues(SalesforceStandIn server, Rest call) throws IOException {
		String[] parts = call.path.split("/");
		SType type = parts.length > 4 && parts[3].equals("picklist-values") ? server.store.type(parts[2]) : null;
		if (type == null) {
			replyJson(call.exchange, 404, restError("NOT_FOUND", "The requested resource does not exist"));
			return;
		}
		Map<String, Object> fields = new LinkedHashMap<>();
		for (SField field : type.fields.values()) {
			if (field.picklist != null && (parts.length < 6 || field.name.equalsIgnoreCase(parts[5]))) {
				List<Object> values = new ArrayList<>();
				Object fallback = null;
				SField controller = field.controller == null ? null : type.field(field.controller);
				List<String> controlling = controller == null ? List.of() : controller.picklist != null ? controller.picklist : List.of("false", "true");
				Map<String, Object> controllerValues = json();
				for (int i = 0; i < controlling.size(); i++) {
					controllerValues.put(controlling.get(i), i);
				}
				for (String value : field.picklist) {
					byte[] bits = controller == null ? new byte[0] : java.util.Base64.getDecoder().decode(validFor(type, field, value));
					List<Object> validFor = new ArrayList<>();
					for (int i = 0; i < controlling.size(); i++) {
						if ((bits[i / 8] & (0x80 >> (i % 8))) != 0) {
							validFor.add(i);
						}
					}
					Map<String, Object> entry = json("attributes", null, "label", value, "validFor", validFor, "value", value);
					values.add(entry);
					fallback = value.equals(field.defaultValue) ? entry : fallback;
				}
				fields.put(field.name, json("controllerValues", controllerValues, "defaultValue", fallback, "eTag", Integer.toHexString(values.hashCode()),
					"url", call.base() + "/" + call.path.replaceFirst("/" + Pattern.quote(field.name) + "$", "") + "/" + field.name, "values", values));
			}
		}
		replyJson(call.exchange, 200, parts.length > 5 ? fields.getOrDefault(parts[5], json()) : json("eTag", Integer.toHexString(fields.hashCode()), "picklistFieldValues", fields));
	}

	// analytics/reports[/{id}[/describe]]: a seeded report run over the store: detail rows, groups down and their aggregates
	static void reports(SalesforceStandIn server, Rest call) throws Exception {
		String[] parts = call.path.split("/");
		if (parts.length == 2) {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> report : server.store.reports.values()) {
				list.add(json("id", report.get("id"), "name", report.get("name"), "url", call.base() + "/analytics/reports/" + report.get("id")));
			}
			replyJson(call.exchange, 200, list);
			return;
		}
		Map<String, String> report = server.store.reports.get(parts[2].length() == 18 ? parts[2].substring(0, 15) : parts[2]);
		if (report == null) {
			replyJson(call.exchange, 404, restError("NOT_FOUND", "The report " + parts[2] + " was not found."));
			return;
		}
		Map<String, Object> body = jsonObject(call.text());
		replyJson(call.exchange, 200, server.runReport(call, report, body.get("reportMetadata"), parts.length < 4
			&& !"false".equals(call.query.get("includeDetails"))));
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> runReport(Rest call, Map<String, String> report, Object metadata, boolean details) throws Exception {
		SType type = store.type(report.get("object"));
		Query query = new SoqlParser("SELECT " + report.get("columns") + " FROM " + type.name, store).parseQuery(null, false);
		FieldPath group = report.get("groupBy") == null ? null : new SoqlParser("SELECT Id FROM " + type.name, store).resolve(query, report.get("groupBy"));
		FieldPath sum = report.get("sum") == null ? null : new SoqlParser("SELECT Id FROM " + type.name, store).resolve(query, report.get("sum"));
		List<Object> filters = new ArrayList<>();
		if (metadata instanceof Map && ((Map<String, Object>) metadata).get("reportFilters") instanceof List) {
			filters.addAll((List<Object>) ((Map<String, Object>) metadata).get("reportFilters"));
		}
		Map<String, Object> dates = metadata instanceof Map && ((Map<String, Object>) metadata).get("standardDateFilter") instanceof Map
			? (Map<String, Object>) ((Map<String, Object>) metadata).get("standardDateFilter") : json("column", "CreatedDate", "durationValue", "CUSTOM", "endDate", null, "startDate", null);
		java.util.TreeMap<String, List<Rec>> groups = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		List<Rec> all = new ArrayList<>();
		for (Rec rec : query.select(false)) {
			String date = dates.get("column") == null ? null : String.valueOf(type.value(rec, String.valueOf(dates.get("column"))));
			boolean inRange = (dates.get("startDate") == null || date != null && date.compareTo(String.valueOf(dates.get("startDate"))) >= 0)
				&& (dates.get("endDate") == null || date != null && date.substring(0, Math.min(10, date.length())).compareTo(String.valueOf(dates.get("endDate"))) <= 0);
			if (inRange && passes(query, type, rec, filters)) {
				all.add(rec);
				Object key = group == null ? null : group.value(store, type, rec, false);
				groups.computeIfAbsent(key == null ? "-" : String.valueOf(key), k -> new ArrayList<>()).add(rec);
			}
		}
		Map<String, Object> factMap = new LinkedHashMap<>();
		List<Object> groupings = new ArrayList<>();
		int index = 0;
		for (Map.Entry<String, List<Rec>> entry : groups.entrySet()) {
			if (group != null) {
				factMap.put(index + "!T", fact(query, type, entry.getValue(), sum, details));
				groupings.add(json("groupings", List.of(), "key", String.valueOf(index++), "label", entry.getKey(), "value", entry.getKey()));
			}
		}
		factMap.put("T!T", fact(query, type, all, sum, details));
		List<Object> columns = new ArrayList<>();
		Map<String, Object> columnInfo = new LinkedHashMap<>();
		for (Item item : query.items) {
			String name = columnName(item.path);
			columns.add(name);
			columnInfo.put(name, json("dataType", item.path.field.type, "entityColumnName", name, "label", item.path.field.label));
		}
		Map<String, Object> aggregateInfo = new LinkedHashMap<>();
		List<Object> aggregates = new ArrayList<>();
		if (sum != null) {
			aggregates.add("s!" + columnName(sum));
			aggregateInfo.put("s!" + columnName(sum), json("dataType", sum.field.type, "label", "Sum of " + sum.field.label));
		}
		aggregates.add("RowCount");
		aggregateInfo.put("RowCount", json("dataType", "int", "label", "Record Count"));
		Map<String, Object> reportMetadata = json("aggregates", aggregates, "detailColumns", columns, "id", report.get("id"),
			"groupingsDown", group == null ? List.of() : List.of(json("dateGranularity", "None", "name", columnName(group), "sortOrder", "Asc")),
			"name", report.get("name"), "reportFilters", filters, "reportFormat", group == null ? "TABULAR" : "SUMMARY",
			"reportType", json("label", type.plural, "type", type.plural), "scope", "organization", "standardFilters", List.of(),
			"standardDateFilter", dates);
		return json("allData", true, "attributes", json("reportId", report.get("id"), "reportName", report.get("name"), "type", "Report"),
			"factMap", factMap, "groupingsAcross", json("groupings", List.of()), "groupingsDown", json("groupings", groupings),
			"hasDetailRows", details, "reportMetadata", reportMetadata,
			"reportExtendedMetadata", json("aggregateColumnInfo", aggregateInfo, "detailColumnInfo", columnInfo, "groupingColumnInfo",
				group == null ? json() : json(columnName(group), json("dataType", group.field.type, "groupingLevel", 0, "label", group.field.label))),
			"reportTypeMetadata", json("categories", List.of(json("label", type.label, "columns", columnInfo)), "scopeInfo",
				json("defaultValue", "organization", "values", List.of(json("allowsDivision", false, "label", "All " + type.plural, "value", "organization"))),
				"standardDateFilterDurationGroups", List.of(), "standardFilterInfos", json()));
	}

	static String columnName(FieldPath path) {
		StringBuilder name = new StringBuilder();
		for (SField relationship : path.relationships) {
			name.append(relationship.relationship).append('.');
		}
		return name.append(path.field.name).toString();
	}

	@SuppressWarnings("unchecked")
	boolean passes(Query query, SType type, Rec rec, List<Object> filters) throws Fault {
		for (Object filter : filters) {
			Map<String, Object> f = (Map<String, Object>) filter;
			FieldPath path = new SoqlParser("SELECT Id FROM " + type.name, store).resolve(query, String.valueOf(f.get("column")));
			Object value = path.value(store, type, rec, false);
			Object wanted = f.get("value") == null ? null : store.convertOrText(path.field, String.valueOf(f.get("value")));
			int c = value == null || wanted == null ? (value == wanted ? 0 : -2) : compare(value, wanted);
			String operator = String.valueOf(f.get("operator"));
			boolean ok = operator.equals("equals") ? c == 0 : operator.equals("notEqual") ? c != 0 : operator.equals("lessThan") ? c == -1 || c < 0 && c != -2
				: operator.equals("greaterThan") ? c > 0 : operator.equals("lessOrEqual") ? c <= 0 && c != -2 : operator.equals("greaterOrEqual") ? c >= 0
				: operator.equals("contains") ? value != null && String.valueOf(value).toLowerCase(Locale.ROOT).contains(String.valueOf(f.get("value")).toLowerCase(Locale.ROOT))
				: operator.equals("startsWith") && value != null && String.valueOf(value).toLowerCase(Locale.ROOT).startsWith(String.valueOf(f.get("value")).toLowerCase(Locale.ROOT));
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	Map<String, Object> fact(Query query, SType type, List<Rec> recs, FieldPath sum, boolean details) {
		List<Object> rows = new ArrayList<>();
		BigDecimal total = BigDecimal.ZERO;
		for (Rec rec : recs) {
			List<Object> cells = new ArrayList<>();
			for (Item item : query.items) {
				Object value = item.path.value(store, type, rec, false);
				cells.add(json("label", value == null ? "-" : format(item.path.field, value), "value", jsonValue(item.path.field, value)));
			}
			if (details) {
				rows.add(json("dataCells", cells));
			}
			Object amount = sum == null ? null : sum.value(store, type, rec, false);
			total = amount instanceof BigDecimal ? total.add((BigDecimal) amount) : total;
		}
		List<Object> aggregates = new ArrayList<>();
		if (sum != null) {
			aggregates.add(json("label", total.toPlainString(), "value", total));
		}
		aggregates.add(json("label", String.valueOf(recs.size()), "value", recs.size()));
		return json("aggregates", aggregates, "rows", rows);
	}

	// commerce/sale/order[/{id}]: GET an order with its OrderItems; POST orders with their items (all or none per order)
	@SuppressWarnings("unchecked")
	static void commerceOrders(SalesforceStandIn server, Rest call) throws Exception {
		String[] parts = call.path.split("/");
		SType orders = server.store.type("Order");
		SType items = server.store.type("OrderItem");
		if (call.method.equals("GET") && parts.length == 4) {
			Rec order = orders.records.get(Ids.to18(parts[3]));
			if (order == null || order.deleted) {
				replyJson(call.exchange, 400, json("errorCode", "INVALID_FILTER_VALUE", "message", "[INVALID_FILTER_VALUE] No records return for given filter criteria and Order Id " + parts[3]));
				return;
			}
			replyJson(call.exchange, 200, json("records", List.of(server.orderJson(call, order))));
			return;
		}
		if (!call.method.equals("POST") || parts.length != 3) {
			replyJson(call.exchange, 404, restError("NOT_FOUND", "The requested resource does not exist"));
			return;
		}
		List<Object> created = new ArrayList<>();
		Store.Snapshot before = server.store.snapshot();
		for (Object each : (List<Object>) jsonObject(call.text()).getOrDefault("order", List.of())) {
			Map<String, Object> order = new LinkedHashMap<>((Map<String, Object>) each);
			Map<String, Object> lines = (Map<String, Object>) order.remove("OrderItems");
			DmlResult result = server.insert(server.jsonValues(orders, order));
			for (Object line : lines == null ? List.of() : (List<Object>) lines.getOrDefault("records", List.of())) {
				if (result.error == null) {
					Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) line);
					item.put("OrderId", result.id);
					DmlResult itemResult = server.insert(server.jsonValues(items, item));
					result.error = itemResult.error;
				}
			}
			if (result.error != null) {
				server.store.restore(before);
				replyJson(call.exchange, 400, json("errorCode", result.error.code, "message", result.error.message));
				return;
			}
			created.add(server.orderJson(call, orders.records.get(result.id)));
		}
		replyJson(call.exchange, 201, json("records", created));
	}

	Map<String, Object> orderJson(Rest call, Rec order) {
		Map<String, Object> row = recordJson(call, store.type("Order"), order);
		List<Object> lines = new ArrayList<>();
		for (Rec item : store.type("OrderItem").records.values()) {
			if (!item.deleted && order.id.equals(item.get("OrderId"))) {
				lines.add(recordJson(call, store.type("OrderItem"), item));
			}
		}
		row.put("OrderItems", json("done", true, "records", lines, "totalSize", lines.size()));
		return row;
	}

	Values jsonValues(SType type, Map<String, Object> fields) {
		Values values = new Values();
		values.type = type;
		for (Map.Entry<String, Object> entry : fields.entrySet()) {
			SField field = type.field(entry.getKey());
			if (entry.getKey().equals("attributes") || values.error != null) {
				continue;
			}
			if (field == null || !field.writable()) {
				values.error = new DmlError(field == null ? "INVALID_FIELD" : "INVALID_FIELD_FOR_INSERT_UPDATE", "No such column or not writable: " + entry.getKey(), entry.getKey());
				continue;
			}
			try {
				values.set.put(field, store.convert(field, entry.getValue() == null ? null : String.valueOf(entry.getValue())));
			} catch (DmlException e) {
				values.error = e.error;
			}
		}
		return values;
	}

	// ---------------------------------------------------------------- SOAP convertLead and merge

	static void convertLead(SalesforceStandIn server, Soap call) throws Fault {
		for (Element convert : children(call.operation, "leadConverts")) {
			Store.Snapshot before = server.store.snapshot();
			Map<String, String> ids = new LinkedHashMap<>();
			DmlError error = server.convert(convert, ids);
			if (error != null) {
				server.store.restore(before);
			}
			call.open("result").value("accountId", ids.get("accountId")).value("contactId", ids.get("contactId"));
			if (error != null) {
				call.open("errors").value("message", error.message).value("statusCode", error.code).close("errors");
			}
			call.value("leadId", textOf(convert, "leadId")).value("opportunityId", ids.get("opportunityId"))
				.value("success", String.valueOf(error == null)).close("result");
		}
	}

	// A lead becomes an account (unless one is named), a contact (unless one is named) and, unless refused, an opportunity.
	DmlError convert(Element convert, Map<String, String> ids) throws Fault {
		SType leads = store.type("Lead");
		Rec lead = leads.records.get(Ids.to18(Store.orDefault(textOf(convert, "leadId"), "")));
		String status = textOf(convert, "convertedStatus");
		if (lead == null || lead.deleted) {
			return new DmlError("INVALID_CROSS_REFERENCE_KEY", "invalid cross reference id");
		}
		if (Boolean.TRUE.equals(lead.get("IsConverted"))) {
			return new DmlError("CANNOT_UPDATE_CONVERTED_LEAD", "cannot reference converted lead");
		}
		if (status == null || !leads.field("Status").picklist.contains(status)) {
			return new DmlError("INVALID_STATUS", "invalid convertedStatus: " + status);
		}
		ids.put("accountId", textOf(convert, "accountId"));
		ids.put("contactId", textOf(convert, "contactId"));
		DmlResult result = null;
		if (ids.get("accountId") == null) {
			result = insert(jsonValues(store.type("Account"), json("Name", lead.get("Company"))));
			ids.put("accountId", result.id);
		}
		if (ids.get("contactId") == null && (result == null || result.error == null)) {
			result = insert(jsonValues(store.type("Contact"), json("FirstName", lead.get("FirstName"), "LastName", lead.get("LastName"),
				"Email", lead.get("Email"), "AccountId", ids.get("accountId"))));
			ids.put("contactId", result.id);
		}
		if (!"true".equals(textOf(convert, "doNotCreateOpportunity")) && (result == null || result.error == null)) {
			result = insert(jsonValues(store.type("Opportunity"), json("Name", Store.orDefault(textOf(convert, "opportunityName"), lead.get("Company") + "-"),
				"CloseDate", LocalDate.now(ZoneOffset.UTC).plusMonths(1).toString(), "AccountId", ids.get("accountId"))));
			ids.put("opportunityId", result.id);
		}
		if (result != null && result.error != null) {
			return result.error;
		}
		lead.values.put("IsConverted", Boolean.TRUE);
		lead.values.put("Status", status);
		lead.values.put("ConvertedAccountId", ids.get("accountId"));
		lead.values.put("ConvertedContactId", ids.get("contactId"));
		lead.values.put("ConvertedOpportunityId", ids.get("opportunityId"));
		return null;
	}

	// The merged records are deleted; records that pointed at them point at the master.
	static void merge(SalesforceStandIn server, Soap call) throws Fault {
		for (Element request : children(call.operation, "request")) {
			Element master = child(request, "masterRecord");
			SType type = server.store.requireType(master == null ? null : xsiType(master));
			Rec keep = type.records.get(Ids.to18(Store.orDefault(textOf(master, "Id"), "")));
			List<String> merged = new ArrayList<>();
			List<String> updated = new ArrayList<>();
			DmlError error = keep == null || keep.deleted ? new DmlError("INVALID_CROSS_REFERENCE_KEY", "invalid master record id") : null;
			for (Element id : children(request, "recordToMergeIds")) {
				Rec gone = type.records.get(Ids.to18(id.getTextContent().trim()));
				if (error == null && (gone == null || gone.deleted || gone == keep)) {
					error = new DmlError("INVALID_CROSS_REFERENCE_KEY", "invalid record to merge: " + id.getTextContent().trim());
				} else if (error == null) {
					merged.add(gone.id);
				}
			}
			for (String id : error == null ? merged : List.<String>of()) {
				server.reparent(id, keep.id, updated);
				server.deleteOne(id);
			}
			call.open("result");
			if (error != null) {
				call.open("errors").value("message", error.message).value("statusCode", error.code).close("errors");
			}
			call.value("id", keep == null ? null : keep.id);
			for (String id : merged) {
				call.value("mergedRecordIds", id);
			}
			call.value("success", String.valueOf(error == null));
			for (String id : updated) {
				call.value("updatedRelatedIds", id);
			}
			call.close("result");
		}
	}

	void reparent(String from, String to, List<String> updated) {
		for (SType type : store.types.values()) {
			for (SField field : type.fields.values()) {
				if (field.referenceTo == null || field.system) {
					continue;
				}
				for (Rec rec : type.records.values()) {
					if (from.equals(rec.get(field.name))) {
						rec.values.put(field.name, to);
						updated.add(rec.id);
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- OAuth 2.0 (/services/oauth2/authorize|token|userinfo, /id/)

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> values = queryParameters(exchange.getRequestURI().getRawQuery());
		values.putAll(queryParameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		return values;
	}

	static void oauth(SalesforceStandIn server, HttpExchange exchange, String path) throws Exception {
		Map<String, String> form = form(exchange);
		synchronized (server.store) {
			if (path.endsWith("/authorize")) {
				server.authorize(exchange, form);
			} else if (path.endsWith("/token")) {
				server.token(exchange, form);
			} else if (path.endsWith("/userinfo")) {
				server.identity(exchange, restSession(server, exchange));
			} else if (path.endsWith("/revoke")) {
				String token = Store.orDefault(form.get("token"), "");
				if (server.store.sessions.remove(token) | server.store.refreshTokens.remove(token)) {
					reply(exchange, 200, "text/plain", "");
				} else {
					replyJson(exchange, 400, json("error", "unsupported_token_type", "error_description", "this token type is not supported"));
				}
			} else {
				replyJson(exchange, 404, json("error", "not_found", "error_description", path));
			}
		}
	}

	// /id/{orgId}/{userId}: the identity of the signed-in user (the OAuth "id" URL)
	static void identityUrl(SalesforceStandIn server, HttpExchange exchange, String path) throws Exception {
		synchronized (server.store) {
			server.identity(exchange, restSession(server, exchange));
		}
	}

	Map<String, String> app(String clientId) {
		for (Map<String, String> app : store.apps.values()) {
			if (app.get("clientId").equals(clientId)) {
				return app;
			}
		}
		return null;
	}

	// No sign-in page: the seeded user is taken as signed in and the code goes straight back to the callback.
	void authorize(HttpExchange exchange, Map<String, String> form) throws IOException {
		Map<String, String> app = app(Store.orDefault(form.get("client_id"), ""));
		String callback = form.get("redirect_uri");
		String loopback = "^(http://(localhost|127\\.0\\.0\\.1)):\\d+";
		if (app == null || callback == null || !callback.replaceFirst(loopback, "$1").equals(app.get("callback").replaceFirst(loopback, "$1"))) {
			reply(exchange, 400, "text/plain; charset=utf-8", app == null ? "error=invalid_client_id" : "error=redirect_uri_mismatch");
			return;
		}
		String code = "aPrx" + store.newSession().substring(16, 60);
		store.codes.put(code, app.get("clientId") + " " + Store.orDefault(form.get("code_challenge"), ""));
		String state = form.get("state") == null ? "" : "&state=" + java.net.URLEncoder.encode(form.get("state"), StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "code=" + code + state);
		reply(exchange, 302, "text/plain", "");
	}

	void token(HttpExchange exchange, Map<String, String> form) throws Exception {
		String grant = Store.orDefault(form.get("grant_type"), "");
		Map<String, String> app = app(Store.orDefault(form.get("client_id"), ""));
		boolean secretGiven = form.get("client_secret") != null;
		String error = null;
		boolean refresh = false;
		if (grant.equals("urn:ietf:params:oauth:grant-type:jwt-bearer") || grant.equals("urn:ietf:params:oauth:grant-type:saml2-bearer")) {
			error = grant.endsWith("jwt-bearer") ? checkJwt(form.get("assertion")) : checkSaml(form.get("assertion"));
		} else if (app == null || (secretGiven || !grant.equals("authorization_code")) && !app.get("clientSecret").equals(form.get("client_secret"))) {
			replyJson(exchange, 400, json("error", "invalid_client", "error_description", app == null ? "invalid client credentials" : "invalid client secret"));
			return;
		} else if (grant.equals("password")) {
			String expected = store.password + Store.orDefault(store.token, "");
			boolean user = String.valueOf(store.user.get("Username")).equalsIgnoreCase(form.get("username"));
			error = user && (expected.equals(form.get("password")) || store.password.equals(form.get("password"))) ? null : "authentication failure";
		} else if (grant.equals("urn:ietf:params:oauth:grant-type:token-exchange")) {
			String[] parts = Store.orDefault(form.get("subject_token"), "").split("\\.");
			String claims = parts.length < 2 ? "" : new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
			error = claims.contains("\"upn\":\"" + store.user.get("Username") + "\"") ? null : "invalid subject token";
		} else if (grant.equals("refresh_token")) {
			error = store.refreshTokens.contains(form.get("refresh_token")) ? null : "expired access/refresh token";
		} else if (grant.equals("authorization_code")) {
			String issued = store.codes.remove(Store.orDefault(form.get("code"), ""));
			error = issued == null || !issued.startsWith(app.get("clientId") + " ") ? "invalid authorization code" : pkce(issued, form.get("code_verifier"));
			refresh = error == null;
		} else if (!grant.equals("client_credentials")) {
			replyJson(exchange, 400, json("error", "unsupported_grant_type", "error_description", "grant type not supported"));
			return;
		}
		if (error != null) {
			replyJson(exchange, 400, json("error", "invalid_grant", "error_description", error));
			return;
		}
		String base = baseUrl(exchange);
		String session = store.newSession();
		String issuedAt = String.valueOf(store.now().toEpochMilli());
		Map<String, Object> answer = json("access_token", session);
		if (refresh) {
			String refreshToken = "5Aep" + store.newSession().substring(16, 80);
			store.refreshTokens.add(refreshToken);
			answer.put("refresh_token", refreshToken);
		}
		answer.putAll(json("signature", java.util.Base64.getEncoder().encodeToString(hmac(app == null ? orgKey() : app.get("clientSecret"), base + issuedAt)),
			"scope", "api refresh_token", "instance_url", base, "id", base + "/id/" + store.orgId + "/" + store.user.id,
			"token_type", "Bearer", "issued_at", issuedAt));
		replyJson(exchange, 200, answer);
	}

	String orgKey() {
		return store.orgId + store.password;
	}

	static byte[] hmac(String key, String text) throws Exception {
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
		mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	static String pkce(String issued, String verifier) throws Exception {
		String challenge = issued.substring(issued.indexOf(' ') + 1);
		if (challenge.isEmpty()) {
			return null;
		}
		byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(Store.orDefault(verifier, "").getBytes(StandardCharsets.US_ASCII));
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(digest).equals(challenge) ? null : "invalid code verifier";
	}

	// JWT bearer: iss a seeded app's client id, sub the user, aud the login host, exp not past (the signature is not checked: no app certificate is seeded).
	String checkJwt(String assertion) {
		String[] parts = Store.orDefault(assertion, "").split("\\.");
		if (parts.length < 2) {
			return "invalid assertion";
		}
		Map<String, Object> claims = jsonObject(new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
		if (app(String.valueOf(claims.get("iss"))) == null) {
			return "invalid_client_id: client identifier invalid";
		}
		if (!String.valueOf(store.user.get("Username")).equalsIgnoreCase(String.valueOf(claims.get("sub")))) {
			return "user hasn't approved this consumer";
		}
		Object exp = claims.get("exp");
		return exp instanceof BigDecimal && ((BigDecimal) exp).longValue() * 1000 < System.currentTimeMillis() ? "expired authorization code" : null;
	}

	// SAML bearer: the assertion's NameID names the user (as the Okta stand-in issues it).
	String checkSaml(String assertion) {
		String xml = new String(java.util.Base64.getMimeDecoder().decode(Store.orDefault(assertion, "")), StandardCharsets.UTF_8);
		Matcher name = Pattern.compile("<(?:\\w+:)?NameID[^>]*>([^<]+)</").matcher(xml);
		return name.find() && name.group(1).trim().equalsIgnoreCase(String.valueOf(store.user.get("Username"))) ? null : "invalid assertion";
	}

	void identity(HttpExchange exchange, String session) throws IOException {
		if (session == null) {
			replyJson(exchange, 403, json("error", "Bad_OAuth_Token"));
			return;
		}
		String base = baseUrl(exchange);
		Rec user = store.user;
		Map<String, Object> urls = json("enterprise", base + "/services/Soap/c/{version}/" + store.orgId, "metadata", base + "/services/Soap/m/{version}/" + store.orgId,
			"partner", base + "/services/Soap/u/{version}/" + store.orgId, "rest", base + "/services/data/v{version}/",
			"sobjects", base + "/services/data/v{version}/sobjects/", "search", base + "/services/data/v{version}/search/",
			"query", base + "/services/data/v{version}/query/", "profile", base + "/" + user.id);
		replyJson(exchange, 200, json("id", base + "/id/" + store.orgId + "/" + user.id, "sub", base + "/id/" + store.orgId + "/" + user.id,
			"user_id", user.id, "organization_id", store.orgId, "preferred_username", user.get("Username"), "username", user.get("Username"),
			"name", store.type("User").value(user, "Name"), "email", user.get("Email"), "active", user.get("IsActive"),
			"locale", "en_US", "zoneinfo", Store.orDefault(user.get("TimeZoneSidKey"), "GMT"), "urls", urls));
	}

	// ---------------------------------------------------------------- sign-in stand-ins: Okta and Azure AD

	// Stand-in for Okta (the calls SamlAssertionFetcher makes): primary authentication, a session with a cookie token, the
	// user's app links, and sessionCookieRedirect answering with a page whose SAMLResponse names the user. The Okta user is the seeded user.
	static void okta(SalesforceStandIn server, HttpExchange exchange, String path) throws Exception {
		Map<String, String> query = queryParameters(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Store store = server.store;
		String oktaUser = "00u" + store.user.id.substring(3, 18);
		synchronized (store) {
			if (path.equals("/api/v1/authn")) {
				Map<String, Object> login = jsonObject(body);
				boolean ok = String.valueOf(store.user.get("Username")).equalsIgnoreCase(String.valueOf(login.get("username")))
					&& store.password.equals(login.get("password"));
				if (!ok) {
					replyJson(exchange, 401, json("errorCode", "E0000004", "errorSummary", "Authentication failed"));
					return;
				}
				String token = "20111" + store.newSession().substring(16, 60);
				store.oktaTokens.add(token);
				replyJson(exchange, 200, json("status", "SUCCESS", "sessionToken", token, "_embedded",
					json("user", json("id", oktaUser, "profile", json("login", store.user.get("Username"))))));
			} else if (path.equals("/api/v1/sessions")) {
				Object token = jsonObject(body).get("sessionToken");
				if (!store.oktaTokens.contains(String.valueOf(token))) {
					replyJson(exchange, 401, json("errorCode", "E0000005", "errorSummary", "Invalid session"));
					return;
				}
				String cookie = "cookie" + store.newSession().substring(16, 50);
				store.oktaTokens.add(cookie);
				replyJson(exchange, 200, json("id", "102" + cookie.substring(6, 20), "userId", oktaUser, "status", "ACTIVE", "cookieToken", cookie));
			} else if (path.matches("/api/v1/users/[^/]+/appLinks")) {
				String id = path.split("/")[4];
				if (!Store.orDefault(exchange.getRequestHeaders().getFirst("Authorization"), "").startsWith("SSWS ") || store.oktaTokens.stream().noneMatch(t -> t.startsWith("cookie"))) {
					replyJson(exchange, 401, json("errorCode", "E0000011", "errorSummary", "Invalid token provided"));
				} else if (!id.equals(oktaUser)) {
					replyJson(exchange, 404, json("errorCode", "E0000007", "errorSummary", "Not found: Resource not found: " + id + " (User)"));
				} else {
					replyJson(exchange, 200, List.of(json("appName", "salesforce", "label", "Salesforce", "linkUrl", server.baseUrl(exchange) + "/home/salesforce/" + id + "/46")));
				}
			} else if (path.equals("/login/sessionCookieRedirect") && store.oktaTokens.contains(Store.orDefault(query.get("token"), ""))) {
				String assertion = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\"><saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
					+ "<saml:Subject><saml:NameID>" + escape(String.valueOf(store.user.get("Username"))) + "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>";
				reply(exchange, 200, "text/html; charset=utf-8", "<html><body><form method=\"POST\" action=\"" + server.baseUrl(exchange) + "\">"
					+ "<input name=\"SAMLResponse\" type=\"hidden\" value=\"" + java.util.Base64.getEncoder().encodeToString(assertion.getBytes(StandardCharsets.UTF_8)) + "\"/>"
					+ "</form></body></html>");
			} else {
				replyJson(exchange, 403, json("errorCode", "E0000006", "errorSummary", "You do not have permission to perform the requested action"));
			}
		}
	}

	// Stand-in for Azure AD's token endpoint (/{tenant}/oauth2/token, password grant as AzureAdTokenClient sends it): the seeded
	// user and password; the id token names the user (unsigned, alg none).
	static void azureToken(SalesforceStandIn server, HttpExchange exchange, String path) throws Exception {
		Map<String, String> form = form(exchange);
		Store store = server.store;
		synchronized (store) {
			boolean ok = "password".equals(form.get("grant_type"))
				&& String.valueOf(store.user.get("Username")).equalsIgnoreCase(form.get("username")) && store.password.equals(form.get("password"));
			if (form.get("client_id") == null) {
				replyJson(exchange, 400, json("error", "invalid_request", "error_description", "AADSTS900144: The request body must contain the following parameter: 'client_id'."));
				return;
			}
			if (!ok) {
				replyJson(exchange, 400, json("error", "invalid_grant", "error_description", "AADSTS50126: Error validating credentials due to invalid username or password."));
				return;
			}
			String tenant = path.split("/")[1];
			long now = System.currentTimeMillis() / 1000;
			String claims = toJson(json("aud", form.get("client_id"), "iss", "https://sts.windows.net/" + tenant + "/", "iat", now, "exp", now + 3600,
				"upn", store.user.get("Username"), "email", store.user.get("Email"), "name", store.type("User").value(store.user, "Name")));
			java.util.Base64.Encoder base64 = java.util.Base64.getUrlEncoder().withoutPadding();
			String idToken = base64.encodeToString("{\"typ\":\"JWT\",\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
			String refreshToken = "AQAB" + store.newSession().substring(16, 70);
			store.refreshTokens.add(refreshToken);
			replyJson(exchange, 200, json("token_type", "Bearer", "scope", "openid", "expires_in", "3599", "resource", form.get("resource"),
				"access_token", store.newSession(), "refresh_token", refreshToken, "id_token", idToken));
		}
	}

	// ---------------------------------------------------------------- XML helpers

	static Document parseXml(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	// ---------------------------------------------------------------- store

	// 15- and 18-character record ids: key prefix + "SI" + counter, and Salesforce's case-check suffix.
	static class Ids {
		static String suffix(String id15) {
			StringBuilder suffix = new StringBuilder();
			for (int i = 0; i < 3; i++) {
				int flags = 0;
				for (int j = 0; j < 5; j++) {
					char c = id15.charAt(i * 5 + j);
					if (c >= 'A' && c <= 'Z') {
						flags |= 1 << j;
					}
				}
				suffix.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345".charAt(flags));
			}
			return suffix.toString();
		}

		static boolean valid(String id) {
			return id != null && (id.length() == 15 || id.length() == 18) && id.matches("[A-Za-z0-9]+")
				&& (id.length() == 15 || suffix(id.substring(0, 15)).equals(id.substring(15)));
		}

		static String to18(String id) {
			return id.length() == 15 && id.matches("[A-Za-z0-9]+") ? id + suffix(id) : id;
		}
	}

	static class DmlException extends Exception {
		final DmlError error;

		DmlException(DmlError error) {
			super(error.message);
			this.error = error;
		}
	}

	static class SField {
		String name;
		String label;
		String type;
		int length;
		boolean required;
		boolean unique;
		boolean externalId;
		boolean nameField;
		boolean system;
		List<String> picklist;
		String defaultValue;
		String referenceTo;
		String relationship;
		String children;
		String controller;
		List<String> calculated;
		String description;
		String precision;
		String scale;

		boolean writable() {
			return !system && calculated == null && !type.equals("id");
		}

		boolean isNumber() {
			return type.equals("int") || type.equals("double") || type.equals("currency") || type.equals("percent");
		}

		boolean isText() {
			return !isNumber() && !type.equals("boolean") && !type.equals("date") && !type.equals("datetime");
		}

		int length() {
			if (length > 0) {
				return length;
			}
			switch (type) {
				case "id": case "reference": return 18;
				case "picklist": case "multipicklist": case "url": return 255;
				case "textarea": return 32768;
				case "string": case "email": case "phone": return 255;
				default: return 0;
			}
		}

		String soapType() {
			switch (type) {
				case "id": case "reference": return "tns:ID";
				case "boolean": return "xsd:boolean";
				case "int": return "xsd:int";
				case "double": case "currency": case "percent": return "xsd:double";
				case "date": return "xsd:date";
				case "datetime": return "xsd:dateTime";
				default: return "xsd:string";
			}
		}
	}

	static class SType {
		String name;
		String label;
		String plural;
		String prefix;
		boolean custom;
		String description;
		final LinkedHashMap<String, SField> fields = new LinkedHashMap<>();
		final LinkedHashMap<String, Rec> records = new LinkedHashMap<>();

		SField field(String fieldName) {
			return fields.get(fieldName.toLowerCase(Locale.ROOT));
		}

		SField requireField(String fieldName) throws Fault {
			SField field = field(fieldName);
			if (field == null) {
				throw new Fault("INVALID_FIELD", "No such column '" + fieldName + "' on entity '" + name + "'. If you are attempting to use a custom field, be sure to append the '__c' after the custom field name. Please reference your WSDL or the describe call for the appropriate names.", "InvalidFieldFault");
			}
			return field;
		}

		SField relationship(String relationshipName) {
			for (SField field : fields.values()) {
				if (field.relationship != null && field.relationship.equalsIgnoreCase(relationshipName)) {
					return field;
				}
			}
			return null;
		}

		Object value(Rec rec, String fieldName) {
			SField field = field(fieldName);
			if (field != null && field.calculated != null) {
				List<String> parts = new ArrayList<>();
				for (String part : field.calculated) {
					Object value = rec.get(field(part).name);
					if (value != null && !String.valueOf(value).isEmpty()) {
						parts.add(String.valueOf(value));
					}
				}
				return parts.isEmpty() ? null : String.join(" ", parts);
			}
			return rec.get(field == null ? fieldName : field.name);
		}
	}

	static class Rec {
		final String id;
		final HashMap<String, Object> values = new HashMap<>();
		boolean deleted;
		Instant deletedDate;

		Rec(String id) {
			this.id = id;
			values.put("Id", id);
		}

		Object get(String fieldName) {
			return values.get(fieldName);
		}

		Rec copy() {
			Rec copy = new Rec(id);
			copy.values.putAll(values);
			copy.deleted = deleted;
			copy.deletedDate = deletedDate;
			return copy;
		}
	}

	static class Store {
		static final int API_LIMIT = 15000;
		final LinkedHashMap<String, SType> types = new LinkedHashMap<>();
		final Set<String> sessions = new HashSet<>();
		final HashMap<String, List<String>> cursors = new HashMap<>();
		final LinkedHashMap<String, Job> jobs = new LinkedHashMap<>();
		final HashMap<String, AsyncProcess> processes = new HashMap<>();
		final LinkedHashMap<String, Map<String, String>> apps = new LinkedHashMap<>();
		final LinkedHashMap<String, Map<String, String>> reports = new LinkedHashMap<>();
		final HashMap<String, String> codes = new HashMap<>();
		final Set<String> refreshTokens = new HashSet<>();
		final Set<String> oktaTokens = new HashSet<>();
		final HashMap<String, Map<String, String[]>> profiles = new HashMap<>();
		int resultPageSize = 10000;
		int pagesPerList = 10;
		int jobListPageSize = 1000;
		final SecureRandom random = new SecureRandom();
		final Instant started = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		String orgId = "00DSI0000000001";
		String orgName = "Stand-In Org";
		Rec user;
		String password;
		String token;
		int apiCalls;
		long lastId;
		int lastCursor;
		Instant lastNow = Instant.EPOCH;

		static String orDefault(Object value, String fallback) {
			return value == null ? fallback : String.valueOf(value);
		}

		// Strictly increasing timestamps, so that records changed one after another can be told apart by date.
		Instant now() {
			Instant now = Instant.now().truncatedTo(ChronoUnit.MILLIS);
			lastNow = now.isAfter(lastNow) ? now : lastNow.plusMillis(1);
			return lastNow;
		}

		String newSession() {
			StringBuilder session = new StringBuilder(orgId.substring(0, 15)).append('!');
			String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._";
			for (int i = 0; i < 96; i++) {
				session.append(chars.charAt(random.nextInt(chars.length())));
			}
			sessions.add(session.toString());
			return session.toString();
		}

		String newId(SType type) {
			String id15 = type.prefix + "SI" + String.format("%010d", ++lastId);
			return id15 + Ids.suffix(id15);
		}

		void addJob(Job job, String prefix) {
			String id15 = prefix + "SI" + String.format("%010d", ++lastId);
			job.id = id15 + Ids.suffix(id15);
			job.created = now();
			job.modified = job.created;
			jobs.put(job.id, job);
		}

		AsyncProcess newProcess(boolean deploy) {
			AsyncProcess process = new AsyncProcess();
			String id15 = (deploy ? "0Af" : "09S") + "SI" + String.format("%010d", ++lastId);
			process.id = id15 + Ids.suffix(id15);
			process.deploy = deploy;
			processes.put(process.id, process);
			return process;
		}

		// The next free key prefix for a custom object: a02, a03, ...
		String newPrefix() {
			Set<String> used = new HashSet<>();
			for (SType type : types.values()) {
				used.add(type.prefix);
			}
			int n = 1;
			while (used.contains(String.format("a%02d", n))) {
				n++;
			}
			return String.format("a%02d", n);
		}

		String newCursor(List<String> records) {
			String id15 = "01gSI" + String.format("%010d", ++lastCursor);
			String cursor = id15 + Ids.suffix(id15);
			cursors.put(cursor, records);
			return cursor;
		}

		SType type(String name) {
			String key = name.toLowerCase(Locale.ROOT);
			if (key.equals("entitydefinition") || key.equals("fielddefinition")) {
				definitions();
			}
			return types.get(key);
		}

		// EntityDefinition and FieldDefinition: one record per object and per field of the store, made anew on each look-up.
		void definitions() {
			if (!types.containsKey("entitydefinition")) {
				addType("EntityDefinition", Map.of("label", "Entity Definition", "prefix", "4ie"));
				addType("FieldDefinition", Map.of("label", "Field Definition", "prefix", "4if"));
				for (String f : new String[] {"EntityDefinition.DurableId", "EntityDefinition.QualifiedApiName", "EntityDefinition.Label", "EntityDefinition.KeyPrefix",
						"FieldDefinition.DurableId", "FieldDefinition.QualifiedApiName", "FieldDefinition.Label", "FieldDefinition.EntityDefinitionId",
						"FieldDefinition.DataType", "FieldDefinition.ControllingFieldDefinitionId"}) {
					String[] names = f.split("\\.");
					types.get(names[0].toLowerCase(Locale.ROOT)).fields.put(names[1].toLowerCase(Locale.ROOT), newField(names[1], Map.of("length", "255")));
				}
			}
			SType entities = types.get("entitydefinition");
			SType fields = types.get("fielddefinition");
			entities.records.clear();
			fields.records.clear();
			for (SType t : new ArrayList<>(types.values())) {
				if (t == entities || t == fields) {
					continue;
				}
				definition(entities, "DurableId", t.name, "QualifiedApiName", t.name, "Label", t.label, "KeyPrefix", t.prefix);
				for (SField f : t.fields.values()) {
					String type = f.type.equals("multipicklist") ? "Multi-Select Picklist" : f.type.substring(0, 1).toUpperCase(Locale.ROOT) + f.type.substring(1);
					definition(fields, "DurableId", t.name + "." + f.name, "QualifiedApiName", f.name, "Label", f.label, "EntityDefinitionId", t.name,
						"DataType", type, "ControllingFieldDefinitionId", f.controller == null ? null : t.name + "." + t.field(f.controller).name);
				}
			}
		}

		void definition(SType type, String... values) {
			String id15 = type.prefix + "SI" + String.format("%010d", type.records.size() + 1);
			Rec rec = new Rec(id15 + Ids.suffix(id15));
			rec.values.put("IsDeleted", Boolean.FALSE);
			rec.values.put("CreatedDate", started);
			for (int i = 0; i < values.length; i += 2) {
				rec.values.put(values[i], values[i + 1]);
			}
			type.records.put(rec.id, rec);
		}

		SType requireType(String name) throws Fault {
			SType type = name == null ? null : type(name);
			if (type == null) {
				throw new Fault("INVALID_TYPE", "sObject type '" + name + "' is not supported. If you are attempting to use a custom object, be sure to append the '__c' after the entity name. Please reference your WSDL or the describe call for the appropriate names.", "InvalidSObjectFault");
			}
			return type;
		}

		Rec findAnywhere(String id) {
			if (id == null) {
				return null;
			}
			String full = Ids.to18(id);
			for (SType type : types.values()) {
				if (full.length() >= 3 && full.startsWith(type.prefix)) {
					Rec rec = type.records.get(full);
					if (rec != null) {
						return rec;
					}
				}
			}
			return null;
		}

		Rec find(String id) {
			Rec rec = findAnywhere(id);
			return rec == null || rec.deleted ? null : rec;
		}

		SType typeOf(Rec rec) {
			for (SType type : types.values()) {
				if (rec.id.startsWith(type.prefix) && type.records.containsKey(rec.id)) {
					return type;
				}
			}
			return null;
		}

		static class Snapshot {
			final HashMap<SType, LinkedHashMap<String, Rec>> records = new HashMap<>();
			long lastId;
		}

		Snapshot snapshot() {
			Snapshot snapshot = new Snapshot();
			snapshot.lastId = lastId;
			for (SType type : types.values()) {
				LinkedHashMap<String, Rec> copy = new LinkedHashMap<>();
				for (Rec rec : type.records.values()) {
					copy.put(rec.id, rec.copy());
				}
				snapshot.records.put(type, copy);
			}
			return snapshot;
		}

		void restore(Snapshot snapshot) {
			for (SType type : types.values()) {
				type.records.clear();
				type.records.putAll(snapshot.records.get(type));
			}
			lastId = snapshot.lastId;
			user = type("User").records.get(user.id);
		}

		Object convert(SField field, String text) throws DmlException {
			if (text == null || text.isEmpty()) {
				return null;
			}
			try {
				switch (field.type) {
					case "boolean":
						if (text.equalsIgnoreCase("true") || text.equals("1")) {
							return Boolean.TRUE;
						}
						if (text.equalsIgnoreCase("false") || text.equals("0")) {
							return Boolean.FALSE;
						}
						throw new IllegalArgumentException(text);
					case "int":
						return new BigDecimal(text.trim()).setScale(0, RoundingMode.UNNECESSARY);
					case "double": case "currency": case "percent":
						return new BigDecimal(text.trim());
					case "date":
						return LocalDate.parse(text.trim().length() > 10 ? text.trim().substring(0, 10) : text.trim());
					case "datetime":
						return parseDateTime(text.trim());
					case "id": case "reference":
						if (!Ids.valid(text.trim())) {
							throw new DmlException(new DmlError("MALFORMED_ID", field.label + ": id value of incorrect type: " + text, field.name));
						}
						return Ids.to18(text.trim());
					default:
						if (text.length() > field.length()) {
							throw new DmlException(new DmlError("STRING_TOO_LONG", field.label + ": data value too large: " + text + " (max length=" + field.length() + ")", field.name));
						}
						return text;
				}
			} catch (DmlException e) {
				throw e;
			} catch (Exception e) {
				throw new DmlException(new DmlError("INVALID_TYPE_ON_FIELD_IN_RECORD", field.label + ": value not of required type: " + text, field.name));
			}
		}

		Object convertOrText(SField field, String text) {
			try {
				return convert(field, text);
			} catch (DmlException e) {
				return text;
			}
		}

		static Instant parseDateTime(String text) {
			String t = text.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
			if (t.length() == 10) {
				return LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC);
			}
			if (!t.endsWith("Z") && !t.matches(".*[+-]\\d\\d:\\d\\d$")) {
				t = t + "Z";
			}
			return OffsetDateTime.parse(t).toInstant();
		}

		static Store load(Path seed) throws Exception {
			Store store = new Store();
			HashMap<String, String> keys = new HashMap<>();
			List<String[]> pendingRecords = new ArrayList<>();
			String userKey = null;
			Map<String, String> userLine = null;
			int lineNumber = 0;
			for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
				lineNumber++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+\\|\\s+");
				String[] head = parts[0].split("\\s+", 2);
				Map<String, String> attributes = new LinkedHashMap<>();
				for (int i = 1; i < parts.length; i++) {
					int eq = parts[i].indexOf('=');
					attributes.put(eq < 0 ? parts[i].trim() : parts[i].substring(0, eq).trim(), eq < 0 ? "" : parts[i].substring(eq + 1).trim());
				}
				switch (head[0]) {
					case "org":
						store.orgId = Ids.to18(attributes.get("id"));
						store.orgName = attributes.getOrDefault("name", store.orgName);
						break;
					case "user":
						userKey = head[1].trim();
						userLine = attributes;
						break;
					case "object":
						store.addType(head[1].trim(), attributes);
						store.type(head[1].trim()).description = attributes.get("description");
						break;
					case "app":
					case "report":
						attributes.put("id", head[1].trim());
						(head[0].equals("app") ? store.apps : store.reports).put(head[1].trim(), attributes);
						break;
					case "bulk":
						store.resultPageSize = Integer.parseInt(attributes.getOrDefault("resultPageSize", "10000"));
						store.pagesPerList = Integer.parseInt(attributes.getOrDefault("pagesPerList", "10"));
						store.jobListPageSize = Integer.parseInt(attributes.getOrDefault("jobListPageSize", "1000"));
						break;
					case "field":
						String[] names = head[1].trim().split("\\.", 2);
						SType owner = store.type(names[0]);
						if (owner == null) {
							throw new IOException(seed + ":" + lineNumber + ": field of an unknown object " + names[0]);
						}
						owner.fields.put(names[1].toLowerCase(Locale.ROOT), newField(names[1], attributes));
						break;
					case "record":
						pendingRecords.add(new String[] {String.valueOf(lineNumber), head[1].trim()});
						pendingRecords.add(parts);
						break;
					default:
						throw new IOException(seed + ":" + lineNumber + ": unknown entry " + head[0]);
				}
			}
			for (int i = 0; i < pendingRecords.size(); i += 2) {
				String[] head = pendingRecords.get(i)[1].split("\\s+");
				SType type = store.type(head[0]);
				if (type == null) {
					throw new IOException(seed + ":" + pendingRecords.get(i)[0] + ": record of an unknown object " + head[0]);
				}
				String id = store.newId(type);
				if (head.length > 1) {
					keys.put(head[1], id);
				}
			}
			for (int i = 0; i < pendingRecords.size(); i += 2) {
				String[] head = pendingRecords.get(i)[1].split("\\s+");
				SType type = store.type(head[0]);
				String[] parts = pendingRecords.get(i + 1);
				Rec rec = new Rec(head.length > 1 ? keys.get(head[1]) : store.newId(type));
				rec.values.put("IsDeleted", Boolean.FALSE);
				for (int p = 1; p < parts.length; p++) {
					int eq = parts[p].indexOf('=');
					String name = parts[p].substring(0, eq).trim();
					String text = parts[p].substring(eq + 1).trim();
					if (text.startsWith("@")) {
						text = keys.get(text);
					}
					SField field = type.field(name);
					if (field == null) {
						throw new IOException(seed + ":" + pendingRecords.get(i)[0] + ": no field " + name + " on " + type.name);
					}
					try {
						rec.values.put(field.name, store.convert(field, text));
					} catch (DmlException e) {
						throw new IOException(seed + ":" + pendingRecords.get(i)[0] + ": " + e.getMessage());
					}
				}
				rec.values.putIfAbsent("CreatedDate", store.started);
				rec.values.put("LastModifiedDate", rec.values.get("CreatedDate"));
				rec.values.put("SystemModstamp", rec.values.get("CreatedDate"));
				type.records.put(rec.id, rec);
			}
			if (userKey == null || keys.get(userKey) == null) {
				throw new IOException(seed + ": no user line naming a User record");
			}
			store.user = store.type("User").records.get(keys.get(userKey));
			store.definitions();
			store.password = userLine.get("password");
			store.token = userLine.getOrDefault("token", "");
			for (SType type : store.types.values()) {
				for (Rec rec : type.records.values()) {
					rec.values.put("CreatedById", store.user.id);
					rec.values.put("LastModifiedById", store.user.id);
				}
			}
			return store;
		}

		void addType(String name, Map<String, String> attributes) {
			SType type = new SType();
			type.name = name;
			type.label = attributes.getOrDefault("label", name);
			type.plural = attributes.getOrDefault("plural", type.label + "s");
			type.prefix = attributes.get("prefix");
			type.custom = name.endsWith("__c");
			types.put(name.toLowerCase(Locale.ROOT), type);
			systemField(type, "Id", "id", "Record ID", null, null);
			systemField(type, "IsDeleted", "boolean", "Deleted", null, null);
			systemField(type, "CreatedDate", "datetime", "Created Date", null, null);
			systemField(type, "CreatedById", "reference", "Created By ID", "User", "CreatedBy");
			systemField(type, "LastModifiedDate", "datetime", "Last Modified Date", null, null);
			systemField(type, "LastModifiedById", "reference", "Last Modified By ID", "User", "LastModifiedBy");
			systemField(type, "SystemModstamp", "datetime", "System Modstamp", null, null);
		}

		static void systemField(SType type, String name, String fieldType, String label, String to, String relationship) {
			SField field = new SField();
			field.name = name;
			field.type = fieldType;
			field.label = label;
			field.system = true;
			field.referenceTo = to;
			field.relationship = relationship;
			type.fields.put(name.toLowerCase(Locale.ROOT), field);
		}

		static SField newField(String name, Map<String, String> attributes) {
			SField field = new SField();
			field.name = name;
			field.type = attributes.getOrDefault("type", "string");
			field.label = attributes.getOrDefault("label", name);
			field.length = attributes.containsKey("length") ? Integer.parseInt(attributes.get("length")) : 0;
			field.required = attributes.containsKey("required");
			field.unique = attributes.containsKey("unique");
			field.externalId = attributes.containsKey("externalId");
			field.nameField = attributes.containsKey("nameField");
			field.referenceTo = attributes.get("to");
			field.relationship = attributes.get("relationship");
			field.children = attributes.get("children");
			field.description = attributes.get("description");
			field.controller = attributes.get("controller");
			field.precision = attributes.get("precision");
			field.scale = attributes.get("scale");
			if (attributes.containsKey("values")) {
				field.picklist = new ArrayList<>();
				for (String value : attributes.get("values").split(",")) {
					if (value.startsWith("*")) {
						value = value.substring(1);
						field.defaultValue = value;
					}
					field.picklist.add(value);
				}
			}
			if (attributes.containsKey("calculated")) {
				field.calculated = List.of(attributes.get("calculated").split("\\+"));
			}
			return field;
		}
	}

	// ---------------------------------------------------------------- SOQL

	static class Token {
		final String kind;
		final String text;
		final int at;

		Token(String kind, String text, int at) {
			this.kind = kind;
			this.text = text;
			this.at = at;
		}

		boolean is(String word) {
			return (kind.equals("ident") || kind.equals("symbol")) && text.equalsIgnoreCase(word);
		}
	}

	static List<Token> tokenize(String soql) throws Fault {
		List<Token> tokens = new ArrayList<>();
		int i = 0;
		while (i < soql.length()) {
			char c = soql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				StringBuilder text = new StringBuilder();
				int start = i++;
				while (true) {
					if (i >= soql.length()) {
						throw malformed("unterminated string at " + start);
					}
					char d = soql.charAt(i++);
					if (d == '\\' && i < soql.length()) {
						char e = soql.charAt(i++);
						text.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == '%' || e == '_' ? "\\" + e : String.valueOf(e));
					} else if (d == '\'') {
						break;
					} else {
						text.append(d);
					}
				}
				tokens.add(new Token("string", text.toString(), start));
			} else if (Character.isDigit(c)) {
				Matcher m = Pattern.compile("\\d{4}-\\d{2}-\\d{2}(T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2}))?|\\d+(\\.\\d+)?")
					.matcher(soql).region(i, soql.length());
				m.lookingAt();
				String text = m.group();
				tokens.add(new Token(text.contains("T") ? "datetime" : text.length() == 10 && text.charAt(4) == '-' ? "date" : "number", text, i));
				i = m.end();
			} else if (Character.isLetter(c) || c == '_') {
				int start = i;
				while (i < soql.length() && (Character.isLetterOrDigit(soql.charAt(i)) || soql.charAt(i) == '_' || soql.charAt(i) == '.')) {
					i++;
				}
				tokens.add(new Token("ident", soql.substring(start, i), start));
			} else {
				String two = i + 1 < soql.length() ? soql.substring(i, i + 2) : "";
				if (two.equals("!=") || two.equals("<>") || two.equals("<=") || two.equals(">=")) {
					tokens.add(new Token("symbol", two.equals("<>") ? "!=" : two, i));
					i += 2;
				} else if ("(),=<>:-+".indexOf(c) >= 0) {
					tokens.add(new Token("symbol", String.valueOf(c), i));
					i++;
				} else {
					throw malformed("unexpected token: '" + c + "'");
				}
			}
		}
		tokens.add(new Token("eof", "<EOF>", soql.length()));
		return tokens;
	}

	static Fault malformed(String message) {
		return new Fault("MALFORMED_QUERY", message, "MalformedQueryFault");
	}

	// A field path as written (Account.Owner.Name), resolved against an object: the relationship fields walked and the last field.
	static Object dateFunction(String function, Object value) {
		LocalDate day = value instanceof Instant ? LocalDate.ofInstant((Instant) value, ZoneOffset.UTC) : (LocalDate) value;
		switch (function) {
			case "CALENDAR_YEAR": return BigDecimal.valueOf(day.getYear());
			case "CALENDAR_MONTH": return BigDecimal.valueOf(day.getMonthValue());
			case "CALENDAR_QUARTER": return BigDecimal.valueOf((day.getMonthValue() - 1) / 3 + 1);
			case "DAY_IN_MONTH": return BigDecimal.valueOf(day.getDayOfMonth());
			case "DAY_IN_WEEK": return BigDecimal.valueOf(day.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : day.getDayOfWeek().getValue() + 1);
			default: return day;
		}
	}

	static class FieldPath {
		final List<SField> relationships = new ArrayList<>();
		SField field;
		String function;

		Object value(Store store, SType type, Rec rec, boolean all) {
			SType current = type;
			Rec at = rec;
			for (SField relationship : relationships) {
				Object id = current.value(at, relationship.name);
				if (id == null) {
					return null;
				}
				at = all ? store.findAnywhere(String.valueOf(id)) : store.find(String.valueOf(id));
				if (at == null) {
					return null;
				}
				current = store.typeOf(at);
			}
			Object value = current.value(at, field.name);
			return function == null || value == null ? value : dateFunction(function, value);
		}

		String leafName() {
			return field.name;
		}
	}

	// A SELECT item: a field path, an aggregate or function call over one, or a child relationship sub-query.
	static class Item {
		FieldPath path;
		String function;
		String alias;
		Query subquery;
		boolean countAll;

		boolean aggregate() {
			return function != null && List.of("COUNT", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX").contains(function);
		}
	}

	interface Operand {
		Object value(Row row);

		SField field();
	}

	// What a condition or an order is evaluated on: one record, or one group of records with its aggregates.
	static class Row {
		Rec rec;
		List<Rec> group;
	}

	static class Order {
		Operand operand;
		boolean descending;
		boolean nullsLast;
	}

	interface Condition {
		boolean test(Row row) throws Fault;
	}

	static class Query {
		SType type;
		String alias;
		final List<Item> items = new ArrayList<>();
		Condition where;
		final List<FieldPath> groupBy = new ArrayList<>();
		Condition having;
		final List<Order> orderBy = new ArrayList<>();
		Integer limit;
		Integer offset;
		Store store;
		boolean all;
		SField childField;

		boolean isCount() {
			return items.size() == 1 && items.get(0).countAll;
		}

		boolean isAggregate() {
			if (!groupBy.isEmpty()) {
				return true;
			}
			for (Item item : items) {
				if (item.aggregate() && !item.countAll) {
					return true;
				}
			}
			return false;
		}

		List<Rec> matching(boolean includeDeleted) throws Fault {
			this.all = includeDeleted;
			List<Rec> matched = new ArrayList<>();
			for (Rec rec : type.records.values()) {
				if (rec.deleted && !includeDeleted) {
					continue;
				}
				if (where == null || where.test(row(rec, null))) {
					matched.add(rec);
				}
			}
			return matched;
		}

		// The records of a plain (not aggregate) query, sorted and windowed.
		List<Rec> select(boolean includeDeleted) throws Fault {
			List<Row> rows = new ArrayList<>();
			for (Rec rec : matching(includeDeleted)) {
				rows.add(row(rec, null));
			}
			sort(rows);
			List<Rec> recs = new ArrayList<>();
			for (Row row : window(rows)) {
				recs.add(row.rec);
			}
			return recs;
		}

		Result run(boolean includeDeleted) throws Fault {
			List<Rec> matched = matching(includeDeleted);
			Result result = new Result();
			if (isCount()) {
				result.size = window(matched).size();
				return result;
			}
			if (isAggregate()) {
				List<Row> groups = group(matched);
				List<Row> kept = new ArrayList<>();
				for (Row group : groups) {
					if (having == null || having.test(group)) {
						kept.add(group);
					}
				}
				sort(kept);
				for (Row group : window(kept)) {
					result.records.add(aggregateXml(group));
				}
			} else {
				for (Rec rec : select(includeDeleted)) {
					StringBuilder xml = new StringBuilder();
					writeRecord(xml, rec);
					result.records.add(xml.toString());
				}
			}
			result.size = result.records.size();
			return result;
		}

		List<Rec> children(Rec parent) throws Fault {
			List<Row> rows = new ArrayList<>();
			for (Rec rec : type.records.values()) {
				if (rec.deleted && !all) {
					continue;
				}
				if (parent.id.equals(rec.get(childField.name)) && (where == null || where.test(row(rec, null)))) {
					rows.add(row(rec, null));
				}
			}
			sort(rows);
			List<Rec> recs = new ArrayList<>();
			for (Row row : window(rows)) {
				recs.add(row.rec);
			}
			return recs;
		}

		static Row row(Rec rec, List<Rec> group) {
			Row row = new Row();
			row.rec = rec;
			row.group = group;
			return row;
		}

		<T> List<T> window(List<T> list) {
			int from = offset == null ? 0 : Math.min(offset, list.size());
			int to = limit == null ? list.size() : Math.min(list.size(), from + limit);
			return new ArrayList<>(list.subList(from, to));
		}

		void sort(List<Row> rows) {
			if (orderBy.isEmpty()) {
				return;
			}
			rows.sort((a, b) -> {
				for (Order order : orderBy) {
					Object x = order.operand.value(a);
					Object y = order.operand.value(b);
					int c;
					if (x == null || y == null) {
						c = x == y ? 0 : (x == null) == order.nullsLast ? 1 : -1;
					} else {
						c = compare(x, y);
						if (order.descending) {
							c = -c;
						}
					}
					if (c != 0) {
						return c;
					}
				}
				return 0;
			});
		}

		List<Row> group(List<Rec> recs) {
			LinkedHashMap<List<Object>, List<Rec>> groups = new LinkedHashMap<>();
			for (Rec rec : recs) {
				List<Object> key = new ArrayList<>();
				for (FieldPath path : groupBy) {
					Object value = path.value(store, type, rec, all);
					key.add(value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : value);
				}
				groups.computeIfAbsent(key, k -> new ArrayList<>()).add(rec);
			}
			if (groups.isEmpty() && groupBy.isEmpty()) {
				groups.put(List.of(), new ArrayList<>());
			}
			List<Row> rows = new ArrayList<>();
			for (List<Rec> group : groups.values()) {
				rows.add(row(group.isEmpty() ? null : group.get(0), group));
			}
			return rows;
		}

		String aggregateXml(Row group) {
			StringBuilder xml = new StringBuilder("<records xsi:type=\"sf:AggregateResult\">");
			int expr = 0;
			for (Item item : items) {
				String name;
				Object value;
				String xsdType;
				if (item.aggregate()) {
					name = item.alias != null ? item.alias : "expr" + expr++;
					value = aggregate(item.function, item.countAll ? null : item.path, group.group);
					xsdType = item.function.startsWith("COUNT") ? "xsd:int"
						: item.function.equals("SUM") || item.function.equals("AVG") ? "xsd:double" : item.path.field.soapType().replace("tns:ID", "xsd:string");
				} else {
					name = item.alias != null ? item.alias : item.path.function != null ? "expr" + expr++ : item.path.leafName();
					value = group.rec == null ? null : item.path.value(store, type, group.rec, all);
					xsdType = item.path.function != null ? "xsd:int" : item.path.field.soapType().replace("tns:ID", "xsd:string");
				}
				if (value == null) {
					xml.append("<sf:").append(name).append(" xsi:nil=\"true\"/>");
				} else {
					String text = item.path != null && item.path.function != null ? value.toString() : !item.aggregate() || item.function.equals("MIN") || item.function.equals("MAX") ? format(item.path.field, value)
						: item.function.startsWith("COUNT") ? value.toString() : format(null, value);
					xml.append("<sf:").append(name).append(" xsi:type=\"").append(xsdType).append("\">").append(escape(text))
						.append("</sf:").append(name).append('>');
				}
			}
			return xml.append("</records>").toString();
		}

		Object aggregate(String function, FieldPath path, List<Rec> group) {
			List<Object> values = new ArrayList<>();
			for (Rec rec : group) {
				Object value = path == null ? rec.id : path.value(store, type, rec, all);
				if (value != null) {
					values.add(value);
				}
			}
			switch (function) {
				case "COUNT":
					return BigDecimal.valueOf(values.size());
				case "COUNT_DISTINCT": {
					Set<Object> distinct = new HashSet<>();
					for (Object value : values) {
						distinct.add(value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : value);
					}
					return BigDecimal.valueOf(distinct.size());
				}
				case "SUM": case "AVG": {
					if (values.isEmpty()) {
						return null;
					}
					BigDecimal sum = BigDecimal.ZERO;
					for (Object value : values) {
						sum = sum.add((BigDecimal) value);
					}
					return function.equals("SUM") ? sum : sum.divide(BigDecimal.valueOf(values.size()), 10, RoundingMode.HALF_UP);
				}
				default: {
					Object best = null;
					for (Object value : values) {
						if (best == null || (function.equals("MIN") ? compare(value, best) < 0 : compare(value, best) > 0)) {
							best = value;
						}
					}
					return best;
				}
			}
		}

		// Writes one record with the selected fields, parent relationships nested, child sub-queries as QueryResults.
		void writeRecord(StringBuilder xml, Rec rec) {
			xml.append("<records xsi:type=\"sf:").append(type.name).append("\">");
			LinkedHashMap<String, Object> tree = new LinkedHashMap<>();
			for (Item item : items) {
				if (item.subquery != null) {
					tree.put("\u0000" + item.subquery.childRelationship(), item.subquery);
				} else {
					LinkedHashMap<String, Object> level = tree;
					for (SField relationship : item.path.relationships) {
						@SuppressWarnings("unchecked")
						LinkedHashMap<String, Object> next = (LinkedHashMap<String, Object>) level.computeIfAbsent(relationship.relationship, k -> new LinkedHashMap<String, Object>());
						level = next;
					}
					level.put(item.alias != null ? item.alias : item.path.field.name, item.path.field);
				}
			}
			writeLevel(xml, type, rec, tree);
			xml.append("</records>");
		}

		String childRelationship() {
			return alias;
		}

		@SuppressWarnings("unchecked")
		void writeLevel(StringBuilder xml, SType current, Rec rec, LinkedHashMap<String, Object> level) {
			for (Map.Entry<String, Object> entry : level.entrySet()) {
				Object node = entry.getValue();
				if (node instanceof SField) {
					SField field = (SField) node;
					Object value = current.value(rec, field.name);
					String name = entry.getKey();
					if (value == null) {
						xml.append("<sf:").append(name).append(" xsi:nil=\"true\"/>");
					} else {
						xml.append("<sf:").append(name).append('>').append(escape(format(field, value))).append("</sf:").append(name).append('>');
					}
				} else if (node instanceof Query) {
					Query child = (Query) node;
					String name = child.childRelationship();
					List<Rec> children;
					child.all = all;
					try {
						children = child.children(rec);
					} catch (Fault e) {
						children = List.of();
					}
					if (children.isEmpty()) {
						xml.append("<sf:").append(name).append(" xsi:nil=\"true\"/>");
					} else {
						xml.append("<sf:").append(name).append(" xsi:type=\"QueryResult\"><done>true</done><queryLocator xsi:nil=\"true\"/>");
						for (Rec childRec : children) {
							child.writeRecord(xml, childRec);
						}
						xml.append("<size>").append(children.size()).append("</size></sf:").append(name).append('>');
					}
				} else {
					SField relationship = current.relationship(entry.getKey());
					Object id = current.value(rec, relationship.name);
					Rec parent = id == null ? null : all ? store.findAnywhere(String.valueOf(id)) : store.find(String.valueOf(id));
					if (parent == null) {
						xml.append("<sf:").append(entry.getKey()).append(" xsi:nil=\"true\"/>");
					} else {
						SType parentType = store.typeOf(parent);
						xml.append("<sf:").append(entry.getKey()).append(" xsi:type=\"sf:").append(parentType.name).append("\">");
						writeLevel(xml, parentType, parent, (LinkedHashMap<String, Object>) node);
						xml.append("</sf:").append(entry.getKey()).append('>');
					}
				}
			}
		}
	}

	static String format(SField field, Object value) {
		if (value instanceof Instant) {
			return DATETIME.format((Instant) value);
		}
		if (value instanceof BigDecimal) {
			BigDecimal number = (BigDecimal) value;
			if (field != null && field.type.equals("int")) {
				return number.setScale(0, RoundingMode.HALF_UP).toPlainString();
			}
			String text = number.stripTrailingZeros().toPlainString();
			return text.contains(".") ? text : text + ".0";
		}
		return String.valueOf(value);
	}

	static int compare(Object x, Object y) {
		if (x instanceof BigDecimal && y instanceof BigDecimal) {
			return ((BigDecimal) x).compareTo((BigDecimal) y);
		}
		if (x instanceof Boolean && y instanceof Boolean) {
			return Boolean.compare((Boolean) x, (Boolean) y);
		}
		if (x instanceof Instant && y instanceof LocalDate) {
			return LocalDate.ofInstant((Instant) x, ZoneOffset.UTC).compareTo((LocalDate) y);
		}
		if (x instanceof LocalDate && y instanceof Instant) {
			return ((LocalDate) x).compareTo(LocalDate.ofInstant((Instant) y, ZoneOffset.UTC));
		}
		if (x instanceof Instant && y instanceof Instant) {
			return ((Instant) x).compareTo((Instant) y);
		}
		if (x instanceof LocalDate && y instanceof LocalDate) {
			return ((LocalDate) x).compareTo((LocalDate) y);
		}
		return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
	}

	// A date literal (TODAY, LAST_N_DAYS:7, ...): the days from start (inclusive) to end (exclusive), in UTC.
	static class DateRange {
		final LocalDate start;
		final LocalDate end;

		DateRange(LocalDate start, LocalDate end) {
			this.start = start;
			this.end = end;
		}

		static DateRange of(String name, Integer n) {
			LocalDate today = LocalDate.now(ZoneOffset.UTC);
			LocalDate week = today.minusDays(today.getDayOfWeek().getValue() % 7);
			LocalDate month = today.withDayOfMonth(1);
			LocalDate quarter = month.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
			LocalDate year = today.withDayOfYear(1);
			String upper = name.toUpperCase(Locale.ROOT);
			if ((upper.contains("_N_") || upper.startsWith("N_")) != (n != null)) {
				return null;
			}
			switch (upper) {
				case "TODAY": return new DateRange(today, today.plusDays(1));
				case "YESTERDAY": return new DateRange(today.minusDays(1), today);
				case "TOMORROW": return new DateRange(today.plusDays(1), today.plusDays(2));
				case "LAST_WEEK": return new DateRange(week.minusWeeks(1), week);
				case "THIS_WEEK": return new DateRange(week, week.plusWeeks(1));
				case "NEXT_WEEK": return new DateRange(week.plusWeeks(1), week.plusWeeks(2));
				case "LAST_MONTH": return new DateRange(month.minusMonths(1), month);
				case "THIS_MONTH": return new DateRange(month, month.plusMonths(1));
				case "NEXT_MONTH": return new DateRange(month.plusMonths(1), month.plusMonths(2));
				case "LAST_90_DAYS": return new DateRange(today.minusDays(90), today.plusDays(1));
				case "NEXT_90_DAYS": return new DateRange(today.plusDays(1), today.plusDays(91));
				case "LAST_QUARTER": return new DateRange(quarter.minusMonths(3), quarter);
				case "THIS_QUARTER": return new DateRange(quarter, quarter.plusMonths(3));
				case "NEXT_QUARTER": return new DateRange(quarter.plusMonths(3), quarter.plusMonths(6));
				case "LAST_YEAR": return new DateRange(year.minusYears(1), year);
				case "THIS_YEAR": return new DateRange(year, year.plusYears(1));
				case "NEXT_YEAR": return new DateRange(year.plusYears(1), year.plusYears(2));
				case "LAST_N_DAYS": return new DateRange(today.minusDays(n), today.plusDays(1));
				case "NEXT_N_DAYS": return new DateRange(today.plusDays(1), today.plusDays(1 + n));
				case "N_DAYS_AGO": return new DateRange(today.minusDays(n), today.minusDays(n - 1));
				case "LAST_N_WEEKS": return new DateRange(week.minusWeeks(n), week);
				case "NEXT_N_WEEKS": return new DateRange(week.plusWeeks(1), week.plusWeeks(1 + n));
				case "LAST_N_MONTHS": return new DateRange(month.minusMonths(n), month);
				case "NEXT_N_MONTHS": return new DateRange(month.plusMonths(1), month.plusMonths(1 + n));
				case "LAST_N_YEARS": return new DateRange(year.minusYears(n), year);
				case "NEXT_N_YEARS": return new DateRange(year.plusYears(1), year.plusYears(1 + n));
				default: return null;
			}
		}

		boolean test(String op, Object value) {
			LocalDate day = value instanceof Instant ? LocalDate.ofInstant((Instant) value, ZoneOffset.UTC) : (LocalDate) value;
			switch (op) {
				case "=": return !day.isBefore(start) && day.isBefore(end);
				case "!=": return day.isBefore(start) || !day.isBefore(end);
				case "<": return day.isBefore(start);
				case "<=": return day.isBefore(end);
				case ">": return !day.isBefore(end);
				default: return !day.isBefore(start);
			}
		}
	}

	static class SoqlParser {
		final List<Token> tokens;
		final Store store;
		int at;

		SoqlParser(String soql, Store store) throws Fault {
			this.tokens = tokenize(soql);
			this.store = store;
		}

		Token peek() {
			return tokens.get(at);
		}

		Token peek(int ahead) {
			return tokens.get(Math.min(at + ahead, tokens.size() - 1));
		}

		Token next() {
			return tokens.get(at++);
		}

		boolean accept(String word) {
			if (peek().is(word)) {
				at++;
				return true;
			}
			return false;
		}

		void expect(String word) throws Fault {
			if (!accept(word)) {
				throw malformed("unexpected token: '" + peek().text + "', expecting '" + word + "'");
			}
		}

		static final Set<String> KEYWORDS = Set.of("SELECT", "FROM", "WHERE", "WITH", "GROUP", "HAVING", "ORDER", "LIMIT",
			"OFFSET", "FOR", "USING", "AND", "OR", "NOT", "ASC", "DESC", "NULLS", "UPDATE", "ALL", "IN", "LIKE", "INCLUDES", "EXCLUDES");

		// Parses SELECT ... FROM ...; parent is the object of the outer query for a child relationship sub-query.
		Query parseQuery(SType parent, boolean nested) throws Fault {
			expect("SELECT");
			int selectAt = at;
			int depth = 0;
			while (!(depth == 0 && peek().is("FROM"))) {
				if (peek().kind.equals("eof")) {
					throw malformed("unexpected token: <EOF>, expecting 'FROM'");
				}
				if (peek().is("(")) {
					depth++;
				} else if (peek().is(")")) {
					depth--;
				}
				at++;
			}
			expect("FROM");
			Query query = new Query();
			query.store = store;
			Token from = next();
			if (!from.kind.equals("ident")) {
				throw malformed("unexpected token: '" + from.text + "'");
			}
			if (parent == null) {
				query.type = store.requireType(from.text);
			} else {
				SField link = null;
				for (SType type : store.types.values()) {
					for (SField field : type.fields.values()) {
						if (field.children != null && field.children.equalsIgnoreCase(from.text) && parent.name.equalsIgnoreCase(field.referenceTo)) {
							link = field;
							query.type = type;
						}
					}
				}
				if (link == null) {
					throw new Fault("INVALID_TYPE", "Didn't understand relationship '" + from.text + "' in FROM part of query call. If you are attempting to use a custom relationship, be sure to append the '__r' after the custom relationship name. Please reference your WSDL or the describe call for the appropriate names.", "InvalidSObjectFault");
				}
				query.childField = link;
				query.alias = link.children;
			}
			if (peek().kind.equals("ident") && !KEYWORDS.contains(peek().text.toUpperCase(Locale.ROOT))) {
				String alias = next().text;
				if (parent == null) {
					query.alias = alias;
				}
			}
			int afterFrom = at;
			at = selectAt;
			parseSelectList(query);
			at = afterFrom;
			if (accept("USING")) {
				expect("SCOPE");
				next();
			}
			if (accept("WHERE")) {
				query.where = parseCondition(query, false);
			}
			while (accept("WITH")) {
				next();
			}
			if (accept("GROUP")) {
				expect("BY");
				boolean rollup = accept("ROLLUP") || accept("CUBE");
				if (rollup) {
					expect("(");
				}
				do {
					if (peek(1).is("(")) {
						String function = next().text.toUpperCase(Locale.ROOT);
						expect("(");
						FieldPath path = resolve(query, next().text);
						path.function = function;
						expect(")");
						query.groupBy.add(path);
					} else {
						query.groupBy.add(resolve(query, next().text));
					}
				} while (accept(","));
				if (rollup) {
					expect(")");
				}
				if (accept("HAVING")) {
					query.having = parseCondition(query, true);
				}
			}
			if (accept("ORDER")) {
				expect("BY");
				do {
					Order order = new Order();
					order.operand = parseOperand(query, true);
					if (accept("DESC")) {
						order.descending = true;
					} else {
						accept("ASC");
					}
					order.nullsLast = order.descending;
					if (accept("NULLS")) {
						order.nullsLast = accept("LAST");
						if (!order.nullsLast) {
							expect("FIRST");
						}
					}
					query.orderBy.add(order);
				} while (accept(","));
			}
			if (accept("LIMIT")) {
				query.limit = Integer.parseInt(expectKind("number").text);
			}
			if (accept("OFFSET")) {
				query.offset = Integer.parseInt(expectKind("number").text);
			}
			while (accept("FOR")) {
				next();
			}
			if (accept("ALL")) {
				expect("ROWS");
			}
			if (!nested && !peek().kind.equals("eof")) {
				throw malformed("unexpected token: '" + peek().text + "'");
			}
			if (query.isAggregate()) {
				for (Item item : query.items) {
					if (!item.aggregate() && item.path != null && !query.groupBy.stream().anyMatch(g -> g.field == item.path.field && g.relationships.equals(item.path.relationships))) {
						throw malformed("Field must be grouped or aggregated: " + item.path.field.name);
					}
				}
			}
			return query;
		}

		Token expectKind(String kind) throws Fault {
			if (!peek().kind.equals(kind)) {
				throw malformed("unexpected token: '" + peek().text + "'");
			}
			return next();
		}

		void parseSelectList(Query query) throws Fault {
			do {
				Item item = new Item();
				if (accept("(")) {
					SoqlParser sub = this;
					item.subquery = sub.parseQuery(query.type, true);
					expect(")");
				} else if (peek().kind.equals("ident") && peek(1).is("(")) {
					item.function = next().text.toUpperCase(Locale.ROOT);
					expect("(");
					if (item.function.equals("COUNT") && peek().is(")")) {
						item.countAll = true;
					} else {
						if (peek().kind.equals("ident") && peek(1).is("(")) {
							next();
							expect("(");
							item.path = resolve(query, next().text);
							expect(")");
						} else {
							item.path = resolve(query, next().text);
						}
					}
					expect(")");
					if (!item.aggregate() && !List.of("TOLABEL", "FORMAT", "CONVERTCURRENCY", "CALENDAR_YEAR", "CALENDAR_MONTH", "DAY_ONLY").contains(item.function)) {
						throw malformed("unknown function " + item.function);
					}
					if (!item.aggregate()) {
						item.path.function = item.function.startsWith("CALENDAR_") || item.function.equals("DAY_ONLY") ? item.function : null;
						item.function = null;
					}
				} else if (peek().is("TYPEOF")) {
					throw malformed("TYPEOF is not supported by the stand-in");
				} else {
					Token token = next();
					if (!token.kind.equals("ident")) {
						throw malformed("unexpected token: '" + token.text + "'");
					}
					item.path = resolve(query, token.text);
				}
				if (peek().kind.equals("ident") && !peek().is("FROM") && !KEYWORDS.contains(peek().text.toUpperCase(Locale.ROOT))) {
					item.alias = next().text;
				}
				query.items.add(item);
			} while (accept(","));
			if (!peek().is("FROM") && !peek().is(")")) {
				throw malformed("unexpected token: '" + peek().text + "'");
			}
		}

		FieldPath resolve(Query query, String written) throws Fault {
			FieldPath path = new FieldPath();
			String[] parts = written.split("\\.");
			int first = 0;
			if (parts.length > 1 && (parts[0].equalsIgnoreCase(query.type.name) || parts[0].equalsIgnoreCase(query.alias))
				&& query.type.relationship(parts[0]) == null) {
				first = 1;
			}
			SType current = query.type;
			for (int i = first; i < parts.length - 1; i++) {
				SField relationship = current.relationship(parts[i]);
				if (relationship == null) {
					throw new Fault("INVALID_FIELD", "Didn't understand relationship '" + parts[i] + "' in field path. If you are attempting to use a custom relationship, be sure to append the '__r' after the custom relationship name. Please reference your WSDL or the describe call for the appropriate names.", "InvalidFieldFault");
				}
				path.relationships.add(relationship);
				current = store.type(relationship.referenceTo);
			}
			path.field = current.requireField(parts[parts.length - 1]);
			return path;
		}

		Operand parseOperand(Query query, boolean aggregates) throws Fault {
			Token token = next();
			if (!token.kind.equals("ident")) {
				throw malformed("unexpected token: '" + token.text + "'");
			}
			if (peek().is("(")) {
				String function = token.text.toUpperCase(Locale.ROOT);
				expect("(");
				boolean countAll = peek().is(")");
				FieldPath path = countAll ? null : resolve(query, next().text);
				expect(")");
				if (List.of("COUNT", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX").contains(function)) {
					if (!aggregates) {
						throw malformed("Aggregate functions are not allowed in WHERE: " + function);
					}
					return new Operand() {
						public Object value(Row row) {
							return row.group == null ? null : query.aggregate(function, path, row.group);
						}

						public SField field() {
							return function.startsWith("COUNT") ? null : path.field;
						}
					};
				}
				return new Operand() {
					public Object value(Row row) {
						Object value = row.rec == null ? null : path.value(store, query.type, row.rec, query.all);
						if (value == null) {
							return null;
						}
						return dateFunction(function, value);
					}

					public SField field() {
						return null;
					}
				};
			}
			FieldPath path = resolve(query, token.text);
			return new Operand() {
				public Object value(Row row) {
					return row.rec == null ? null : path.value(store, query.type, row.rec, query.all);
				}

				public SField field() {
					return path.field;
				}
			};
		}

		Condition parseCondition(Query query, boolean aggregates) throws Fault {
			Condition left = parseAnd(query, aggregates);
			while (accept("OR")) {
				Condition a = left;
				Condition b = parseAnd(query, aggregates);
				left = row -> a.test(row) || b.test(row);
			}
			return left;
		}

		Condition parseAnd(Query query, boolean aggregates) throws Fault {
			Condition left = parseNot(query, aggregates);
			while (accept("AND")) {
				Condition a = left;
				Condition b = parseNot(query, aggregates);
				left = row -> a.test(row) && b.test(row);
			}
			return left;
		}

		Condition parseNot(Query query, boolean aggregates) throws Fault {
			if (accept("NOT")) {
				Condition inner = parseNot(query, aggregates);
				return row -> !inner.test(row);
			}
			if (accept("(")) {
				Condition inner = parseCondition(query, aggregates);
				expect(")");
				return inner;
			}
			return parseComparison(query, aggregates);
		}

		Condition parseComparison(Query query, boolean aggregates) throws Fault {
			Operand operand = parseOperand(query, aggregates);
			SField field = operand.field();
			boolean negate = accept("NOT");
			String op;
			if (accept("IN")) {
				op = "IN";
			} else if (negate) {
				throw malformed("unexpected token: NOT");
			} else if (accept("LIKE")) {
				op = "LIKE";
			} else if (accept("INCLUDES")) {
				op = "INCLUDES";
			} else if (accept("EXCLUDES")) {
				op = "EXCLUDES";
			} else if (peek().kind.equals("symbol") && List.of("=", "!=", "<", "<=", ">", ">=").contains(peek().text)) {
				op = next().text;
			} else {
				throw malformed("unexpected token: '" + peek().text + "'");
			}
			if (op.equals("IN") || op.equals("INCLUDES") || op.equals("EXCLUDES")) {
				expect("(");
				if (peek().is("SELECT")) {
					Query sub = parseQuery(null, true);
					expect(")");
					if (sub.items.size() != 1 || sub.items.get(0).path == null) {
						throw malformed("The inner select field must be a single field");
					}
					FieldPath inner = sub.items.get(0).path;
					List<Set<Object>> cache = new ArrayList<>();
					return row -> {
						if (cache.isEmpty()) {
							Set<Object> selected = new HashSet<>();
							for (Rec rec : sub.type.records.values()) {
								if (!rec.deleted && (sub.where == null || sub.where.test(Query.row(rec, null)))) {
									Object value = inner.value(store, sub.type, rec, false);
									if (value != null) {
										selected.add(value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : value);
									}
								}
							}
							cache.add(selected);
						}
						Object value = operand.value(row);
						boolean found = value != null && cache.get(0).contains(value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : value);
						return negate != found;
					};
				}
				List<Object> values = new ArrayList<>();
				do {
					values.add(parseValue(field));
				} while (accept(","));
				expect(")");
				String kind = op;
				return row -> {
					Object value = operand.value(row);
					if (kind.equals("IN")) {
						boolean found = false;
						for (Object candidate : values) {
							found |= equal(value, candidate);
						}
						return negate != found;
					}
					Set<String> have = new HashSet<>();
					if (value != null) {
						for (String part : String.valueOf(value).split(";")) {
							have.add(part.trim().toLowerCase(Locale.ROOT));
						}
					}
					boolean any = false;
					for (Object candidate : values) {
						boolean all = true;
						for (String part : String.valueOf(candidate).split(";")) {
							all &= have.contains(part.trim().toLowerCase(Locale.ROOT));
						}
						any |= all;
					}
					return kind.equals("INCLUDES") == any;
				};
			}
			Object literal = parseValue(field);
			if (op.equals("LIKE")) {
				Pattern pattern = likePattern(String.valueOf(literal));
				return row -> {
					Object value = operand.value(row);
					return value != null && pattern.matcher(String.valueOf(value)).matches();
				};
			}
			String comparison = op;
			return row -> {
				Object value = operand.value(row);
				if (literal instanceof DateRange) {
					return value != null && ((DateRange) literal).test(comparison, value);
				}
				switch (comparison) {
					case "=": return equal(value, literal);
					case "!=": return !equal(value, literal);
					default:
						if (value == null || literal == null) {
							return false;
						}
						int c = compare(value, literal);
						return comparison.equals("<") ? c < 0 : comparison.equals("<=") ? c <= 0 : comparison.equals(">") ? c > 0 : c >= 0;
				}
			};
		}

		static boolean equal(Object value, Object literal) {
			if (value == null || literal == null) {
				return value == literal;
			}
			if (value instanceof String && literal instanceof String && Ids.valid((String) value) && Ids.valid((String) literal)) {
				return Ids.to18((String) value).equals(Ids.to18((String) literal));
			}
			return compare(value, literal) == 0;
		}

		static Pattern likePattern(String like) {
			StringBuilder regex = new StringBuilder();
			for (int i = 0; i < like.length(); i++) {
				char c = like.charAt(i);
				if (c == '\\' && i + 1 < like.length()) {
					regex.append(Pattern.quote(String.valueOf(like.charAt(++i))));
				} else if (c == '%') {
					regex.append(".*");
				} else if (c == '_') {
					regex.append('.');
				} else {
					regex.append(Pattern.quote(String.valueOf(c)));
				}
			}
			return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		}

		Object parseValue(SField field) throws Fault {
			Token token = next();
			String type = field == null ? null : field.type;
			switch (token.kind) {
				case "string":
					if (type != null && (type.equals("id") || type.equals("reference"))) {
						return Ids.to18(token.text);
					}
					return token.text;
				case "number":
					return new BigDecimal(token.text);
				case "date":
					return LocalDate.parse(token.text);
				case "datetime":
					return Store.parseDateTime(token.text);
				case "symbol":
					if (token.text.equals("-") || token.text.equals("+")) {
						Token number = expectKind("number");
						BigDecimal value = new BigDecimal(number.text);
						return token.text.equals("-") ? value.negate() : value;
					}
					break;
				case "ident":
					if (token.text.equalsIgnoreCase("null")) {
						return null;
					}
					if (token.text.equalsIgnoreCase("true") || token.text.equalsIgnoreCase("false")) {
						return Boolean.valueOf(token.text.toLowerCase(Locale.ROOT));
					}
					Integer n = null;
					if (accept(":")) {
						n = Integer.valueOf(expectKind("number").text);
					}
					DateRange range = DateRange.of(token.text, n);
					if (range != null) {
						return range;
					}
					break;
				default:
					break;
			}
			throw malformed("unexpected token: '" + token.text + "'");
		}
	}
}

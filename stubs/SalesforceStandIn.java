// Stand-in for Salesforce (the login host named by LoginURL and the instance its login hands out) on 127.0.0.1,
// for the driver's runs and tests where no Salesforce can be reached. JDK only; one file, started with
//   java stubs/SalesforceStandIn.java PORT [KEYSTORE] [SEED]
// It serves HTTPS with a self-signed certificate for localhost that keytool makes on first start (KEYSTORE, default
// stubs/target/standin-keystore.p12, password "standin"; pass it to the driver's JVM as javax.net.ssl.trustStore).
// Its org, user, objects and records live in memory, seeded from SEED (default stubs/salesforce-seed.txt); every answer
// is computed from that store and the request. SOAP (enterprise /services/Soap/c/{v}, partner /u/, tooling /T/):
// login, getUserInfo, describeGlobal, describeSObject, query, queryAll, queryMore (SOQL evaluated here), create,
// update, upsert, delete, undelete, getDeleted, getUpdated. Further APIs (Bulk, Metadata, Reports, UI API, Commerce,
// OAuth) are added as ROUTES entries and, for SOAP, as SOAP_OPERATIONS entries.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

	// request path prefix -> handler; the first matching prefix wins
	static final LinkedHashMap<String, Route> ROUTES = new LinkedHashMap<>();
	// SOAP operation (local name of the Body's first element) -> handler
	static final HashMap<String, SoapOperation> SOAP_OPERATIONS = new HashMap<>();

	static {
		ROUTES.put("/services/Soap/c/", SalesforceStandIn::soap);
		ROUTES.put("/services/Soap/u/", SalesforceStandIn::soap);
		ROUTES.put("/services/Soap/T/", SalesforceStandIn::soap);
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
				if (path.startsWith(route.getKey())) {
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
				describeField(call, field);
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

	static void describeField(Soap call, SField f) {
		boolean text = f.isText();
		call.open("fields")
			.value("aggregatable", String.valueOf(!f.type.equals("textarea")))
			.value("autoNumber", "false")
			.value("byteLength", String.valueOf(f.length() * (text ? 3 : 1)))
			.value("calculated", String.valueOf(f.calculated != null))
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
					.value("label", value).value("validFor", null).value("value", value).close("picklistValues");
			}
		}
		call.value("polymorphicForeignKey", "false")
			.value("precision", String.valueOf(f.type.equals("currency") || f.type.equals("double") || f.type.equals("percent") ? 18 : 0));
		if (f.referenceTo != null) {
			call.value("referenceTo", f.referenceTo).value("relationshipName", f.relationship);
		}
		call.value("restrictedPicklist", "false")
			.value("scale", String.valueOf(f.type.equals("currency") || f.type.equals("double") || f.type.equals("percent") ? 2 : 0))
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
		server.apply(call, all, values -> {
			SField key = values.type.field(keyName.trim());
			if (key.type.equals("id")) {
				if (values.id == null) {
					return server.insert(values);
				}
				return server.modify(values);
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
				DmlResult result = server.insert(values);
				result.created = true;
				return result;
			}
			values.id = matches.get(0).id;
			DmlResult result = server.modify(values);
			result.created = false;
			return result;
		});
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
		server.apply(call, all, values -> {
			Rec rec = values.id == null ? null : server.store.findAnywhere(values.id);
			if (rec == null) {
				return failure(new DmlError(values.id != null && Ids.valid(values.id) ? "INVALID_CROSS_REFERENCE_KEY" : "MALFORMED_ID",
					values.id != null && Ids.valid(values.id) ? "invalid cross reference id" : "bad id " + values.id));
			}
			if (rec.deleted) {
				return failure(new DmlError("ENTITY_IS_DELETED", "entity is deleted"));
			}
			rec.deleted = true;
			rec.values.put("IsDeleted", Boolean.TRUE);
			rec.deletedDate = server.store.now();
			rec.values.put("SystemModstamp", rec.deletedDate);
			DmlResult result = new DmlResult();
			result.id = rec.id;
			return result;
		});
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
		List<String> calculated;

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

		String newCursor(List<String> records) {
			String id15 = "01gSI" + String.format("%010d", ++lastCursor);
			String cursor = id15 + Ids.suffix(id15);
			cursors.put(cursor, records);
			return cursor;
		}

		SType type(String name) {
			return types.get(name.toLowerCase(Locale.ROOT));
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
	static class FieldPath {
		final List<SField> relationships = new ArrayList<>();
		SField field;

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
			return current.value(at, field.name);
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

		Result run(boolean includeDeleted) throws Fault {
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
				List<Row> rows = new ArrayList<>();
				for (Rec rec : matched) {
					rows.add(row(rec, null));
				}
				sort(rows);
				for (Row row : window(rows)) {
					StringBuilder xml = new StringBuilder();
					writeRecord(xml, row.rec);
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
					name = item.alias != null ? item.alias : item.path.leafName();
					value = group.rec == null ? null : item.path.value(store, type, group.rec, all);
					xsdType = item.path.field.soapType().replace("tns:ID", "xsd:string");
				}
				if (value == null) {
					xml.append("<sf:").append(name).append(" xsi:nil=\"true\"/>");
				} else {
					String text = !item.aggregate() || item.function.equals("MIN") || item.function.equals("MAX") ? format(item.path.field, value)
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
					level.put(item.path.field.name, item.path.field);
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
					if (value == null) {
						xml.append("<sf:").append(field.name).append(" xsi:nil=\"true\"/>");
					} else {
						xml.append("<sf:").append(field.name).append('>').append(escape(format(field, value))).append("</sf:").append(field.name).append('>');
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
					query.groupBy.add(resolve(query, next().text));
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

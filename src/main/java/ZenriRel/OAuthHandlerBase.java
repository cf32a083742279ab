package ZenriRel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

// Base of the OAuth sign-in calls: gathers the OAuth settings, trades the verifier, refresh token, password or client credentials for a token session, processes and completes it; with no grant at hand it starts the user authorization.
public abstract class OAuthHandlerBase implements ActionHandler {
	protected BindOptions settings;

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		settings = (BindOptions) request.getAttribute("connection");
		ConfigMap args = getOAuthSettings(request);
		String grantType = grantTypeOf(args);
		if (grantType == null) {
			start(request);
			return;
		}
		RequestInfo session = requestToken(request, args, grantType);
		processToken(request, session);
		completeSession(request, session);
	}

	@Override
	public String getOperationName() {
		return null;
	}

	public abstract void start(ApiRequest request) throws ApiException3;

	public abstract String getCallbackUrl();

	public void processToken(ApiRequest request, RequestInfo session) throws ApiException3 {
		if (Strings.isEmpty(session.getAccessToken())) {
			String error = Strings.coalesce(session.getProperties().get("error_description"), session.getProperties().get("error"));
			throw MessageCatalog2.oauthException("OAuth token request failed: " + Strings.coalesce(error, "no access token returned."));
		}
	}

	public void completeSession(ApiRequest request, RequestInfo session) throws ApiException3 {
		saveSession(request, session);
		request.finish();
	}

	static ConfigMap readOAuthSettings(ApiRequest request) throws ApiException3 {
		BindOptions connection = (BindOptions) request.getAttribute("connection");
		ConfigMap args = new ConfigMap(request.getInputs());
		SalesforceConnectionHelper.copyParamIfUnset(connection, args, "authscheme", "AuthScheme");
		SalesforceConnectionHelper.copyParamIfUnset(connection, args, "loginurl", "LoginURL");
		SalesforceConnectionHelper.applyOAuthParams(request, args);
		return args;
	}

	protected ConfigMap getOAuthSettings(ApiRequest request) throws ApiException3 {
		ConfigMap args = readOAuthSettings(request);
		if (Strings.isEmpty(args.get("UseSandbox"))) {
			args.put("UseSandbox", Strings.fromBoolean(SalesforceConnectionHelper.isSandboxLogin(settings)));
		}
		if (Strings.isEmpty(args.get("access_token_url"))) {
			args.put("access_token_url", args.get("OAuthAccessTokenUrl"));
		}
		return args;
	}

	protected void beginAuthorization(ApiRequest request) throws ApiException3 {
		OAuthState state = new OAuthState(getOAuthSettings(request));
		String url = UrlBuilder.build(state, request, true);
		throw MessageCatalog2.oauthException("OAuth authorization is required: open " + url + " and set OAuthVerifier to the code it returns"
				+ (state.hasPkceVerifier() ? ", and PKCEVerifier to " + state.getPkceVerifier() : "") + ".");
	}

	protected void setSessionValue(RequestInfo session, String name, String value) {
		session.getProperties().put(name, value);
	}

	protected void saveSession(ApiRequest request, RequestInfo session) throws ApiException3 {
		PropertyMap values = session.getProperties();
		settings.setOption("_sessionid", session.getAccessToken());
		settings.setOption("_persist_oauthaccesstoken", session.getAccessToken());
		if (!Strings.isEmpty(values.get("refresh_token"))) {
			settings.setOption("_persist_oauthrefreshtoken", values.get("refresh_token"));
		}
		if (!Strings.isEmpty(values.get("expiresin"))) {
			settings.setOption("_persist_oauthexpiresin", values.get("expiresin"));
		}
		if (!Strings.isEmpty(values.get("oauthserverurl"))) {
			settings.setOption("_persist_oauthserverurl", values.get("oauthserverurl"));
		}
		for (String name : values.keys()) {
			request.put(name.equals("access_token") ? "OAuthAccessToken" : name.equals("refresh_token") ? "OAuthRefreshToken" : name.equals("token_type") ? "TokenType" : name, values.get(name));
		}
	}

	private static String grantTypeOf(ConfigMap args) {
		String grantType = args.get("GrantType");
		if (!Strings.isEmpty(args.get("verifier"))) {
			return "authorization_code";
		}
		if (!Strings.isEmpty(args.get("refresh_token"))) {
			return "refresh_token";
		}
		if (Strings.equalsIgnoreCase(grantType, "PASSWORD")) {
			return "password";
		}
		if (Strings.equalsIgnoreCase(grantType, "CLIENT")) {
			return "client_credentials";
		}
		return null;
	}

	private RequestInfo requestToken(ApiRequest request, ConfigMap args, String grantType) throws ApiException3 {
		String tokenUrl = args.get("access_token_url");
		if (Strings.isEmpty(tokenUrl)) {
			throw MessageCatalog2.oauthException("The OAuth access token URL is missing.");
		}
		StringBuilder form = new StringBuilder("grant_type=").append(grantType);
		addField(form, "client_id", args.get("oauth_client_id"));
		addField(form, "client_secret", args.get("oauth_client_secret"));
		if (grantType.equals("authorization_code")) {
			addField(form, "code", args.get("verifier"));
			addField(form, "redirect_uri", Strings.coalesce(getCallbackUrl(), args.get("callback_url")));
			addField(form, "code_verifier", args.get("pkceverifier"));
		} else if (grantType.equals("refresh_token")) {
			addField(form, "refresh_token", args.get("refresh_token"));
		} else if (grantType.equals("password")) {
			addField(form, "username", settings.get("user"));
			addField(form, "password", Strings.coalesce(settings.get("password"), "") + Strings.coalesce(settings.get("securitytoken"), ""));
		}
		RequestInfo call = new RequestInfo(new ConfigMap(), settings.getLogger());
		call.setUrl(tokenUrl);
		call.setContentType("application/x-www-form-urlencoded");
		call.setKey("application/json");
		call.getMaskedValues().add("access_token");
		call.getMaskedValues().add("refresh_token");
		JsonResultHandler reader = new JsonResultHandler(request);
		reader.selectNode(null, "/json", false);
		BaseEdiHandler handler = new BaseEdiHandler(null, call, reader, false);
		try {
			handler.setRequestBody(form.toString());
			handler.send();
		} finally {
			handler.close();
		}
		RequestInfo session = new RequestInfo(new ConfigMap(), settings.getLogger());
		ArrayList rows = reader.getRows();
		if (!rows.isEmpty()) {
			ConfigMap answer = (ConfigMap) rows.get(0);
			for (String name : answer.keys()) {
				setSessionValue(session, name, answer.get(name));
			}
		}
		return session;
	}

	private static void addField(StringBuilder form, String name, String value) {
		if (!Strings.isEmpty(value)) {
			form.append('&').append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}
	}
}

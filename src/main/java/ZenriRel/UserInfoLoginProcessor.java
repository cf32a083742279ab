/*
 * Logs a request in through SalesforceSessionLogin and returns one row of session and user
 * details. execute stores the session ID, server URL and sandbox flag in fields. With
 * BasicInfoOnly set, it tries to answer from values cached on the connection scope. Otherwise it
 * sends a SOAP getUserInfo call, and the result records come back through onRecord. onRecord and
 * saveSessionProperties read fields that execute fills, so they depend on execute having run on
 * the same instance.
 */
package ZenriRel;

public class UserInfoLoginProcessor extends AbstractTask implements ActionHandler, Listener {
	private String organizationId;
	private String organizationName;
	private String userTimeZone;
	private String sessionId;
	private String serverUrl;
	private String sandbox;
	private boolean basicInfoOnly;

	@Override
	public String getOperationName () {
		return null;
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		ConfigMap prop = request.a();
		SalesforceSessionLogin.login(request, prop);
		ServerUrlHelper sfURL = SalesforceSessionLogin.getInstanceUrl(request);
		sessionId = AbstractTask.getSessionId(request);
		serverUrl = sfURL.getServerUrlBuilder().build(false);
		sandbox = String.valueOf(sfURL.isSandbox());
		// The check comes after the session ID and sandbox value are stored, so they are already
		// set when an empty URL aborts the call.
		if (Strings.L(serverUrl)) {
			throw MessageCatalog2.dataSourceException(  "Login failed: LoginUrl is required." );
		}

		basicInfoOnly = Strings.c(request.c("BasicInfoOnly"), false);
		if (basicInfoOnly) {
			Object conf = ((BindOptions) request.f("connection")).getScope();
			
			userTimeZone = (String) ConfigParser.getCached(conf, "_sfusertimezone");
			organizationId = (String) ConfigParser.getCached(conf, "_sforganizationid");
			organizationName = (String) ConfigParser.getCached(conf, "_sforganizationname");
			
			// The cache is used only when Strings.L is false for both organization ID and name.
			// Otherwise execution falls through to the SOAP call, and onRecord then overwrites all
			// three cached fields.
			if (!Strings.L(organizationId) && !Strings.L(organizationName)) {
				saveSessionProperties(request);
				return;
			}
		}
		
		BindOptions opts = (BindOptions) request.f("connection");
		ClientProvider env = new ClientProvider(request);
		env.addSessionHeader(request).addCallOptions(opts.a("CallOptionsClient"));
		// The body holds a single empty getUserInfo element in the envelope's namespace, with no
		// arguments.
		env.getBody().addEmptyElement("getUserInfo").queueEntry("xmlns", env.getNamespace()).close();
		
		SoapCallInvoker sci = null;
		DeployRequest request2 = new DeployRequest(request);
		request2.setListener(this);
		// This instance is the listener, so each result found under this path is passed to
		// onRecord.
		request2.setRecordPath("/Envelope/Body/getUserInfoResponse/result");
		sci = new SoapCallInvoker(request, prop, request2);
		sci.setRequestTarget(serverUrl);
		sci.setSoapActionFor(env.getNamespace(), SoapCallInvoker.SoapOperation.GET_USER_INFO);
		sci.setRequestBody(env);
		sci.execute();
	}
	
	public void saveSessionProperties(ApiRequest request) throws ApiException3 {
		// Writes the time zone, organization name and ID, and the three values from execute, then
		// calls f(). The basic paths in execute and onRecord both end here.
		request.e().d("*");

		request.b("UserTimeZone", userTimeZone);
		
		request.b("OrganizationName", organizationName);
		request.b("OrganizationId", organizationId);
		
		request.b("SessionID", sessionId);
		request.b("ServerURL", serverUrl);
		request.b("Sandbox", sandbox);
		
		request.f();
	}
	
	@Override
	public void onRecord(ApiRequest request) throws ApiException3 {
		if (basicInfoOnly) {
			// The basic path reads these three fields with a() directly, without the .nil test
			// that getUserInfoField applies.
			organizationId = request.e().a("organizationId");
			organizationName = request.e().a("organizationName");
			userTimeZone = request.e().a("usertimezone");

			saveSessionProperties(request);
			return;
		}
		
		ConfigMap prop = request.e();
		request.b("AccessibilityMode", getUserInfoField(prop, "accessibilityMode" ));
		request.b("CurrencySymbol", getUserInfoField(prop, "currencysymbol"));
		request.b("OrganizationId", getUserInfoField(prop, "organizationid"));
		request.b("OrganizationMultiCurrency", getUserInfoField(prop, "organizationmulticurrency"));
		request.b("OrganizationName", getUserInfoField(prop, "organizationname"));
		request.b("OrgDefaultCurrencyIsoCode", getUserInfoField(prop, "orgdefaultcurrencyisocode"));
		request.b("ProfileID", getUserInfoField(prop, "profileid"));
		request.b("RoleID", getUserInfoField(prop, "roleid"));
		request.b("SessionSecondsValid", getUserInfoField(prop, "sessionsecondsvalid"));
		request.b("UserDefaultCurrencyIsoCode", getUserInfoField(prop, "userdefaultcurrencyisocode"));
		request.b("UserEmail", getUserInfoField(prop, "useremail"));
		request.b("UserFullName", getUserInfoField(prop, "userfullname"));
		request.b("UserID", getUserInfoField(prop, "userid"));
		request.b("UserLanguage", getUserInfoField(prop, "userlanguage"));
		request.b("UserLocale", getUserInfoField(prop, "userlocale"));
		request.b("UserName", getUserInfoField(prop, "username"));	
		request.b("UserTimeZone", getUserInfoField(prop, "usertimezone"));
		request.b("UserType", getUserInfoField(prop, "usertype"));
		request.b("UserUISkin", getUserInfoField(prop, "useruiskin"));
		request.b("SessionID", sessionId);
		request.b("ServerURL", serverUrl);
		request.b("Sandbox", sandbox);
		request.f();
	}
	
	private String getUserInfoField(ConfigMap props, String fieldName) throws ApiException3 {
		// When props.b(fieldName + ".nil") is above zero, e.g. for useremail.nil, the field is
		// reported as null instead of being read with a().
		return props.b(fieldName + ".nil") > 0 ? null : props.a(fieldName);
	}

}

/*
 * Derives OAuth endpoint and login URLs, and the grant type, from connection settings. Each URL
 * method prefers an explicit login URL and otherwise falls back to the test or production login
 * server. The two predicates classify the auth scheme and grant type.
 */
package ZenriRel;

public class OAuthUrls {
    public static String getAuthorizeUrl( String loginUrl, boolean useTestServer ) throws ApiException3
    {
        if ( ! Strings.isNullOrEmpty( loginUrl ) )
        {
            // Only the host and port of loginUrl are kept, so its scheme and path are replaced by
            // https and the OAuth path.
            return Strings.format( "https://{0}/services/oauth2/authorize", getHost( loginUrl ) );
        }
        else
        {
            return ( ( useTestServer ) ? "https://test.salesforce.com/services/" : "https://login.salesforce.com/services/" ) + "oauth2/authorize";
        }
    }

    public static String getTokenUrl( String loginUrl, boolean useTestServer ) throws ApiException3
    {
        if ( ! Strings.isNullOrEmpty( loginUrl ) )
        {
            return Strings.format( "https://{0}/services/oauth2/token", getHost( loginUrl ) );
        }
        else
        {
            return ( ( useTestServer ) ? "https://test.salesforce.com/services/" : "https://login.salesforce.com/services/" ) + "oauth2/token";
        }
    }

    public static String getLoginBaseUrl( String loginUrl, String domain, boolean useTestServer ) throws ApiException3
    {
        if ( ! Strings.isNullOrEmpty( loginUrl ) )
        {
            // Unlike the endpoint methods, this returns an explicit login URL as given, not
            // reduced to its host; the domain is used only when the login URL is empty.
            return loginUrl;
        }
        else if ( ! Strings.isNullOrEmpty( domain ) )
        {
            return Strings.format( "https://{0}", getHost( domain ) );
        }
        else
        {
            return ( useTestServer ) ? "https://test.salesforce.com" : "https://login.salesforce.com";
        }
    }

    public static String getHost( String url ) throws ApiException3
    {
        try
        {
            UrlBuilder builder = new UrlBuilder( url );
            // The port is appended only when positive, e.g. host example.test with port 8443 gives
            // example.test:8443.
            return builder.getHost() + ( builder.getPort() > 0 ? ":" + builder.getPort() : "" );
        }
        catch ( Exception e )
        {
            throw ExceptionFactory.wrap( e, (new ErrorInfo( ErrorCategory.DATA_SOURCE, 0, "LoginURL " + url + " cannot be parsed as a URL." )) );
        }
    }

    public static void applyGrantType( BindOptions bindOptions, ApiRequest rCtx, ConfigMap config ) throws ApiException3
    {
        String authScheme = bindOptions.getProperty( "authscheme" );
        String grantType = Strings.coalesce( bindOptions.getProperty( "OAuthGrantType" ), "CODE" );

        if ( Strings.equalsIgnoreCase( authScheme, "OAuthPassword" ) )
        {
            grantType = "PASSWORD";
        }
        else if ( Strings.equalsIgnoreCase( authScheme, "OAuthClient" ) )
        {
            grantType = "CLIENT";
        }

        // Precedence from highest: request parameter GrantType, then Grant_Type, then the value
        // forced by authscheme (PASSWORD or CLIENT), then the OAuthGrantType property, then CODE.
        grantType = Strings.coalesce( Strings.coalesce( rCtx.getParameter( "GrantType" ), rCtx.getParameter( "Grant_Type" ) ), grantType );

        // The result is stored under three key spellings.
        config.set( "GrantType", grantType );
        config.set( "OAuthGrantType", grantType );
        config.set( "grant_type", grantType );
    }

    public static boolean isClientAuth( String authScheme, String grantType)
    {
        return Strings.equalsIgnoreCase( authScheme, "OAuthClient" ) || Strings.equalsIgnoreCase( grantType, "client" );
    }

    public static boolean isPasswordOrJwtAuth( String authScheme, String grantType)
    {
        // OAuthClient and a client grant also count in isClientAuth.
        return Strings.equalsIgnoreCase( authScheme, "OAuthJWT" )
            || Strings.equalsIgnoreCase( authScheme, "OAuthClient" )
            || Strings.equalsIgnoreCase( authScheme, "OAuthPassword" )
            || Strings.equalsIgnoreCase( grantType, "client" )
            || Strings.equalsIgnoreCase( grantType, "password" );
    }
}

package ZenriRel;

// An authentication scheme: its name, whether it needs the user (a browser login) and where its tokens are kept.
public class AuthScheme
{
    private final String name;
    private final boolean interactive;
    private final String tokenStore;

    public AuthScheme(String name, boolean interactive, String tokenStore)
    {
        this.name = name;
        this.interactive = interactive;
        this.tokenStore = tokenStore;
    }

    public String getName()
    {
        return name;
    }

    public boolean isInteractive()
    {
        return interactive;
    }

    public String getTokenStore()
    {
        return tokenStore;
    }
}

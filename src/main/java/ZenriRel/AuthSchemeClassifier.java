package ZenriRel;

import java.util.HashMap;

// Knows the authentication schemes a connection supports, by scheme name.
public interface AuthSchemeClassifier
{
    HashMap<String, AuthScheme> getSchemes();
}

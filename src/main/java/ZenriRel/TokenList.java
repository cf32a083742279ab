package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Page tokens kept in a request's state store under "tokenlist", to be fetched after the current page.
public class TokenList {
  private final List<String> tokens = new ArrayList<String>();

  public void add(String token) {
    this.tokens.add(token);
  }

  public String[] getTokens() {
    return this.tokens.toArray(new String[0]);
  }
}

/*
 * Keeps a stack of Scope objects, each with its own count and level, and caches the top one in
 * currentScope. Level reads and writes go to the top scope, or to defaultLevel when the stack is
 * empty.
 */
package ZenriRel;

import java.util.Vector;

class ScopeStack {
  private Vector scopes = new Vector();
  private Scope currentScope = null;

  private int defaultLevel = 0;

  public void pushScope(int scopeType) {
    // Only types 0 and 1 push a scope; any other value is ignored and the stack is left unchanged.
    switch (scopeType) {
    case 0:
    case 1:
      this.scopes.add(new Scope(scopeType));
      this.currentScope = ((Scope)this.scopes.get(this.scopes.size() - 1));
    }
  }

  public void popScope()
  {
    if (this.scopes.size() > 0) {
      this.scopes.removeElementAt(this.scopes.size() - 1);

      this.currentScope = ((this.scopes.size() > 0) ? (Scope)this.scopes.get(this.scopes.size() - 1) : null);

      if (this.currentScope == null)
      {
        // Emptying the stack by popping sets the fallback level to 4, while reset sets it back to
        // 0.
        defaultLevel = 4;
      }
    }
  }

  public void incrementCount() {
    this.currentScope.count += 1;
  }

  public int currentCount() {
    return this.currentScope.count;
  }

  public int depth() {
    return this.scopes.size();
  }

  public boolean hasScope() {
    return this.currentScope != null;
  }

  public void reset() {
    this.scopes.clear();
    this.currentScope = null;

    this.defaultLevel = 0;
  }

  public int currentLevel() {
    if (this.currentScope == null) {
      return this.defaultLevel;
    }
    return this.currentScope.level;
  }

  public void setLevel(int level)
  {
    if (this.currentScope != null)
      this.currentScope.level = level;
    else
      this.defaultLevel = level;
  }
}

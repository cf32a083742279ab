package ZenriRel;

import java.util.ArrayList;

/**
 * Follows a SOQL token stream and keeps the dotted path being built. For example,
 * Account.Owner.Name gives [Account, Owner, Name]. Paths inside an inline SELECT are hidden.
 */
class PathTracker {

    public void track(SoqlToken token) {
        boolean isWord = token.type == TokenType.Identifier || token.type == TokenType.Keyword;

        // Track scope depth
        if (token.type == TokenType.Open) {
            depth++;
        } else if (token.type == TokenType.Close) {
            // depth never goes below 0, so an unbalanced ")" is absorbed.
            if (depth > 0) depth--;
            // Leaving the level where SELECT was seen ends the subquery. For example, a SELECT at
            // depth 1 clears once depth drops to 0.
            if (selectDepth > depth) selectDepth = -1;
            // On close at depth 0, snapshot the chain for the last identifier
            if (depth == 0 && lastIdentifier != null && parentTokens == null && inPath) {
                if (tokens.size() > 0) {
                    parentTokens = new java.util.ArrayList<String>(tokens);
                }
            }
        } else if (afterOpen) {
            // Detect inline subquery: ( SELECT
            if (selectDepth < 0 && isWord && Strings.matchesIgnoreCase(token.text, "SELECT")) {
                selectDepth = depth;
            }
        }

        // Track previous-was-open for OPEN token itself
        afterOpen = token.type == TokenType.Open;

        // Commas and operator keywords (IN, NOT, ...) are not path parts
        boolean isOpKeyword = false;
        if (token.isText(",") || (isWord && Strings.indexOf(OPERATOR_KEYWORDS, token.text) != -1)) {
            isOpKeyword = true;
        }

        if (isWord && !isOpKeyword) {
            if (afterDot) {
                // Continue building the current path
                tokens.add(token.text);
            } else {
                // Start fresh
                tokens.clear();
                tokens.add(token.text);
                inPath = true;
                // At depth 0, clear stale data on new identifier
                if (depth == 0) {
                    lastIdentifier = null;
                    parentTokens = null;
                }
            }
        } else if (token.type == TokenType.Dot) {
            // Dot continues the path, do nothing
        } else if (token.type == TokenType.Open) {
            // A word followed by "(" is a call, not a path part.
            if (afterOperand) {
                inPath = false;
                // At depth 1, remember the identifier before the parenthesis
                if (depth == 1 && tokens.size() > 0) {
                    lastIdentifier = tokens.get(tokens.size() - 1);
                }
            }
        } else if (token.type == TokenType.Close) {
            // Close paren always breaks the path chain
            inPath = false;
        } else if (token.type != TokenType.Operator && !isOpKeyword) {
            // Any other token breaks the path
            inPath = false;
        }
        // Operators and operator keywords keep the current chain.

        afterDot = token.type == TokenType.Dot && inPath;
        afterOperand = isWord && !isOpKeyword;
    }

    /**
     * Keeps tokens, depth and selectDepth. getPathTokens returns null until the next word, because
     * inPath is false.
     */
    public void reset() {
        inPath = false;
        afterDot = false;
        afterOperand = false;
        lastIdentifier = null;
        parentTokens = null;
    }

    /**
     * Returns the live list, which the next track call changes. Copy it to keep it.
     */
    public ArrayList<String> getPathTokens() {
        if (inPath && selectDepth < 0) {
            return tokens;
        }
        return null;
    }

    public String getLastIdentifier() {
        if (selectDepth >= 0) return null; // inside inline subquery
        return lastIdentifier;
    }

    public ArrayList<String> getParentTokens() {
        if (selectDepth >= 0) return null; // inside inline subquery
        return parentTokens;
    }

    private final ArrayList<String> tokens = new ArrayList<String>();
    private boolean inPath = false;
    private boolean afterDot = false;
    private boolean afterOperand = false;
    private boolean afterOpen = false;
    private int depth = 0;
    private int selectDepth = -1;
    private String lastIdentifier = null;
    private ArrayList<String> parentTokens = null;

    private static final String[] OPERATOR_KEYWORDS = new String[] {
        "IN", "NOT", "LIKE", "INCLUDES", "EXCLUDES"
    };
}

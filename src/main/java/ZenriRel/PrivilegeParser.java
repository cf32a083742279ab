package ZenriRel;

import java.util.List;

final class PrivilegeParser {
    private final ResultCursor3 tokens;
    private final List<String> privileges;

    public PrivilegeParser(ResultCursor3 tokens, List<String> privleges) {
        this.tokens = tokens;
        this.privileges = privleges;
    }

    public void parsePrivileges() throws Exception {
        Token token;
        String privilege = "";

        do {
            token = this.tokens.nextRecord();
            privilege = token.text;

            if (token.matches("ALL")) {
                // the optional PRIVILEGES keyword is skipped
                if (matchesAny(new String[]{ "PRIVILEGES" }, this.tokens)) {
                    this.tokens.nextRecord();
                }
            } else if (token.matches("ALTER")) {
                if (matchesAny(new String[]{ "ROUTINE" }, this.tokens)) {
                    token = this.tokens.nextRecord();
                    privilege += " " + token.text;
                }
            } else if (token.matches("CREATE")) {
                if (matchesAny(new String[]{ "ROUTINE", "TABLESPACE", "TEMPORARY", "USER", "VIEW" }, this.tokens)) {
                    token = this.tokens.nextRecord();
                    privilege += " " + token.text;
                }

                if (matchesAny(new String[]{ "TABLES" }, this.tokens)) {
                    token = this.tokens.nextRecord();
                    privilege += " " + token.text;
                }
            } else if (token.matches("GRANT")) {
                if (matchesAny(new String[]{ "OPTION" }, this.tokens)) {
                    token = this.tokens.nextRecord();
                    privilege += " " + token.text;
                }
            } else if (token.matches("LOCK")) {
                if (matchesAny(new String[]{ "TABLES" }, this.tokens)) {
                    token = this.tokens.nextRecord();
                    privilege += " " + token.text;
                }
            } else if (token.matches("REPLICATION")) {
                if (matchesAny(new String[]{ "CLIENT" }, this.tokens)) {
                    token = this.tokens.nextRecord();
                    privilege += " " + token.text;
                }
            } else if (token.matches("SHOW")) {
                if (matchesAny(new String[]{ "DATABASES", "VIEW" }, this.tokens)) {
                    token = this.tokens.nextRecord();
                    privilege += " " + token.text;
                }
            }

            this.privileges.add(privilege);
            token = this.tokens.peekRecord();
            if (token.matches(",")) {
                // consume the separator
                this.tokens.nextRecord();
            }
        } while (token.matches(","));
    }

    private boolean matchesAny(String[] privileges, ResultCursor3 tokens) throws Exception {
        Token token = tokens.peekRecord();

        for (int x = 0; x < privileges.length; x++) {
            if (token.matches(privileges[x])) {
                return true;
            }
        }

        return false;
    }
}

/*
 * Turns the PseudoColumns option into a flat list of table and column rules, with "*" stored as
 * null to mean any. parse builds the filter through parseRules. matches then returns true as soon
 * as any rule accepts the table and column pair.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the PseudoColumns connection option and matches table and column names against it.
 *
 * <p>Example:
 * PseudoColumns=Account=*;Contact=Id,FirstName,LastName
 * PseudoColumns=*=*
 */
public class PseudoColumnFilter {
  private List<PseudoColumnRule> rules;

  private PseudoColumnFilter() {}

  public static PseudoColumnFilter parse(String value) throws Exception {
    PseudoColumnFilter filter = new PseudoColumnFilter();
    filter.rules = parseRules(value);
    return filter;
  }

  private static List<PseudoColumnRule> parseRules(String value) throws ApiException3 {
    if (Strings.isNullOrEmpty(value)) {
      // A null rule list makes matches return false for every column.
      return null;
    }
    List<PseudoColumnRule> rules = null;
    String[] tokens = Strings.split(value, true, ";");
    for (int x = 0; x < tokens.length; x++) {

      String[] nameValuePair = Strings.split(tokens[x], false, "=");

      // Each ';' token must split on '=' into exactly two parts; "Account" alone or "a=b=c" throws
      // error 327683.
      if (nameValuePair.length != 2) {
        throw StatementErrors.create(
            ErrorCategory.CORE,
            327683,
            "Invalid value for Pseudo Columns connection option [{0}]. Expected 'name=value' pairs.",
            new Object[] {value});
      }
      String tableName = nameValuePair[0];
      if (tableName.equals("*")) tableName = null;

      // Each listed column becomes its own rule: "Contact=Id,FirstName" yields two rules, both
      // with table Contact.
      String[] columnValueArray = Strings.splitByChar(nameValuePair[1], ',');
      for (int j = 0; j < columnValueArray.length; j++) {
        String columnName = columnValueArray[j];
        if (columnName.equals("*")) columnName = null;

        PseudoColumnRule ruleDef = new PseudoColumnRule();
        ruleDef.tableName = tableName;
        ruleDef.columnName = columnName;
        if (rules == null) rules = new ArrayList<>();
        rules.add(ruleDef);
      }
    }
    return rules;
  }

  public boolean matches(String tableName, String columnName) {
    if (rules == null) return false;

    for (int i = 0; i < rules.size(); i++) {
      PseudoColumnRule rule = rules.get(i);
      // A null tableName argument passes the table test for every rule. For example, the rule
      // Account=* matches ("Account", "Name") because its null column accepts any name.
      if ((tableName == null || rule.tableName == null || Strings.matches(tableName, rule.tableName))
          && (rule.columnName == null || Strings.matches(columnName, rule.columnName))) {
        return true;
      }
    }
    return false;
  }
}

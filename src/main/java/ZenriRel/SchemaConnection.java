package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The connection the MySQL front's information_schema tables read: its settings, log and value converter, and the schemas it serves.
class SchemaConnection extends BindOptions {
  final List<SchemaEntry> schemas = new ArrayList<SchemaEntry>();

  SchemaConnection(String schemaName) {
    super(schemaName);
  }
}

package ZenriRel;

// A schema (a MySQL database) the MySQL front serves: its name and where its metadata comes from.
class SchemaEntry {
  final String name;
  final SchemaMetadata metadata;

  SchemaEntry(String name, SchemaMetadata metadata) {
    this.name = name;
    this.metadata = metadata;
  }
}

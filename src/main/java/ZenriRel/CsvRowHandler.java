package ZenriRel;

// Hooks of a CSV result reader: the name each column is stored under, and what is done with each row read.
public interface CsvRowHandler {
    String mapPath(String path);

    void onRow(ConnectionConfig context) throws ParseException;
}

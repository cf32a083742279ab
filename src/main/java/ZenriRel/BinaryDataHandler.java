package ZenriRel;

import java.io.InputStream;

// Opens the content of a binary column, given the key value read for it in the current row.
public interface BinaryDataHandler {
	InputStream openStream(ConnectionContext connection, ColumnDef column, PropertyMap row) throws Exception;
}

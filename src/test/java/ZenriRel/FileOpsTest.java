package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class FileOpsTest {
	private static ApiRequest request(String name, String value) {
		ConfigMap inputs = new ConfigMap();
		inputs.put("FullPath", "/tmp/single.txt");
		if (name != null) {
			inputs.put(name, value);
		}
		return new ApiRequest(inputs);
	}

	@Test
	void xmlAggregateGivesOneRowPerItem() throws Exception {
		String xml = "<Attachments><Row><FullPath>/tmp/a.txt</FullPath><ObjectId>001</ObjectId></Row>"
				+ "<Row><FullPath>/tmp/b.txt</FullPath></Row></Attachments>";
		PropertyMap[] rows = FileOps.searchFiles(request("Attachments", xml), new BindOptions("s"), "Attachments");
		assertEquals(2, rows.length);
		assertEquals("/tmp/a.txt", rows[0].get("fullpath"));
		assertEquals("001", rows[0].get("objectId"));
		assertEquals("/tmp/b.txt", rows[1].get("FullPath"));
	}

	@Test
	void tempTableRowsAreRead() throws Exception {
		BindOptions options = new BindOptions("s");
		Vector row = new Vector();
		row.add("/tmp/t.txt");
		options.getTempTable().createTable("Docs#TEMP", new FieldMetadata[0]);
		options.getTempTable().writeRow("Docs#TEMP", row);
		assertEquals(1, FileOps.searchFiles(request("Documents", "Docs#TEMP"), options, "Documents").length);
	}

	@Test
	void withoutAggregateTheRequestItselfIsTheRow() throws Exception {
		PropertyMap[] rows = FileOps.searchFiles(request(null, null), new BindOptions("s"), "Attachments");
		assertEquals(1, rows.length);
		assertEquals("/tmp/single.txt", rows[0].get("fullpath"));
	}
}

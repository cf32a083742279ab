package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipArchiveWriterTest {
	@TempDir
	Path dir;

	private static final String TEXT = "purchase order line\n".repeat(200);

	@Test
	void deflatedAndStoredEntriesRoundTripThroughFile() throws Exception {
		Path src = Files.writeString(dir.resolve("order.txt"), TEXT);
		Path zip = dir.resolve("out.zip");
		ZipArchiveWriter writer = new ZipArchiveWriter(null, null);
		writer.setArchivePath(zip.toString());
		writer.includeFile("docs/order.txt", src.toString());
		writer.includeFile("raw/order.txt", src.toString());
		writer.config("Files[1].CompressionLevel=0");
		writer.saveArchive();

		try (ZipFile check = new ZipFile(zip.toFile())) {
			ZipEntry deflated = check.getEntry("docs/order.txt");
			ZipEntry stored = check.getEntry("raw/order.txt");
			assertEquals(ZipEntry.DEFLATED, deflated.getMethod());
			assertEquals(ZipEntry.STORED, stored.getMethod());
			assertEquals(TEXT, new String(check.getInputStream(deflated).readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(TEXT, new String(check.getInputStream(stored).readAllBytes(), StandardCharsets.UTF_8));
		}

		Path out = dir.resolve("extract");
		ZipArchiveWriter reader = new ZipArchiveWriter(null, null);
		reader.setArchivePath(zip.toString());
		reader.setBasePath(out.toString());
		reader.extractAll();
		assertEquals(TEXT, Files.readString(out.resolve("docs").resolve("order.txt")));
		assertEquals(TEXT, Files.readString(out.resolve("raw").resolve("order.txt")));
	}

	@Test
	void streamedArchiveIsReadableAndKeepsComment() throws Exception {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		ZipArchiveWriter writer = new ZipArchiveWriter(null, null);
		writer.setOutputStream(target);
		writer.setArchiveComment("batch 7");
		writer.includeStream("a.txt", new ByteArrayInputStream(TEXT.getBytes(StandardCharsets.UTF_8)));
		writer.saveArchive();

		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(target.toByteArray()))) {
			assertEquals("a.txt", in.getNextEntry().getName());
			assertEquals(TEXT, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		ZipArchiveWriter reader = new ZipArchiveWriter(null, null);
		reader.setArchiveBytes(target.toByteArray());
		reader.loadArchive();
		assertEquals(1, reader.getEntries().size());
		assertEquals("batch 7", reader.archiveComment);
	}

	@Test
	void encryptedEntryNeedsTheRightPassword() throws Exception {
		Path src = Files.writeString(dir.resolve("secret.txt"), TEXT);
		Path zip = dir.resolve("enc.zip");
		ZipArchiveWriter writer = new ZipArchiveWriter(null, null);
		writer.setArchivePath(zip.toString());
		writer.setPassword("s3cret");
		writer.config("WriteToFile=false");
		writer.includeFile("secret.txt", src.toString());
		writer.saveArchive();

		ZipArchiveWriter wrong = new ZipArchiveWriter(null, null);
		wrong.setArchivePath(zip.toString());
		wrong.setPassword("nope");
		wrong.setBasePath(dir.resolve("bad").toString());
		ApiException e = assertThrows(ApiException.class, wrong::extractAll);
		assertEquals(105, e.getErrorCode());

		ZipArchiveWriter right = new ZipArchiveWriter(null, null);
		right.setArchivePath(zip.toString());
		right.setPassword("s3cret");
		right.setBasePath(dir.resolve("good").toString());
		right.extractAll();
		assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(dir.resolve("good").resolve("secret.txt")));
	}

	@Test
	void bytesWithoutCentralDirectoryAreRejected() {
		ZipArchiveWriter reader = new ZipArchiveWriter(null, null);
		reader.setArchiveBytes("not a zip archive at all, just some text".getBytes(StandardCharsets.UTF_8));
		ApiException e = assertThrows(ApiException.class, reader::loadArchive);
		assertTrue(e.getMessage().contains("end of central directory"));
	}

	@Test
	void damagedEntryDataFailsTheCrcCheck() throws Exception {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		ZipArchiveWriter writer = new ZipArchiveWriter(null, null);
		writer.setOutputStream(target);
		writer.includeStream("s.txt", new ByteArrayInputStream("stored data here".getBytes(StandardCharsets.UTF_8)));
		writer.config("Files[0].CompressionLevel=0");
		writer.saveArchive();
		byte[] zip = target.toByteArray();
		zip[new String(zip, StandardCharsets.ISO_8859_1).indexOf("stored data")] = 'X';

		ZipArchiveWriter reader = new ZipArchiveWriter(null, null);
		reader.setArchiveBytes(zip);
		reader.setBasePath(dir.toString());
		ApiException e = assertThrows(ApiException.class, reader::extractAll);
		assertEquals(127, e.getErrorCode());
	}
}

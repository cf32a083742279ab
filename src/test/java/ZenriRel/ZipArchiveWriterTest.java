package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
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

	private static EntryBase add(ZipArchiveWriter writer, String name) {
		EntryBase e = new OsExtension();
		writer.getEntries().add(e);
		e.setStoredName(name);
		return e;
	}

	private static void extract(ZipArchiveWriter reader, Path to) throws Exception {
		reader.basePath = to + File.separator;
		reader.loadArchive();
		reader.openReader();
		try {
			for (int i = 0; i < reader.getEntries().size(); i++) {
				reader.applyPassword(i);
				reader.processEntry(i);
			}
		} finally {
			reader.closeReader();
		}
	}

	@Test
	void deflatedAndStoredEntriesRoundTripThroughFile() throws Exception {
		Path src = Files.writeString(dir.resolve("order.txt"), TEXT);
		Path zip = dir.resolve("out.zip");
		ZipArchiveWriter writer = new ZipArchiveWriter(null, null);
		writer.setArchivePath(zip.toString());
		add(writer, "docs/order.txt").setSourcePath(src.toString());
		add(writer, "raw/order.txt").setSourcePath(src.toString());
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
		extract(reader, out);
		assertEquals(TEXT, Files.readString(out.resolve("docs").resolve("order.txt")));
		assertEquals(TEXT, Files.readString(out.resolve("raw").resolve("order.txt")));
	}

	@Test
	void streamedArchiveIsReadableAndKeepsComment() throws Exception {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		ZipArchiveWriter writer = new ZipArchiveWriter(null, null);
		writer.setOutputStream(target);
		writer.setArchiveComment("batch 7");
		add(writer, "a.txt").setInputStream(new ByteArrayInputStream(TEXT.getBytes(StandardCharsets.UTF_8)));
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
		add(writer, "secret.txt").setSourcePath(src.toString());
		writer.saveArchive();

		ZipArchiveWriter wrong = new ZipArchiveWriter(null, null);
		wrong.setArchivePath(zip.toString());
		wrong.setPassword("nope");
		ApiException e = assertThrows(ApiException.class, () -> extract(wrong, dir.resolve("bad")));
		assertEquals(105, e.getErrorCode());

		ZipArchiveWriter right = new ZipArchiveWriter(null, null);
		right.setArchivePath(zip.toString());
		right.setPassword("s3cret");
		extract(right, dir.resolve("good"));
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
		add(writer, "s.txt").setInputStream(new ByteArrayInputStream("stored data here".getBytes(StandardCharsets.UTF_8)));
		writer.config("Files[0].CompressionLevel=0");
		writer.saveArchive();
		byte[] zip = target.toByteArray();
		zip[new String(zip, StandardCharsets.ISO_8859_1).indexOf("stored data")] = 'X';

		ZipArchiveWriter reader = new ZipArchiveWriter(null, null);
		reader.setArchiveBytes(zip);
		ApiException e = assertThrows(ApiException.class, () -> extract(reader, dir));
		assertEquals(127, e.getErrorCode());
	}
}

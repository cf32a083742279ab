package ZenriRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

// Builds a ZIP archive from named entries, or reads one and extracts its entries, with java.util.zip; with WriteToProgressEvent=true the archive built, or an entry extracted under an empty name, goes to the StreamWriter.
public class MimeMessageBuilder {

    private final StreamWriter writer;
    private final ByteArrayOutputStream archive = new ByteArrayOutputStream();
    private final ZipOutputStream zip = new ZipOutputStream(archive);
    private boolean writeToProgressEvent;
    private byte[] content;
    private final List<String> entryNames = new ArrayList<String>();
    private final List<String> targetNames = new ArrayList<String>();

    public MimeMessageBuilder(StreamWriter writer) {
        this.writer = writer;
    }

    public void addEntry(String name, InputStream data) throws ApiException3 {
        try (InputStream in = data) {
            zip.putNextEntry(new ZipEntry(name));
            in.transferTo(zip);
            zip.closeEntry();
        } catch (IOException e) {
            throw RteExceptions.dataSourceException(e);
        }
    }

    public void addOption(String option) {
        int eq = option.indexOf('=');
        String name = eq < 0 ? option : option.substring(0, eq);
        String value = eq < 0 ? "" : option.substring(eq + 1);
        if (Strings.equalsIgnoreCase(name.trim(), "WriteToProgressEvent")) {
            writeToProgressEvent = Strings.toBoolean(value.trim(), false);
        }
    }

    public void finish() throws ApiException3 {
        try {
            zip.finish();
        } catch (IOException e) {
            throw RteExceptions.dataSourceException(e);
        }
        byte[] data = archive.toByteArray();
        if (writeToProgressEvent && writer != null) {
            writer.writeChunk(data, null, data.length, 0);
        }
    }

    public void setContent(byte[] content) {
        this.content = content;
        entryNames.clear();
        targetNames.clear();
    }

    public void flush() throws ApiException3 {
        entryNames.clear();
        targetNames.clear();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(content == null ? new byte[0] : content))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (!entry.isDirectory()) {
                    entryNames.add(entry.getName());
                    targetNames.add(entry.getName());
                }
            }
        } catch (IOException e) {
            throw RteExceptions.dataSourceException(e);
        }
    }

    public int getAttachmentCount() {
        return entryNames.size();
    }

    public void setAttachmentName(int index, String name) {
        targetNames.set(index, name);
    }

    public void setSubject(String entryName) throws ApiException3 {
        int index = -1;
        for (int i = 0; i < entryNames.size() && index < 0; i++) {
            if (Strings.equalsIgnoreCase(entryNames.get(i), entryName)) {
                index = i;
            }
        }
        if (index < 0) {
            throw MessageCatalog2.dataSourceException("The archive has no entry named {0}.", entryName);
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(content))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.isDirectory() || !entry.getName().equals(entryNames.get(index))) {
                    continue;
                }
                byte[] data = in.readAllBytes();
                String target = targetNames.get(index);
                if (Strings.isEmpty(target)) {
                    if (writeToProgressEvent && writer != null) {
                        writer.writeChunk(data, entry.getName(), data.length, 0);
                    }
                } else {
                    Path path = Paths.get(target);
                    if (target.equals(entry.getName())) {
                        Path normalized = path.normalize();
                        if (normalized.getRoot() != null || normalized.startsWith("..")) {
                            throw MessageCatalog2.dataSourceException("The archive entry {0} has an invalid name.", entry.getName());
                        }
                    }
                    Files.write(path, data);
                }
                return;
            }
        } catch (IOException e) {
            throw RteExceptions.dataSourceException(e);
        }
    }
}

package ZenriRel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Component for creating, reading and extracting zip archives.
 */
public class ZipArchiveWriter extends AbstractArchiveEngine implements ArchiveComponent {
    protected ArchiveReader zipFile;
    private byte[] archiveBytes = null;
    protected String archiveComment = "";
    boolean markAsText = false;
    boolean enableStreamingEncryption = false;
    boolean aesGenerateUniqueKeys = false;
    private boolean ignoreVersion = false;
    private boolean useFileModifiedByte = false;
    private boolean inheritPermissions = false;

    private String password = "";

    private int defaultEncryptionMethod = 0;
    private long startingOffset = 0;
    private int compressionMethod = 0;
    private int subAllocSize = 64;
    private int maximumModelOrder = 16;
    private int blockSize = 9;
    private boolean closeArchiveAfterCompress = true;
    private int operationState = 0;
    
    private boolean forceZip64Format = false;
    private boolean useIbm437AsDefaultEncoding = true;
    private boolean entriesLoaded = false;
    private boolean enableDeleteFileEvents = false;
    private boolean usePlatformCompressionApi = defaultPlatformCompressionApi();
    private String tempPath = null;

    EntryWriter entryWriter = null;
    OutputStream outputStream = null;
    RandomAccessFile archiveFile = null;

    private String pendingEntryName = null;
    private long pendingEntryOffset = -1;

    /**
     * Constructor.
     * @param eventLog Used as the password listener when it is a <code>PasswordListener</code>.
     * @param licenseKey Passed on to the base class.
     */
    public ZipArchiveWriter(Object eventLog, Object licenseKey) {
        super(licenseKey);
        
        // Any other kind of event log is ignored, so no password listener is set and password
        // requests get no answer.
        if (eventLog instanceof PasswordListener) {
            this.listener = (PasswordListener) eventLog;
        }
    }

    /**
     * Reports written archive data as a progress chunk.
     */
    @Override
    public void dataWritten(byte[] data, int offset, int length) {
        // Only the length is reported with the chunk. The offset argument is not passed on.
        reportChunk(data, length, archivePath, bytesProcessed);
    }

    /**
     * Sets the value of the TempPath option.
     */
    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    /**
     * The offset within the stream where the zip archive data will be written.
     * Defaults to 0.
     */
    public void setStartingOffset(long startingOffset) throws ApiException {
        this.startingOffset = startingOffset;
    }

    public long getStartingOffset() {
        return startingOffset;
    }

    /**
     * The password used for encrypting the files of the zip archive.
     * A null value is stored as an empty string and is passed on to every entry.
     */
    public void setPassword(String password) throws ApiException {
        // The password is never null, so later equals("") checks need no null guard.
        this.password = password == null ? "" : password;

        // The password is pushed to entries that already exist. Entries added after this call do
        // not get it here.
        for (int i = 0; i < entries.size(); i++) {
            ((EntryBase) entries.get(i)).setEntryPassword(this.password);
        }
    }

    /**
     * Determines whether the component should close the archive after it finished compressing.
     * 
     * <p>Defaults to true. When set to false, the archive stays open so that further compress
     * calls can add more files to it.</p>
     */
    public boolean getCloseArchiveAfterCompress() {
        return this.closeArchiveAfterCompress;
    }

    public void setCloseArchiveAfterCompress(boolean closeArchiveAfterCompress) {
        this.closeArchiveAfterCompress = closeArchiveAfterCompress;
    }

    /**
     * <p>Defaults to 0, which selects the default compressor; 1 selects the model compressor
     * and 2 the block compressor.</p>
     */
    public int getCompressionMethod() {
        return this.compressionMethod;
    }

    public void setCompressionMethod(int compressionMethod) {
        this.compressionMethod = compressionMethod;
    }

    /**
     * <p>Sub-allocator size passed to the model compressor. Defaults to 64.</p>
     */
    public int getSubAllocSize() {
        return this.subAllocSize;
    }

    public void setSubAllocSize(int subAllocSize) {
        this.subAllocSize = subAllocSize;
    }

    /**
     * Maximum model order passed to the model compressor. The default is 16.
     */
    public int getMaximumModelOrder() {
        return this.maximumModelOrder;
    }

    public void setMaximumModelOrder(int maximumModelOrder) {
        this.maximumModelOrder = maximumModelOrder;
    }

    /**
     * The encryption method used for entries when the global password is set.
     */
    public void setDefaultEncryptionMethod(int defaultEncryptionMethod) {
        this.defaultEncryptionMethod = defaultEncryptionMethod;
    }

    /**
     * The comment attached to the archive. A null value is stored as an empty string.
     */
    public void setArchiveComment(String archiveComment) throws ApiException {
        if (archiveComment == null) {
            archiveComment = "";
        }
        this.archiveComment = archiveComment;
    }

    /**
     * Returns the entry list.
     */
    @Override
    public Vector getEntries() {
        return entries;
    }

    @Override
    protected void newEntry() {
        OsExtension fileRecord = new OsExtension();
        entries.add(fileRecord);
    }

    /**
     * Turns the password into the key bytes given to the reader.
     */
    private byte[] encodePassword(String password) throws ApiException {
        /* an empty password gives no key bytes */
        if (password.equals("")) {
            // An empty password gives a zero-length array, never null.
            return new byte[0];
        }

        /* without an encoding, use the default conversion */
        if (encoding.equals("")) {
            // With no encoding set, the password goes through the default conversion instead of a
            // named charset.
            return StringUtil2.toBytes(password);
        }

        return StringUtil2.encode(password, encoding);
    }

    /**
     * Mark entries to be added to the archive as text.
     */
    public void setMarkAsText(boolean markAsText) {
        this.markAsText = markAsText;
    }

    public boolean getMarkAsText() {
        return this.markAsText;
    }

    /**
     * Allows encryption while writing to a stream.
     */
    public void setEnableStreamingEncryption(boolean enableStreamingEncryption) {
        this.enableStreamingEncryption = enableStreamingEncryption;
    }

    public boolean getEnableStreamingEncryption() {
        return this.enableStreamingEncryption;
    }

    /**
     * Specify this property to True to generate unique keys for each item
     * during compression. The value is passed on to every entry.
     */
    public void setAesGenerateUniqueKeys(boolean aesOverrideUniqueKeys) {
        this.aesGenerateUniqueKeys = aesOverrideUniqueKeys;
        // The flag is copied to every existing entry. addEntry reads it back from the entry, not
        // from this field.
        for (int i = 0; i < entries.size(); i++) {
            ((EntryBase) entries.get(i)).setEncryptionEnabled(aesOverrideUniqueKeys);
        }
    }

    public boolean getAesGenerateUniqueKeys() {
        return this.aesGenerateUniqueKeys;
    }

    /**
     * The full path of the archive. Setting it discards archive bytes set before.
     */
    @Override
    public void setArchivePath(String path) throws ApiException {
        super.setArchivePath(path);
        // The path and byte-array sources replace each other. Setting a path drops the bytes, and
        // setArchiveBytes clears the path.
        archiveBytes = null;
    }

    public void setArchiveBytes(byte[] value) throws ApiException {
        // Swapping the source in the middle of an operation is refused.
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        try {
            /* clean up streams */
            closeStreams();
            resetStreams();
            // Streams are closed and reset before the new bytes are stored, so no earlier reader
            // stays attached. loadArchive still prefers an input stream over these bytes.
            archiveBytes = value;
            archivePath = "";
        } catch (IOException e) {
            rethrowAsApiException(e);
        }
    }

    @Override
    protected String handleOption(OptionReader optionReader) throws ApiException {
        // getters fill in returnValue, setters leave it empty
        String returnValue = "";
        // Each option name has a get branch, which fills returnValue, and a set branch, which
        // leaves it empty. Names the chain here does not match go to the base class.
        if (optionReader.matches("StartingOffset")) {
            if (optionReader.isGet()) {
                returnValue = "" + getStartingOffset();
            } else {
                setStartingOffset(optionReader.getLong());
            }
        } else if (optionReader.matches("markastext")) {
            if (optionReader.isGet()) {
                returnValue = "" + getMarkAsText();
            } else {
                setMarkAsText(optionReader.getBoolean());
            }
        } else if (optionReader.matches("writetoprogressevent")) {
            if (optionReader.isGet()) {
                returnValue = "" + isWriteToFile();
            } else {
                setStreaming(optionReader.getBoolean());
            }
        } else if (optionReader.matches("enablestreamingencryption")) {
            if (optionReader.isGet()) {
                returnValue = "" + getEnableStreamingEncryption();
            } else {
                setEnableStreamingEncryption(optionReader.getBoolean());
            }
        } else if (optionReader.matches("aesgenerateuniquekeys")) {
            if (optionReader.isGet()) {
                returnValue = "" + getAesGenerateUniqueKeys();
            } else {
                setAesGenerateUniqueKeys(optionReader.getBoolean());
            }
        } else if (optionReader.matches("ignoreversion")) {
            if (optionReader.isGet()) {
                returnValue = "" + ignoreVersion;
            } else {
                ignoreVersion = optionReader.getBoolean();
            }
        } else if (optionReader.matches("Files.CompressionLevel")) {
            if (optionReader.isGet() && optionReader.getIndex() < entries.size()) {
                returnValue = "" + ((EntryBase) entries.get(optionReader.getIndex())).getCompressionLevel();
            } else {
                ((EntryBase) entries.get(optionReader.getIndex())).setCompressionLevel(optionReader.getInt());
            }
        } else if (optionReader.matches("Files.Salt")) {
            if (optionReader.isGet() && optionReader.getIndex() < entries.size()) {
                returnValue = StringUtil2.toHexString(StringUtil2.copyOf(8, ((EntryBase) entries.get(optionReader.getIndex())).getSalt()));
            } else {
                // Both get and set use a length of 8 for the salt.
                byte[] value = StringUtil2.padOrTruncate(8, StringUtil2.fromHexString(optionReader.getString()));
                ((EntryBase) entries.get(optionReader.getIndex())).setSalt(value);
            }
        } else if (optionReader.matches("UseFileModifiedByte")) {
            if (optionReader.isGet()) {
                returnValue = "" + useFileModifiedByte;
            } else {
                useFileModifiedByte = optionReader.getBoolean();
            }
        } else if (optionReader.matches("InheritPermissions")) {
            if (optionReader.isGet()) {
                returnValue = "" + inheritPermissions;
            } else {
                inheritPermissions = optionReader.getBoolean();
            }
        } else if (optionReader.matches("CompressionMethod")) {
            if (optionReader.isGet()) {
                returnValue = "" + getCompressionMethod();
            } else {
                setCompressionMethod(optionReader.getInt());
            }
        } else if (optionReader.matches("SubAllocSize")) {
            if (optionReader.isGet()) {
                returnValue = "" + getSubAllocSize();
            } else {
                setSubAllocSize(optionReader.getInt());
            }
        } else if (optionReader.matches("MaximumModelOrder")) {
            if (optionReader.isGet()) {
                returnValue = "" + getMaximumModelOrder();
            } else {
                setMaximumModelOrder(optionReader.getInt());
            }
        } else if (optionReader.matches("BlockSize")) {
            if (optionReader.isGet()) {
                returnValue = "" + blockSize;
            } else {
                blockSize = optionReader.getInt();
            }
        } else if (optionReader.matches("CloseArchiveAfterCompress")) {
            if (optionReader.isGet()) {
                returnValue = "" + getCloseArchiveAfterCompress();
            } else {
                setCloseArchiveAfterCompress(optionReader.getBoolean());
            }
        } else if (optionReader.matches("Files.FileHash")) {
            // This option is read-only. A set call, or an index past the last entry, returns an
            // empty string.
            if (optionReader.isGet()) {
                if (optionReader.getIndex() < entries.size()) {
                    returnValue = ((EntryBase) entries.get(optionReader.getIndex())).getFileHash();
                }
            }
        } else if (optionReader.matches("forceZip64Format")) {
            if (optionReader.isGet()){
                returnValue = "" + forceZip64Format;
            } else {
                forceZip64Format = optionReader.getBoolean(); 
            }
        } else if (optionReader.matches("usePlatformCompressionApi")) {
            if (optionReader.isGet()){
                returnValue = "" + usePlatformCompressionApi;
            } else {
                usePlatformCompressionApi = optionReader.getBoolean();
            }
        } else if (optionReader.matches("EnableDeleteFileEvents")) {
            if (optionReader.isGet()){
                returnValue = "" + this.enableDeleteFileEvents;
            } else {
                this.enableDeleteFileEvents = optionReader.getBoolean();
            }
        } else if (optionReader.matches("VerifyPassword")) {
            // Reading this option tests entry passwords. A negative index tests all entries (see
            // testEntries).
            if (optionReader.isGet()){
                int index = optionReader.getIndex();
                returnValue = "" + testEntries(index);
            }
        } else if (optionReader.matches("UseIBM437AsDefaultEncoding")){
            if (optionReader.isGet()){
                returnValue = "" + useIbm437AsDefaultEncoding;
            } else {
               useIbm437AsDefaultEncoding = optionReader.getBoolean();
            }
        } else if (optionReader.matches("TempPath")) {
            if (optionReader.isGet()){
                returnValue = "" + tempPath;
            } else {
                tempPath = optionReader.getString();
            }
        } else {
            // Call up the chain if we have not been able to handle it
            returnValue = super.handleOption(optionReader);
        }

        return returnValue;
    }

    /**
     * Returns the checksum of the source data without using it up, so the same data can still be
     * read for writing. With no stream, the file at sourcePath is read instead.
     */
    private long computeChecksum(String sourcePath, InputStream sourceStream) throws IOException {
        long uncompressedSize = 0;

        if (sourceStream == null) {
            // A file is opened only for the checksum and closed afterwards. addEntry opens it
            // again for the data.
            FileInputStream inputStream = new FileInputStream(sourcePath);
            byte[] buffer = new byte[bufferSize];
            int bytesRead;
            Checksum checksum = new Checksum();
            while ((bytesRead = inputStream.read(buffer, 0, bufferSize)) != -1) {
                checksum.update(buffer, 0, bytesRead);
            }
            inputStream.close();
            return checksum.getValue();
        } else if (sourceStream.markSupported()) {
            // The read limit is one more than the bytes available, so that reset can return to the
            // start after all of them are read.
            sourceStream.mark(sourceStream.available() + 1);
            byte[] buffer = new byte[bufferSize];
            int bytesRead;
            Checksum checksum = new Checksum();
            while ((bytesRead = sourceStream.read(buffer, 0, bufferSize)) != -1) {
                checksum.update(buffer, 0, bytesRead);
            }
            // The stream is rewound so that addEntry reads it from the first byte.
            sourceStream.reset();
            return checksum.getValue();
        } else {
            uncompressedSize = 0;
            byte[] buffer = new byte[bufferSize];
            int bytesRead;
            Checksum checksum = new Checksum();
            while ((bytesRead = sourceStream.read(buffer, 0, bufferSize)) != -1) {
                uncompressedSize += bytesRead;
                checksum.update(buffer, 0, bytesRead);
            }
            // Attempt to seek to the start of the stream then throw an
            // exception as our component requires seeking.
            if (Math.abs((sourceStream.skip(-uncompressedSize))) != uncompressedSize) {
                throw new ApiException(106, "The input stream does not support seeking. Please use a stream that supports seeking.");
            }
            return checksum.getValue();
        }
    }

    public ArchiveEntry addEntry(String shortName, String relativeName, int attributes, String comment, InputStream stream, long modifiedTime, EntryWriter zipWriter, int encryptionMethod, String entryPassword, boolean useFileStream, int compressionMethod, boolean hasPath, byte[] chromaKey8, int entryIndex) throws IOException, ApiException {
        // only used for firing progress events while writing to the archive
        boolean streamSupportsSeek = zipWriter instanceof SeekableEntryWriter || zipWriter instanceof SeekableEntryWriter;
        ArchiveEntry entryRecord = new ArchiveEntry(shortName);

        // Set the Time Stamping
        if (stream == null && hasPath) {
            // Pulls out file's last modified time
            entryRecord.setModifiedTime(new File(relativeName).lastModified());
        } else {
            entryRecord.setModifiedTime(modifiedTime);
        }

        entryRecord.setAttributes(attributes);
        entryRecord.setComment(comment);
        entryRecord.setTextMode(getMarkAsText());

        // directory paths and entries with the directory attribute get no data
        if (!isDirectoryPath(relativeName) && ((attributes & 0x10) != 0x10)) {
            // use the passed-in compressionMethod or use the default
            if (compressionMethod < 0) {
                // A negative value selects the component-wide compression level.
                compressionMethod = compressionLevel;
            }
            entryRecord.setCompressionLevel(compressionMethod);
            // if we're storing the item, we must set the RequiredVersion
            // correctly

            if (compressionMethod == 0) {
                // Stored data is given version 10.
                entryRecord.setCompressionMethod(0);
                entryRecord.setVersion(10);
            } else {
                // Here the component-wide method picks the method id, and the argument is only a
                // level. The ids must match the compressor that getCompressorFactory builds for
                // the same setting. Only the default compressor is given the level.
                switch (this.compressionMethod) {
                case 0:
                    entryRecord.setCompressionMethod(8);
                    zipWriter.setCompressionLevel(compressionMethod);
                    break;
                case 1:
                    entryRecord.setCompressionMethod(98);
                    break;
                case 2:
                    entryRecord.setCompressionMethod(12);
                    break;
                default:
                    break;
                }
            }

            // See if they sent in a password or if it has been set
            if (!password.equals("") || !entryPassword.equals("")) {
                // The component password wins over the entry password. When it is set, the AES
                // flag and the encryption method also come from component settings instead of the
                // entry arguments.
                entryRecord.setEncoding(encoding);
                entryRecord.setPassword(password.equals("") ? entryPassword : password);
                entryRecord.setEncrypted(true);
                entryRecord.setAesEncryption(password.equals("") ? useFileStream : aesGenerateUniqueKeys);
                entryRecord.setExtra(chromaKey8);

                // A method of 0 needs the checksum in the header before any data. Any other method
                // is recorded on the entry.
                int effectiveEncryptionMethod = password.equals("") ? encryptionMethod : defaultEncryptionMethod;
                if (effectiveEncryptionMethod == 0) {
                    if (!useFileModifiedByte) {
                        // the checksum is needed before the data is written
                        try {
                            entryRecord.setCrc(computeChecksum(relativeName, stream));
                        } catch (Exception ex) {
                            raiseError(ApiException.getErrorMessage(ex), 111, entryIndex, relativeName);
                            return null;
                        }
                    } else {
                        entryRecord.setSkipData(true);
                    }

                }
                else {
                    entryRecord.setEncryptionMethod(effectiveEncryptionMethod);
                }
            }

            // Zip64 is also chosen from the source size: the available byte count for a stream, or
            // the file length for a path.
            if (stream != null) {
                if (stream.available() >= Integer.MAX_VALUE) {
                    entryRecord.setZip64(true);
                    zipWriter.setZip64Required(true);
                }
            } else {
                // files larger than 4.2 billion bytes are written as zip64
                if (new File(relativeName).length() > 4200000000L) {
                    entryRecord.setZip64(true);
                }
            }

            // The forced flag overrides the size checks for every data entry.
            if (forceZip64Format) {
                entryRecord.setZip64(true);
            }

            // remember where we are before writing, labelled for the rewind
            long currentPosition = getArchivePosition();
            // The label holds the entry index, so a rewind only goes back to where this entry
            // started.
            String currentLabel = "start entry i=" + entryRecord.getIndex();
            recordEntryStart(currentLabel);
            
            // start the new entry
            zipWriter.beginEntry(entryRecord);

            // Now if we have a stream or a path, start reading the source
            // BUFFER_SIZE at a time until all bytes are written.
            boolean openedEntryStream = false;
            try {
                // For a path with no stream, the file is opened here and flagged, so the catch
                // block closes it.
                if (stream == null && hasPath) {
                        stream = new FileInputStream(relativeName);
                        openedEntryStream = true;
                }
                if (stream != null) {
                    AbstractByteTransformer hash = null;
                    if (!StringUtil2.isNullOrEmpty(getHashAlgorithm())) {
                        try {
                            hash = HashAlgorithms.create(getHashAlgorithm());
                        } catch (MlKemException ex) {
                            throw new ApiException(300, "Not supported hash algorithm:" + getHashAlgorithm());
                        }
                    }
                    
                    byte[] buffer = new byte[bufferSize];
                    try {
                        int bytesRead;
                        byte[] hashBuffer = new byte[bufferSize];
                        // Reading ends at end of stream or when aborted. Each chunk is counted,
                        // hashed and written in that order.
                        while (((bytesRead = stream.read(buffer, 0, bufferSize)) != -1) && !aborted) {
                            bytesProcessed += bytesRead;
                            if (streamSupportsSeek) {
                                reportChunk(null, 0, archivePath, bytesProcessed);
                            }
                            // update the hash
                            if (bytesRead > 0 && hash != null) {
                                try {
                                    hash.transform(buffer, 0, bytesRead, hashBuffer, 0);
                                } catch (MlKemException ex) {
                                    throw new ApiException(301, "Error computing hash:" + ApiException.getErrorMessage(ex));
                                }
                            }
                            // write the buffer
                            zipWriter.write(buffer, 0, bytesRead);
                            processEvents(0);
                        }
                        if (hash != null) {
                            try {
                                hash.finish(emptyBuffer, 0, 0);
                            } catch (MlKemException ex) {
                                throw new ApiException(301, "Error computing hash:" + ApiException.getErrorMessage(ex));
                            }
                            entryRecord.setHash(hash.getBuffer());
                        }
                    } finally {
                        stream.close();
                    }

                }
            } catch (Exception ex) {
                // The finally block above closes the stream on normal exit. This close covers
                // failures that happen before that block runs, such as opening the writer or
                // creating the hash.
                if (openedEntryStream && stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ex2) {
                        // ignore
                    }
                }
                if (aborted) {
                    return null;
                }

                // if we got an exception, then delete this item from the archive
                // by finishing the item, then rolling back the stream
                raiseError(ApiException.getErrorMessage(ex), 112, entryIndex, shortName);
                // The entry is marked deleted and then finished, so the writer's entry state is
                // closed before any rewind.
                entryRecord.setDeleted(true);
                zipWriter.finishEntry();

                // A position is only known for a random-access file. Stream output cannot rewind
                // and keeps the partial entry.
                if (currentPosition >= 0) {
                    long recoveryPosition = getArchivePosition();

                    // Rewind to the position where the current entry started
                    if (!rewindToEntry(currentLabel)) {
                        // fall back to the traditional position
                        zipWriter.setPosition(recoveryPosition);
                    }
                }

                return null;
            }
            if (aborted) {
                return null;
            }
            // now clean up
            zipWriter.finishEntry();
        } else {
            // Directory entries are stored with no data, at offset 0 and size 0. Unlike data
            // entries, they are never finished here.
            entryRecord.setCompressionMethod(0);
            entryRecord.setVersion(10);
            entryRecord.setOffset(0L);
            entryRecord.setSize(0L);
            // start the new entry
            zipWriter.beginEntry(entryRecord);
        }
        return entryRecord;
    }

    protected void writeEntry(int i, EntryWriter zipWriter) throws IOException, ApiException {
        boolean[] overwrite = new boolean[1];
        // A true value in overwrite means the entry is skipped. The one-element array lets the
        // question listener change that answer.
        overwrite[0] = isSkipped(((EntryBase) entries.elementAt(i)).getSourcePath(), i);

        // A path outside the root sets the skip flag before the listener is asked.
        if (!isValidEntryPath(i)) {
            overwrite[0] = true;
            raiseErrorUnlessForced("File has relative path outside the root folder.", 136, i, ((EntryBase) entries.elementAt(i)).getEntryName(), true);
        }
        // get the user's answer
        ((QuestionNotifier) this).notifyQuestion(i, overwrite);
        if (overwrite[0]) {
            return;
        }

        // With no stream and a directory source path, the attributes come from the file system and
        // replace the stored ones.
        if (((EntryBase) entries.elementAt(i)).getInputStream() == null && isDirectoryPath(((EntryBase) entries.elementAt(i)).getSourcePath())) {
            // take the attributes from the file system
            int computedAttributes = computeFileAttributes(new File(((EntryBase) entries.elementAt(i)).getSourcePath()), true);
            ((EntryBase) entries.elementAt(i)).setAttributes(computedAttributes);
        }
        int attributes = ((EntryBase) entries.elementAt(i)).getAttributes();

        // gather any additional information needed
        String entryPassword = ((EntryBase) entries.elementAt(i)).getEntryPassword();

        // The password is made non-null before the listener sees it, so the listener always gets a
        // string.
        if (entryPassword == null) {
            entryPassword = "";
        }

        // let the listener supply or change the password
        String[] value = {entryPassword};
        requestPasswordFor(i, value);

        // reset the password
        if (!entryPassword.equals(value[0])) {
            entryPassword = value[0];
        }

        ArchiveEntry entry;
        // A null result means the entry was not written, because of an abort, a checksum failure
        // or a write failure. Any error was already raised inside addEntry.
        entry = addEntry(((EntryBase) entries.elementAt(i)).getEntryName(), ((EntryBase) entries.elementAt(i)).getSourcePath(), attributes, ((EntryBase) entries.elementAt(i)).getComment(), ((EntryBase) entries.elementAt(i)).getInputStream(), ((EntryBase) entries.elementAt(i)).getModifiedTime(), zipWriter, ((EntryBase) entries.elementAt(i)).getEncryptionMethod(), entryPassword, ((EntryBase) entries.get(i)).isEncryptionEnabled(), ((EntryBase) entries.get(i)).getCompressionLevel(), ((EntryBase) entries.get(i)).usesFileStream(), ((EntryBase) entries.get(i)).getSalt(), i);

        // The entry is skipped - just return
        if (entry == null) {
            return;
        }

        // copy the values of the written entry back to the entry list
        if (!aborted) {
            ((EntryBase) entries.get(i)).setUncompressedSize(entry.getUncompressedSize());
            ((EntryBase) entries.elementAt(i)).setSize(entry.getCompressedSize());
            ((EntryBase) entries.elementAt(i)).setChecksum(entry.getChecksum());
            ((EntryBase) entries.elementAt(i)).setArchivePresent(true);
            ((EntryBase) entries.elementAt(i)).setFlags(entry.getFlags());
            // The written sizes, checksum and flags are copied back only for entries that were not
            // aborted.
            onEntryWritten(i);
        }
    }

    public CompressorFactory getCompressorFactory() {
        CompressorFactory selectedCompressor;
        // Unknown method values fall back to the default compressor, just as method 0 does.
        switch (compressionMethod) {
            case 0: {
                selectedCompressor = new DefaultCompressor();
                break;
            }
            case 1: {
                selectedCompressor = new ModelCompressor(getMaximumModelOrder(), getSubAllocSize());
                break;
            }
            case 2: {
                selectedCompressor = new BlockCompressor(blockSize);
                break;
            }
            default: {
                selectedCompressor = new DefaultCompressor();
                break;
            }
        }

        return selectedCompressor;
    }

    private long getArchivePosition() {
        // Only random-access output has a position. Stream output, or a failed query, gives -1.
        if (archiveFile != null) {
            try {
                return archiveFile.getFilePointer();
            } catch (Exception ignored) {
                // return invalid position if the checking fails
            }
        }
        return -1;
    }
    
    // saves the label and position of the current entry, so that a rewind
    // only goes back to the start of that entry
    private void recordEntryStart(String newLabel) {
        // With no position, the previous label and offset stay as they were. A later rewind then
        // fails the label check instead of seeking to an older entry.
        long startPosition = getArchivePosition();
        if (startPosition >= 0) {
            this.pendingEntryName = newLabel;
            this.pendingEntryOffset = startPosition;
        }
    }
    
    private boolean rewindToEntry(String newLabel) {
        if (archiveFile == null) {
            return false;
        }
        // The seek only happens when the label matches the entry being rolled back and a valid
        // offset was saved.
        if (pendingEntryName != null && pendingEntryName.equals(newLabel) && pendingEntryOffset >= 0) {
            try {
                archiveFile.seek(pendingEntryOffset);
                return true;
            } catch (Exception ignored) {
                // go through with the default fall-back
            }
        }
        return false;
    }

    public void saveArchive() throws ApiException {
        try {
            // State 0 opens a new archive. State 1 means an earlier call left the archive open, so
            // more entries are written to the same writer.
            if (operationState == 0) {
                if (!prepareOutput()) {
                    return;
                }
                // Set the state
                state = 2;

                // get the compression factory to use
                CompressorFactory cFactory;
                // An empty archive path gives no file. That is only valid for stream output or for
                // write-to-file mode with no file.
                File file = archivePath.equals("") ? null : new File(archivePath);
                cFactory = getCompressorFactory();

                // now create the zip archive writer
                if (writeToFile && targetStream != null) {
                    entryWriter = new StreamEntryWriter(targetStream, cFactory, encoding, this);
                    outputStream = targetStream;
                    archiveFile = null;
                } else if (targetStream != null) {
                    entryWriter = new StreamEntryWriter(targetStream, cFactory, encoding, null);
                    outputStream = targetStream;
                    archiveFile = null;
                } else if (writeToFile && file == null) {
                    entryWriter = new StreamEntryWriter(null, cFactory, encoding, this);
                    outputStream = null;
                    archiveFile = null;
                } else if (writeToFile) {
                    outputStream = new FileOutputStream(file);
                    archiveFile = null;
                    entryWriter = new StreamEntryWriter(outputStream, cFactory, encoding, this);
                } else {
                    // Only this branch uses a random-access file, so only this mode can rewind
                    // failed entries.
                    archiveFile = new RandomAccessFile(file, "rw");
                    outputStream = null;
                    entryWriter = new SeekableEntryWriter(archiveFile, cFactory, encoding);
                }

                // Now set up the zipWriter parameter values before writing
                // compressed entries to archive
                entryWriter.setPosition(getStartingOffset());
                // Data descriptors are always on, so sizes and checksums can follow the entry
                // data.
                entryWriter.setUseDataDescriptor(true);
                entryWriter.setArchiveComment(archiveComment);

                // Check for zip64 -
                // 1) the current compressed size of archive is already > 4.2 gigs,
                // 2) user has set forceZip64Format to true
                if (compressedSize > 4200000000L || forceZip64Format) {
                    entryWriter.setZip64Required(true);
                }

                // Or if there are too many entries
                if (this.entries.size() >= 65534) {
                    // At 65534 or more entries, zip64 is required.
                    entryWriter.setZip64Required(true);
                }

                // encrypting while streaming needs enableStreamingEncryption
                if (!password.equals("")) {
                    // With a password, stream or write-to-file output is refused unless streaming
                    // encryption is on. Random-access output is always allowed.
                    if (writeToFile || targetStream != null) {
                        if (!enableStreamingEncryption) {
                            throwError(106, "Streaming not supported while encrypting zip files.");
                        }
                    }
                }
                // if closeArchiveAfterCompress is set to false, then set operationState to 1, so that this function can be called
                // again to fill in more files without actually closing the archive
                if (!getCloseArchiveAfterCompress()) {
                    // Leaving the archive open sets state 1, so the next call skips setup and does
                    // not write the archive end.
                    operationState = 1;
                }
            } else {
                // the archive is still open from an earlier call
                flushPending();
            }

            // write the entry to the archive
            for (int i = 0; i < entries.size(); i++) {
                // only process if selected
                if (entrySelected[i]) {
                    // don't continue if we've been aborted
                    if (!aborted) {
                        // Only selected entries are written. After an abort, the remaining entries
                        // are passed over, not written.
                        writeEntry(i, entryWriter);
                    }
                }
            }

            // check if closeArchiveAfterCompress is set to true
            if (getCloseArchiveAfterCompress()) {
                // The archive end is not written after an abort.
                if (!aborted) {
                    // finish writing the archive
                    entryWriter.finishArchive();
                }

                // A caller-supplied stream stays open unless closeStreamAfterCompress is set.
                if (targetStream == null || closeStreamAfterCompress) {
                    entryWriter.close();
                }
                entryWriter = null;
                operationState = 0;
            }
        } catch (Exception ex) {
            // reset operation state to 0 in case of exceptions
            operationState = 0;
            // On failure the operation state goes back to 0, so the next call sets up a new
            // archive instead of reusing a broken writer.
            try {
                // The same ownership rule as above decides whether the writer is closed here.
                if ((targetStream == null || closeStreamAfterCompress) && entryWriter != null) {
                    entryWriter.close();
                }
            } catch (Exception ex1) {
                // ignore
            }
            // Every failure leaves the component idle. IO and other exceptions are wrapped as
            // ApiException; ApiException itself is thrown on unchanged.
            state = 0;

            // now throw the appropriate exception type if it wasn't already an
            // ApiException
            if (ex instanceof IOException) {
                rethrowAsApiException((IOException) ex);
            } else if (ex instanceof ApiException) {
                throw (ApiException) ex;
            } else {
                String s = ex.getClass().getName();
                String message = "Unknown exception type (" + s + "): " + ApiException.getErrorMessage(ex);
                throw new ApiException(700, message);
            }
        }

        // set the state
        state = 0;
        // An aborted run deletes the archive file and resets all settings through clearState.
        if (aborted) {
            // delete the archive file
            try {
                new File(archivePath).delete();
            } catch (Exception e) {
                // ignore
            }
            clearState();
        }
    }

    private String getEncodingName() {
        // An explicit encoding wins. Otherwise IBM437 is used when enabled, and else the empty or
        // null encoding is returned as it is.
        if (!StringUtil2.isNullOrEmpty(encoding)) {
            return encoding;
        }
        if (useIbm437AsDefaultEncoding) {
            return "IBM437";
        }
        return this.encoding;
    }
    private void loadEntries(ArchiveReader reader) throws IOException {
        // Loading replaces the entry list entirely. The entries are rebuilt from the reader in
        // reader order.
        this.entries.clear();
        // populate the entries vector with the elements found in the zip
        // archive dictionary
        for (int i = 0; i < reader.entryCount; i++) {
            ArchiveEntry entry = reader.getEntry(i);
            // newEntry appends, so index i addresses the entry just added.
            newEntry();
            ((EntryBase) entries.elementAt(i)).setModifiedTime(entry.getModifiedTime());
            ((EntryBase) entries.elementAt(i)).setStoredName(toArchivePath(entry.getName()).replace('\u00a0', 'á'));
            ((EntryBase) entries.elementAt(i)).setSourcePath(toNativePath(entry.getName()).replace('\u00a0', 'á'));
            ((EntryBase) entries.elementAt(i)).setSize(entry.getCompressedSize());
            ((EntryBase) entries.elementAt(i)).setChecksum(entry.getChecksum());
            ((EntryBase) entries.elementAt(i)).setAttributes(entry.getAttributes());
            ((EntryBase) entries.elementAt(i)).setFileType(entry.getFileType());
            ((EntryBase) entries.elementAt(i)).setEntryPassword(password);
            ((EntryBase) entries.elementAt(i)).setEncrypted(entry.isEncrypted());
            ((EntryBase) entries.elementAt(i)).setUncompressedSize(entry.getUncompressedSize());
            ((EntryBase) entries.elementAt(i)).setExtraValue(entry.hasExtraData() ? entry.getExtraValue() : 0);
            ((EntryBase) entries.elementAt(i)).setArchivePresent(true);
        }
        // The archive comment comes from the reader, and the entries count as loaded for
        // testEntries.
        this.archiveComment = reader.comment;
        entriesLoaded = true;
    }

    @Override
    public void loadArchive() throws ApiException {
        // Loading is refused while another operation is running.
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }

        // open the archive for reading
        state = 1;
        try {
            // Any earlier reader is released before a new one replaces it.
            if (zipFile != null) {
                releaseReader();
            }
            // Source priority is input stream, then non-empty archive bytes, then archive path. An
            // empty path is an error.
            if (inputStream != null) {
                zipFile = new ArchiveReader(inputStream, getEncodingName(), listener, ignoreVersion);
            } else if (archiveBytes != null && archiveBytes.length != 0) {
                zipFile = new ArchiveReader(archiveBytes, getEncodingName(), listener, ignoreVersion);
            } else {
                if (archivePath.equals("")) {
                    throwError(119, "A valid archive filename must be specified.");
                }
                zipFile = new ArchiveReader(archivePath, getEncodingName(), listener, ignoreVersion);
            }
            zipFile.setUsePlatformCompressionApi(this.usePlatformCompressionApi);

            // Entries are loaded, and then the reader is closed. Extraction opens it again through
            // openReader.
            loadEntries(zipFile);
            zipFile.close();
        } catch (Exception ex) {
            // On failure the entry list is emptied, so no half-loaded list remains.
            entries.clear();
            resetStreams();
            handleException(ex);
        }
    }

    @Override
    protected void applyPassword(int i) throws ApiException {
        // An empty entry password leaves whatever password the reader already holds.
        String entryPassword = ((EntryBase) entries.get(i)).getEntryPassword();
        // make sure a password has been set
        if (!entryPassword.equals("")) {
            // set the password
            zipFile.setPassword(encodePassword(entryPassword));
        }
    }

    @Override
    protected void openReader() throws IOException, ApiException {
        zipFile.open();
    }

    @Override
    protected void closeReader() throws IOException {
        zipFile.close();
    }

    protected void releaseReader() throws IOException {
        if (zipFile != null) {
            zipFile.release();
        }
    }

    @Override
    protected void processEntry(int i) throws ApiException {
        try {
            // if it's a directory, then we need to create it on the file system
            if ((zipFile.getEntry(i).getAttributes() & 0x10) != 0) {
                // Directory entries with an empty path are skipped. A directory is only created
                // when extracting to the file system with no target file set.
                if (((EntryBase) entries.elementAt(i)).getSourcePath().length() > 0) {
                    if (extractToFileSystem && ((EntryBase) entries.elementAt(i)).getTargetFile() == null) {
                        // check if the directory exists
                        String dirName = this.basePath + ((EntryBase) entries.elementAt(i)).getSourcePath();
                        // A path that resolves outside the base folder is not created.
                        if (!isInsideBasePath(dirName)) {
                            raiseErrorUnlessForced("File has relative path outside the root folder.", 136, i, ((EntryBase) entries.elementAt(i)).getEntryName(), true);
                            return;
                        }
                        if (!new File(dirName).exists()) {
                            if (!(new File(dirName).mkdirs())) {
                                throwError(113, "Failed to create necessary directories.");
                            }
                        }
                    }
                }
            } else {
                // Extraction goes either to the entry's target file or under the base path.
                // Attributes are applied only to files written under the base path.
                boolean writeInputStream = extractEntry(((EntryBase) entries.elementAt(i)).getSourcePath(), ((EntryBase) entries.elementAt(i)).getEntryName(), zipFile.openEntryStream(i), zipFile.getEntry(i).getModifiedTime(), i, ((EntryBase) entries.elementAt(i)).getTargetFile());

                if (((EntryBase) entries.elementAt(i)).getTargetFile() == null && writeInputStream && !aborted && extractToFileSystem && !((EntryBase) entries.elementAt(i)).getSourcePath().equals("")) {
                    File f = new File(this.basePath + ((EntryBase) entries.elementAt(i)).getSourcePath());
                    // set the file attributes
                    applyFileAttributes(f, ((EntryBase) entries.elementAt(i)).getAttributes());
                } 
            }
        } catch (IOException ex) {
            rethrowAsApiException(ex);
        } catch (ApiException cmaEx) {
            // Error 105 asks the listener for a password. An empty answer rethrows the original
            // error. Any other answer is stored on the entry and the entry is processed again, so
            // each failed try asks again.
            if (cmaEx.getErrorCode() == 105) {
                // ask for the password
                String[] value = {""};
                requestPasswordFor(i, value);

                if (value[0].length() == 0) {
                    throw cmaEx;
                }
                // set the password and try again
                ((EntryBase) entries.get(i)).setEntryPassword(value[0]);
                applyPassword(i);
                processEntry(i);
            } else {
                throw cmaEx;
            }
        }

    }

    // checks that a path built from the base path stays inside the base folder
    private boolean isInsideBasePath(String path) throws IOException {
        // An empty or null base path means the current directory.
        String base = (this.basePath == null || this.basePath.length() == 0) ? "." : this.basePath;
        File baseDir = new File(base).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        // Canonical paths resolve ".." and links. Path.startsWith compares whole name parts, so
        // "/base2" is not inside "/base".
        return target.toPath().startsWith(baseDir.toPath());
    }

    @Override
    protected void closeOutput() throws IOException {
        if (zipFile != null) {
            releaseReader();
        }
    }

    @Override
    public void clearState() throws ApiException {
        // The base state is cleared first. Then this class's settings go back to their defaults
        // through the setters, so existing entries also get an empty password.
        super.clearState();
        // reset all public state configurable properties
        setPassword("");
        setArchiveComment("");
        setMarkAsText(false);
        setTempPath("");
        // The IBM437 default, ignoreVersion, the compression settings and
        // closeArchiveAfterCompress are not reset here.
        startingOffset = 0;

        // reset hidden settings
        entriesLoaded = false;
        usePlatformCompressionApi = this.defaultPlatformCompressionApi();
        forceZip64Format = false;
        enableDeleteFileEvents = false;
        operationState = 0;
    }

	public boolean testEntries(int index) {
		boolean isSuccess = true;

		// Entries are loaded on first use, so the archive path or source must already be set.
		if (!entriesLoaded) {
			this.loadArchive();
		}
		try {
			boolean ioException = false;
			zipFile.open();

			// A negative index tests every entry. Any other index tests only that entry, and an
			// index out of range tests nothing and returns true.
			for (int entryCounter = 0; entryCounter < zipFile.entries.length; entryCounter++) {
				// a negative index tests every entry
				if (index < 0 || index == entryCounter) {
					// The entry's password is applied before the test. Unencrypted entries always
					// pass.
					ArchiveEntry entry = zipFile.entries[entryCounter];
					applyPassword(entryCounter);

					// An entry passes when its data stream can be opened. The stream is closed
					// right away without reading.
					if (entry.isEncrypted()) {
						InputStream is = null;
						try {
							is = zipFile.openEntryStream(entryCounter);
						} catch (Exception ex) {
							isSuccess = false;
							ioException = true;
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (Exception ex2) {
									// ignore
								}
							}
						}
						// Testing stops at the first entry that fails.
						if (ioException) {
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			// return the result so far
		} finally {
			// clean up, should not fail
			try {
				zipFile.close();
			} catch (Exception ex) {
				// ignore
			}
		}

		return isSuccess;
	}

    // Asks the password listener for the password of an entry.
	public void requestPasswordFor(int id, String[] returnValue) {
		// With no password listener, the array is left as it was, so the caller keeps its current
		// value.
		if (this.listener != null && this.listener instanceof PasswordListener) {
			((PasswordListener) this.listener).requestPassword(id, returnValue);
		}
	}

}

/*
 * Tracks one file upload or download: range settings, byte counters, an optional byte buffer, and
 * the input or output stream being used. A download opens a buffered file output through
 * setFileForDownload, or takes a caller's stream through setOutputStream. An upload gets a stream
 * from the static openForUpload and registers it with setInputStream. The stream setters and
 * close() share the closed and closeStreams flags: close() flushes, closes only when closeStreams
 * is set, drops the references and marks the transfer closed.
 */
package ZenriRel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

class FileTransfer {
    private byte[] content = null;
    private long    startByte = 0;
    private long    offset = 0;
    private long    limit = 0;
    private long    bytesProcessed = 0;
    private long    bytesTransferred = 0;
    private long    totalBytes = 0L;
    private long    maxBytes = 0;
    private long    chunkSize = 0;

    /**
     * Starts true and turns false only when one of the three stream setters runs; close() sets it
     * back.
     */
    private boolean closed = true;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    /**
     * Decides whether close() really closes the held streams or only forgets them; each stream
     * setter overwrites it.
     */
    private boolean closeStreams     = true;
    private TransferAttachment        attachment     = null;

    private String  name = "";
    private String localFile="";

    public IntStack  stack = new IntStack();
    public long position = 0;

    public void        setContent(byte[] newContent) { content = newContent; }
	public byte[]      getContent() { return content; }
	public long        getStartByte() { return startByte; }
    public void        setStartByte(long newStartByte) { startByte = newStartByte; }
    public long        getOffset() { return offset; }
    public void        setOffset(long newOffset) { offset = newOffset; }
    public long        getLimit() { return limit; }
    public void        setLimit(long newLimit) { limit = newLimit; }
    public long        getMaxBytes() { return maxBytes; }
    public void        setMaxBytes(long value) { maxBytes = value; }
    public long        getChunkSize() { return chunkSize; }
    public void        setChunkSize(long newChunkSize) { chunkSize = newChunkSize; }
    public long        getTotalBytes() { return totalBytes; }
    public void        setTotalBytes(long value) { totalBytes = value; }
    public OutputStream   getOutputStreamValue() { return outputStream; }
    public InputStream getInputStream() { return inputStream; }
    public boolean     isClosed() { return closed; }
    public TransferAttachment         getAttachment() { return attachment; }
    public void        setAttachment(TransferAttachment newAttachment) { attachment = newAttachment; }
    public long        getBytesProcessed() { return bytesProcessed; }
    /**
     * The counters only grow; nothing here resets them between transfers.
     */
    public void        addBytesProcessed(long byteCount) { bytesProcessed += byteCount; }
    public long        getBytesTransferred() { return bytesTransferred; }
    public void        addBytesTransferred(long byteCount) { bytesTransferred += byteCount; }
    public void        setName(String newName) { name = newName; }
    public String      getName() { return name; }
    public void        setLocalFile(String newFile) { localFile = newFile; }
    public String      getLocalFile() { return localFile; }

    /**
     * Only the name and content are set; no stream is held, so closed stays true until a stream
     * setter runs.
     */
    FileTransfer(String name, byte[] content) {
        this.name = name;
        this.content = content;
    }

    /**
     * A flush failure is kept rather than thrown at once, so both streams are still closed and
     * cleared first; it is then rethrown unchecked. Errors from close() itself are dropped.
     */
    public void close() {
        IOException flushError = null;
        if(outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException e) {
                flushError = e;
            }
            if(closeStreams) {                
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            // The reference is cleared even when closeStreams is false, so a caller-owned stream
            // stays open but is no longer held; a second close() finds nothing to flush.
            outputStream = null;
        }
        if(inputStream != null) {
            if(closeStreams) {
            try {
                inputStream.close();
            } catch (IOException e) {
             }
            }
            inputStream= null;
         }
    // Set before the flush error is rethrown, so a failed close still leaves the transfer marked
    // closed.
    closed = true;
    if(flushError != null) {
        throw new UncheckedIOException(flushError);
    }
    }

    /**
    * Set up the correct output stream for the file to download to
    * @param   localFile    The local file name
    * @param   overwrite    Whether to overwrite if exists
    */
    public void setFileForDownload(String localFile, boolean overwrite) throws ApiException {
        // With an empty name no file is opened, but the name is still stored and the transfer
        // marked open, keeping whatever outputStream was already set.
        if(localFile.length() > 0) {
            File file = new File(localFile);

            if(!overwrite) {
                // An existing file is refused only for a fresh download; with startByte above zero
                // it is a resume and is allowed.
                if(file.exists() && startByte == 0) {
                    throw new ApiException(1108,
                                "Cannot download file: LocalFile exists and Overwrite is set to false.");
                }
            }

            if(startByte > 0 && !file.exists()) {
                throw new ApiException(1107,
                            "Cannot download file: LocalFile does not exist and StartByte > 0");
            }

            try {
                // Opens in append mode when overwrite is false or startByte is above zero. For
                // example, overwrite true with startByte 500 appends, and overwrite true with
                // startByte 0 truncates.
                outputStream = new BufferedOutputStream(new FileOutputStream(
                        localFile, (overwrite == false || startByte > 0)));
            } catch(IOException ex) {
                String msg = "Cannot create file: " +
                        ApiException.getErrorMessage(ex);
                throw new ApiException(306, msg);
            }
        }
        this.localFile = localFile;
        closeStreams = true;
        closed = false;
    }

    /**
    * Opens an upload stream on a local file.
    *
    * @param   localFile       String containing the local file name
    * @param   fileLength      Receives the file length in bytes
    * @param   startByte       Where to start reading from
    * @throws  ApiException   Thrown upon an error opening the file
    * @return   InputStream     The stream to upload
    */
    public static InputStream openForUpload(String localFile, long[] fileLength,
                                    long startByte) throws ApiException {
        // The empty-name and missing-file checks both use code 1107, so callers tell them apart
        // only by message.
        InputStream rv = null;

        if(localFile.length() == 0) {
                throw new ApiException(1107,
                        "You must set LocalFile or UploadStream before attempting to upload.");
        }

        File file = new File(localFile);
        if(!file.exists()) {
                throw new ApiException(1107,
                                           "Cannot upload file: LocalFile does not exist.");
        }
        // The full file length is reported through the first array slot, whatever startByte is,
        // and before the file is opened.
        fileLength[0] = file.length();

        try {
            rv = new FileInputStream(localFile);
        } catch(IOException ex) {
                String msg = "Cannot open LocalFile: " +
                        ApiException.getErrorMessage(ex);
                throw new ApiException(303, msg);
        }

        if(startByte > 0) {
            try {
                // The length reported above is not reduced by the bytes skipped here.
                rv.skip(startByte);
            } catch(IOException ex) {
                String msg = "Cannot seek into LocalFile: " +
                        ApiException.getErrorMessage(ex); 
                throw new ApiException(303, msg);
            }
        }
        return rv;
    }

    /**
     * Any stream held before is replaced without being flushed or closed; closeOutput decides
     * whether close() later closes this one.
     */
    public void setOutputStream(OutputStream out, boolean closeOutput){
        closed = false;
        outputStream = out;
        closeStreams = closeOutput;
    }

    /**
     * Records the file name, resets offset to zero and, like setOutputStream, does not close a
     * previously held stream.
     */
    public void setInputStream(String fileName, InputStream upload, boolean closeStream) {
        localFile = fileName;
        closed = false;
        inputStream = upload;
        closeStreams = closeStream;
        offset = 0L;
    }

}

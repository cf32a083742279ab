/*
 * Manages the temporary files and streams of one statement scope, inside a private temporary
 * subdirectory. getInstance shares one tracker per scope through the scope entry
 * "FileTrackerStore". The open and track methods register paths and streams under a single lock,
 * and deleteTempFile removes them. close marks the tracker disposed and closes every registered
 * stream. It then waits up to 15 seconds for tracked paths to be removed, deletes whatever remains
 * along with the directory, and drops the scope entry.
 */
package ZenriRel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileTracker extends ClosePool implements Disposable {

   private final String tempDirectory;
   private final ArrayList<String> pendingFiles = new ArrayList<String>();
   private final ArrayList<NotifyingInputStream> readers = new ArrayList<NotifyingInputStream>();
   private final ArrayList<PooledOutputStream> writers = new ArrayList<PooledOutputStream>();
   private static final Object instanceLock = new Object();
   private final Statement2 context;
   private final Object lock = new Object();
   private final Logger logger;
   private boolean bIsDisposed = false;

   /**
    * The static lock makes concurrent callers on the same scope get one tracker. Because close
    * removes the scope entry, a call made after close builds a fresh tracker with a new directory.
    */
   public static FileTracker getInstance(BindOptions options, Statement2 context) throws ApiException3 {
       synchronized (instanceLock) {
           FileTracker fileTracker = (FileTracker) context.getScope().get("FileTrackerStore");
           if (fileTracker == null) {
               fileTracker = new FileTracker(options, context);
           }
           context.getScope().put("FileTrackerStore", fileTracker);
           return fileTracker;
       }
   }

   private FileTracker(BindOptions options, Statement2 context) throws ApiException3
   {
	   // An empty TemporaryDirectory option falls back to the system temporary path.
	   String tmpDirRoot = Strings.defaultIfEmpty(options.getOption("TemporaryDirectory"), Strings.getTempPath());
	   String suffix = Strings.newId();

      // A new id per tracker gives each tracker its own subdirectory, so trackers sharing a root
      // do not mix files.
      this.tempDirectory = Strings.combinePath(tmpDirRoot, "cdata-sf-" + suffix);
      this.context = context;
      this.logger = options.getLogger();
      Strings.createDirectory(tempDirectory);
   }

   public String getTempDirectory() {
      return this.tempDirectory;
   }

   public boolean isClosed() {
       boolean closed;
       synchronized (lock) {
           // Read under the lock so a dispose done on another thread is seen.
           closed = this.bIsDisposed;
       }
       return closed;
   }

   /*
   * Deletes a temporary file and stops tracking it.
   */
   public void deleteTempFile(String sTempPath) {
      if (Strings.isNullOrEmpty(sTempPath)) {
          return;
      }

      synchronized (lock) {
          try {
              // A failed delete is ignored, but the path is still untracked, so close will not try
              // it again.
              Strings.deleteFile(sTempPath);
          } catch (Exception ex) {

          }
          pendingFiles.remove(sTempPath);
      }
   }

   public void track(String sTempPath) {
       synchronized (lock) {
           // Tracking the same path twice keeps a single entry.
           if (!pendingFiles.contains(sTempPath)) {
               pendingFiles.add(sTempPath);
           }
       }
   }

    /**
    * Open a pooled output stream for write. The stream is registered with the FileTracker
    * and will be closed when FileTracker.close() is called.
    */
   public OutputStream openOutput(ApiRequest request, String sTempPath) throws ApiException3 {
       synchronized (lock) {
           if (bIsDisposed) {
               return null;
           }
           // The path is registered before opening, so a concurrent close still deletes it; if
           // opening fails it is untracked again.
           pendingFiles.add(sTempPath);
       }

       OutputStream rawStream;
       try {
           rawStream = PathUtils.openWrite(request,  sTempPath, 0, false);
       } catch (ApiException3 e) {
           synchronized (lock) {
               pendingFiles.remove(sTempPath);
           }
           throw e;
       }

       // The stream was opened outside the lock, so close may have run meanwhile; the second
       // disposed check discards the stream and its file in that case.
       PooledOutputStream stream = new PooledOutputStream(rawStream, this);
       synchronized (lock) {
           if (bIsDisposed) {
               // FileTracker was closed while opening - clean up
               try { rawStream.close(); } catch (Exception ignored) {}
               try { Strings.deleteFile(sTempPath); } catch (Exception ignored) {}
               pendingFiles.remove(sTempPath);
               return null;
           }
           writers.add(stream);
       }
       return stream;
   }

    /**
    * Open a notifying input stream for read. The stream is registered with the FileTracker
    * and will be closed when FileTracker.close() is called.
    */
   public InputStream openInput(ApiRequest request, String sTempPath) throws ApiException3 {
       synchronized (lock) {
           if (bIsDisposed) {
               return null;
           }
       }

       // Unlike openOutput, the path read here is not added to the tracked files; only the stream
       // is registered.
       InputStream rawStream = PathUtils.openRead(request, sTempPath, 0);
       NotifyingInputStream stream = new NotifyingInputStream(rawStream, this);
       synchronized (lock) {
           if (bIsDisposed) {
               // FileTracker was closed while opening - clean up
               try { rawStream.close(); } catch (Exception ignored) {}
               return null;
           }
           readers.add(stream);
       }
       return stream;
   }

   void removeReader(NotifyingInputStream reader) {
       synchronized (lock) {
           readers.remove(reader);
       }
   }

   void removeWriter(PooledOutputStream writer) {
       synchronized (lock) {
           writers.remove(writer);
       }
   }

    /**
     * Disposal happens at most once: later calls return at the disposed check. The lists are
     * copied and cleared under the lock, so closing the copies outside it is unaffected by
     * removeReader or removeWriter changing the originals.
     */
    @Override
    public void close() throws Exception
   {
       ArrayList<NotifyingInputStream> openReaders;
       ArrayList<PooledOutputStream> openWriters;

       synchronized (lock) {
           if (bIsDisposed) {
               return;
           }
           bIsDisposed = true;
           openReaders = new ArrayList<NotifyingInputStream>(readers);
           openWriters = new ArrayList<PooledOutputStream>(writers);
           readers.clear();
           writers.clear();
       }

       // Close all open streams
       for (NotifyingInputStream stream : openReaders) {
           try { stream.close(); } catch (Exception ignored) {}
       }
       for (PooledOutputStream stream : openWriters) {
           try { stream.close(); } catch (Exception ignored) {}
       }

       // Wait for pending file deletes (max 15 seconds)
       long deadline = System.currentTimeMillis() + 15000;
       synchronized (lock)
       {
           // The loop ends when deleteTempFile has removed every tracked path, or when the
           // deadline passes; for example, files still tracked after 15000 ms break the loop.
           while (!pendingFiles.isEmpty())
           {
               long remaining = deadline - System.currentTimeMillis();
               if (remaining <= 0) {
                   break;
               }
               try {
                   Strings.waitOn(lock, 50, true);
               } catch (ApiException3 e) {
                   // Wait timed out or interrupted - continue cleanup
               }
           }

           // Paths still tracked after the wait are deleted directly, ignoring failures.
           for (String tempPath : pendingFiles) {
               try {
                   Strings.deleteFile(tempPath);
               } catch (Exception ignored) {}
           }

           pendingFiles.clear();
       }

       // Delete temp directory after all temp files are removed
       if (!Strings.isNullOrEmpty(tempDirectory))
       {
           try {
               // The directory is removed only after its files, and a failure is logged rather
               // than thrown.
               Strings.deleteDirectory(tempDirectory);
           } catch (Exception e) {
               if (logger != null) {
                   logger.log(3, LogCategory.TEMP_FILES,"BulkCSVFileService: failed to delete temp directory '" + tempDirectory + "': " + Strings.errorMessage(e));
               }
           }
       }
       // Removing the scope entry lets the next getInstance create a new tracker.
       context.getScope().remove("FileTrackerStore");
   }
}

package ZenriRel;

import java.util.LinkedList;
import java.util.List;

// Pages fetched ahead by a worker thread, at most maxPages held, taken in order by the reader.
public class PageBuffer {
  private final LinkedList<List> pages = new LinkedList<List>();
  private final int maxPages;
  private final BindOptions options;
  private boolean finished;
  private boolean cancelled;

  public PageBuffer(int maxPages, BindOptions options) {
    this.maxPages = maxPages > 0 ? maxPages : 5;
    this.options = options;
  }

  public synchronized void offerPage(List rows) throws InterruptedException {
    boolean suspended = false;
    while (this.pages.size() >= this.maxPages && !this.cancelled) {
      if (!suspended) {
        log("[Download suspend] " + this.pages.size() + "/" + this.maxPages + "(pages)");
        suspended = true;
      }
      wait();
    }
    if (suspended) {
      log("[Download resume] " + this.pages.size() + "/" + this.maxPages + "(pages)");
    }
    if (!this.cancelled) {
      this.pages.add(rows);
      notifyAll();
    }
  }

  public synchronized boolean awaitNextPage(int timeoutMillis) throws InterruptedException {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    while (this.pages.isEmpty() && !this.finished && !this.cancelled) {
      if (timeoutMillis <= 0) {
        wait();
      } else {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
          return false;
        }
        wait(left);
      }
    }
    return !this.pages.isEmpty() && !this.cancelled;
  }

  public synchronized List nextPage(int timeoutMillis) throws InterruptedException {
    if (!awaitNextPage(timeoutMillis)) {
      return null;
    }
    List page = this.pages.removeFirst();
    notifyAll();
    return page;
  }

  public synchronized void finish() {
    this.finished = true;
    notifyAll();
  }

  public synchronized void cancel() {
    this.cancelled = true;
    this.pages.clear();
    notifyAll();
  }

  private void log(String message) {
    if (this.options != null && this.options.getLogger() != null) {
      this.options.getLogger().log(5, LogCategory.DOWNLOAD, message);
    }
  }
}

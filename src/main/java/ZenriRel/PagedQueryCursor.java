/*
 * Fetches a query's result pages on a background thread and hands them to the consumer through a
 * bounded page buffer. readPage and hasNext start the worker lazily. Its FetchTask calls
 * fetchNextPage once for the first page and then again for each queued continuation token. Tokens
 * come from the last row's rows@next value, from setToken and from a token list in the request's
 * state store. Errors raised on the worker are stored in fields and rethrown on the consumer's
 * thread once the buffer has nothing more to give.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PagedQueryCursor extends AbstractQueryCursor {
  private PageBuffer pageBuffer;
  private volatile Exception fetchError;
  private volatile boolean finished;
  private volatile StreamingResultSet lastResult;
  private String currentToken;
  private String lastToken = null;
  private Thread worker = null;
  private boolean morePending;
  private int timeoutMillis;
  public PagedQueryCursor(CursorSource source, BindOptions options, ApiRequest request, Hashtable parameters, Statement2 statement, ExecuteCommand command, Object state, int flags) throws ParseException {
    super(source, options, request, parameters, statement, command, state, flags);
    // The buffer holds up to PageBufferMaxPages pages, default 5.
    this.pageBuffer = new PageBuffer(options.getInt(ConnectionProperty.PageBufferMaxPages, 5), options);
    // The statement timeout is given in seconds, so the default 60 becomes 60000 ms for each
    // buffer wait.
    this.timeoutMillis = statementConfig.getTimeoutOr(60) * 1000;
    // Forces the first fetch even though no token is queued yet.
    this.morePending = true;
  }
  @Override
  protected List<ConfigMap> readPage() throws Exception {
    this.startWorker();
    List page = this.pageBuffer.nextPage(this.timeoutMillis);
    // A null page means the wait ended with no page. A stored worker error takes precedence;
    // otherwise an empty page is returned.
    if (page == null) {
      if (this.fetchError != null) {
        throw this.fetchError;
      }

      page = new ArrayList();
    }

    return page;
  }
  @Override
  public boolean hasNext() throws Exception {
    // A cancelled or aborted request reports no more rows without starting the worker.
    if (!RequestStatus.isCancelled(this.requestState) && !RequestStatus.isAborted(this.requestState)) {
      this.startWorker();
      if (this.pageBuffer.awaitNextPage(this.timeoutMillis)) {
        this.currentRow = null;
        return true;
      } else {
        if (this.fetchError != null) {
          throw this.fetchError;
        } else {
          return false;
        }
      }
    } else {
      return false;
    }
  }
  @Override
  public String getLastToken() throws Exception {
    return this.lastToken;
  }
  @Override
  public void setToken(String token) {
    if (StringUtils.isEmpty(token)) {
      return;
    } else if (!StringUtils.isEmpty(this.currentToken) && this.currentToken.equals(token)) {
      return;
    } else {
      this.pageTokens.add(token);
      this.currentToken = token;
    }
  }
  @Override
  public void close() throws Exception {
    try {
      if (this.worker != null) {
        this.worker.interrupt();
      }

      this.pageBuffer.cancel();
      // The worker is joined only when the finished flag is set; otherwise close returns right
      // after interrupting and cancelling.
      if (this.finished) {
        this.awaitWorker();
      }
    } finally {
      super.close();
    }
  }
  private void awaitWorker() {
    if (this.worker == null) {
      return;
    }
    // A non-positive timeout falls back to a 60-second join so close cannot wait without limit.
    int waitMillis = this.timeoutMillis > 0 ? this.timeoutMillis : 60000;
    try {
      this.worker.join(waitMillis);
    } catch (InterruptedException interrupted) {
      LogUtil.log(interrupted);
    }
  }
  private void startWorker() {
    if (this.worker == null) {
      this.worker = ThreadManager.INSTANCE.newThread2(this.new FetchTask());
      this.worker.setDaemon(true);
      this.worker.start();
    }
  }
  private boolean hasQueuedTokens() {
    return this.pageTokens.size() > 0;
  }
  private void fetchNextPage() throws Exception {
    String token = null;
    if (this.pageTokens.size() > 0) {
      token = this.pageTokens.removeFirst();
    }

    Object params;
    if (!StringUtils.isEmpty(token)) {
      // The token goes into a copy of the parameters, so the shared table used for the first page
      // never gains a rows@next entry.
      params = copyParameters(this.parameters);
      ((Hashtable)params).put("rows@next", token);
      this.lastToken = token;
    } else {
      params = this.parameters;
    }

    // Zero marks the first fetch, which also restarts the cumulative row count.
    if (this.pageStartTime == 0L) {
      this.pageStartTime = System.currentTimeMillis();
      this.fetchedRows = 0;
    }

    Object pending = null;
    ThreadHandle handle = ThreadManager.INSTANCE.createHandle(PlatformNames.platformName + ".paging.nextpage");
    Throwable failure = null;

    List rows;
    try {
      handle.start();
      ResultSet2 result = this.executor.execute(this.request, this.query, (Hashtable)params);
      this.recordResult(result);
      this.processResult(this.context, result);
      rows = result.getRows();
      this.fetchedRows += rows.size();
      // The tag carries the running total, so pages of 500 and 300 rows tag 500 and then 800.
      handle.tag("page.size", "" + this.fetchedRows);
      if (rows.size() > 0) {
        this.pageBuffer.offerPage(rows);
        // The continuation token is read from the last row of the page. It is queued unless it
        // equals the token just used, which stops a page from requesting itself again.
        String nextToken = ((ConfigMap)rows.get(rows.size() - 1)).get("rows@next");
        if (!StringUtils.isEmpty(nextToken) && (StringUtils.isEmpty(this.lastToken) || !this.lastToken.equals(nextToken))) {
          this.pageTokens.add(nextToken);
        }
      }
    } catch (Throwable error) {
      failure = error;
      throw error;
    } finally {
      if (handle != null) {
        if (failure != null) {
          try {
            handle.close();
          } catch (Throwable closeError) {
            // A failure closing the handle is attached to the original error rather than replacing
            // it.
            failure.addSuppressed(closeError);
          }
        } else {
          handle.close();
        }
      }

    }

    // Tokens supplied through the request's state store are appended after any token found in the
    // page.
    if (this.request.getObject("statestore") != null) {
      TokenList tokenList = (TokenList)((StateStore)this.request.getObject("statestore")).get("tokenlist");
      if (tokenList != null) {
        String[] tokens = tokenList.getTokens();

        for(int index = 0; index < tokens.length; ++index) {
          this.pageTokens.add(tokens[index]);
        }
      }
    }

    if (this.pageTokens.size() > 0) {
      this.currentToken = this.pageTokens.get(0);
    } else {
      this.currentToken = null;
    }

    // An empty page is not logged when the finished flag is set.
    boolean skipReport = this.finished && rows.size() == 0;
    if (!skipReport) {
      this.reportProgress(this.currentToken, rows.size());
    }

    this.pageStartTime = System.currentTimeMillis();
    // After the first fetch, only queued tokens keep the worker loop going.
    this.morePending = false;
  }
  private void recordResult(ResultSet2 result) {
    this.lastResult = result instanceof StreamingResultSet ? (StreamingResultSet)result : null;
    this.finished = false;
  }
  private void reportProgress(String token, int rowCount) {
    ConfigParser.logPage(this.context, token, rowCount, this.pageStartTime);
  }
  class FetchTask implements Runnable {
    @Override
    public void run() {
      LogUtil scope = LogUtil.begin();
      Throwable failure = null;

      try {
        try {
          while(!scope.isStopped() && (PagedQueryCursor.this.morePending || PagedQueryCursor.this.hasQueuedTokens())) {
            PagedQueryCursor.this.fetchNextPage();
          }
        } catch (Exception error) {
          // Errors with a recognised cause are deferred when the cursor defers errors. All others
          // go to fetchError for readPage or hasNext to rethrow.
          if (ErrorUtils.findCause(error) != null && PagedQueryCursor.this.deferErrors) {
            PagedQueryCursor.this.deferredError = error;
          } else {
            PagedQueryCursor.this.fetchError = error;
          }
        } finally {
          // The buffer is finished whether the loop ended normally or by an error.
          PagedQueryCursor.this.pageBuffer.finish();
        }
      } catch (Throwable error) {
        failure = error;
        throw error;
      } finally {
        if (scope != null) {
          if (failure != null) {
            try {
              scope.close();
            } catch (Throwable closeError) {
              failure.addSuppressed(closeError);
            }
          } else {
            scope.close();
          }
        }
      }

    }
  }
}

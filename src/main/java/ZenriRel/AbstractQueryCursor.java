package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

// Reads a query page by page from its source: page tokens ("rows@next") queue the pages still to fetch, subclasses say how a page is read.
public abstract class AbstractQueryCursor {
  public static final int DEFER_ERRORS = 1;

  protected final CursorSource executor;
  protected final BindOptions context;
  protected final DataStatementConfig statementConfig;
  protected final ApiRequest request;
  protected final Hashtable parameters;
  protected final Statement2 statement;
  protected final ExecuteCommand command;
  protected final Object query;
  protected final boolean deferErrors;
  protected final LinkedList<String> pageTokens = new LinkedList<String>();
  protected volatile RequestStatus requestState = RequestStatus.RUNNING;
  protected volatile Exception deferredError;
  protected List<ConfigMap> currentRow;
  protected long pageStartTime;
  protected int fetchedRows;
  private volatile DescribeResult describeResult;

  protected AbstractQueryCursor(CursorSource source, BindOptions options, ApiRequest request, Hashtable parameters, Statement2 statement, ExecuteCommand command, Object query, int flags) throws ParseException {
    this.executor = source;
    this.context = options;
    this.statementConfig = DataStatementConfig.builder(options::getProperty).build();
    this.request = request;
    this.parameters = parameters == null ? new Hashtable() : parameters;
    this.statement = statement;
    this.command = command;
    this.query = query;
    this.deferErrors = (flags & DEFER_ERRORS) != 0;
  }

  public void initialize() {
    this.requestState = RequestStatus.RUNNING;
    this.pageTokens.clear();
    this.currentRow = null;
    this.fetchedRows = 0;
    this.pageStartTime = 0L;
    setToken((String) this.parameters.get("rows@next"));
  }

  protected abstract List<ConfigMap> readPage() throws Exception;

  public abstract boolean hasNext() throws Exception;

  public abstract String getLastToken() throws Exception;

  public abstract void setToken(String token);

  public List<ConfigMap> fetchRows() throws Exception {
    try {
      this.currentRow = readPage();
      return this.currentRow;
    } catch (Exception e) {
      this.requestState = RequestStatus.ABORTED;
      throw e;
    }
  }

  public List<ConfigMap> getBufferedRows() {
    return this.currentRow == null ? new ArrayList<ConfigMap>() : this.currentRow;
  }

  public DescribeResult describe() {
    return this.describeResult;
  }

  public Exception getError() {
    return this.deferredError;
  }

  public String getStatementText() {
    return this.statement != null ? this.statement.toString() : String.valueOf(this.query);
  }

  protected void processResult(BindOptions options, ResultSet2 result) throws Exception {
    if (this.describeResult == null) {
      this.describeResult = result.getDescribe();
    }
  }

  protected static Hashtable copyParameters(Hashtable parameters) {
    Hashtable copy = new Hashtable();
    if (parameters != null) {
      copy.putAll(parameters);
    }
    return copy;
  }

  public void close() throws Exception {
    this.requestState = RequestStatus.CANCELLED;
    this.pageTokens.clear();
    this.currentRow = null;
  }
}

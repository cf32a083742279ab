/*
 * Executable step that runs a statement and accepts a result-size listener.
 */
package ZenriRel;

public interface StatementRunner extends ExecutableStep {
  void execute() throws ApiException3;
  
  void setHandler(ResultSizeListener handler);
}

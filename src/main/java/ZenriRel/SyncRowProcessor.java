/*
 * A BaseRecordHandler whose handle step simply passes the result to handleRows.
 */
package ZenriRel;

class SyncRowProcessor
  extends BaseRecordHandler
{
  @Override
  protected void handle(Result paramResult)
    throws Exception
  {
    handleRows(paramResult);
  }
}

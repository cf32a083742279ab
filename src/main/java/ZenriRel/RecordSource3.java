/*
 * Declares no members of its own beyond those of BaseRecordSource.
 */
package ZenriRel;

public interface RecordSource3 extends BaseRecordSource
{
}

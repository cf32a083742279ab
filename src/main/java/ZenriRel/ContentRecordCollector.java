package ZenriRel;

import java.util.ArrayList;

// Hands the create results to the content records in order: the record id, whether it was created and the error text.
class ContentRecordCollector implements ExecuteOptions
{
    private final ArrayList records;
    private int next;

    ContentRecordCollector(ArrayList records)
    {
        this.records = records;
    }

    @Override
    public void process(ConfigMap row) throws ApiException3
    {
        if (next >= records.size())
            return;
        ContentRecord record = (ContentRecord) records.get(next++);
        record.update(row.get("id"), Strings.toBoolean(row.get("success"), false), FileOps.buildErrorMessage(row));
    }
}

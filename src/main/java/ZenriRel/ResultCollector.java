/*
 * Execute callback that turns each processed row into a RecordResult tagged with the parent object
 * given at construction. A missing or unparsable success flag counts as false. getResults returns
 * the internal list itself, so rows added later show up in it.
 */
package ZenriRel;

import java.util.ArrayList;

class ResultCollector implements ExecuteOptions
		{
			private final ArrayList<RecordResult> results = new ArrayList<>();
			private final ContentObjectType parent;

			ResultCollector(ContentObjectType deleter)
	{
				this.parent = deleter;
			}

	@Override
	public void process(ConfigMap row) throws ApiException3
	{
		String refId = row.get("id");
		// A missing or unparsable success value is read as false.
		boolean success = Strings.toBoolean(row.get("success"), false);
		String errors = FileOps.buildErrorMessage(row);
		results.add(new RecordResult(refId, success, errors, parent));
			}

			/**
			 * Returns the internal list itself rather than a copy.
			 */
			public ArrayList<RecordResult> getResults()
	{
				return results;
			}
		}

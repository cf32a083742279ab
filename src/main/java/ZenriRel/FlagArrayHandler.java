package ZenriRel;

public interface FlagArrayHandler
{
	void onProgress(int status, int totalItems, boolean[] editable);

	void onEvent(int evt, String handle, String source, long cookie, String item1, String item2, String item3);
}

package ZenriRel;

// How an IN condition on a key column may be sent to the data source: whole (Ultimate), split into IN lists of at most limit values (RestrictedIn), or with its subquery evaluated first (EvaluativeIn).
public class Restriction
{
	public enum Mode
	{
		Ultimate,
		RestrictedIn,
		EvaluativeIn
	}

	private final Mode mode;
	private final int limit;

	public Restriction(Mode mode, int limit)
	{
		this.mode = mode;
		this.limit = limit;
	}
}

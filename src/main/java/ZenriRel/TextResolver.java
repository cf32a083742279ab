package ZenriRel;

/**
 * Interface that declares methods needed to be a TextResolver
 */
public abstract interface TextResolver
{

	/**
	 * One render form takes a locale array and the other takes none.
	 */
	public abstract String render(ConfigMap oConfigMap, String sLocale[]) throws ApiException3;

	public abstract String render(ConfigMap oConfigMap) throws ApiException3;

	public abstract String getName() throws ApiException3;
	
}

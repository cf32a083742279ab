/*
 * Answers formatValue with ProductInfo's "file" attribute and ignores the alias and path
 * arguments.
 */
package ZenriRel;

public class FileSettingsProvider extends BaseFunction implements ValueResolver2 {

	@Override
	public String formatValue(final String alias, final String[] path) throws ApiException3 {
		return ProductInfo.getAttribute("file");
	}
}

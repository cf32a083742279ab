/*
 * Abstract formatter whose format method checks that exactly one attribute value was given, then
 * passes that value and the arguments to the subclass's formatValue.
 */
package ZenriRel;

public abstract class AttributeFormatter {
    public abstract String formatValue(String value, String[] args) throws ApiException3;

    public String format(String[] values, String[] args) throws ApiException3 {
        try {
            if(values.length > 1) {
                throw new ApiException3(StringUtils.getClassName(this), "This formatter accepts only single valued attributes.");
            } else if(values.length < 1) {
                throw new ApiException3(StringUtils.getClassName(this), "Attribute value is required.");
            } else {
                return this.formatValue(values[0], args);
            }
        } catch (Exception e) {
            throw new ApiException3(StringUtils.getClassName(this), StringUtils.getMessage(e));
        }
    }
}

package ZenriRel;

// Finds params[0] in the value, from the optional 1-based start params[1]; returns the 1-based position, 0 when absent.
class PairEvaluator {
    public String evaluate(String value, String[] params) throws ApiException3 {
        if (params == null || params.length < 1) {
            throw ErrorFactory.create("CHARINDEX", "You must set at least one parameter.");
        }
        if (value == null || params[0] == null) {
            return "0";
        }
        int start = 1;
        if (params.length > 1 && params[1] != null && params[1].trim().length() > 0) {
            try {
                start = Integer.parseInt(params[1].trim());
            } catch (NumberFormatException e) {
                throw ErrorFactory.create("CHARINDEX", "The start position must be an integer. Provided [{0}].", params[1]);
            }
        }
        int index = StringSearch.indexOf(true, value, params[0], Math.max(start, 1) - 1);
        return String.valueOf(index + 1);
    }
}

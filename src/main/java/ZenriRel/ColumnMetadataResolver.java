/*
 * Derives column size and type metadata from a describe result. resolveColumnSize reads the
 * optional DataType, DisplaySize and NumericPrecision columns and picks precision or display size
 * by type code. getColumnType computes one TypeInfo and caches it on the instance.
 */
package ZenriRel;

class ColumnMetadataResolver extends MetadataResolver {
    private TypeInfo cachedType;

    @Override
    public Object resolveColumnSize(ColumnInfo column, QueryResult rs) throws Exception {
        // Defaults used when the describe result lacks the matching column.
        int dataType = 12;
        int displaySize = 2000;
        int numericPrecision = 0;
        DescribeResult dr = new DescribeResult(rs.getColumns());
        int dataTypeColumn = dr.findColumn("DataType", null);
        if (dataTypeColumn > -1) {
            dataType = (Integer)rs.getValue(dataTypeColumn, java.sql.Types.INTEGER);
        }

        int displaySizeColumn = dr.findColumn("DisplaySize", null);
        if (displaySizeColumn > -1) {
            displaySize = StringUtils.toInt((String)rs.getValue(displaySizeColumn, java.sql.Types.VARCHAR), -1);
        }

        int numericPrecisionColumn = dr.findColumn("NumericPrecision", null);
        if (numericPrecisionColumn > -1) {
            numericPrecision = StringUtils.toInt((String)rs.getValue(numericPrecisionColumn, java.sql.Types.VARCHAR), -1);
        }

        // When the parsed DisplaySize is -1, the fallback passed to toInt, the result is null. For
        // the numeric codes in the first group the precision is returned: code 4 with
        // NumericPrecision 10 gives 10. Every other code returns the display size.
        if (displaySize > -1) {
            switch(dataType) {
                case -6:
                case -5:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    return numericPrecision;
                case -4:
                case -3:
                case -2:
                case 12:
                case 16:
                case 91:
                case 92:
                case 93:
                case 1111:
                case 2000:
                case 2004:
                    return displaySize;
                default:
                    return displaySize;
            }
        } else {
            return null;
        }
    }

    @Override
    public TypeInfo getColumnType(ColumnInfo column) throws Exception {
        // Computed from the first column passed in and reused for every later call on this
        // instance, whatever column is given.
        if (this.cachedType == null) {
            int[] types = SoapTypes.resolveSizes(column.getDataTypeName(), 4, null, null, null, false);
            this.cachedType = new TypeInfo(4, types[0], types[1], types[2]);
        }

        return this.cachedType;
    }
}

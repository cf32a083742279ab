/*
 * Converts a non-null value to the Java numeric type matching the JDBC type fixed at construction,
 * leaving the conversion itself to NumberCaster.
 */
package ZenriRel;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Implements the transformer to allow the numeric value to be casted
 * to accepted type
 */
class NumericValueCaster implements Transformer
{
    public NumericValueCaster(int sqlType)
    {
        this.sqlType = sqlType;
    }

    @Override
    public Object transform(Object objValue, ExecutionOptions options) throws Exception
    {
        // Null passes through for every type, even a type the switch would reject.
        if (null == objValue)
            return null;
        
        // The second argument to convert only selects the overload for the target type; NUMERIC
        // and DECIMAL pass a null BigDecimal. Any type not listed, such as VARCHAR, throws
        // ParseException.
        switch (sqlType)
        {
            case Types.TINYINT:
                return converter.convert(objValue, (byte)0);

            case Types.BIGINT:
                return converter.convert(objValue, 0L);

            case Types.NUMERIC:
            case Types.DECIMAL:
                return converter.convert(objValue, (BigDecimal)null);

            case Types.INTEGER:
                return converter.convert(objValue, 0);

            case Types.SMALLINT:
                return converter.convert(objValue, (short)0);

            case Types.FLOAT:
                return converter.convert(objValue, 0.0F);

            case Types.DOUBLE:
                return converter.convert(objValue, 0.0);
                
            default:
                throw new ParseException("NumericValueCast", ("The column type() is not the same as the object type(" +objValue.getClass().getName()+ ")")); 
        }
    }
    
    private NumberCaster converter =
        new NumberCaster();
            
    private int sqlType;
}

/*
 * Rounds a decimal string toward negative infinity at scale 0, so 2.7 becomes 2 and -2.3 becomes
 * -3, with BigDecimal.ZERO passed as the parse fallback.
 */
package ZenriRel;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloorFunction extends BaseFunction implements ValueResolver2
{
    @Override
    public String formatValue(String value, String[] args) throws ApiException
    {
        return BigDecimalUtil.formatBigDecimal(BigDecimalUtil.parseBigDecimal(value, BigDecimal.ZERO).setScale(0, RoundingMode.FLOOR));
    }
}

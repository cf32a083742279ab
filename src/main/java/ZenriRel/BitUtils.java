/*
 * Returns bits 16 to 31 of an int, masked so the result is never negative.
 */
package ZenriRel;

public class BitUtils
{
    
    public static int extractHighWord(int i)
    {
        return i >> 16 & 0xFFFF;
    }
    
}

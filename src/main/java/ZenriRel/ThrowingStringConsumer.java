/*
 * Single-method callback taking a string; its accept method may throw any exception.
 */
package ZenriRel;

public interface ThrowingStringConsumer 
{
    void accept(String s) throws Exception;
}

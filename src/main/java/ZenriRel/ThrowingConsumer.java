/*
 * Single-method consumer whose accept may throw any checked exception.
 */
package ZenriRel;

public interface ThrowingConsumer
{
    void accept(Object obj) throws Exception;
}

/*
 * Resolves two string arrays into one string and may throw ApiException3.
 */
package ZenriRel;

public interface ValueResolver2
{

    public abstract String resolve(String as[], String as1[])
            throws ApiException3;
}

/*
 * Error with code rsb:item that is raised for an item that cannot be modified.
 */
package ZenriRel;

class ItemReadOnlyException extends ApiException3
{
    public ItemReadOnlyException()
    {
        super("rsb:item", "This item cannot be modified.");
    }
}

/*
 * Visitor callback for tag elements that may throw a located exception.
 */
package ZenriRel;

interface NodeVisitor
{
    void visit(TagElement node) throws LocatedException;
}

/*
 * Node list standing for an IX reference. Its name, segment and declaring segment all come from
 * the one segment given at construction, and its type and level are fixed at IX and 3.
 */
package ZenriRel;

class IxReference extends NodeList
{
    private Segment declaringSegment;

    public IxReference(Segment declaringSegment)
    {
        this.declaringSegment = declaringSegment;
    }

    @Override
    public String getType()
    {
        return "IX";
    }

    @Override
    public String getName()
    {
        return declaringSegment.getName();
    }

    @Override
    public int getLevel()
    {
        return 3;
    }

    @Override
    public Segment getSegment() {
        return declaringSegment;
    }

    @Override
    public Segment getDeclaringSegment() {
        return declaringSegment;
    }
}

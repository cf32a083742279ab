package ZenriRel;

public interface DescribeMarker
{
}

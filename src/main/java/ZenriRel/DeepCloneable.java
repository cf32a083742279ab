package ZenriRel;

public interface DeepCloneable
{
    Object clone();
}

package ZenriRel;

public interface Writer2
{
}

package ZenriRel;

public abstract class BaseStatement
{
}

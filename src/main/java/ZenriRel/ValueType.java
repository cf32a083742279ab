package ZenriRel;

public interface ValueType
{
    int NULL = 0;
    int STRING = 1;
    int BOOLEAN = 2;
    int NUMBER = 8;
}

package ZenriRel;

final class Scope
{
    final int type;
    int count;
    int level;

    Scope(int type)
    {
        this.type = type;
    }
}

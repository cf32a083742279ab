package ZenriRel;

// The error handler of a SOQL query being run: the planner already left to the driver what SOQL can't express, so the parts reported here are left out of the SOQL.
public class SoqlFormatter implements ErrorHandler
{
    @Override
    public void recordPartial(Object clause, ClauseType type, String name)
    {
    }

    @Override
    public boolean supportsPartial()
    {
        return true;
    }

    @Override
    public boolean isPassthrough()
    {
        return false;
    }

    @Override
    public boolean ignoresUnsupported()
    {
        return true;
    }

    @Override
    public boolean isStrictMode()
    {
        return false;
    }
}

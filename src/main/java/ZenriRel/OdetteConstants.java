package ZenriRel;

final class OdetteConstants
{
    static final String END_OF_COMMAND = "\r";

    private OdetteConstants()
    {
    }
}

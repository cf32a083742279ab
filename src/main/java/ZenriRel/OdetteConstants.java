package ZenriRel;

final class OdetteConstants
{
    // ODETTE-FTP commands end with a carriage return (RFC 5024, 5.3).
    static final String END_OF_COMMAND = "\r";

    private OdetteConstants()
    {
    }
}

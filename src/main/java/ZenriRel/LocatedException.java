/*
 * Builds a ParseException whose text ends with the source file name and a line number counted from
 * the start of that source.
 */
package ZenriRel;

/**
 * A parse exception which carries the file and line of the parse node
 * that caused it.
 */
class LocatedException extends ParseException
{
    static public String describeLocation(ParseNode node)
    {
        String strLocation = "";

        if (null != node && null != node.source && null != node.source.path)
        {
            strLocation = "\n File: " + LoaderUtil.fileName(node.source.path) + 
                          "\n Line: " + (node.line - node.source.firstLine);
        }

        return strLocation;
    }
    public LocatedException(String strCode, String strMessage, ParseNode node)
    {
        super(strCode, strMessage, describeLocation(node));
        if (null != node && null != node.source)
        {
            fileName = LoaderUtil.fileName(node.source.path);
            lineNumber = node.line - node.source.firstLine;
        }
       
        this.node = node;
    }

    String fileName = "";
    int lineNumber = 0;
    ParseNode node;
}

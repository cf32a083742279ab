/*
 * Parses and holds a CREATE TABLE or CREATE VIEW statement, recording the table type and an
 * optional existence guard. The parsing constructor takes the type keywords and then parseName
 * reads the object name; clone copies both fields through copyFrom.
 */
package ZenriRel;

public class CreateTableOrViewStatement extends AbstractSourceObject
{
  
  private boolean ifNotExists = false;
  private String tableType = "TABLE";
  
  public CreateTableOrViewStatement(ParseContext context)
  {
    super(context);
  }

  public boolean isIfNotExists()
  {
    return ifNotExists;
  } 
  
  @Override
  public void execute(Visitor visitor) throws Exception
  { 
  }

  /**
   * The first token is skipped; TABLE, LOCAL VIEW, DERIVED VIEW or plain VIEW follow, and anything
   * else fails inside expect("VIEW").
   */
  public CreateTableOrViewStatement(ResultCursor3 parser, ParseContext context) throws Exception
  {
    super(context);
    parser.nextRecord();
    SoqlToken tok = parser.peekRecord();
    if (tok.matchesKeyword("TABLE"))
    {
      parser.nextRecord();
      tableType = "TABLE";
    } else if (tok.matchesKeyword("LOCAL"))
    {
      parser.nextRecord();
      parser.expect("VIEW");
      tableType = "LOCAL VIEW";
    } else if (tok.matchesKeyword("DERIVED"))
    {
      parser.nextRecord();
      parser.expect("VIEW");
      tableType = "DERIVED VIEW";
    } else
    {
      parser.expect("VIEW"); 
      tableType = "VIEW";
    }
    parseName(parser);
  }
 
  
  @Override
  public Object clone() 
  {
    // Built with a null context; every field comes from copyFrom.
    CreateTableOrViewStatement result = new CreateTableOrViewStatement(null);
    result.copyFrom(this);
    return result;
  }
  
  public String getTableType()
  {
    return tableType;
  }
  
  @Override
  protected void copyFrom(AbstractSourceObject source)
  {
    super.copyFrom(source);
    CreateTableOrViewStatement drop = (CreateTableOrViewStatement)source;
    ifNotExists = drop.ifNotExists;
    tableType = drop.tableType;
  }
  
  /**
   * IF followed by EXISTS sets ifNotExists. A statement that ends before a name is a validation
   * error; otherwise the identifier supplies the name and the table reference.
   */
  private void parseName(ResultCursor3 parser) throws Exception
  {
    SoqlToken tok = parser.peekRecord();
    if (tok.matchesKeyword("IF"))
    {
      parser.nextRecord();
      parser.expect("EXISTS");
      ifNotExists = true;
      tok = parser.peekRecord();
    }
    if (tok.isEnd())
      throw parser.validationError(Messages.get("Expected table name but statement ended prematurely."));
    SqlIdentifier ident = IdentifierParser.parse(parser, getConnection());
    name = ident.getValue();
    table = SqlIdentifier.builderWithParts(ident.getName(), ident.getAlias(), name).build();
    
  }

}

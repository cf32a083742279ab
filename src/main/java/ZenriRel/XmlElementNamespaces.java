/*
 * Keeps the namespace state of one XML element: its id (-1 after reset), namespace lists copied
 * from an AliasTable, and a list of namespaces marked as used. Lookups and usage checks compare
 * text through Stopwatch.matchesText, so markUsed adds a namespace only if no matching entry
 * exists yet.
 */
package ZenriRel;

class XmlElementNamespaces
{
  private StringList elementNamespaces;
  private StringList namespaceDecls;
  private StringList usedNamespaces;
  private int elementId;
  
  public XmlElementNamespaces()
  {
    elementNamespaces = new StringList();
    namespaceDecls = new StringList();
    usedNamespaces = new StringList();
    reset();
  }

  public void reset()
  {
    usedNamespaces.clear();
    elementId = -1;
    elementNamespaces.clear();
    namespaceDecls.clear();
  }

  public int getElementId()
  {
    return elementId;
  }

  public void setElementId(int elementId) 
  {
    this.elementId = elementId;
  }
  
  /**
   * Fills the primary list from the table and copies any missing secondary entries into the
   * declarations list.
   */
  public void writeTo(AliasTable table)
  { 
    table.copyPrimaryTo(elementNamespaces);
    table.copySecondaryMissing(namespaceDecls);
  }
  
  public boolean resolvesTo(String token, Stopwatch text)
  {
    return AliasTable.findInTables(elementNamespaces, namespaceDecls, token, text);   
  }
  
  public boolean isUsed(String namespace)
  {
    Stopwatch text = new Stopwatch();
    text.setText(namespace);
    for(int i = 0; i < usedNamespaces.size(); i++)
      if (text.matchesText(usedNamespaces.getString(i)))
        return true;
        
    return false;
  }
  
  public void markUsed(String namespace)
  {
    if (!isUsed(namespace)) usedNamespaces.add(namespace);
  }

  public int usedCount()
  {
    return usedNamespaces.size();
  }
  
  /**
   * Searches from the end and removes only the last matching entry.
   */
  public void unmarkUsed(String namespace)
  {
    Stopwatch text = new Stopwatch();
    text.setText(namespace);
    for(int i = usedNamespaces.size() -1 ; i >= 0; i--)
      if (text.matchesText(usedNamespaces.getString(i)))
      {
        usedNamespaces.removeAt(i);
        break;
      }       
  }
  
  /**
   * Clears the target list first, so it ends up holding exactly the used namespaces.
   */
  public void copyUsedTo(StringList namespaces)
  {
    namespaces.clear();
    for (int i =0; i < usedNamespaces.size();i++)
    {
      namespaces.add(usedNamespaces.getString(i));
    }  
  }

  /**
   * The text lists the id, the used namespaces and the element namespaces; the declarations list
   * is not included.
   */
  @Override
  public String toString()
  {
    Stopwatch text = new Stopwatch();
    
    text.setText("XmlElementId:");
    text.append(this.elementId + "");
    text.append(" UsedNS:");
    text.append(usedNamespaces.toString());
    text.append(" EleNS:");
    text.append(this.elementNamespaces.toString());
    return text.toString();
  }
  
}

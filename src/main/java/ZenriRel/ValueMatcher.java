/*
 * Tag handler for a case element inside a select element: it checks its placement and reads a
 * required value expression plus an optional match mode. process runs the child handlers, and
 * matches tests a string against the evaluated value by exact equality, glob pattern or regular
 * expression.
 */
package ZenriRel;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class ValueMatcher implements TagHandler
{
  static final ProviderNames CASE_NAMES = new ProviderNames("case", "rsb:case", "api:case", "arc:case");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
  private Pattern valuePattern;
  private TemplateParser valueExpr;
  private String elementName = null;
  /**
   * One of EXACT, GLOB or REGEX; the default is EXACT when no match attribute is given.
   */
  private int matchMode;
  private static final int EXACT = 0;
  private static final int GLOB = 1;
  private static final int REGEX = 2;
  private TagElement element;
  
  /**
   * Fails unless the parent is a select tag. It accepts only the value and match attributes, and
   * match only as exact, glob or regex. After reading them it requires a value and precompiles a
   * fixed regex.
   */
  public ValueMatcher(TagElement xmlElement) throws LocatedException
  {    
    element = xmlElement;
    elementName = CASE_NAMES.resolveName(element);
    matchMode = EXACT;
    
    ElementValidator.validate(element.getParent());
    if (!SelectTag.SELECT_NAMES.matches(element.getParent().getTagName()))
      throw new LocatedException(getElementName(), getElementName() + " cannot be within " + element.getParent().getName() + ".", element);
      
    int attribCnt = 0;
    String attribName;
    String attribValue;
    for(Enumeration e = element.attributes.elements(); e.hasMoreElements();)
    {
      TagAttribute attrib = (TagAttribute)e.nextElement();
      attribName = attrib.getName();
      attribValue = attrib.getValue();

      if (attribName.equals("value"))             //$NON-NLS-1$
      {
        valueExpr = new TemplateParser(attribValue, element);
      } else if (attribName.equals("match"))      //$NON-NLS-1$
      {
        if (attribValue.equals("exact"))           //$NON-NLS-1$
          matchMode = EXACT;
        else if (attribValue.equals("glob"))       //$NON-NLS-1$
          matchMode = GLOB;
        else if (attribValue.equals("regex"))      //$NON-NLS-1$
          matchMode = REGEX;
        else
          throw new LocatedException(getElementName(), "The attribute match can only take the values exact, glob and regex.", element); //$NON-NLS-1$
      } else
      {
        
        throw new LocatedException(getElementName(), "Unknown attribute " + attribName + ".", element);
      }

      attribCnt++;
    }
    
    if (valueExpr == null)
      throw new LocatedException(getElementName(), "Attribute value must be specified.", element); //$NON-NLS-1$
    compilePattern();
    
  }
  
  /**
   * A regex whose value is not formatted is evaluated once with no context and compiled here;
   * formatted values are compiled on each call to matches.
   */
  private void compilePattern() throws LocatedException
  {
    if (matchMode == REGEX && !valueExpr.isFormatted())
      try
      {
        valuePattern = Pattern.compile(valueExpr.evaluate(null));
      } catch (ApiException3 e)
      {
        throw new LocatedException(getElementName(), e.getMessage(), element);
      }
  }
  
  /**
   * Runs each child element that has a handler, in order. Errors are recorded against this tag and
   * rethrown, and the tag is popped in every case.
   */
  @Override
  public void process(ExecutionContext context) throws ApiException3
  {
    TagElement child;
    TagHandler trule;
    
    context.pushLocation(element.location);
    context.pushTag(this);
    try
    {
      Enumeration children = element.getChildren().elements();
      while (children.hasMoreElements())
      {
        child = (TagElement)children.nextElement();
        trule = (TagHandler)child.handler;
        if (trule != null)
          trule.process(context);
      }
    } catch (ApiException3 e)
    { 
      context.recordError(this, e);
      throw e;
    } finally
    {
      context.popTag(this);
    }
  }
    
  /**
   * Regex mode uses find, so a partial match is enough: pattern "ab" matches "xaby". Glob mode
   * delegates to GlobMatcher with the evaluated value.
   */
  public boolean matches(String value, ExecutionContext context) throws ApiException3
  {
    switch(matchMode)
    {
      case EXACT:
        if (value.equals(valueExpr.evaluate(context)))
          return true;
        else
          return false;
      case GLOB:
        return GlobMatcher.matches(value, valueExpr.evaluate(context));
      case REGEX:
        if (valueExpr.isFormatted() || valuePattern == null)
          valuePattern = Pattern.compile(valueExpr.evaluate(context));
        return valuePattern.matcher(value).find();
    }

    return false;
  }

  public String getElementName()
  {
    return elementName;
  }
}

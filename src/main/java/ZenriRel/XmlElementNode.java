/*
 * A component base holding an input and an output JsonResponse. It exposes the output's navigation
 * state (path, element, parent, children, subtree, text) as X-named attributes. writeJson reloads
 * the output from a Stopwatch buffer, parses it and moves to /json. consumeMatch lets subclasses
 * look up a path, copy its text into a writer and restore the previous position. Both the
 * constructor and refresh call reset, which reinitialises both documents as enabled with mode 3
 * and clears the scratch buffer.
 */
package ZenriRel;

import java.util.Vector;

public abstract class XmlElementNode extends BaseComponent
{
   /**
    * addInputPair fills inputState, while every navigation getter reads outputState.
    */
   protected JsonResponse inputState;
   protected JsonResponse outputState;
   private Stopwatch scratch = new Stopwatch();

   public XmlElementNode(Object value, Object name)
   {
      super(value, name);

      inputState = new JsonResponse(value, name);
      outputState = new JsonResponse(value, name);

      reset();
   }

   private void reset()
   {
      resetInput();
      resetOutput();
      scratch.clear();
   }

   public Vector getChildren() { return outputState.getChildren(); }
   public int getChildCount() { return outputState.getChildCount(); }
   public String getElementName() { return outputState.getElementName(); }
   public String getParentName() { return outputState.getParentName(); }
   public String getPath() { return outputState.getPath(); }
   public void setPath(String value) { outputState.setPath(value); }
   public String getSubTree() { return outputState.getSubTree(); }
   public String getText() { return outputState.getText(); }

   @Override
   public void refresh()
   {
      super.refresh();

      reset();
   }

   @Override
   protected String readAttribute(OptionReader reader) throws ApiException
   {
      // A matched attribute that returns nothing falls through to the final empty string. This
      // covers a set on a read-only attribute, or a child index out of range; for example,
      // XChildName at index 5 with three children gives "".
      if (reader.matches("XChildCount"))
      {
         if (reader.isGet())
         {
            return (getChildCount() + "");
         }
      }
      else if (reader.matches("XChildName"))
      {
         if (reader.isGet())
         {
            int index = reader.getIndex();

            if (index >= 0 && index < getChildCount())
            {
               // Children are cast to JsonArray, and only indexes 0 through childCount - 1 reach
               // this line.
               return (((JsonArray) getChildren().get(index)).getName());
            }
         }
      }
      else if (reader.matches("XChildXText"))
      {
         if (reader.isGet())
         {
            int index = reader.getIndex();

            if (index >= 0 && index < getChildCount())
            {
               return (((JsonArray) getChildren().get(index)).getXText());
            }
         }
      }
      else if (reader.matches("XElement"))
      {
         if (reader.isGet())
         {
            return getElementName();
         }
      }
      else if (reader.matches("XParent"))
      {
         if (reader.isGet())
         {
            return getParentName();
         }
      }
      else if (reader.matches("XPath"))
      {
         if (reader.isGet())
         {
            return getPath();
         }
         else
         {
            // XPath is the only attribute here that accepts a value, and setting it moves the
            // output's current position.
            setPath(reader.getValue());
         }
      }
      else if (reader.matches("XSubTree"))
      {
         if (reader.isGet())
         {
            return getSubTree();
         }
      }
      else if (reader.matches("XText"))
      {
         if (reader.isGet())
         {
            return getText();
         }
      }
      else
      {
         // Attribute names not listed here go to the base component.
         return super.readAttribute(reader);
      }

      return "";
   }

   @Override
   protected void writeJson(Stopwatch writer)
   {
      // The output is cleared first, so an empty buffer leaves no document from an earlier write.
      resetOutput();

      // handle an empty document
      if (writer.length() == 0)
      {
         return;
      }

      outputState.load(writer.getContent());
      outputState.parse();
      // After parsing, the current position starts at the root element /json.
      outputState.setPath("/json");
   }

   void resetInput()
   {
      inputState.reset();
      inputState.setEnabled(true);
      inputState.setMode(3);
   }

   void addInputPair(String key, String val)
   {
      inputState.put(key, val, 2);
   }

   void resetOutput()
   {
      outputState.reset();
      outputState.setEnabled(true);
      outputState.setMode(3);
   }

   /**
    * True when compareText returns 0 for "null" against the current text.
    */
   boolean isNullText()
   {
      return (compareText("null", getText()) == 0);
   }

   /**
    * For example, appendIndexedPath("/json/items", 2, "/name") sets the path to
    * "/json/items/[2]/name".
    */
   void appendIndexedPath(String xpath, int index, String append)
   {
      setPath(xpath + "/[" + index + "]" + append);
   }

   /**
    * consume copies any match, even one whose text is the literal null.
    */
   boolean consume(String against, Stopwatch writer)
   {
      return (consumeMatch(against, false, writer));
   }

   /**
    * With text true, a match whose text is null is skipped. On a miss or a skip, false is returned
    * and the saved path is not put back.
    */
   boolean consumeMatch(String against, boolean text, Stopwatch writer)
   {
      String path = outputState.getPath();

      if (hasPath(against))
      {
         if (!text || !isNullText())
         {
            writer.write(outputState.getText());

            // restore the path that was current before the lookup
            outputState.setPath(path);

            return true;
         }
      }

      return false;
   }

   boolean hasPath(String value)
   {
      return outputState.hasPath(value);
   }
}

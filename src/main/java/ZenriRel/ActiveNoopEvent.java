/*
 * An AWT event whose dispatch does nothing, with a fresh Object as its source.
 */
package ZenriRel;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

class ActiveNoopEvent extends AWTEvent
  implements ActiveEvent
{
  ActiveNoopEvent()
  {
    super(new Object(), 0);
  }
  
  @Override
  public void dispatch() {}
}

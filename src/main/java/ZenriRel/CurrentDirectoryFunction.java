/*
 * Resolves to the canonical path of the process working directory and ignores its arguments and
 * tags; an IOException is rethrown as ApiException3 naming this object.
 */
package ZenriRel;

import java.io.File;
import java.io.IOException;

public class CurrentDirectoryFunction
  implements ValueResolver2
{
  @Override
public String resolve(String[] arguments, String[] tags)
    throws ApiException3
  {
    try
    {
      File file = new File(".");
      return file.getCanonicalPath();
    } catch (IOException e) {
      throw new ApiException3(Strings.nameOf(this), "Could not get current directory: " + Strings.messageOf(e));
    }
  }
}

/*
 * Returns the length in bytes of the file at path id as a string; an empty id gives "", and a
 * missing file gives "0" from File.length.
 */
package ZenriRel;

import java.io.File;

public class FileSizeFunction extends BaseFunction implements ValueResolver2{
    @Override
    public String formatValue(String id, String[] args)throws ApiException3{
        if(Strings.isEmpty(id))return "";
        File fi = new File(id);
    return ""+fi.length();
    }
}

package ZenriRel;

import java.io.File;
import java.io.IOException;

final class TempFiles
{
    private static final TempFiles INSTANCE = new TempFiles();

    private TempFiles()
    {
    }

    static TempFiles getInstance()
    {
        return INSTANCE;
    }

    File newTempFile() throws ApiException
    {
        try
        {
            File file = File.createTempFile("zr", ".tmp");
            file.deleteOnExit();
            return file;
        }
        catch (IOException e)
        {
            throw new ApiException(e, 304, "Failed to create a temporary file: " + e.getMessage());
        }
    }
}

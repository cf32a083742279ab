package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

final class FileMover
{
    private FileMover()
    {
    }

    static boolean move(File source, File target)
    {
        try
        {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch (IOException | RuntimeException e)
        {
            return false;
        }
    }
}

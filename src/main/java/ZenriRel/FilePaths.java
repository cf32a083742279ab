package ZenriRel;

import java.io.File;

final class FilePaths
{
    private FilePaths()
    {
    }

    static String join(String dir, String name)
    {
        if (dir == null || dir.isEmpty())
        {
            return name;
        }
        return new File(dir, name).getPath();
    }
}

/*
 * Filename filter accepting only entries that resolve to directories under the listed parent.
 */
package app.shell;

import java.io.File;
import java.io.FilenameFilter;

public final class DirectoryFilter implements FilenameFilter
{

    public final boolean accept(File dir, String name)
    {
        return new File(dir, name).isDirectory();
    }
}

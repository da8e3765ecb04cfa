// Stands in for the app-console host: its file-system utilities, which development app builds never
// use (they write no files).
package com.q1labs.uiframeworks.application.api.util;

public class DefaultFileSystemUtils
{
    private static final DefaultFileSystemUtils instance = new DefaultFileSystemUtils();

    public static DefaultFileSystemUtils getInstance()
    {
        return instance;
    }
}

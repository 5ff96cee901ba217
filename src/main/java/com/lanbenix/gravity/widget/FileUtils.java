package com.lanbenix.gravity.widget;

import java.io.File;
import java.io.IOException;

/**
 * Files that the app downloads, kept in /sdcard/acme/, where GravityActivity reads them back.
 */
public class FileUtils {
    private static final File DIRECTORY = new File(File.separator + "sdcard" + File.separator + "acme");

    /**
     * Makes the folder when it is missing and returns the new, empty file of that name in it.
     */
    public File createFile(String fileName) throws IOException {
        DIRECTORY.mkdirs();
        File file = new File(DIRECTORY, fileName);
        file.delete();
        file.createNewFile();
        return file;
    }
}

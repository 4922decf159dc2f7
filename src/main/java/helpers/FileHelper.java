/*
 * Deletes matching files from a single directory level.
 */
package helpers;

import java.io.File;

public class FileHelper {

    /**
     * Deletes the files in the directory whose names end with the extension (e.g. ".png").
     */
    public static void cleanDirectory(String dir, String extension) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the path is not a readable directory, and then nothing
        // happens. Subdirectories are skipped, and a failed delete is ignored.
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(extension)) {
                    file.delete();
                }
            }
        }
    }
}

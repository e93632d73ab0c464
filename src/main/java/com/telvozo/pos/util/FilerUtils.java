package com.telvozo.pos.util;

import java.io.File;

/**
 * The files of the till's data folder (telvozo-data in the user's home), such as the photos of the kiosk's
 * home page (images/photosBorne/).
 */
public class FilerUtils {

    /** The data folder. */
    public static File folder = new File(System.getProperty("user.home"), "telvozo-data");

    private static FilerUtils instance;

    private FilerUtils() {
    }

    public static synchronized FilerUtils getInstance() {
        if (instance == null) {
            instance = new FilerUtils();
        }
        return instance;
    }

    /** The file at this path relative to the data folder. */
    public File getFileFullPath(String path) {
        return new File(folder, path);
    }
}

package com.telvozo.pos.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The journal of events (JET): one line an event, appended to JET.csv in the folder of the archives.
 */
public class Journal {

    /** The folder of the journal and of the archives of the closed periods. */
    public static File folder = new File(System.getProperty("user.home"), "telvozo-archives");

    public static File getFile() {
        return new File(folder, "JET.csv");
    }

    public static void writeToJET(Event event) throws IOException {
        folder.mkdirs();
        Files.writeString(getFile().toPath(), event + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}

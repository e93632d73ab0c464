package com.telvozo.pos.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Writes the CSV files of the exports and archives.
 */
public class CSVUtil {

    /** Writes the lines (a header, then one line a row) into the file, replacing it. */
    public static void writeStringsToCSVFile(File file, List<String> lines) throws IOException {
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }
}

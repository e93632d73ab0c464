package uk.co.gallenix.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file of PosApps, "posapps.properties" in the user's home, written when PosApps is registered
 * on the till: its presence is the registration.
 */
public class PosAppsProperties {

    private PosAppsProperties() {
    }

    private static File file() {
        return new File(System.getProperty("user.home"), "posapps.properties");
    }

    /** Whether PosApps is registered on this till. */
    public static boolean isPresent() {
        return file().isFile();
    }

    /** The log level of the settings file (INFO, DEBUG, ALL, OFF), or null. */
    public static String getLogging() {
        if (!isPresent()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file())) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty("logging");
    }
}

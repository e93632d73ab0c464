/*
 * Holds the till's settings as a java.util.Properties table layered over built-in defaults. The
 * constructor fills in the defaults, load() adds the file's entries on top when the file exists,
 * and save() writes the table back to the same file. getProperty falls back to a default for any
 * key the file lacks. Call load() before reading, or only the defaults are seen.
 */
package com.telvozo.pos.forms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The settings of the till, read from the file named by the system property "telvozo.config",
 * else "telvozo.properties" in the user's home. Without a file the defaults hold.
 */
public class AppConfig implements AppProperties {

    private final File configFile;
    private final Properties properties;

    /**
     * The path comes from the system property named here, else the properties file in the user's
     * home; the file need not exist yet.
     */
    public AppConfig() {
        this(new File(System.getProperty("telvozo.config",
                new File(System.getProperty("user.home"), "telvozo.properties").getPath())));
    }

    public AppConfig(File configFile) {
        this.configFile = configFile;
        String home = System.getProperty("user.home");
        Properties defaults = new Properties();
        // The default database is an embedded Derby database in the user's home, created on first
        // connection because of create=true.
        defaults.setProperty("db.URL", "jdbc:derby:" + new File(home, "telvozo-database").getPath() + ";create=true");
        defaults.setProperty("db.user", "");
        defaults.setProperty("db.password", "");
        defaults.setProperty("cashdro.host", "127.0.0.1");
        defaults.setProperty("day.start", "6");
        defaults.setProperty("day.end", "2");
        // Passing the defaults as the default table makes getProperty fall back to them, while
        // store() in save() writes only the entries that were loaded or set, never these defaults.
        properties = new Properties(defaults);
    }

    @Override
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        if (value == null) {
            // A null value removes the key, so the default shows through again;
            // Properties.setProperty would reject a null value.
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public void load() {
        // A missing file is not an error: the defaults stay.
        if (configFile.exists()) {
            try (InputStream in = new FileInputStream(configFile)) {
                properties.load(in);
            } catch (IOException e) {
                // A read error is rethrown unchecked, so it escapes StartPOS.main and stops the
                // start-up.
                throw new IllegalStateException("Cannot read the settings file " + configFile, e);
            }
        }
    }

    public void save() throws IOException {
        try (OutputStream out = new FileOutputStream(configFile)) {
            properties.store(out, "Telvozo POS settings");
        }
    }
}

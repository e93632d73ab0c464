/*
 * Starts a till from a settings file in a temporary directory, changes its parameters view and
 * checks what the save writes to the file and what the next start reads back. view writes the
 * file, loads it and activates the JPanelConfiguration bean of a fresh JRootApp, and saved reads
 * the same file again, so view must run first in each test. Each test names its own in-memory
 * database in the settings.
 */
package com.telvozo.pos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import static com.telvozo.test.SwingFind.button;
import static com.telvozo.test.SwingFind.combo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;
import javax.swing.AbstractButton;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JPanelConfigurationTest {

    @TempDir
    File home;
    /**
     * Set by view and read by saved.
     */
    File file;

    /** The parameters view of a till started with these settings in its file. */
    JPanelConfiguration view(String settings) throws Exception {
        file = new File(home, "telvozo.properties");
        try (FileWriter w = new FileWriter(file)) {
            w.write(settings);
        }
        AppConfig config = new AppConfig(file);
        config.load();
        JRootApp root = new JRootApp();
        root.initApp(config);
        JPanelConfiguration view = (JPanelConfiguration) root.getBean("com.telvozo.pos.config.JPanelConfiguration");
        view.activate();
        return view;
    }

    /** What the settings file holds. */
    Properties saved() throws Exception {
        Properties saved = new Properties();
        try (FileReader r = new FileReader(file)) {
            saved.load(r);
        }
        return saved;
    }

    @Test
    void parametersAreShownSavedAndReadAtTheNextStart() throws Exception {
        // Only some settings are given; mandatory.table and encaisse.rapide are absent.
        JPanelConfiguration view = view("mandatory.bip=yes\ntype.caisse=Client\ncall.center=yes\n"
                + "db.URL=jdbc:derby:memory:params;create=true\n");

        assertTrue(button(view, "Bip Obligatoire").isSelected());
        AbstractButton table = button(view, "Table obligatoire");
        assertFalse(table.isSelected());
        table.doClick();
        button(view, "Enregistrer").doClick();

        Properties saved = saved();
        assertEquals("yes", saved.getProperty("mandatory.table"));
        assertEquals("yes", saved.getProperty("mandatory.bip"));
        // A setting absent from the file is written out too, as no.
        assertEquals("no", saved.getProperty("encaisse.rapide"));
        assertEquals("Client", saved.getProperty("type.caisse"));

        // A second start from the saved file sets the till type in AppLocal; JPanelConfigParams
        // loads the same values without counting that as a change, and only a click such as Plus
        // tard marks it changed.
        AppConfig next = new AppConfig(file);
        next.load();
        new JRootApp().initApp(next);
        assertEquals("Client", AppLocal.call_center_type_caisse);
        JPanelConfigParams params = new JPanelConfigParams();
        params.loadProperties(next);
        assertFalse(params.hasChanged());
        assertTrue(button(params, "Table obligatoire").isSelected());
        button(params, "Plus tard").doClick();
        assertTrue(params.hasChanged());
        assertEquals("Client", combo(params, "Serveur").getSelectedItem());
    }

    @Test
    void savingKeepsTheRestaurantAddressAndWritesItsListedPlace() throws Exception {
        File places = new File(home, "places.properties");
        try (FileWriter p = new FileWriter(places)) {
            p.write("12 rue de Rivoli 75004 Paris=48.8555,2.3581\n");
        }
        // Points the address lookup at a file mapping an address to latitude,longitude; cleared
        // after the save so later tests don't use it.
        System.setProperty("standin.places.file", places.getPath());
        button(view("address.resto=12 rue de Rivoli 75004 Paris\ndb.URL=jdbc:derby:memory:resto;create=true\n"),
                "Enregistrer").doClick();
        System.clearProperty("standin.places.file");

        assertEquals("12 rue de Rivoli 75004 Paris", AppLocal.addressResto);
        // The 48.8555,2.3581 entry is split at the comma into address.lat and address.lon.
        assertEquals("48.8555 2.3581", saved().getProperty("address.lat") + " " + saved().getProperty("address.lon"));
    }
}

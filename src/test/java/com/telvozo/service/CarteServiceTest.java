/*
 * Exports the menu data of one in-memory database to ten CSV files through CarteService, zips
 * them, and imports the zip into a second database whose tables were emptied first. Exporting that
 * database again must give the same files, which checks the round trip. Generated ids must then
 * continue after the imported rows.
 */
package com.telvozo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CarteServiceTest {

    @TempDir
    File home;

    static JRootApp start(File home, String db) {
        AppConfig config = new AppConfig(new File(home, "none.properties"));
        config.setProperty("db.URL", "jdbc:derby:memory:" + db + ";create=true");
        JRootApp root = new JRootApp();
        root.initApp(config);
        return root;
    }

    static int count(Session s, String table) throws Exception {
        // COUNT(*) is read as an Integer from the first column.
        return (Integer) s.find("SELECT COUNT(*) FROM " + table, dr -> dr.getInt(1));
    }

    @Test
    void exportWritesTheTenFilesAndAnImportGivesThemBack() throws Exception {
        JRootApp root = start(home, "carte1");
        Session s = root.getSession();
        // A comma in the name, and quotes and commas in product fields, check that CSV quoting
        // survives the round trip.
        s.exec("INSERT INTO CATEGORIES (NAME, COLOR, ORDER_CATEGORY) VALUES ('Desserts, glaces', NULL, 3)");
        s.exec("INSERT INTO PRODUCTS (NAME, CATEGORY, TAX_ID, PRICE_SELL, COLOR) VALUES ('Glace \"maison\"', 4, 1, 4.75, '1,2,3')");
        // A decimal price shows in the export as "1.5", with a point.
        s.exec("UPDATE CARTE_ITEMS SET PRICE = 1.5 WHERE ID_ITEM = 4");
        File out = new File(home, "out");
        out.mkdir();
        new CarteService((DataLogicSales) root.getBean("com.telvozo.dao.DataLogicSales")).exportCarte(out);

        String[] tables = {"printers:PRINTERS", "categories:CATEGORIES", "products:PRODUCTS",
            "ingredientsAndSupplements:SUPPLEMENTS", "supplementItems:SUPPLEMENT_ITEMS", "cartes:CARTES",
            "carteMenus:CARTE_MENUS", "cartesItems:CARTE_ITEMS", "productsIngredientRelations:PRODUCTS_INGREDIENTS",
            "productsSupplementRelations:PRODUCTS_SUPPLEMENTS"};
        for (String t : tables) {
            String[] f = t.split(":");
            // Each file holds a header line plus one line per row; the file name is the failure
            // message.
            assertEquals(1 + count(s, f[1]), Files.readAllLines(new File(out, f[0] + ".csv").toPath()).size(), f[0]);
        }
        assertTrue(Files.readAllLines(new File(out, "cartesItems.csv").toPath()).contains("3,4,1.5"));

        File zip = new File(home, "carte.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : out.listFiles()) {
                // Files go under a carte folder inside the zip.
                z.putNextEntry(new ZipEntry("carte/" + f.getName()));
                z.write(Files.readAllBytes(f.toPath()));
            }
        }
        JRootApp other = start(home, "carte2");
        Session s2 = other.getSession();
        for (String t : tables) {
            // The second database starts with its own seed; emptying these tables leaves only what
            // the import writes.
            s2.exec("DELETE FROM " + t.split(":")[1]);
        }
        DataLogicSales dl2 = (DataLogicSales) other.getBean("com.telvozo.dao.DataLogicSales");
        new CarteService(dl2).importCarte(zip);
        File again = new File(home, "again");
        again.mkdir();
        new CarteService(dl2).exportCarte(again);
        for (File f : out.listFiles()) {
            // Compared as text, file by file, so any change in row order or format fails.
            assertEquals(Files.readString(f.toPath()), Files.readString(new File(again, f.getName()).toPath()), f.getName());
        }
        // new rows get ids after the imported ones
        assertEquals(5, s2.insert("INSERT INTO CATEGORIES (NAME) VALUES ('Nouvelle')"));
    }
}

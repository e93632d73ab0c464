/*
 * Moves the carte data (printers, categories, products, supplements, cartes, menus and their link
 * tables) between the sales DAO and CSV files. exportCarte calls ten exporters in turn. Each reads
 * one list from DataLogicSales and writes one named CSV into the given folder. importCarte reads
 * those same names back from a zip, parses each line with parseLine and hands all rows, keyed by
 * table name, to DataLogicSales.importCarte in a single call. The DAO passed to the constructor is
 * the only state the methods share.
 */
package com.telvozo.service;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.CarteMenu;
import com.telvozo.beans.ProductSupplementsRelation;
import com.telvozo.beans.ProdustIngredientRelation;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.ticket.CarteInfo;
import com.telvozo.pos.ticket.CarteItemInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.SupplementInfo;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.util.CSVUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.apache.commons.io.IOUtils;

public class CarteService {

    /**
     * DAO used for every read during export and for the single write on import; it is set once in
     * the constructor.
     */
    private DataLogicSales m_dlSales;

    public CarteService(DataLogicSales m_dlSales) {
        this.m_dlSales = m_dlSales;
    }

    /**
     * Only zip entries whose base name is one of the export file names are read, and any other
     * entry is ignored. A table with no matching entry gets no key in the map given to the DAO. IO
     * and DAO failures propagate unhandled.
     */
    public void importCarte(File zipFile) throws BasicException, IOException {
        // the files that exportCarte writes, and the table of each
        Map<String, String> tables = Map.of("printers.csv", "PRINTERS", "categories.csv", "CATEGORIES",
                "products.csv", "PRODUCTS", "ingredientsAndSupplements.csv", "SUPPLEMENTS",
                "supplementItems.csv", "SUPPLEMENT_ITEMS", "cartes.csv", "CARTES", "carteMenus.csv", "CARTE_MENUS",
                "cartesItems.csv", "CARTE_ITEMS", "productsIngredientRelations.csv", "PRODUCTS_INGREDIENTS",
                "productsSupplementRelations.csv", "PRODUCTS_SUPPLEMENTS");
        // Maps each table name to its parsed data rows. If two entries share a base name, such as
        // a/products.csv and b/products.csv, the one that comes later in zip order replaces the
        // earlier one.
        Map<String, List<String[]>> rows = new HashMap<>();
        // try-with-resources closes the zip once every entry is read and before the DAO call, so
        // importCarte works only on the in-memory rows.
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                // new File(...).getName() drops any folder path from the entry name, so
                // products.csv matches both at the zip root and inside a subfolder.
                String table = tables.get(new File(entry.getName()).getName());
                if (table != null) {
                    // The whole entry is read into memory as UTF-8, one string per physical line.
                    List<String> lines = IOUtils.readLines(zip.getInputStream(entry), StandardCharsets.UTF_8);
                    List<String[]> values = new ArrayList<>();
                    // la premiere ligne est l'entete
                    for (int i = 1; i < lines.size(); i++) {
                        // Blank lines, such as a trailing one, are skipped so they do not become a
                        // row with a single empty field.
                        if (!lines.get(i).isEmpty()) {
                            values.add(parseLine(lines.get(i)));
                        }
                    }
                    rows.put(table, values);
                }
            }
        }
        // Called once even when no entry matched, in which case the map is empty.
        m_dlSales.importCarte(rows);
    }

    /** The fields of a CSV line: a field in quotes may hold commas, and "" in it is a quote. */
    private static String[] parseLine(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        // Trace for a,"b,""c""",d: a is added at the first comma, and the next quote opens quoted
        // mode. The comma inside is kept, each doubled quote adds one quote, and the closing quote
        // ends quoted mode. The fields are a, b,"c" and d.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Tested before the plain quote case so that a doubled quote inside a quoted field is
            // written once instead of toggling quoted mode twice.
            if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append('"');
                i++;
            } else if (c == '"') {
                // A quote anywhere in the line toggles quoted mode and is not kept itself, so
                // x"y"z reads as xyz.
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is always added, so a line ending in a comma yields a trailing empty
        // field, and a line with n commas outside quotes yields n+1 fields.
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    public void exportCarte(File sourceFolder) throws BasicException, IOException {
        // Each file is written straight into this folder as the absolute path, the separator and
        // the file name.
        String directory = sourceFolder.getAbsolutePath();

        // The exports run one after another. If one throws, the later files are not written, and
        // the files from earlier steps stay in the folder.
        exportPrinters(new File(directory + File.separator + "printers.csv"));
        exportCategories(new File(directory + File.separator + "categories.csv"));
        exportProducts(new File(directory + File.separator + "products.csv"));
        exportSupplements(new File(directory + File.separator + "ingredientsAndSupplements.csv"));
        exportSupplementItems(new File(directory + File.separator + "supplementItems.csv"));
        exportFamilles(new File(directory + File.separator + "cartes.csv"));
        exportFamillesMenus(new File(directory + File.separator + "carteMenus.csv"));
        exportFamillesItems(new File(directory + File.separator + "cartesItems.csv"));
        exportProductsIngredientRelations(new File(directory + File.separator + "productsIngredientRelations.csv"));
        exportProductsSupplementRelations(new File(directory + File.separator + "productsSupplementRelations.csv"));
    }

    /**
     * Like every exporter below, this writes nothing when the DAO returns an empty list, so
     * neither a file nor a header is created. Otherwise the first element supplies the header
     * line, and every element, the first included, supplies one data line.
     */
    public void exportSupplementItems(File csvFile) throws BasicException, IOException {
        List<SupplementItemInfo> supplementItems =  m_dlSales.getSupplementItems();
        List<String> supplementItemsString = new ArrayList<>();

        if(supplementItems.size() > 0 ){
            supplementItemsString.add(supplementItems.get(0).getEntetOfCSV());
            for (SupplementItemInfo supplementItem: supplementItems) {
                supplementItemsString.add(supplementItem.getSupplementItemsAsString());
            }
            CSVUtil.writeStringsToCSVFile(csvFile,supplementItemsString);
        }
    }

    public void exportProductsSupplementRelations(File csvFile) throws BasicException, IOException {
        List<ProductSupplementsRelation> productsSupplementRelations =  m_dlSales.getProductsSupplementRelations();
        List<String> productsSupplementRelationsString = new ArrayList<>();

        if(productsSupplementRelations.size() > 0 ){
            productsSupplementRelationsString.add(productsSupplementRelations.get(0).getEntetOfCSV());
            for (ProductSupplementsRelation pIR: productsSupplementRelations) {
                productsSupplementRelationsString.add(pIR.getpIRAsString());
            }
            CSVUtil.writeStringsToCSVFile(csvFile,productsSupplementRelationsString);
        }
    }


    public void exportProductsIngredientRelations(File csvFile) throws BasicException, IOException {
        List<ProdustIngredientRelation> productsIngredientRelations =  m_dlSales.getProductsIngredientRelations();
        List<String> productsIngredientRelationsString = new ArrayList<>();

        if(productsIngredientRelations.size() > 0 ){
            productsIngredientRelationsString.add(productsIngredientRelations.get(0).getEntetOfCSV());
            for (ProdustIngredientRelation pIR: productsIngredientRelations) {
                productsIngredientRelationsString.add(pIR.getpIRAsString());
            }
            CSVUtil.writeStringsToCSVFile(csvFile,productsIngredientRelationsString);
        }
    }

    public void exportFamillesMenus(File csvFile) throws BasicException, IOException {
        List<CarteMenu> carteMenus =  m_dlSales.getCarteMenus();
        List<String> carteMenusString = new ArrayList<>();

        if(carteMenus.size() > 0 ){
            carteMenusString.add(carteMenus.get(0).getEntetOfCSV());
            for (CarteMenu carteMenu: carteMenus) {
                carteMenusString.add(carteMenu.getCartesMenusAsString());
            }
            CSVUtil.writeStringsToCSVFile(csvFile,carteMenusString);
        }
    }

    public void exportFamillesItems(File csvFile) throws BasicException, IOException {
        List<CarteItemInfo> carteItems =  m_dlSales.getCarteItems();
        List<String> carteItemsString = new ArrayList<>();

        if(carteItems.size() > 0 ){
            carteItemsString.add(carteItems.get(0).getEntetOfCSV());
            for (CarteItemInfo carteItem: carteItems) {
                carteItemsString.add(carteItem.getCartesItemsAsString());
            }
            CSVUtil.writeStringsToCSVFile(csvFile,carteItemsString);
        }
    }

    public void exportPrinters(File csvFile) throws BasicException, IOException {
        List<PrinterInfo> printers =  m_dlSales.getPrinters();
        List<String> printersString = new ArrayList<>();

        if(printers.size() > 0 ){
            printersString.add(printers.get(0).getEntetOfCSV());
            for (PrinterInfo printer: printers) {
                printersString.add(printer.getPrinterAsString());
            }
            CSVUtil.writeStringsToCSVFile(csvFile,printersString);
        }
    }

    public void exportCategories(File csvFile) throws BasicException, IOException {
        // Only what getRootCategories returns is exported to categories.csv.
        List<CategoryInfo> categories =  m_dlSales.getRootCategories();
        List<String> categoriesString = new ArrayList<>();

        if(categories.size() > 0 ){
            categoriesString.add(categories.get(0).getEntetOfCSV());
            for (CategoryInfo cat: categories) {
                categoriesString.add(cat.getCategorieAsString());
            }
            CSVUtil.writeStringsToCSVFile(csvFile,categoriesString);
        }
    }

    public void exportProducts(File csvFile) throws BasicException, IOException {
        List<ProductInfoExt> products =  m_dlSales.getAllProducts();
        List<String> productsString = new ArrayList<>();

        if(products.size() > 0 ){
            productsString.add(products.get(0).getEntetOfCSV());
            for (ProductInfoExt product: products) {
                productsString.add(product.getProductAsString());
            }
            CSVUtil.writeStringsToCSVFile(csvFile,productsString);
        }
    }

    public void exportSupplements(File csvFile) throws BasicException, IOException {
        List<SupplementInfo> supplements =  m_dlSales.getIngredientsAndSupplements();
        List<String> supplementsString = new ArrayList<>();

        if(supplements.size() > 0 ){
            supplementsString.add(supplements.get(0).getEntetOfCSV());
            for (SupplementInfo supplement: supplements) {
                supplementsString.add(supplement.getSupplementAsString());
            }

            CSVUtil.writeStringsToCSVFile(csvFile,supplementsString);
        }
    }

    /**
     * Writes the rows of getCartes to the file that importCarte maps to the CARTES table.
     */
    public void exportFamilles(File csvFile) throws BasicException, IOException {
        List<CarteInfo> cartes =  m_dlSales.getCartes();
        List<String> cartesString = new ArrayList<>();

        if(cartes.size() > 0 ){
            cartesString.add(cartes.get(0).getEntetOfCSV());
            for (CarteInfo carte: cartes) {
                cartesString.add(carte.getCarteAsString());
            }
            CSVUtil.writeStringsToCSVFile(csvFile,cartesString);
        }
    }
}

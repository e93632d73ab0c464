/*
 * Checks a round trip of customer CSV import and export through CustomerService on an app started
 * in a temporary home. The input has a header, one full row whose phone has nine digits, a row
 * with only three columns and a row with an empty name. The database is read after the import, and
 * Clients.csv is read after the export.
 */
package com.telvozo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.JRootApp;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomerServiceTest {

    @TempDir
    File home;

    @Test
    void importPadsShortLinesAndCompletesNineDigitPhonesThenExportWritesThem() throws Exception {
        JRootApp root = CarteServiceTest.start(home, "customers");
        // %s is the phone column, so the same template gives the input row (612345678) and the
        // expected export row (0612345678).
        String full = "Dupont,dupont@mail.fr,%s,,Sonner 2 fois,12,rue de la Paix,75002,Paris,B,Bat 1,48.86,2.33,3,D,1234A,Dupont";
        File csv = new File(home, "clients.csv");
        Files.write(csv.toPath(), List.of("nom,email,tel,tel2,commentaire,numero,adresse,cp,ville,escalier,batiment,"
                + "lat,lon,etage,porte,digicode,interphone", String.format(full, "612345678"), "Martin,,0698765432",
                ",sans@nom.fr,0600000000"));
        CustomerService service = new CustomerService((DataLogicCustomers) root.getBean("com.telvozo.dao.DataLogicCustomers"));
        service.importClients(csv);

        Session s = root.getSession();
        // The nine-digit phone is stored with a leading 0, and the street and city land in
        // ADDRESSES, joined on CUSTOMER_ID.
        assertEquals("0612345678,rue de la Paix,Paris", s.find("SELECT C.PHONE, A.ADDRESS, A.CITY FROM CUSTOMERS C "
                + "JOIN ADDRESSES A ON A.CUSTOMER_ID = C.ID WHERE C.NAME = 'Dupont'",
                dr -> dr.getString(1) + "," + dr.getString(2) + "," + dr.getString(3)));
        service.exportClients(home);
        List<String> lines = Files.readAllLines(new File(home, "Clients.csv").toPath());
        // Header plus Dupont and Martin: the row with an empty name is not among the exported
        // lines.
        assertEquals(3, lines.size());
        assertEquals(String.format(full, "0612345678"), lines.get(1));
        // Martin's three-column line comes back padded with empty columns, with lat and lon
        // written as 0.0.
        assertEquals("Martin,,0698765432,,,,,,,,,0.0,0.0,,,,", lines.get(2));
    }
}

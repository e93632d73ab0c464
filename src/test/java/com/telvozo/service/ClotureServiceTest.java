/*
 * Seeds a till opened two days earlier with one paid ticket from yesterday noon, then logs in. The
 * login finds the session of an earlier day, closes it and logs out. The checks then read the
 * closed till, its Z totals, the daily grand total, the order counter, the journal, and the
 * archive folder written for that day.
 */
package com.telvozo.service;

import static com.telvozo.test.SwingFind.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.data.loader.Session;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.Journal;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClotureServiceTest {

    @TempDir
    File home;

    @Test
    void loginClosesTheSessionOfAnEarlierDay() throws Exception {
        // Journal and archive files go to the temporary folder.
        Journal.folder = home;
        AppConfig config = new AppConfig(new File(home, "none.properties"));
        config.setProperty("db.URL", "jdbc:derby:memory:cloture;create=true");
        JRootApp root = new JRootApp();
        root.initApp(config);
        Session s = root.getSession();
        // Milliseconds in one day.
        long day = 24 * 3600 * 1000L;
        Calendar noon = Calendar.getInstance(); // yesterday at noon, in yesterday's business day at any hour
        noon.add(Calendar.DATE, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        Date yesterday = noon.getTime();
        s.exec("INSERT INTO CAISSE (ID, DATE_OPEN, USER_OPEN, OUVERTE) VALUES ('c1', ?, '1', TRUE)",
                new Date(System.currentTimeMillis() - 2 * day));
        s.exec("INSERT INTO TICKETS (ID, NUMERO_ORDER, DATE_TICKET, CAISSE, STATUS, SUM_TOTAL, TOTAL) "
                + "VALUES ('t1', 41, ?, 'c1', 'paid', 19.5, 19.5)", yesterday);
        String line = "INSERT INTO TICKETLINES (TICKET_ID, LINE_NUMBER, NAME, MULTIPLY, PRICE, TAX_ID, TAX_RATE, "
                + "IS_DIVER, HT_AMOUNT, TAX_AMOUNT) VALUES ('t1', ?, ?, 1, ?, ?, ?, ?, ?, ?)";
        // Three lines: 11.0 at 10 % is 10.0 + 1.0, followed by two "divers" lines at 10 % and 20
        // %.
        s.exec(line, 0, "Burger", 11.0, 2, 0.1, false, 10.0, 1.0);
        s.exec(line, 1, "Divers 10", 5.5, 2, 0.1, true, 5.0, 0.5);
        s.exec(line, 2, "Divers 20", 3.0, 3, 0.2, true, 2.5, 0.5);
        s.exec("UPDATE ORDER_NUMBER SET NUMERO = 42");

        button(root, "Administrateur").doClick();

        // After the closing, no user view remains and no user is logged in.
        assertNull(root.getAppUserView());
        assertNull(AppLocal.user);
        assertEquals("false,0", s.find("SELECT OUVERTE, USER_CLOSE FROM CAISSE WHERE ID = 'c1' AND DATE_CLOSE IS NOT NULL",
                dr -> dr.getString(1) + "," + dr.getString(2)));
        // Z totals add up the lines: 10 + 5 + 2.5 = 17.5 before tax, 1 + 0.5 + 0.5 = 2.0 tax, 19.5
        // with tax.
        assertEquals("17.5,2.0,19.5", s.find("SELECT HT_AMOUNT, TAX_AMOUNT, TTC_AMOUNT FROM CAISSE_Z WHERE CAISSE = 'c1'",
                dr -> dr.getDouble(1) + "," + dr.getDouble(2) + "," + dr.getDouble(3)));
        // the taxes of the "divers" lines are added to those of the same rate
        String id = DataLogicSales.periodeId("j", yesterday);
        // TVA10 holds 11 + 5.5 = 16.5 and TVA20 holds the 3.0 line, both with tax; the period id
        // comes from periodeId for yesterday.
        assertEquals(id + ",19.5,19.5,0.0,16.5,3.0,44", s.find("SELECT ID, CUMUL, CUMUL_PERPETUAL, TVA5, TVA10, TVA20, "
                + "LENGTH(SIGNATURE) FROM GRAND_TOTAL_PERIODE WHERE TYPE_PERIODE = 'j'", dr -> dr.getString(1) + ","
                + dr.getDouble(2) + "," + dr.getDouble(3) + "," + dr.getDouble(4) + "," + dr.getDouble(5) + ","
                + dr.getDouble(6) + "," + dr.getInt(7)));
        // The order counter starts again at 1.
        assertEquals(1, (int) (Integer) s.find("SELECT NUMERO FROM ORDER_NUMBER", dr -> dr.getInt(1)));
        assertTrue(Files.readString(Journal.getFile().toPath()).startsWith("170,Traitement de fond de caisse,"));
        File archive = new File(home, "j-" + id);
        // The second line, after the header, is ticket t1 with order number 41.
        assertTrue(Files.readAllLines(new File(archive, "tickets.csv").toPath()).get(1).startsWith("t1,41,"));
        // A header plus one grand total row.
        assertEquals(2, Files.readAllLines(new File(archive, "grandTotal.csv").toPath()).size());
        assertTrue(new File(archive, "JET.csv").exists());
    }
}

/*
 * Starts JRootApp on in-memory Derby databases and checks startup and login. The database is
 * created on the first start and reused by the next. Logging in sets the AppLocal user and token
 * and opens one CAISSE session, and a later login within the same business day keeps that token.
 * Each test names its own database through config, so tests share no rows.
 */
package com.telvozo.pos.forms;

import static com.telvozo.test.SwingFind.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.telvozo.data.loader.Session;
import com.telvozo.test.SwingFind;
import java.io.File;
import java.util.Calendar;
import javax.swing.AbstractButton;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JRootAppTest {

    @TempDir
    File home;

    /**
     * The file needn't exist; create=true lets Derby create the named in-memory database on first
     * connection.
     */
    static AppConfig config(File file, String db) {
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", "jdbc:derby:memory:" + db + ";create=true");
        return config;
    }

    static int count(Session session, String sql) throws Exception {
        // find returns the first column of the first row as an Object, cast here for COUNT
        // queries.
        return (Integer) session.find(sql, dr -> dr.getInt(1));
    }

    @Test
    void startCreatesTheDatabaseOnceAndLogsTheUserIn() throws Exception {
        AppConfig config = config(new File(home, "none.properties"), "start");
        config.setProperty("call.center", "yes");
        JRootApp root = new JRootApp();
        assertTrue(root.initApp(config));
        assertEquals("yes", AppLocal.is_call_center);
        // With no day.start set, the business day bounds come out as 6 and 2.
        assertEquals(6, AppLocal.dateStart);
        assertEquals(2, AppLocal.dateEnd);
        // The same bean name yields the same instance, so a bean is built once per app.
        assertSame(root.getBean("com.telvozo.dao.DataLogicSales"), root.getBean("com.telvozo.dao.DataLogicSales"));

        button(root, "Administrateur").doClick();
        assertEquals("0", AppLocal.user.getId());
        assertNotNull(AppLocal.token);
        assertEquals(AppLocal.token, root.getActiveCashIndex());
        assertSame(AppLocal.user, root.getAppUserView().getUser());
        assertEquals(1, count(root.getSession(), "SELECT COUNT(*) FROM CAISSE WHERE OUVERTE = TRUE"));
        String token = AppLocal.token;

        // The second JRootApp runs on the same in-memory database, still alive in this JVM: 2
        // PEOPLE rows show startup didn't seed them again, and the Serveur login (role 2) joins
        // the open CAISSE session with the same token instead of opening another.
        root.closeAppView();
        assertEquals(null, AppLocal.user);
        JRootApp second = new JRootApp();
        assertTrue(second.initApp(config));
        assertEquals(2, count(second.getSession(), "SELECT COUNT(*) FROM PEOPLE"));
        button(second, "Serveur").doClick();
        assertEquals(token, AppLocal.token);
        assertEquals("2", second.getAppUserView().getUser().getRole());
        assertEquals(1, count(second.getSession(), "SELECT COUNT(*) FROM CAISSE"));
    }

    @Test
    void aSessionOpenedBeforeTheFirstHourOfTheDayIsKeptAtTheNextLogin() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // hour + 1 must still be an hour of the day, so the test is skipped from 23h on.
        assumeTrue(hour < 23);
        AppConfig config = config(new File(home, "early.properties"), "early");
        config.setProperty("day.start", String.valueOf(hour + 1)); // the current business day began yesterday
        JRootApp root = new JRootApp();
        assertTrue(root.initApp(config));
        // Logging out and back in within that business day returns the session opened first.
        button(root, "Administrateur").doClick();
        String token = AppLocal.token;
        root.closeAppView();
        button(root, "Administrateur").doClick();
        assertNotNull(root.getAppUserView());
        assertEquals(token, AppLocal.token);
    }

    @Test
    void unreachableDatabaseShowsNoUser() {
        AppConfig config = config(new File(home, "none.properties"), "x");
        // Without create=true Derby won't create the missing database, so initApp reports failure
        // and shows no login buttons.
        config.setProperty("db.URL", "jdbc:derby:memory:missing");
        JRootApp root = new JRootApp();
        assertFalse(root.initApp(config));
        assertTrue(SwingFind.all(root, AbstractButton.class).isEmpty());
    }
}

/*
 * Tests the history and statistics screens on in-memory databases seeded through ticket, which
 * writes a ticket of one line whose totals are quantity times price. Each test places tickets at
 * chosen hours around the business day bounded by AppLocal.dateStart and AppLocal.dateEnd. It then
 * reads back what the panels show: rows of the articles table, points of the JavaFX line charts,
 * values of the JFreeChart pies and the labels of the statistics screen. Swing work goes through
 * invokeAndWait, and JavaFX work through Platform.runLater with a latch. The business-day test
 * sets the dateStart and dateEnd statics, which the other tests read too.
 */
package com.telvozo.pos.statistic;

import static com.telvozo.test.SwingFind.all;
import static com.telvozo.test.SwingFind.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvozo.beans.DateUtils;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatisticsTest {

    @TempDir
    File home;

    @BeforeAll
    static void fx() {
        // Starts the JavaFX toolkit for the class and keeps it running when windows close.
        new JFXPanel();
        Platform.setImplicitExit(false);
    }

    JRootApp root(String db) {
        AppConfig config = new AppConfig(new File(home, "none.properties"));
        config.setProperty("db.URL", "jdbc:derby:memory:" + db + ";create=true");
        JRootApp root = new JRootApp();
        root.initApp(config);
        return root;
    }

    /** A ticket of one line; product ids of the seed: 1 Cheeseburger, 2 Frites (Burgers), 3 Coca-Cola 33cl. */
    static void ticket(Session s, Date date, String status, String type, int product, String name, double qtt,
            double price) throws Exception {
        // A random id per ticket keeps tickets with the same data apart and links the line to its
        // ticket.
        String id = UUID.randomUUID().toString();
        s.exec("INSERT INTO TICKETS (ID, DATE_TICKET, TYPE_ORDER, STATUS, SUM_TOTAL, TOTAL) VALUES (?, ?, ?, ?, ?, ?)",
                id, date, type, status, qtt * price, qtt * price);
        s.exec("INSERT INTO TICKETLINES (TICKET_ID, LINE_NUMBER, PRODUCT_ID, NAME, MULTIPLY, PRICE) "
                + "VALUES (?, 0, ?, ?, ?, ?)", id, product, name, qtt, price);
    }

    /**
     * Moves by whole days, then by hours; hours past 23 roll into the next day, so at(day, 0, 25)
     * equals at(day, 1, 1).
     */
    static Date at(Date day, int days, int hours) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        c.add(Calendar.DATE, days);
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c.getTime();
    }

    /** The rows of the table of articles, shown by the list button (the one with an icon) and hidden again. */
    static List<String> rows(JPanelStatistic panel) throws Exception {
        // The list button is the first button with an icon; the first click shows the table so its
        // model can be read, and the second hides it again, leaving the panel as it was.
        AbstractButton list = all(panel, AbstractButton.class).stream().filter(b -> b.getIcon() != null).findFirst().get();
        swing(list::doClick);
        TableModel m = all(panel, JTable.class).get(0).getModel();
        swing(list::doClick);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < m.getRowCount(); i++) {
            // Each row is name, quantity and amount joined by spaces, e.g. "Cheeseburger 2.0
            // €17,00" for 2 × 8.5.
            rows.add(m.getValueAt(i, 0) + " " + m.getValueAt(i, 1) + " " + m.getValueAt(i, 2));
        }
        return rows;
    }

    /** The value at x of the line chart shown in the n-th JavaFX panel (0: orders, 1: turnover). */
    static Number point(JPanelStatistic panel, int n, String x) {
        // Only the first series of the chart is searched; x is matched as text, such as an hour
        // "12", a weekday name or a day of the month.
        LineChart<?, ?> chart = (LineChart<?, ?>) all(panel, JFXPanel.class).get(n).getScene().getRoot();
        for (XYChart.Data<?, ?> d : chart.getData().get(0).getData()) {
            if (x.equals(d.getXValue())) {
                return (Number) d.getYValue();
            }
        }
        throw new AssertionError("no point " + x);
    }

    /** The days on the axis of the month's orders. */
    static int days(JPanelStatistic panel) {
        return ((LineChart<?, ?>) all(panel, JFXPanel.class).get(0).getScene().getRoot()).getData().get(0).getData().size();
    }

    /**
     * n picks the JFreeChart panel in layout order; the tests read categories from the first and
     * order types from the second.
     */
    static Number pie(JPanelStatistic panel, int n, String key) {
        return ((PiePlot) all(panel, ChartPanel.class).get(n).getChart().getPlot()).getDataset().getValue(key);
    }

    static void swing(Runnable r) throws Exception {
        // Returns only after the Swing thread has run r.
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    void chartsPanelShowsTheDayTheWeekAndTheMonth() throws Exception {
        JRootApp root = root("charts");
        Session s = root.getSession();
        Calendar now = Calendar.getInstance();
        // The business day under way: yesterday while the current hour is not past dateEnd, else
        // today.
        Date day = at(DateUtils.getToday(), now.get(Calendar.HOUR_OF_DAY) <= AppLocal.dateEnd ? -1 : 0, 0);
        Calendar week = Calendar.getInstance();
        week.setTime(DateUtils.getToday());
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        // Noon on the first day of this week, or on the next day when the first day is the
        // business day itself, so this ticket stays out of the day view.
        Date otherDay = at(week.getTime(), week.getTime().equals(day) ? 1 : 0, 12);
        Date nextWeek = at(week.getTime(), 7, 12);
        // Noon on the first day of next week while that is still this month, else noon on the
        // first of the month, so the ticket falls in the current month.
        Date otherWeek = nextWeek.getMonth() == now.get(Calendar.MONTH) ? nextWeek : at(DateUtils.getToday(), 1 - now.get(Calendar.DATE), 12);
        ticket(s, at(day, 0, 12), "paid", "Sur Place", 1, "Cheeseburger", 2, 8.5);
        ticket(s, at(day, 1, 1), "paid", "A Emporter", 3, "Coca-Cola 33cl", 1, 2.5);
        // A pending ticket, left out of every count below: the day view shows no Frites.
        ticket(s, at(day, 0, 13), "pending", "Sur Place", 2, "Frites", 5, 3);
        ticket(s, otherDay, "paid", "En Livraison", 2, "Frites", 3, 3);
        ticket(s, otherWeek, "paid", "Sur Place", 2, "Frites", 1, 3);
        // Today minus its day of month is the last day of the month before; three days earlier
        // still, this ticket shows only after moving back one month.
        ticket(s, at(DateUtils.getToday(), -now.get(Calendar.DATE) - 3, 12), "paid", "Sur Place", 4, "Eau", 4, 2);

        JPanelStatistic panel = (JPanelStatistic) root.getBean("com.telvozo.pos.statistic.JPanelStatistic");
        assertEquals("Historique", panel.getTitle());
        JFrame frame = new JFrame();
        // The panel is shown in a sized frame so its charts get a real layout.
        swing(() -> {
            frame.add(panel);
            frame.setSize(1100, 700);
            frame.setVisible(true);
        });
        swing(() -> {
            try {
                panel.activate();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The day holds the paid Cheeseburger and the Coca past midnight; the pending Frites and
        // the tickets of other days are left out.
        assertEquals(List.of("Cheeseburger 2.0 €17,00", "Coca-Cola 33cl 1.0 €2,50"), rows(panel));
        // One order at 12 and one at 1 on the orders chart; the turnover at 12 is 2 × 8.5 = 17.
        assertEquals(1, point(panel, 0, "12"));
        assertEquals(1, point(panel, 0, "1"));
        assertEquals(17.0, point(panel, 1, "12"));
        // 2.0 is the quantity of Cheeseburger under Burgers; the order-type pie holds 1.0 for the
        // one takeaway ticket of one Coca.
        assertEquals(2.0, pie(panel, 0, "Burgers"));
        assertEquals(1.0, pie(panel, 1, "A Emporter"));

        swing(() -> button(panel, "semaine").doClick());
        for (int i = 0; i < 2; i++) { // the JavaFX panels size their scenes, then ask Swing for a new layout
            CountDownLatch fx = new CountDownLatch(1);
            Platform.runLater(fx::countDown);
            fx.await();
            Thread.sleep(200);
            swing(() -> { });
        }
        JFlowPanel charts = all(panel, JFlowPanel.class).get(0);
        assertEquals(charts.getPreferredSize().height, charts.getHeight()); // laid out in the scroll pane, not blank
        // The week adds the Frites of otherDay, 3 × 3 = 9, listed ahead of the day's two lines.
        assertEquals(List.of("Frites 3.0 €9,00", "Cheeseburger 2.0 €17,00", "Coca-Cola 33cl 1.0 €2,50"), rows(panel));
        String[] days = {"Dimanche", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi"};
        // Weekday names are indexed by Date.getDay, where 0 is Sunday, to find otherDay on the
        // week charts.
        assertEquals(1, point(panel, 0, days[otherDay.getDay()]));
        assertEquals(9.0, point(panel, 1, days[otherDay.getDay()]));

        swing(() -> button(panel, "mois").doClick());
        assertEquals(1, point(panel, 0, String.valueOf(otherWeek.getDate())));
        // The business day counts two orders on its date in the month chart, the one past midnight
        // included.
        assertEquals(2, point(panel, 0, String.valueOf(day.getDate())));
        assertEquals(now.getActualMaximum(Calendar.DATE), days(panel));
        swing(() -> button(panel, "<<").doClick());
        // After "<<" the first row of the month before is the Eau ticket: 4 × 2 = 8.
        assertEquals("Eau 4.0 €8,00", rows(panel).get(0));
        now.add(Calendar.MONTH, -1);
        assertEquals(now.getActualMaximum(Calendar.DATE), days(panel)); // one of the two months has not 30 days
        swing(frame::dispose);
    }

    @Test
    void statisticsScreenShowsTheDayPicked() throws Exception {
        JRootApp root = root("stats");
        // Business date: now moved back by dateStart hours, so before the first hour it is still
        // the previous date, taken at midnight.
        Date day = Date.from(LocalDateTime.now().minusHours(AppLocal.dateStart).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault()).toInstant());
        ticket(root.getSession(), at(day, 0, 12), "paid", "Sur Place", 1, "Cheeseburger", 2, 8.5);
        ticket(root.getSession(), at(day, 1, 1), "paid", "A Emporter", 3, "Coca-Cola 33cl", 1, 2.5);
        // 20:00 the evening before, which belongs to the previous business day.
        ticket(root.getSession(), at(day, -1, 20), "paid", "Sur Place", 2, "Frites", 3, 3);

        JPanelStats panel = (JPanelStats) root.getBean("com.telvozo.pos.statistic.JPanelStats");
        panel.activate();
        Parent screen = all(panel, JFXPanel.class).get(0).getScene().getRoot();
        List<String> shown = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // The screen is read and changed in one FX task: the labels are read, the day before is
        // picked, and the labels are read again.
        Platform.runLater(() -> {
            TableView<?> products = (TableView<?>) screen.lookup("#products");
            shown.add(products.getColumns().get(0).getCellData(1) + " " + products.getColumns().get(2).getCellData(1));
            shown.add(((TableView<?>) screen.lookup("#types")).getColumns().get(1).getCellData(0).toString());
            for (int i = 0; i < 2; i++) {
                shown.add(((Label) screen.lookup("#turnover")).getText());
                shown.add(((Label) screen.lookup("#orders")).getText());
                ((DatePicker) screen.lookup("#datepicker")).setValue(LocalDateTime.now().minusHours(AppLocal.dateStart)
                        .toLocalDate().minusDays(1));
            }
            done.countDown();
        });
        done.await();
        // The day gives €19,50 = 17 + 2.5 over 2 orders, and the day before gives €9,00 = 3 × 3
        // over 1 order.
        assertEquals(List.of("Coca-Cola 33cl €2,50", "1", "€19,50", "2", "€9,00", "1"), shown);
    }

    @Test
    void businessDayRunsFromTheFirstToTheLastHour() throws Exception {
        JRootApp root = root("window");
        Date day = at(DateUtils.getToday(), -40, 0);
        // Hours past 23 fall on the next calendar day: 25 is 01:00 and 27 is 03:00.
        int[] hours = {5, 9, 23, 25, 27};
        for (int h : hours) {
            ticket(root.getSession(), at(day, 0, h), "paid", "Sur Place", 1, "H" + h, 1, 1);
        }
        JPanelStatistic panel = (JPanelStatistic) root.getBean("com.telvozo.pos.statistic.JPanelStatistic");
        // From 8 to 23 only H9 is in: 5 is before the start, 23 is already out, and 25 and 27 are
        // on the next date.
        AppLocal.dateStart = 8;
        AppLocal.dateEnd = 23;
        panel.setTime(day);
        swing(() -> load(panel));
        assertEquals(List.of("H9 1.0 €1,00"), rows(panel));
        // A ticket at noon today, for the day view chosen next.
        ticket(root.getSession(), at(DateUtils.getToday(), 0, 12), "paid", "Sur Place", 1, "Midi", 1, 1);
        swing(() -> button(panel, "Jour").doClick()); // a day within the calendar day: today's at any hour
        assertEquals(List.of("Midi 1.0 €1,00"), rows(panel));
        JTextField shown = all(panel, JTextField.class).get(0);
        swing(() -> button(panel, "<<").doClick());
        assertEquals("Hier", shown.getText());
        swing(() -> button(panel, ">>").doClick());
        assertEquals("Aujourd'hui", shown.getText());

        // With the end below the start, the day runs past midnight: 23:00 and 01:00 are in, 03:00
        // and 05:00 are out, and 9 stays in.
        AppLocal.dateStart = 6;
        AppLocal.dateEnd = 2;
        panel.setTime(day);
        swing(() -> load(panel));
        assertEquals(List.of("H23 1.0 €1,00", "H25 1.0 €1,00", "H9 1.0 €1,00"), rows(panel));
    }

    @Test
    void inactivityInTheChartsPanelLogsTheUserOff() throws Exception {
        JRootApp root = root("logoff");
        ((AppConfig) root.getProperties()).setProperty("till.autoLogoff", "true");
        ((AppConfig) root.getProperties()).setProperty("till.autotimer", "1");
        button(root, "Administrateur").doClick();
        swing(() -> button(root, "Historique").doClick());
        // Polls every 100 ms for about ten seconds at most, until the logoff clears the user.
        for (int i = 0; i < 100 && AppLocal.user != null; i++) {
            Thread.sleep(100);
        }
        assertNull(AppLocal.user);
    }

    static void load(JPanelStatistic panel) {
        try {
            // Wraps the checked exception so load can run as a Runnable on the Swing thread.
            panel.load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

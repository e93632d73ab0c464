/*
 * Shows sales statistics for a chosen day, week or month, either as a set of charts or as a
 * product table. The period buttons and the previous/next arrows set the anchor date and tyepDate,
 * then call setTime to turn them into the dateStart–dateEnd query window, then call load, which
 * queries DataLogicSales and rebuilds both the table model and the chart flow panel. The hours in
 * AppLocal.dateStart and AppLocal.dateEnd bound a business day; when the end hour is not after the
 * start hour, the day runs past midnight, which shifts the window, the hour slots and which
 * calendar date counts as today. Line charts are JavaFX scenes inside JFXPanels and pies are
 * JFreeChart panels, and resetOrders gives each line chart a zero-filled slot list so that periods
 * without sales still plot. activate also starts an optional inactivity timer that closes the app
 * view.
 */
package com.telvozo.pos.statistic;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicSystem;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.printer.TicketParser;
import com.telvozo.pos.sales.TicketsEditor;
import com.telvozo.pos.ticket.CategoryStatisticInfo;
import com.telvozo.pos.ticket.DayInfo;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.OrderStatisticInfo;
import com.telvozo.pos.ticket.ProduitStatistic;
import com.telvozo.pos.util.InactivityListener;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleInsets;

public class JPanelStatistic extends javax.swing.JPanel implements JPanelView, BeanFactoryApp {

    /**
     * Parser built in init from the app's ticket device and the system data logic.
     */
    private TicketParser m_TTP;
    /**
     * Model behind the Statistic table, with one row per product holding its name, the quantity
     * sold and the formatted turnover; init sets its columns and each load rebuilds its rows.
     */
    protected DefaultTableModel modelOrder;
    protected DefaultTableModel modelDetail;
    /**
     * Set by init. Every data logic lookup, every property read and the logout cast go through it,
     * so nothing else works before init runs.
     */
    protected AppView m_App;
    protected DataLogicSystem dlSystem;
    protected DataLogicSales dlSales;
    /**
     * Closes the app view by casting m_App to JRootApp; it is handed to the InactivityListener
     * created in activate.
     */
    private Action logout;
    /**
     * Created and started in activate only when delay is non-zero, and stopped in deactivate; it
     * stays null until then, which is why deactivate checks it.
     */
    private InactivityListener listener;
    /**
     * Inactivity timeout in milliseconds; 0 means no listener is started.
     */
    private Integer delay;
    //composants
    protected TicketsEditor m_panelticket;
    //variables
    private Date date;
    private PaymentsModel m_PaymentsDay = null;
    private PaymentsModel m_PaymentsMonth = null;
    /**
     * Start of the query window: the anchor date plus AppLocal.dateStart hours, computed by
     * setTime and passed to every DataLogicSales call in load.
     */
    private Date dateStart;
    /**
     * End of the query window, also from setTime; with start hour 10 and end hour 2 in the day
     * view it falls at 02:00 on the following day.
     */
    private Date dateEnd;

    //listes de données
    private List<HourInfo> orders;
    /**
     * Per-weekday rows for the week view, filled by load and matched by day number in the week
     * series builders.
     */
    private List<DayInfo> ordersDays;
    /**
     * Zero-filled slots rebuilt by resetOrders at the start of every loadSerie method, which then
     * overwrites the matching slots; the list therefore holds only the data of the last chart
     * built.
     */
    private List<HourInfo> defaultOrders;
    /**
     * Category quantities for the category pie, which is added only when this list has at least
     * one entry.
     */
    private List<CategoryStatisticInfo> categories;
    /**
     * Order type quantities for the second pie, which is shown only when AppLocal.licence is not
     * "venteDetail" and this list is non-empty.
     */
    private List<OrderStatisticInfo> types;
    /**
     * Holds the charts. Each load clears and refills it; it sits inside scroll.
     */
    private JFlowPanel flowpanel;
    /**
     * Product rows loaded for the current window and copied into modelOrder.
     */
    private List<ProduitStatistic> products;
    /**
     * True while jPanel8 shows the charts, false while it shows the table; jChoice toggles it and
     * activate resets it to true.
     */
    private Boolean graphs;
    /**
     * Scroll pane around flowpanel, swapped in and out of jPanel8 against jPanel3, the table
     * panel.
     */
    JScrollPane scroll;
    /**
     * Period kind: "day", "week" or "month". It must be set before setTime, because setTime,
     * resetOrders, load and both arrow handlers branch on it; any other value leaves the window
     * end at the anchor date and adds no line charts.
     */
    private String tyepDate;

    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * French abbreviated month plus year, used for the month label in jdate.
     */
    private static final SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM yyyy", Locale.FRENCH);
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

    //thème des graphiques JFreeChart
    static {
        // Sets the theme globally through ChartFactory, so charts the factory builds after this
        // class loads use this theme with shadows turned on.
        ChartFactory.setChartTheme(new StandardChartTheme("JFree/Shadow", true));
    }

    /**
     * initComponents places the table panel jPanel3 inside jPanel8; the constructor replaces it
     * with the chart scroll pane, so the chart view is the one shown first.
     */
    public JPanelStatistic() {

        initComponents();
        // Removes the table panel that initComponents added, leaving jPanel8 empty before the
        // scroll pane goes in.
        jPanel8.removeAll();
        delay = 0;

        flowpanel = new JFlowPanel();
        this.scroll = new JScrollPane(this.flowpanel);
        this.scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        this.scroll.getVerticalScrollBar().setPreferredSize(new Dimension(35, 35));
        flowpanel.setBackground(Color.white);
        flowpanel.setAlignmentY(CENTER_ALIGNMENT);
        jPanel8.add(this.scroll, BorderLayout.CENTER);
        jPanel8.validate();
        jPanel8.repaint();
    }

    /**
     * Builds a pie chart panel from the dataset with no legend, tooltips on and no URLs. The empty
     * title leaves only the sections and their linked labels, and the preferred size of 500 by 300
     * sets its slot in the flow panel.
     */
    private JPanel createPie(PieDataset dataset) {
        JFreeChart chart = ChartFactory.createPieChart(
                "", dataset, false, true, false
        );

        TextTitle t = chart.getTitle();
        t.setHorizontalAlignment(HorizontalAlignment.LEFT);
        t.setPaint(new Color(240, 240, 240));
        t.setFont(new Font("Arial", Font.BOLD, 26));

        PiePlot plot = (PiePlot) chart.getPlot();
        // A null background paint leaves the plot area transparent, so the chart background shows
        // through.
        plot.setBackgroundPaint(null);
        plot.setInteriorGap(0.04);
        plot.setOutlineVisible(false);

        plot.setSectionOutlinesVisible(true);
        plot.setBaseSectionOutlineStroke(new BasicStroke(2.0f));

        plot.setLabelFont(new Font("Courier New", Font.BOLD, 14));
        plot.setLabelLinkPaint(Color.BLACK);
        plot.setLabelLinkStroke(new BasicStroke(2.0f));
        plot.setLabelOutlineStroke(null);
        plot.setLabelPaint(Color.BLACK);
        plot.setLabelBackgroundPaint(null);

        chart.setPadding(new RectangleInsets(4, 8, 2, 2));

        ChartPanel panel = new ChartPanel(chart);
        panel.setMouseWheelEnabled(true);
        panel.setPreferredSize(new Dimension(500, 300));

        return panel;
    }

    /**
     * Initialise le panneau
     *
     * @param app
     * @throws BeanFactoryException
     */
    @Override
    public void init(AppView app) throws BeanFactoryException {

        // Looks up both data logic beans by class name. load needs dlSales, so init must run
        // before activate or any button handler.
        m_App = app;
        dlSystem = (DataLogicSystem) m_App.getBean("com.telvozo.dao.DataLogicSystem");
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        this.m_TTP = new TicketParser(m_App.getDeviceTicket(), dlSystem);

        // The lists are created here rather than where they are declared; defaultOrders in
        // particular must exist before resetOrders calls clear on it.
        orders = new ArrayList<HourInfo>();
        ordersDays = new ArrayList<DayInfo>();
        defaultOrders = new ArrayList<HourInfo>();
        categories = new ArrayList<CategoryStatisticInfo>();
        types = new ArrayList<OrderStatisticInfo>();
        //tableau des articles
        modelOrder = new DefaultTableModel();
        // Replaces the four-column placeholder model from initComponents with the three-column
        // product model.
        Statistic.setRowHeight(40);
        String[] columnsOrders = {"Article", "Quantité Vendue", "Chiffre d'affaire"};
        modelOrder.setColumnIdentifiers(columnsOrders);
        Statistic.setModel(modelOrder);
        graphs = true;
        // Starts in day mode; activate then calls loadDay, which sets the same value again.
        tyepDate = "day";
        logout = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((JRootApp) m_App).closeAppView();
            }
        };
    }

    /**
     * Rebuilds defaultOrders with one zero slot per x-axis position of the current period. In day
     * mode the slots are hours: start 8 and end 20 give 8 to 20 inclusive, 13 slots. When the end
     * hour is not after the start hour, the slots run from the start hour to 23 and then from 0 up
     * to but not including the end, so start 10 and end 2 gives 10 to 23, then 0 and 1 (16 slots);
     * equal hours give all 24.
     */
    public void resetOrders() {
        defaultOrders.clear();
        switch (tyepDate) {
            case "day":
                if (AppLocal.dateEnd <= AppLocal.dateStart) {
                    for (int i = AppLocal.dateStart; i <= 23; i++) {
                        defaultOrders.add(new HourInfo(0, 0.0, i));
                    }
                    for (int i = 0; i < AppLocal.dateEnd; i++) {
                        defaultOrders.add(new HourInfo(0, 0.0, i));
                    }
                } else {
                    for (int i = AppLocal.dateStart; i <= AppLocal.dateEnd; i++) {
                        defaultOrders.add(new HourInfo(0, 0.0, i));
                    }
                }
                break;
            case "week":
                // Week mode uses seven slots numbered 0 to 6, which the week series builders match
                // against day numbers.
                for (int i = 0; i < 7; i++) {
                    defaultOrders.add(new HourInfo(0, 0.0, i));
                }
                break;
            case "month":
                // Month mode needs date to be set, because the slot count is the length of date's
                // month: a 30-day month gives slots 1 to 30.
                Calendar calMonth = Calendar.getInstance();
                calMonth.setTime(date);
                for (int i = 1; i <= calMonth.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                    defaultOrders.add(new HourInfo(0, 0.0, i));
                }
                break;
        }
    }

    /**
     * Selects the day view for the current business day, highlights the day button, computes the
     * window and reloads.
     */
    public void loadDay() {
        jBntDay.setBackground(new Color(89, 171, 227));
        jBtnWeek.setBackground(new Color(129, 207, 224));
        jBtnMonth.setBackground(new Color(129, 207, 224));
        Calendar calToday = Calendar.getInstance();
        date = DateUtils.getToday();
        // When the business day wraps past midnight and the clock hour is between 0 and
        // AppLocal.dateEnd inclusive, the current business day began yesterday, so the anchor
        // moves back one day; with start 10 and end 2, at 01:30 the anchor becomes the previous
        // date.
        if (AppLocal.dateEnd <= AppLocal.dateStart && calToday.getTime().getHours() >= 0 && calToday.getTime().getHours() <= AppLocal.dateEnd) {
            calToday.setTime(date);
            calToday.add(Calendar.DAY_OF_YEAR, -1);
            date = calToday.getTime();
        }
        next.setVisible(false);
        jdate.setText("Aujourd'hui");
        // Set before setTime, which picks the window end by period kind.
        tyepDate = "day";
        jLabelTitleDate.setText("Date jour");
        setTime(date);
        // Load failures are logged and reported in a dialog instead of being thrown; any part that
        // load rebuilt before the failing query stays rebuilt.
        try {
            load();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelStatistic.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Impossible de charger les statistiques : " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public Object getBean() {
        // The panel serves as its own bean and, below, as its own view component.
        return this;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void activate() throws BasicException {

        // Auto logoff is on only when the property is exactly "true". till.autotimer is read as
        // seconds and turned into milliseconds, so 30 becomes 30000.
        String autoLogoff = m_App.getProperties().getProperty("till.autoLogoff");
        if (autoLogoff != null && autoLogoff.equals("true")) {
            try {
                delay = Integer.parseInt(m_App.getProperties().getProperty("till.autotimer"));
            } catch (NumberFormatException e) {
                delay = 0;
            }
            delay = delay * 1000;
        }
        // When the property is not "true", this test sees whatever delay already held: 0 from the
        // constructor, unless an earlier activation set it.
        if (delay != 0) {
            // Each activation creates a new listener; deactivate stops the one held in the field.
            listener = new InactivityListener(logout, delay);
            listener.start();
        }


        // Every activation returns to today's day view and to the chart view, whatever period or
        // view was shown before.
        loadDay();
        graphs = true;
        jPanel8.removeAll();
        jPanel8.add(this.scroll, BorderLayout.CENTER);
        jPanel8.revalidate();
        jPanel8.repaint();
        this.scroll.setVisible(true);
        jPanel3.setVisible(false);

    }

    @Override
    public boolean deactivate() {
        // Stops the inactivity timer if one was started. It always returns true, so leaving this
        // panel is never refused.
        if (listener != null) {
            listener.stop();
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "Historique";
    }

    /**
     * Queries the dateStart–dateEnd window and rebuilds the product table and every chart. It
     * adds, in this order: the order count line chart, the category pie if any categories came
     * back, the turnover line chart, and the order type pie if the licence allows it and the list
     * is non-empty.
     */
    public void load() throws BasicException {

        products = dlSales.loadSatisticProducts(dateStart, dateEnd);
        // Old rows are cleared before refilling, so an empty product list leaves the table empty.
        modelOrder.setRowCount(0);
        // DefaultTableModel.addRow copies the array into a new row, which lets one array serve
        // every product.
        Object[] rowData = new Object[3];
        for (ProduitStatistic product : products) {
            rowData[0] = product.getName();
            rowData[1] = product.getQtt();
            // Turnover is quantity times unit price, formatted as currency: 3 sold at 2.50 shows
            // 7.50 in the current currency format.
            rowData[2] = Formats.CURRENCY.formatValue(product.getQtt() * product.getPrice());
            modelOrder.addRow(rowData);
        }
        categories = dlSales.loadSatisticCategory(dateStart, dateEnd);
        types = dlSales.loadSatisticOrder(dateStart, dateEnd);

        //individualisation par type 
        switch (tyepDate) {
            // The day view fetches rows keyed by hour. The month view fetches rows of the same
            // HourInfo type, and their getHour values are matched against the day-of-month slots.
            // The week view fills ordersDays instead.
            case "day":
                orders = dlSales.loadSatisticByHour(dateStart, dateEnd);
                break;
            case "week":
                ordersDays = dlSales.loadSatisticByWeek(dateStart, dateEnd);
                break;
            case "month":
                orders = dlSales.loadSatisticByMonth(dateStart, dateEnd);
                for (HourInfo order : orders) {
                    System.out.println("day : " + order.getHour());
                }
                break;

        }

        // -1 means no category was seen; any entry sets it to 1, which lets the pie be added
        // below.
        int foundCategory = -1;
        DefaultPieDataset dataCategory = new DefaultPieDataset();
        for (CategoryStatisticInfo category : categories) {
            foundCategory = 1;
            // DefaultPieDataset.setValue replaces the value of an existing key, so two entries
            // with the same category name keep only the later quantity.
            dataCategory.setValue(category.getCategory(), category.getQuantity());
        }

        int foundType = -1;

        // Removing the old charts first keeps each load from stacking a second set onto the flow
        // panel.
        flowpanel.removeAll();

        // Each load creates fresh JFXPanels. The month view reuses the hourly chart builder, with
        // day-of-month slots and "jours" labels.
        JFXPanel fxPanelOrder = new JFXPanel();
        fxPanelOrder.setSize(new Dimension(600, 400));
        switch (tyepDate) {
            case "day":
                fxPanelOrder.setScene(loadSerieOrderDay(orders, "Commandes/heures", "les heures"));
                flowpanel.add(fxPanelOrder);
                break;
            case "week":
                fxPanelOrder.setScene(loadSerieOrderWeek(ordersDays, "Commandes/jours", "les jours"));
                flowpanel.add(fxPanelOrder);
                break;
            case "month":
                fxPanelOrder.setScene(loadSerieOrderDay(orders, "Commandes/jours", "les jours"));
                flowpanel.add(fxPanelOrder);
                break;
        }
        if (foundCategory != -1) {
            flowpanel.add(createPie(dataCategory));
        }

        // The turnover chart calls resetOrders again, so its slots are rebuilt from zero rather
        // than reusing the values the order chart wrote.
        JFXPanel fxPanelCA = new JFXPanel();
        fxPanelCA.setSize(new Dimension(600, 400));
        switch (tyepDate) {
            case "day":
                fxPanelCA.setScene(loadSerieCADay(orders, "CA/heures", "les heures"));
                flowpanel.add(fxPanelCA);
                break;
            case "week":
                fxPanelCA.setScene(loadSerieCAWeek(ordersDays, "CA/jours", "les jours"));
                flowpanel.add(fxPanelCA);
                break;
            case "month":
                fxPanelCA.setScene(loadSerieCADay(orders, "CA/jours", "les jours"));
                flowpanel.add(fxPanelCA);
                break;
        }

        // The constant is on the left, so a null licence also passes this test and shows the order
        // type pie.
        if (!"venteDetail".equals(AppLocal.licence)) {
            DefaultPieDataset dataType = new DefaultPieDataset();
            for (OrderStatisticInfo type : types) {
                foundType = 1;
                dataType.setValue(type.getType(), type.getQuantity());
            }
            if (foundType != -1) {
                flowpanel.add(createPie(dataType));
            }
        }

        // The children were replaced on a panel that may already be on screen, so layout and
        // painting are refreshed here.
        flowpanel.revalidate();
        flowpanel.repaint();

    }

    /**
     * Paint orders series with jFreeChart
     *
     * @param data Données de commandes
     * @param x nom de l'axe x
     * @param y nom de l'axe y
     * @return un composant swing contenant un graphique
     */
    public JPanel createSerieOrders(XYSeriesCollection data, String x, String y) {

        // Builds a JFreeChart XY line chart from data with x and y as axis labels, an empty title,
        // legend and tooltips on, and URLs off.
        JFreeChart chart = ChartFactory.createXYLineChart("", x, y, data, PlotOrientation.VERTICAL, true, true, false);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.gray);
        plot.setRangeGridlinePaint(Color.gray);
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);

        XYItemRenderer r = plot.getRenderer();
        // The shape settings apply only when the plot's renderer is an XYLineAndShapeRenderer; any
        // other renderer is left as the factory made it.
        if (r instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
            renderer.setBaseShapesVisible(true);
            renderer.setBaseShapesFilled(true);
            renderer.setDrawSeriesLineAsPath(true);
        }
        ChartPanel chartPanelSerie = new ChartPanel(chart);
        chartPanelSerie.setFillZoomRectangle(true);
        chartPanelSerie.setMouseWheelEnabled(true);
        chartPanelSerie.setPreferredSize(new Dimension(600, 400));
       
        return chartPanelSerie;
    }

    /**
     * Zero-fills the period's slots through resetOrders, copies counts and turnover from the rows
     * of listOrders whose getHour equals the slot number, and returns a 600 by 400 JavaFX scene
     * plotting order counts. If two rows share an hour, the later row wins; slots with no row stay
     * at 0, so an hour without sales still plots as a point at zero.
     */
    public Scene loadSerieOrderDay(List<HourInfo> listOrders, String title, String xLabel) throws BasicException {
        resetOrders();
        for (HourInfo defaultOrder : defaultOrders) {
            int found = -1;
            int Numorder = 0;
            Double turnover = 0.00;
            for (HourInfo order : listOrders) { 
                if (order.getHour() == defaultOrder.getHour()) {
                    found = 1;
                    Numorder = order.getOrders();
                    turnover = order.getTurnover();
                }
            }
            if (found != -1) {
                defaultOrder.setOrders(Numorder);
                defaultOrder.setTurnover(turnover);
            }
        }

        // The category axis keeps the order in which slot labels are added, so a wrapped day with
        // start 10 and end 2 reads 10 to 23, then 0 and 1.
        final CategoryAxis xAxisOrders = new CategoryAxis();
        final NumberAxis yAxisOrders = new NumberAxis();
        xAxisOrders.setLabel(xLabel);
        yAxisOrders.setLabel("Commandes");
        final LineChart<String, Number> lineChartOrders
                = new LineChart<String, Number>(xAxisOrders, yAxisOrders);

        XYChart.Series seriesOrders = new XYChart.Series();
        seriesOrders.setName(title);
        for (HourInfo order : defaultOrders) {
            seriesOrders.getData().add(new XYChart.Data(String.valueOf(order.getHour()), order.getOrders()));
        }
        Scene sceneOrders = new Scene(lineChartOrders, 600, 400);
        lineChartOrders.getData().add(seriesOrders);

        return sceneOrders;
    }

    /**
     * Same slot filling as loadSerieOrderDay, but it plots turnover on a "CA" axis instead of
     * order counts.
     */
    public Scene loadSerieCADay(List<HourInfo> listOrders, String title, String xLabel) throws BasicException {
        resetOrders();
        for (HourInfo defaultOrder : defaultOrders) {
            int found = -1;
            int Numorder = 0;
            Double turnover = 0.00;
            for (HourInfo order : listOrders) {
                if (order.getHour() == defaultOrder.getHour()) {
                    found = 1;
                    Numorder = order.getOrders();
                    turnover = order.getTurnover();
                }
            }
            if (found != -1) {
                defaultOrder.setOrders(Numorder);
                defaultOrder.setTurnover(turnover);
            }
        }

        //chart ca
        final CategoryAxis xAxisCA = new CategoryAxis();
        final NumberAxis yAxisCA = new NumberAxis();
        yAxisCA.setLabel("CA");
        xAxisCA.setLabel(xLabel);
        final LineChart<String, Number> lineChartCA
                = new LineChart<String, Number>(xAxisCA, yAxisCA);

        XYChart.Series seriesCA = new XYChart.Series();
        seriesCA.setName(title);
        for (HourInfo order : defaultOrders) {
            seriesCA.getData().add(new XYChart.Data(String.valueOf(order.getHour()), order.getTurnover()));
        }
        Scene sceneCA = new Scene(lineChartCA, 600, 400);

        lineChartCA.getData().add(seriesCA);

        return sceneCA;
    }

    /**
     * Week version of the order chart. Rows are matched by getDay().getDay() against slots 0 to 6,
     * and the points are then listed Monday first: slot 1 for Lundi through slot 6 for Samedi,
     * then slot 0 for Dimanche. Day numbers are therefore expected with 0 as Sunday.
     */
    public Scene loadSerieOrderWeek(List<DayInfo> listOrders, String title, String xLabel) throws BasicException {
        resetOrders();
        for (HourInfo defaultOrder : defaultOrders) {
            int found = -1;
            int Numorder = 0;
            Double turnover = 0.00;
            for (DayInfo order : listOrders) {
                if (order.getDay().getDay() == defaultOrder.getHour()) {
                    found = 1;
                    Numorder = order.getOrders();
                    turnover = order.getTurnover();
                }
            }
            if (found != -1) {
                defaultOrder.setOrders(Numorder);
                defaultOrder.setTurnover(turnover);
            }
        }

        final CategoryAxis xAxisOrders = new CategoryAxis();
        final NumberAxis yAxisOrders = new NumberAxis();
        xAxisOrders.setLabel(xLabel);
        yAxisOrders.setLabel("Commandes");
        final LineChart<String, Number> lineChartOrders
                = new LineChart<String, Number>(xAxisOrders, yAxisOrders);

        XYChart.Series seriesOrders = new XYChart.Series();
        seriesOrders.setName(title);
        // The fixed get(0) to get(6) calls rely on resetOrders having built exactly seven slots,
        // which week mode guarantees; in another mode they would throw or read the wrong slots.
        seriesOrders.getData().add(new XYChart.Data("Lundi", defaultOrders.get(1).getOrders()));
        seriesOrders.getData().add(new XYChart.Data("Mardi", defaultOrders.get(2).getOrders()));
        seriesOrders.getData().add(new XYChart.Data("Mercredi", defaultOrders.get(3).getOrders()));
        seriesOrders.getData().add(new XYChart.Data("Jeudi", defaultOrders.get(4).getOrders()));
        seriesOrders.getData().add(new XYChart.Data("Vendredi", defaultOrders.get(5).getOrders()));
        seriesOrders.getData().add(new XYChart.Data("Samedi", defaultOrders.get(6).getOrders()));
        seriesOrders.getData().add(new XYChart.Data("Dimanche", defaultOrders.get(0).getOrders()));

        Scene sceneOrders = new Scene(lineChartOrders, 600, 400);
        lineChartOrders.getData().add(seriesOrders);

        return sceneOrders;
    }

    /**
     * Turnover version of loadSerieOrderWeek, with the same Sunday-last ordering of points.
     */
    public Scene loadSerieCAWeek(List<DayInfo> listOrders, String title, String xLabel) throws BasicException {
        resetOrders();
        for (HourInfo defaultOrder : defaultOrders) {
            int found = -1;
            int Numorder = 0;
            Double turnover = 0.00;
            for (DayInfo order : listOrders) {
                if (order.getDay().getDay() == defaultOrder.getHour()) {
                    found = 1;
                    Numorder = order.getOrders();
                    turnover = order.getTurnover();
                }
            }
            if (found != -1) {
                defaultOrder.setOrders(Numorder);
                defaultOrder.setTurnover(turnover);
            }
        }

        final CategoryAxis xAxisCA = new CategoryAxis();
        final NumberAxis yAxisCA = new NumberAxis();
        yAxisCA.setLabel("CA");
        xAxisCA.setLabel(xLabel);
        final LineChart<String, Number> lineChartCA
                = new LineChart<String, Number>(xAxisCA, yAxisCA);

        XYChart.Series seriesCA = new XYChart.Series();
        seriesCA.setName(title);
        seriesCA.getData().add(new XYChart.Data("Lundi", defaultOrders.get(1).getTurnover()));
        seriesCA.getData().add(new XYChart.Data("Mardi", defaultOrders.get(2).getTurnover()));
        seriesCA.getData().add(new XYChart.Data("Mercredi", defaultOrders.get(3).getTurnover()));
        seriesCA.getData().add(new XYChart.Data("Jeudi", defaultOrders.get(4).getTurnover()));
        seriesCA.getData().add(new XYChart.Data("Vendredi", defaultOrders.get(5).getTurnover()));
        seriesCA.getData().add(new XYChart.Data("Samedi", defaultOrders.get(6).getTurnover()));
        seriesCA.getData().add(new XYChart.Data("Dimanche", defaultOrders.get(0).getTurnover()));

        Scene sceneCA = new Scene(lineChartCA, 600, 400);
        lineChartCA.getData().add(seriesCA);

        return sceneCA;
    }

    /**
     * Turns the anchor date into the dateStart–dateEnd window for the current tyepDate. Hours are
     * added to whatever time of day date carries, so the anchor is expected at midnight; the week
     * and month handlers clear the time fields first.
     */
    public void setTime(Date date) {
        Calendar calStart = Calendar.getInstance();
        calStart.setTime(date);
        // With start hour 10 and a midnight anchor, dateStart is 10:00 on the anchor day.
        calStart.add(Calendar.HOUR_OF_DAY, AppLocal.dateStart);
        calStart.getTime();
        dateStart = calStart.getTime();

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(date);
        switch (tyepDate) {
            case "day":
                // When the end hour is not after the start hour, the window crosses midnight, so
                // 24 extra hours are added: start 10 and end 2 end at 02:00 the next day, while
                // start 8 and end 20 end at 20:00 the same day.
                if (AppLocal.dateStart >= AppLocal.dateEnd) {
                    calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd + 24);
                } else {
                    calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd);
                }
                break;
            case "week":
                // A week window covers the anchor day plus six more before the end hour is added,
                // so a week starting on a Monday ends Sunday at the end hour, or early Monday when
                // the day wraps.
                calEnd.add(Calendar.DAY_OF_YEAR, 6);
                if (AppLocal.dateStart >= AppLocal.dateEnd) {
                    calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd + 24);
                } else {
                    calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd);
                }
                break;
            case "month":
                // The month length comes from the anchor's own month, and adding one less than
                // that length reaches its last day: a 30-day month anchored on the 1st ends on the
                // 30th at the end hour, or on the 1st of the next month when the day wraps.
                int days = calEnd.getActualMaximum(Calendar.DAY_OF_MONTH);
                days--;
                calEnd.add(Calendar.DAY_OF_YEAR, days);
                if (AppLocal.dateStart >= AppLocal.dateEnd) {
                    calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd + 24);
                } else {
                    calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd);
                }
                break;
        }

        dateEnd = calEnd.getTime();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        Statistic = new javax.swing.JTable();
        jPanel6 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jPanelTitle = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel11 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jLabelTitleDate = new javax.swing.JLabel();
        previous = new javax.swing.JButton();
        jdate = new javax.swing.JTextField();
        next = new javax.swing.JButton();
        jPanel10 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jBntDay = new javax.swing.JButton();
        jBtnWeek = new javax.swing.JButton();
        jBtnMonth = new javax.swing.JButton();
        jChoice = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel8.setLayout(new java.awt.BorderLayout());

        // Placeholder model from the form editor; init replaces it with the three-column product
        // model.
        Statistic.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(Statistic);

        // jPanel3 holds the product table; jChoice swaps it with the chart scroll pane.
        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(74, 74, 74)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 1002, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(162, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel8.add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel8, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel1, java.awt.BorderLayout.CENTER);

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 559, Short.MAX_VALUE)
        );

        // Narrow spacer panels on both sides of the content area.
        jPanel2.add(jPanel6, java.awt.BorderLayout.LINE_START);

        jPanel7.setPreferredSize(new java.awt.Dimension(10, 100));

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 559, Short.MAX_VALUE)
        );

        jPanel2.add(jPanel7, java.awt.BorderLayout.LINE_END);

        add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanelTitle.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(0, 0, 0)));
        jPanelTitle.setPreferredSize(new java.awt.Dimension(1197, 50));
        jPanelTitle.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setText("Statistiques");
        jLabel1.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanelTitle.add(jLabel1, java.awt.BorderLayout.LINE_START);

        jPanel11.setLayout(new java.awt.BorderLayout());

        jPanel4.setPreferredSize(new java.awt.Dimension(574, 50));
        jPanel4.setLayout(new java.awt.BorderLayout());

        jLabelTitleDate.setText("Date jour");
        jLabelTitleDate.setPreferredSize(new java.awt.Dimension(60, 40));
        jPanel5.add(jLabelTitleDate);

        previous.setText("<<");
        previous.setPreferredSize(new java.awt.Dimension(50, 40));
        previous.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previousActionPerformed(evt);
            }
        });
        jPanel5.add(previous);

        // jdate is read-only; the navigation and period handlers write the period label into it.
        jdate.setEditable(false);
        jdate.setPreferredSize(new java.awt.Dimension(200, 40));
        jdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jdateActionPerformed(evt);
            }
        });
        jPanel5.add(jdate);

        next.setText(">>");
        next.setPreferredSize(new java.awt.Dimension(50, 40));
        next.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextActionPerformed(evt);
            }
        });
        jPanel5.add(next);

        jPanel4.add(jPanel5, java.awt.BorderLayout.CENTER);

        jPanel10.setPreferredSize(new java.awt.Dimension(350, 50));

        jPanel9.setPreferredSize(new java.awt.Dimension(350, 40));
        // One row with a column count of 0 lays the four buttons side by side at equal widths,
        // with 3-pixel gaps.
        jPanel9.setLayout(new java.awt.GridLayout(1, 0, 3, 5));

        jBntDay.setBackground(new java.awt.Color(129, 207, 224));
        jBntDay.setText("Jour");
        jBntDay.setFocusPainted(false);
        jBntDay.setRequestFocusEnabled(false);
        jBntDay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBntDayActionPerformed(evt);
            }
        });
        jPanel9.add(jBntDay);

        jBtnWeek.setBackground(new java.awt.Color(129, 207, 224));
        jBtnWeek.setText("semaine");
        jBtnWeek.setFocusPainted(false);
        jBtnWeek.setRequestFocusEnabled(false);
        jBtnWeek.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnWeekActionPerformed(evt);
            }
        });
        jPanel9.add(jBtnWeek);

        jBtnMonth.setBackground(new java.awt.Color(129, 207, 224));
        jBtnMonth.setText("mois");
        jBtnMonth.setFocusPainted(false);
        jBtnMonth.setRequestFocusEnabled(false);
        jBtnMonth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnMonthActionPerformed(evt);
            }
        });
        jPanel9.add(jBtnMonth);

        jChoice.setBackground(new java.awt.Color(255, 255, 255));
        // The icon is read from the classpath, so the image must be present for the form to build.
        jChoice.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/telvozo/images/listSta.png"))); // NOI18N
        jChoice.setFocusPainted(false);
        jChoice.setRequestFocusEnabled(false);
        jChoice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jChoiceActionPerformed(evt);
            }
        });
        jPanel9.add(jChoice);

        jPanel10.add(jPanel9);

        jPanel4.add(jPanel10, java.awt.BorderLayout.LINE_END);

        jPanel11.add(jPanel4, java.awt.BorderLayout.PAGE_START);

        jPanelTitle.add(jPanel11, java.awt.BorderLayout.CENTER);

        add(jPanelTitle, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Steps the anchor back one period, updates the label and the visibility of the next button,
     * then recomputes the window and reloads.
     */
    private void previousActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_previousActionPerformed
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        switch (tyepDate) {
            case "day":
                cal.add(Calendar.DATE, -1);
                Calendar yesterday = Calendar.getInstance();
                yesterday.setTime(DateUtils.getToday());
                yesterday.add(Calendar.DATE, -1);
                // Same wrap rule as loadDay: before the end hour of a wrapped day, today and
                // yesterday both shift back one day, so the labels follow the business day rather
                // than the calendar day.
                if (AppLocal.dateEnd <= AppLocal.dateStart && today.getTime().getHours() >= 0 && today.getTime().getHours() <= AppLocal.dateEnd) {
                    yesterday.add(Calendar.DAY_OF_YEAR, -1);//avant AppLocal.dateEnd, la journée en cours est encore celle de la veille
                    today.add(Calendar.DAY_OF_YEAR, -1);
                }
                jdate.setText(Formats.DATE.formatValue(cal.getTime()));
                // Only year, month and day are compared, so the time of day carried by date does
                // not matter. Landing on today hides next, which prevents moving past the current
                // period.
                if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth() && today.getTime().getDate() == cal.getTime().getDate()) {
                    next.setVisible(false);
                    jdate.setText("Aujourd'hui");
                } else {
                    next.setVisible(true);
                }
                // Runs after the today test so that "Hier" replaces the formatted date; both tests
                // cannot match the same date.
                if (yesterday.getTime().getYear() == cal.getTime().getYear() && yesterday.getTime().getMonth() == cal.getTime().getMonth() && yesterday.getTime().getDate() == cal.getTime().getDate()) {
                    jdate.setText("Hier");
                }
                break;
            case "week":
                cal.add(Calendar.DAY_OF_YEAR, -7);
                // today is reduced to midnight on the first day of its week, the same anchor the
                // week button sets, so the comparison matches only the current week's anchor.
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.clear(Calendar.MINUTE);
                today.clear(Calendar.SECOND);
                today.clear(Calendar.MILLISECOND);
                today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
                jdate.setText(Formats.DATE.formatValue(cal.getTime()));
                if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth() && today.getTime().getDate() == cal.getTime().getDate()) {
                    next.setVisible(false);
                } else {
                    next.setVisible(true);
                }
                break;
            case "month":
                // Stepping back by the previous month's length takes a first-of-month anchor to
                // the 1st of the previous month: from the 1st of a 31-day month whose predecessor
                // has 30 days, subtracting 30 lands on that predecessor's 1st.
                Calendar calTmp = Calendar.getInstance();
                calTmp.setTime(cal.getTime());
                calTmp.add(Calendar.MONTH, -1);
                int days = calTmp.getActualMaximum(Calendar.DAY_OF_MONTH);
                cal.add(Calendar.DAY_OF_YEAR, -days);
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.clear(Calendar.MINUTE);
                today.clear(Calendar.SECOND);
                today.clear(Calendar.MILLISECOND);
                today.set(Calendar.DAY_OF_MONTH, 1);
                jdate.setText(monthFormatter.format(cal.getTime()));
                // The day is ignored here, so any anchor inside the current month counts as the
                // current month.
                if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth()) {
                    next.setVisible(false);
                } else {
                    next.setVisible(true);
                }
                break;
        }
        // date is stored before setTime and load, so later arrow presses step from it and
        // month-mode resetOrders counts the days of this new anchor.
        date = cal.getTime();
        setTime(date);
        try {
            load();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelStatistic.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Impossible de charger les statistiques : " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_previousActionPerformed

    /**
     * Empty target of the listener attached in initComponents.
     */
    private void jdateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jdateActionPerformed
    }//GEN-LAST:event_jdateActionPerformed

    /**
     * Mirror of previousActionPerformed that moves one period forward; it can be reached only
     * while next is visible.
     */
    private void nextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextActionPerformed
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        switch (tyepDate) {
            case "day":
                cal.add(Calendar.DATE, 1);
                jdate.setText(Formats.DATE.formatValue(cal.getTime()));
                Calendar yesterday = Calendar.getInstance();
                yesterday.setTime(DateUtils.getToday());
                yesterday.add(Calendar.DATE, -1);
                // Same wrap shift as in previousActionPerformed, so reaching the current business
                // day shows "Aujourd'hui" and hides next again.
                if (AppLocal.dateEnd <= AppLocal.dateStart && today.getTime().getHours() >= 0 && today.getTime().getHours() <= AppLocal.dateEnd) {
                    yesterday.add(Calendar.DAY_OF_YEAR, -1);//avant AppLocal.dateEnd, la journée en cours est encore celle de la veille
                    today.add(Calendar.DAY_OF_YEAR, -1);
                }
                if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth() && today.getTime().getDate() == cal.getTime().getDate()) {
                    next.setVisible(false);
                    jdate.setText("Aujourd'hui");
                } else {
                    next.setVisible(true);
                }
                if (yesterday.getTime().getYear() == cal.getTime().getYear() && yesterday.getTime().getMonth() == cal.getTime().getMonth() && yesterday.getTime().getDate() == cal.getTime().getDate()) {
                    jdate.setText("Hier");
                }
                break;
            case "week":
                // Adding seven days keeps the weekday, so a week anchor stays on the first day of
                // its week.
                cal.add(Calendar.DAY_OF_YEAR, 7);
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.clear(Calendar.MINUTE);
                today.clear(Calendar.SECOND);
                today.clear(Calendar.MILLISECOND);
                today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
                jdate.setText(Formats.DATE.formatValue(cal.getTime()));
                if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth() && today.getTime().getDate() == cal.getTime().getDate()) {
                    next.setVisible(false);
                } else {
                    next.setVisible(true);
                }
                break;
            case "month":
                // Adding the current month's own length moves a first-of-month anchor to the 1st
                // of the next month; the 1st of a 31-day month plus 31 days is the next 1st.
                int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                cal.add(Calendar.DAY_OF_YEAR, days);
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.clear(Calendar.MINUTE);
                today.clear(Calendar.SECOND);
                today.clear(Calendar.MILLISECOND);
                today.set(Calendar.DAY_OF_MONTH, 1);
                jdate.setText(monthFormatter.format(cal.getTime()));
                if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth()) {
                    next.setVisible(false);
                } else {
                    next.setVisible(true);
                }
                break;
        }
        date = cal.getTime();
        setTime(date);
        try {
            load();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelStatistic.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Impossible de charger les statistiques : " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_nextActionPerformed

    /**
     * Toggles jPanel8 between the chart scroll pane and the product table panel; only one of them
     * is attached at a time, and the other is also hidden.
     */
    private void jChoiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jChoiceActionPerformed
        if (graphs) {
            graphs = false;
            jPanel8.removeAll();
            jPanel8.add(jPanel3, BorderLayout.CENTER);
            jPanel8.revalidate();
            jPanel8.repaint();
            this.scroll.setVisible(false);
            jPanel3.setVisible(true);
        } else {
            graphs = true;
            jPanel8.removeAll();
            jPanel8.add(this.scroll, BorderLayout.CENTER);
            jPanel8.revalidate();
            jPanel8.repaint();
            this.scroll.setVisible(true);
            jPanel3.setVisible(false);
        }

    }//GEN-LAST:event_jChoiceActionPerformed

    /**
     * Switches to the week view anchored at midnight on the first day of the current week and
     * reloads; next is hidden because this is the latest week.
     */
    private void jBtnWeekActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnWeekActionPerformed
        jBntDay.setBackground(new Color(129, 207, 224));
        jBtnWeek.setBackground(new Color(89, 171, 227));
        jBtnMonth.setBackground(new Color(129, 207, 224));
        //selection du premier jour de la semaine
        Calendar calweek = Calendar.getInstance();
        calweek.set(Calendar.HOUR_OF_DAY, 0);
        calweek.clear(Calendar.MINUTE);
        calweek.clear(Calendar.SECOND);
        calweek.clear(Calendar.MILLISECOND);
        // Setting DAY_OF_WEEK to getFirstDayOfWeek stays in the current week, so the anchor falls
        // on Monday or Sunday depending on how the default locale starts its weeks.
        calweek.set(Calendar.DAY_OF_WEEK, calweek.getFirstDayOfWeek());
        date = calweek.getTime();
        next.setVisible(false);
        jdate.setText(Formats.DATE.formatValue(date));
        jLabelTitleDate.setText("Semaine");
        tyepDate = "week";
        setTime(date);
        try {
            load();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelStatistic.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Impossible de charger les statistiques : " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jBtnWeekActionPerformed

    /**
     * Switches to the month view anchored at midnight on the 1st of the current month and reloads;
     * the label comes from monthFormatter.
     */
    private void jBtnMonthActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnMonthActionPerformed
        jBntDay.setBackground(new Color(129, 207, 224));
        jBtnWeek.setBackground(new Color(129, 207, 224));
        jBtnMonth.setBackground(new Color(89, 171, 227));
        //recupérer le premier jour du mois
        Calendar calMonth = Calendar.getInstance();
        calMonth.set(Calendar.HOUR_OF_DAY, 0);
        calMonth.clear(Calendar.MINUTE);
        calMonth.clear(Calendar.SECOND);
        calMonth.clear(Calendar.MILLISECOND);
        calMonth.set(Calendar.DAY_OF_MONTH, 1);
        date = calMonth.getTime();
        next.setVisible(false);
        jdate.setText(monthFormatter.format(date));
        jLabelTitleDate.setText("Mois");
        // Set before setTime so that the window covers the whole month.
        tyepDate = "month";
        setTime(date);
        try {
            load();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelStatistic.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Impossible de charger les statistiques : " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jBtnMonthActionPerformed

    private void jBntDayActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBntDayActionPerformed
        // Delegates entirely to loadDay, which also brings the anchor back to the current business
        // day.
        loadDay();
        
    }//GEN-LAST:event_jBntDayActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTable Statistic;
    private javax.swing.JButton jBntDay;
    private javax.swing.JButton jBtnMonth;
    private javax.swing.JButton jBtnWeek;
    private javax.swing.JButton jChoice;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelTitleDate;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel2;
    /**
     * Table panel, attached to jPanel8 only while the table view is shown.
     */
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    /**
     * Host whose single child is either scroll or jPanel3.
     */
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelTitle;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField jdate;
    private javax.swing.JButton next;
    private javax.swing.JButton previous;
    // End of variables declaration//GEN-END:variables
}

/*
 * Builds the till's window as a CardLayout with three cards: the choice of the user, the main view
 * and the kiosk. initApp must run first, because it fills the AppLocal statics from the settings,
 * opens the Session, runs the creation script when the PEOPLE table is missing, joins the printing
 * to this view and lists the users. login opens or reuses the cash session and adds a new main
 * view. getBean keeps one instance of each DataLogic or view class in a map shared with all views,
 * and closeAppView empties the views from it before going back to the choice of the user.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.borne.MainController;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.printer.DeviceTicket;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.service.ClotureService;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The root of the till's window: the choice of the user, then the main view of the user logged in.
 */
public class JRootApp extends JPanel implements AppView {

    /**
     * Names of the cards of the CardLayout; the main and kiosk cards are only added once they are
     * first needed.
     */
    private static final String LOGIN = "login";
    private static final String PRINCIPAL = "principal";
    private static final String BORNE = "borne";
    public static final String SCRIPT = "/com/telvozo/pos/scripts/Derby-create.sql";

    /**
     * Beans by class name, filled by getBean; closeAppView drops the views from it but keeps the
     * DataLogic objects.
     */
    private final Map<String, Object> beans = new HashMap<>();
    private final CardLayout cards = new CardLayout();
    private final JPanel usersPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 20));
    private AppConfig config;
    private Session session;
    private JPrincipalApp principal;
    private final DeviceTicket deviceTicket = new DeviceTicket();
    private JFXPanel fxPanel;

    /**
     * Only the login card is made here; the main view is added by login and the kiosk panel by
     * showBorne.
     */
    public JRootApp() {
        setLayout(cards);
        JPanel login = new JPanel(new BorderLayout());
        JLabel title = new JLabel("Choisissez votre nom", SwingConstants.CENTER);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 24f));
        login.add(title, BorderLayout.NORTH);
        login.add(usersPanel, BorderLayout.CENTER);
        add(login, LOGIN);
    }

    /**
     * Opens the database (made from the script on the first start), copies the settings into AppLocal
     * and shows the users to choose from.
     */
    public boolean initApp(AppConfig config) {
        this.config = config;
        new JFXPanel(); // starts JavaFX, whose screens the views load before they show them
        // Keeps the JavaFX runtime alive after its last window closes, so the kiosk scene can be
        // shown again later.
        Platform.setImplicitExit(false);
        AppLocal.addressResto = config.getProperty("address.resto");
        AppLocal.lat = config.getProperty("address.lat");
        AppLocal.lon = config.getProperty("address.lon");
        AppLocal.modeOrder = config.getProperty("default.modeOrder");
        AppLocal.is_call_center = config.getProperty("call.center");
        AppLocal.call_center_type_caisse = config.getProperty("type.caisse");
        // Integer.parseInt throws NumberFormatException when day.start or day.end is missing or
        // not a number, and that exception is not caught by the try below.
        AppLocal.dateStart = Integer.parseInt(config.getProperty("day.start"));
        AppLocal.dateEnd = Integer.parseInt(config.getProperty("day.end"));
        AppLocal.statsUrl = config.getProperty("stats.url");
        AppLocal.IS_STATS_ONLINE_ENABLED = AppLocal.statsUrl != null && !AppLocal.statsUrl.isEmpty();
        session = new Session(config.getProperty("db.URL"), config.getProperty("db.user"),
                config.getProperty("db.password"));
        try {
            // The schema is created only on a database that has no PEOPLE table; an existing
            // database is left as it is.
            if (!session.hasTable("PEOPLE")) {
                Logger.getLogger(JRootApp.class.getName()).log(Level.INFO, "Cr\u00e9ation de la base de donn\u00e9es");
                try (InputStream script = JRootApp.class.getResourceAsStream(SCRIPT)) {
                    session.runScript(script);
                }
            }
            // The printing must be joined before any document is printed, since PrinterHelper
            // reads its DataLogicSales through this view.
            PrinterHelper.init(this);
            showLogin();
            return true;
        } catch (BasicException | java.io.IOException e) {
            Logger.getLogger(JRootApp.class.getName()).log(Level.SEVERE, "Base de donn\u00e9es inaccessible", e);
            // On failure the error is shown in place of the user buttons, and false tells the
            // caller the till could not start.
            usersPanel.add(new JLabel("Base de donn\u00e9es inaccessible : " + e.getMessage()));
            return false;
        }
    }

    private void showLogin() throws BasicException {
        // Clearing first means a second call rebuilds the buttons without adding them twice.
        usersPanel.removeAll();
        DataLogicAdmin dlAdmin = (DataLogicAdmin) getBean("com.telvozo.pos.admin.DataLogicAdmin");
        for (AppUser user : dlAdmin.getPeople()) {
            JButton button = new JButton(user.getName());
            button.setPreferredSize(new Dimension(200, 80));
            button.addActionListener(e -> login(user));
            usersPanel.add(button);
        }
        cards.show(this, LOGIN);
        // The children of the panel changed, so Swing must lay it out and paint it again.
        revalidate();
        repaint();
    }

    /** Logs the user in: opens the cash session when none is open, then shows the main view. */
    public void login(AppUser user) {
        try {
            DataLogicSales dlSales = (DataLogicSales) getBean("com.telvozo.dao.DataLogicSales");
            // The token of the cash session still open, or null when none is open.
            String token = dlSales.getOpenCaisse();
            // With dateStart 6, a session opened yesterday at 22:00 and a login at 10:00, the
            // business day began today at 06:00, so the old session is closed automatically and no
            // main view is shown.
            if (token != null && dlSales.getCaisse(token).getDateOpen().before(startOfBusinessDay())) {
                // the cash session of an earlier business day is closed, then back to the choice of the user
                AppLocal.token = token;
                AppLocal.user = user;
                new ClotureService(dlSales, this).closeCaisseAutomatique();
                return;
            }
            // A session opened in the current business day is reused, so several logins share one
            // cash session.
            AppLocal.token = token == null ? dlSales.openCaisse(user.getUserInfo()) : token;
        } catch (BasicException e) {
            Logger.getLogger(JRootApp.class.getName()).log(Level.SEVERE, "Impossible d'ouvrir la caisse", e);
            // When the cash session can't be read or opened, the error is only logged and the
            // choice of the user stays on screen.
            return;
        }
        AppLocal.user = user;
        // A new main view is made at each login; closeAppView removes the previous one.
        principal = new JPrincipalApp(this, user);
        add(principal, PRINCIPAL);
        cards.show(this, PRINCIPAL);
        principal.showTask(JPrincipalApp.CAISSE);
    }

    /** When the current business day began: today at AppLocal.dateStart, or yesterday before that hour. */
    public static Date startOfBusinessDay() {
        Calendar day = Calendar.getInstance();
        // With dateStart 6, at 03:00 the day began yesterday at 06:00, and at 10:00 it began today
        // at 06:00.
        if (day.get(Calendar.HOUR_OF_DAY) < AppLocal.dateStart) {
            day.add(Calendar.DATE, -1);
        }
        day.set(Calendar.HOUR_OF_DAY, AppLocal.dateStart);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /** The DataLogic of the statistics (turnover, taxes): the sales DataLogic, which holds those queries. */
    public DataLogicSales getM_dlStats() {
        try {
            // The same cached instance getBean gives for DataLogicSales; a failure to make it
            // becomes an unchecked IllegalStateException.
            return (DataLogicSales) getBean("com.telvozo.dao.DataLogicSales");
        } catch (BeanFactoryException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to the choice of the user. */
    public void closeAppView() {
        if (principal != null) {
            // The view is deactivated before it is taken out of the window, then dropped so
            // getAppUserView returns null.
            principal.deactivate();
            remove(principal);
            principal = null;
        }
        beans.values().removeIf(bean -> bean instanceof JPanelView); // the views are made anew for the next user
        AppLocal.user = null;
        cards.show(this, LOGIN);
    }

    /** Shows the kiosk's home page (MainController) in the window, in place of the main view. */
    public void showBorne() {
        // The kiosk panel and its card are made only once; later calls reuse them and only load
        // the page again.
        if (fxPanel == null) {
            fxPanel = new JFXPanel();
            add(fxPanel, BORNE);
        }
        // The FXML page is built on the JavaFX thread and the card is switched on the Swing
        // thread; the two run independently, so the card can show before its scene is set.
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream("/fx/templates/borne/main_page.fxml"));
                Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(),
                        AppVarUtils.getScreenDimension().getHeight());
                scene.getStylesheets().add("/styles/styles.css");
                scene.getStylesheets().add("/styles/app.css");
                ((MainController) loader.getController()).initialize(this, scene);
                fxPanel.setScene(scene);
            } catch (BasicException | java.io.IOException e) {
                // A page that fails to load is only logged; the kiosk card is still shown.
                Logger.getLogger(JRootApp.class.getName()).log(Level.SEVERE, "Impossible d'afficher la borne", e);
            }
        });
        SwingUtilities.invokeLater(() -> cards.show(this, BORNE));
    }

    /** Leaves the kiosk: the main view again, with the caisse. */
    public void showCaisse() {
        SwingUtilities.invokeLater(() -> {
            cards.show(this, PRINCIPAL);
            principal.showTask(JPrincipalApp.CAISSE);
        });
    }

    /** The panel that shows the kiosk's pages. */
    public JFXPanel getFxPanel() {
        return fxPanel;
    }

    public Session getSession() {
        return session;
    }

    @Override
    public AppProperties getProperties() {
        return config;
    }

    @Override
    public Object getBean(String beanfactory) throws BeanFactoryException {
        // The first call for a class name makes the bean, initialises it and caches it; later
        // calls return that same instance.
        Object bean = beans.get(beanfactory);
        if (bean == null) {
            try {
                Class<?> beanClass = Class.forName(beanfactory);
                // The class needs a public no-argument constructor, called through reflection.
                bean = beanClass.getDeclaredConstructor().newInstance();
                if (bean instanceof BeanFactoryApp) {
                    ((BeanFactoryApp) bean).init(this);
                } else {
                    // Beans that are not BeanFactoryApp must have a public init(Session) method; a
                    // missing method, a failing constructor or a failing init all become a
                    // BeanFactoryException.
                    beanClass.getMethod("init", Session.class).invoke(bean, session);
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new BeanFactoryException(e);
            }
            // The bean is cached only after its init succeeded, so a failed bean is made again on
            // the next call.
            beans.put(beanfactory, bean);
        }
        return bean;
    }

    @Override
    public AppUserView getAppUserView() {
        return principal;
    }

    @Override
    public String getActiveCashIndex() {
        // The token set by login, or null before any cash session is open.
        return AppLocal.token;
    }

    @Override
    public String getInventoryLocation() {
        return "0";
    }

    @Override
    public DeviceTicket getDeviceTicket() {
        return deviceTicket;
    }
}

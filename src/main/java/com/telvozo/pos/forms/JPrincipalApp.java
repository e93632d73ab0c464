/*
 * Builds the logged-in user's main screen: a column of buttons on the west side and a CardLayout
 * in the centre. Module buttons call showTask with a class name. showTask asks the root app's bean
 * factory for that JPanelView, adds its component to the cards once, activates it and shows it,
 * but only after the previous view agrees to deactivate. File buttons go through runWithFile,
 * which lets the user pick a file or folder and then runs an import or export with the sales or
 * customers data bean. When a module fails, a message card is shown in its place.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.service.CarteService;
import com.telvozo.service.CustomerService;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The main view of the user logged in: a column of menu buttons, and the view they show.
 */
public class JPrincipalApp extends JPanel implements AppUserView {

    /**
     * The bean name of the caisse view, which is also its card name.
     */
    public static final String CAISSE = "com.telvozo.pos.config.JCaissePanel";

    private final JRootApp appview;
    private final AppUser user;
    private final CardLayout cards = new CardLayout();
    private final JPanel views = new JPanel(cards);
    private final JPanel menu = new JPanel(new GridLayout(0, 1, 0, 4));
    private final JLabel message = new JLabel("", SwingConstants.CENTER);
    /**
     * The view shown last; null until a view is first shown.
     */
    private JPanelView current;

    public JPrincipalApp(JRootApp appview, AppUser user) {
        this.appview = appview;
        this.user = user;
        setLayout(new BorderLayout());
        // The "message" card shows the error text set by showTask.
        views.add(message, "message");
        addMenu("Caisse", CAISSE);
        addMenu("Stock", "com.telvozo.pos.sales.panelStock");
        addMenu("Statistiques", "com.telvozo.pos.statistic.JPanelStats");
        addMenu("Historique", "com.telvozo.pos.statistic.JPanelStatistic");
        addMenu("Param\u00e8tres", "com.telvozo.pos.config.JPanelConfiguration");
        // Exports pick a folder and imports pick a file. The data bean is fetched only when the
        // button is pressed, so a bean failure surfaces inside runWithFile and is reported there.
        addMenuAction("Exporter la carte", () -> runWithFile(true, "Carte export\u00e9e",
                f -> new CarteService(sales()).exportCarte(f)));
        addMenuAction("Importer la carte", () -> runWithFile(false, "Carte import\u00e9e",
                f -> new CarteService(sales()).importCarte(f)));
        addMenuAction("Importer clients", () -> runWithFile(false, "Clients import\u00e9s",
                f -> new CustomerService(customers()).importClients(f)));
        addMenuAction("Exporter clients", () -> runWithFile(true, "Clients export\u00e9s",
                f -> new CustomerService(customers()).exportClients(f)));
        // The kiosk and log-out buttons are handed to the root app.
        addMenuAction("Borne", appview::showBorne);
        addMenuAction("D\u00e9connexion", appview::closeAppView);
        JPanel west = new JPanel(new BorderLayout());
        west.add(menu, BorderLayout.NORTH);
        // A fixed width of 160 pixels; the height of 0 is ignored because BorderLayout stretches
        // the west column to the full height.
        west.setPreferredSize(new Dimension(160, 0));
        add(west, BorderLayout.WEST);
        add(views, BorderLayout.CENTER);
    }

    private void addMenu(String title, String taskClass) {
        addMenuAction(title, () -> showTask(taskClass));
    }

    /** Adds a button to the menu column. */
    private void addMenuAction(String title, Runnable action) {
        JButton button = new JButton(title);
        button.setPreferredSize(new Dimension(150, 50));
        // Each click runs the action on the Swing event thread.
        button.addActionListener(e -> action.run());
        menu.add(button);
    }

    /** What a menu entry does with the file or folder chosen. */
    private interface FileTask {
        void run(File file) throws Exception;
    }

    /** Asks for a folder (or a file), runs the task on it, and says how it went. */
    private void runWithFile(boolean folder, String done, FileTask task) {
        JFileChooser chooser = new JFileChooser();
        if (folder) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        // Cancelling the dialog does nothing and shows no message.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                task.run(chooser.getSelectedFile());
                // The done text is the success message and, on failure, serves as both the log
                // message and the error dialog title.
                JOptionPane.showMessageDialog(this, done);
            } catch (Exception e) {
                Logger.getLogger(JPrincipalApp.class.getName()).log(Level.SEVERE, done, e);
                JOptionPane.showMessageDialog(this, "Erreur : " + e.getMessage(), done, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private DataLogicSales sales() throws BeanFactoryException {
        return (DataLogicSales) appview.getBean("com.telvozo.dao.DataLogicSales");
    }

    private DataLogicCustomers customers() throws BeanFactoryException {
        return (DataLogicCustomers) appview.getBean("com.telvozo.dao.DataLogicCustomers");
    }

    @Override
    public AppUser getUser() {
        return user;
    }

    /** Shows the view of the given class, made once by the bean factory and activated each time. */
    @Override
    public void showTask(String sTaskClass) {
        try {
            JPanelView view = (JPanelView) appview.getBean(sTaskClass);
            // A refused deactivation keeps the current view on screen. Asking again for the view
            // already shown skips deactivation and simply reactivates it.
            if (current != null && current != view && !current.deactivate()) {
                return;
            }
            JComponent component = view.getComponent();
            // The component is added only when it is not already among the cards, which keeps one
            // card per class name.
            if (component.getParent() != views) {
                views.add(component, sTaskClass);
            }
            current = view;
            // activate runs before the card is shown, so the view can load its data first.
            view.activate();
            cards.show(views, sTaskClass);
        } catch (BasicException | ClassCastException e) {
            Logger.getLogger(JPrincipalApp.class.getName()).log(Level.SEVERE, "Module indisponible : " + sTaskClass, e);
            message.setText("Module indisponible : " + sTaskClass);
            cards.show(views, "message");
        }
    }

    /** Leaves the view shown. */
    public boolean deactivate() {
        return current == null || current.deactivate();
    }
}

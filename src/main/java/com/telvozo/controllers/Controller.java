/*
 * Runs the JavaFX cash-register screen. It lays out paged category and product grids, turns
 * product clicks, bar-code scans and pop-up results into lines of the current TicketInfo, and
 * redraws the basket and total after each change. initialize must run first, because it fetches
 * the data beans, reads the properties and starts the timers that the other methods rely on. Each
 * ticket action chains modal pop-ups whose onHidden handlers read an Object[] result and call the
 * next step. The chain ends in a method that splits tax, saves the ticket, prints and resets.
 * State passes through instance fields such as ticket, typeOrder and the printer lists, and
 * through static AppLocal fields.
 */
package com.telvozo.controllers;
import com.google.maps.model.LatLng;
import com.itextpdf.text.DocumentException;
import com.telvozo.basic.BasicException;
import com.telvozo.components.ButtonCategory;
import com.telvozo.components.HBoxCell;
import com.telvozo.components.PopUpNotification;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.events.CustomBasketListCell;
import com.telvozo.format.Formats;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.config.JCaissePanel;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash;
import com.telvozo.pos.payment.PaymentInfoNamed;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.Point;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.BarCodeValidator;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Callback;
import javax.swing.JFrame;

import org.comtel2000.keyboard.control.DefaultLayer;
import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;
import se.walkercrou.places.AddressFinderHelper;
import se.walkercrou.places.GoogleServices;

public class Controller {

    /**
     * Application context that supplies the properties, the data beans, the current user, the cash
     * index and task navigation. initialize sets it once, and almost every method reads properties
     * or beans through it, so no method may run before initialize.
     */
    private AppView m_App;

    private int quantity;
    /**
     * The order being built. initTicket replaces it, loadTicketMAJ and loadTicketMAJLV swap in a
     * ticket taken from AppLocal, and basket edits change it in place. loadPanier always redraws
     * the basket from this object, so any change to its lines must be followed by a loadPanier
     * call to show up.
     */
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    private DataLogicItems dlItems;
    private DataLogicOrder dlOrders;
    /**
     * Root categories drawn by loadCategories, which reads their size to work out the pages. Every
     * path that calls loadCategories fetches this list from dlSales first, so a stale or null list
     * would draw the wrong grid or throw.
     */
    protected List<CategoryInfo> categories;
    /**
     * Scratch lists that hold the choices made in the last options pop-up or direct add. Each add
     * path assigns fresh lists here before it passes them on, so one add does not share list
     * objects with another.
     */
    private List<OptionItemOrder> listChoiceSupplement;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<ProductTicket> listProducts;
    private List<TableInfo> unavailableTables;
    /**
     * Current order mode: one of "Sur Place", "A Emporter", "En Livraison", "BAR", "Terasse" or
     * "Happy Hour". It picks the catalog filter and the sell price in loadProduct and in the size
     * pop-up, and it is stored as the ticket type when saving. It must be non-null before
     * loadProduct, because a switch on a null String throws.
     */
    private String typeOrder;
    /**
     * Main scene whose window owns every modal pop-up opened here, so each pop-up stays above the
     * cash screen and blocks it.
     */
    private Scene scene;
    /**
     * Delivery people, reloaded from dlSales before each delivery pop-up so that the choice list
     * is current.
     */
    private List<LivreurInfo> listLivreurs;
    /**
     * The delivery customer's most recent ticket with its lines, loaded by loadLV. It stays null
     * for a customer with no previous order, and loadLastOrder then does nothing.
     */
    private TicketInfo lastOrder;

    //FXML COMPONENTS
    @FXML
    Button btn_bar;

    @FXML
    GridPane pane_product;

    @FXML
    FlowPane button_products;

    @FXML
    ListView listView;

    @FXML
    Button btn_attente;

    /**
     * A Button used as the quantity display. The qtt digit handlers append to its text,
     * getPorValue parses it for the next add, and loadPanier clears it after each redraw, so each
     * typed quantity applies to one add only.
     */
    @FXML
    Button label_qte;

    @FXML
    Label text_total;

    @FXML
    Label btn_ca;

    @FXML
    Button btn_lastOrder;

    @FXML
    VBox vbox1;

    @FXML
    VBox vbox2;

    @FXML
    VBox vbox3;

    @FXML
    VBox panel_bottom;

    /**
     * Holds one action panel at a time: button_caisse, button_livraison, button_update or
     * button_updateLV. Every swap clears its children and then adds the next panel at cell 0,0.
     */
    @FXML
    GridPane gridPane;

    @FXML
    GridPane gridTop;

    @FXML
    Button btn_suivi;

    @FXML
    Button btn_drawer;

    @FXML
    Button btn_rappel;

    @FXML
    Button btn_edition;

    @FXML
    Button button_sp;

    @FXML
    Button button_emp;

    @FXML
    Button button_lv;

    @FXML
    Button button_bar;

    @FXML
    Button button_terasse;

    @FXML
    Button button_happy;

    @FXML
    Button button_plan;

    @FXML
    GridPane button_caisse;

    @FXML
    GridPane button_update;

    @FXML
    GridPane button_updateLV;

    @FXML
    Label btn_address_clientlv;

    @FXML
    Button btn_trajetlv;

    @FXML
    Label btn_calv;

    @FXML
    Button btn_discountupdatelv;

    @FXML
    Button btn_cancelUpdatelv;

    @FXML
    Button btn_valid_updatelv;

    @FXML
    GridPane button_livraison;

    @FXML
    Button button_plan_update;

    /**
     * Totals pane. loadPaneGridTotal, loadPaneGridTotalLVMAJ, validUpdate, validUpdateCuisine and
     * the venteDetail branch of loadPaneCatalog each rebuild it with a different set of children.
     */
    @FXML
    GridPane gridTotal;

    @FXML
    Button btn_next;

    @FXML
    Button btn_encaisse;

    @FXML
    Button btn_cancel_order;

    @FXML
    Button btn_valid_order;

    @FXML
    Button btn_print_caisse;
    @FXML
    Button btn_print_kitchen;

    @FXML
    Button btn_address_client;

    @FXML
    Button btn_trajet;

    @FXML
    Button btn_drawerlv;

    @FXML
    Button btn_rappellv;

    @FXML
    GridPane button_order;

    @FXML
    Button btn_discount;

    @FXML
    Button btn_invoice;

    @FXML
    Button btn_cb;

    @FXML
    Button btn_cash;

    @FXML
    GridPane pane_catalog;

    @FXML
    Button btn_new;

    @FXML
    GridPane pane_categories;

    @FXML
    GridPane button_qtt;

    @FXML
    ScrollPane scroll_products;

    @FXML
    GridPane first_pane_catalog;

    /**
     * Field that receives the scanner's keystrokes. initBarCodeScanner asks for focus on it every
     * two seconds, so a scan lands here even after the user has clicked elsewhere.
     */
    @FXML
    TextField jTextFieldBarCodeScanner;

    @FXML
    GridPane pane_label_qte;

    @FXML
    Button btn_alloResto;

    /**
     * 30% of pane_catalog's preferred width, read in initialize before loadPaneCatalog splits it
     * among the quantity label, the scanner field and the bar button.
     */
    private double widthPane_label_qte;
    
        
    /**
     * Time in milliseconds of the last valid scan. initBarCodeScanner resets it, and
     * isBarCodeUpdated updates it when a code passes validation.
     */
    private long currentInitBarCode = (new Date()).getTime();

    /**
     * True while the scanner field holds a code that has not yet matched a product. It is cleared
     * after a match or after the field grows past 18 characters.
     */
    private boolean isFirstBarCode = false;
    /**
     * Period in milliseconds of the focus task that initBarCodeScanner schedules: 2000 ms, that is
     * every two seconds.
     */
    private final int TIMER_INTERVAL_FOCUS = 2000;
    private Timer bar_timer;

    boolean chooseBipper;
    /**
     * Kitchen printers targeted by the current ticket, with no id listed twice.
     * prepareTicketCuisine or prepareTicketCuisineMAJ1 fill it, and printKitchen or
     * printKitchenTicketsMAJ consume it, so it must be rebuilt before each kitchen print.
     */
    protected List<PrinterInfo> printers;
    /**
     * Label printers for the current ticket, with no id listed twice, refilled by prepareLabel
     * before every label print.
     */
    protected List<PrinterInfo> printersLabel;
    /**
     * Lines to print in the kitchen. Besides real lines it holds separator lines flagged with
     * setNext(true), which mark the next course.
     */
    private List<TicketLineInfo> productToSend;
    /**
     * Backing list of the basket ListView. loadPanier first builds the cells in m_listItems and
     * then copies them here in one setAll call.
     */
    private ObservableList observableList;
    private List<HBoxCell> m_listItems;
    /**
     * Value of the machine.display property. When it is "window", saves skip the customer-display
     * update and clear that display after the ticket is reset.
     */
    protected String typeDisplay;
    protected DisplayCustomer displyCustomer;

    private int widthCategory;
    private int heightCategory;
    private int supportCategory;
    private int widthProduct;
    private int heightProduct;
    private int supportProduct;

    private int lineCategory;

    /*
    LIVRAISON
     */
    private CustomerInfoExt customer;
    /**
     * Delivery address of the current customer. loadLV and loadTicketMAJLV set it, and loadAfterLV
     * and cancelOrderLV clear it. changeAddress, showMap and validLV dereference it, so they need
     * a delivery context loaded.
     */
    private AddressInfo address;
    /**
     * Stored lines of an edited ticket that no longer exist in it. prepareTicketCuisineMAJ1
     * collects them so that printKitchenTicketsMAJ can print them as removed.
     */
    private List<TicketLineInfo> listDelete;
    private DataLogicCustomers dlCustomers;
    /**
     * Coordinates of the customer address. They start at zero, and showMap draws nothing while
     * either of them is still zero.
     */
    private double lat;
    private double lon;
    /**
     * Client for the route services: duration gives the travel time shown on the route buttons,
     * and getDirectionLatLon gives the points drawn by showMap.
     */
    private GoogleServices client;

    private int heightType;

    private DataLogicAdmin dlUser;

    /**
     * Count of items last listed: real categories in loadCategories and products in loadProduct.
     * loadNewProduct uses it as the position of a new product, which puts that product after the
     * existing ones.
     */
    private int itemsSize;

    /**
     * Screen size read once when the controller is built. All panel heights below are fractions of
     * its height minus 55.
     */
    private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * Formats the last-order date as day-month-year, for example 05-03-2024.
     */
    private static final SimpleDateFormat dateFormatter;
    /**
     * Last category clicked outside edit mode, and null until then. While it is null, new products
     * cannot be created and edits do not reload a product grid.
     */
    private CategoryInfo currentCategory;
    /**
     * Stats object from OKeenProject.getInstance. It is synchronised periodically on m_timer and
     * given a copy of each finished ticket when AppLocal.IS_STATS_ONLINE_ENABLED is set.
     */
    private OKeenProject m_keenProject = null;
    /**
     * Stats synchronisation period: 600000 ms, that is 10 minutes.
     */
    private final int TIMER_INTERVAL_SYNCHRONIZE = 600000;
    /**
     * Call-center polling period: 30000 ms, that is 30 seconds.
     */
    private final int TIMER_INTERVAL_CALLCENTER_ONLINE = 30000;
    /**
     * One java.util.Timer whose single background thread runs the stats sync, the call-center poll
     * and the scanner focus task. Tasks that touch the UI hand their work to Platform.runLater.
     */
    private Timer m_timer;
    private PopUpNotification m_PopUpNotification;

    static {
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    }

    /**
     * Maps a category id to its button and base colour, so a click can repaint every other
     * category in its own colour before it highlights the selected one.
     */
    private HashMap<Integer, ButtonCategory> btnsCategory;

    /**
     * Order-mode buttons stacked in button_order, in the order loadPaneCatalog adds them. Each
     * gets an equal share of the height.
     */
    private List<Button> listButton;

    /**
     * When true, a click on a category or product opens its edit pop-up instead of selecting the
     * category or adding the product. edit toggles it.
     */
    private boolean mode_edition;

    /**
     * Options read from the properties in initialize and passed to the kitchen printing calls.
     * displayQuantity is false only when deactive.quantity is "yes".
     */
    private boolean printFond;
    private boolean isSeparate;
    private boolean displayQuantity;

    /**
     * PRODUCT PAGINATION
     */
    private GridPane[] panesProduct;
    /**
     * Index of the product page shown now, moved by the previous and next buttons within 0 to
     * numberPage - 1.
     */
    private int pageProduct;
    /**
     * While the grid is built, the page being filled. column and row give the next free cell on
     * that page.
     */
    private int indexProduct;
    private int column;
    private int row;
    /**
     * Page grid sizes: products use 5 columns by 5 rows, and categories use 4 by 4. The static
     * block below assigns the same values again.
     */
    private static int numberColumnProduct = 5;
    private static int numberRowProduct = 5;
    /**
     * Number of product pages computed by loadProduct. It bounds pageProduct.
     */
    private int numberPage;
    
    /**
     * CATEGORY PAGINATION
     */
    
    private GridPane[] panesCategory;
    /**
     * Category paging state. It mirrors the product fields: the shown page, the page being filled,
     * the cursor cell and the page count.
     */
    private int pageCategory;
    private int indexCategory;
    private int columnCategory;
    private int rowCategory;
    private static int numberColumnCategory = 4;
    private static int numberRowCategory = 4;
    private int numberPageCategory;

    /**
     * Arrow images for the previous and next buttons. They are loaded in initialize before any
     * grid is built.
     */
    private Image imageNext;
    private Image imagePrevious;

    static {
        Controller.numberColumnProduct = 5;
        Controller.numberRowProduct = 5;
        Controller.numberColumnCategory = 4;
        Controller.numberRowCategory = 4;
    }
    
    /**
     * Buttons stacked down button_caisse, chosen by licence and user role in loadButtonCaisse.
     */
    private List<Button> buttonsCaisse;

    /**
     * Must run once after the FXML is loaded and before any other method, with the scene that
     * later owns every pop-up. The order of steps matters. dlSales is fetched before
     * loadPaneCatalog reads categories through it. loadPaneCatalog sets typeOrder and categories
     * before the mode buttons are styled and loadCategories runs. m_timer is created before
     * initBarCodeScanner schedules a task on it.
     */
    public void initialize(AppView app, Scene scene) throws BasicException, URISyntaxException {

        this.m_App = app;
        this.buttonsCaisse = new ArrayList<Button>();

        mode_edition = false;
        // Edit mode starts off, so clicks add products until edit is called.
        btn_edition.setText("Activer edition");

        this.currentCategory = null;

        printFond = false;
        isSeparate = false;
        displayQuantity = false;

        // The arrow images must be loaded before loadCategories or loadProduct can add a previous
        // and next pair that uses them.
        imageNext = new Image(getClass().getResourceAsStream("/com/telvozo/images/1rightarrow.png"));
        imagePrevious = new Image(getClass().getResourceAsStream("/com/telvozo/images/1leftarrow.png"));

        //read display options from the properties
        if (m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
            printFond = true;
        }

        if (m_App.getProperties().getProperty("separate.option") != null && "yes".equals(m_App.getProperties().getProperty("separate.option"))) {
            isSeparate = true;
        }
        // This property is inverted: "yes" hides quantities, so displayQuantity is false only in
        // that case and true otherwise.
        if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            displayQuantity = false;
        } else {
            displayQuantity = true;
        }

        this.m_keenProject = OKeenProject.getInstance();
        // The map must exist before loadCategories, which clears it and then refills it.
        btnsCategory = new HashMap<Integer, ButtonCategory>();

        // Number-block on-screen keyboard in the English locale. addGlobalFocusListener hooks it
        // to focus changes across the application's fields.
        KeyBoardPopup popup = KeyBoardPopupBuilder.create().initLocale(Locale.ENGLISH).layer(DefaultLayer.NUMBLOCK).build();
        popup.addGlobalFocusListener();

        Image imageBarre = new Image(getClass().getResource("/com/telvozo/images/barre.png").toURI().toString(), 30.0, 30.0, false, false);
        btn_bar.setGraphic(new ImageView(imageBarre));

        client = new GoogleServices();

        // Zero marks "no customer coordinates yet". showMap refuses to draw while either value is
        // zero.
        lat = 0.0f;
        lon = 0.0f;

        listButton = new ArrayList<Button>();

        //init panel qte
        gridTotal.setPrefWidth(dim.getWidth() * 0.30);

        //init
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");

        // Read before loadPaneCatalog, which splits this width among the quantity label, scanner
        // field and bar button.
        widthPane_label_qte = pane_catalog.getPrefWidth() * 0.3;

        loadPaneCatalog();

        // Newlines inside the texts spread the labels over several lines on the tall buttons.
        btn_print_kitchen.setText("  Valider\n    et\nEnvoyer\nCuisine");
        btn_cancel_order.setText("    Annuler\nModification");
        btn_print_caisse.setText("   valider\n      et\n Imprimer\nADDITION");

        // Needs m_App for the user role, which decides whether the edition button appears.
        loadButtonCaisse();

        //init panel principal
        gridPane.getChildren().clear();

        // The cash buttons are the first action panel shown. Delivery and update screens swap it
        // out later.
        gridPane.add(button_caisse, 0, 0);

        // The shared lists are created once here. Later methods only clear and refill them.
        printers = new ArrayList<PrinterInfo>();
        printersLabel = new ArrayList<PrinterInfo>();

        productToSend = new ArrayList<TicketLineInfo>();
        listDelete = new ArrayList<TicketLineInfo>();
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<HBoxCell>();

        btn_suivi.setWrapText(true);
        btn_suivi.setText("    Suivi \ncommande");
        btn_drawer.setWrapText(true);
        btn_drawer.setText("Ouvrir \n Tiroir");
        btn_rappel.setWrapText(true);
        btn_rappel.setText("Rappel \n Ticket");

        btn_new.setWrapText(true);
        btn_new.setText("  Nouvelle \n Commande");

        btn_drawerlv.setWrapText(true);
        btn_drawerlv.setText("Ouvrir \n Tiroir");
        btn_rappellv.setWrapText(true);
        btn_rappellv.setText("Rappel \n Ticket");

        button_plan.setWrapText(true);
        button_plan.setText("  Plan \n Table");

        dlUser = (DataLogicAdmin) m_App.getBean("com.telvozo.pos.admin.DataLogicAdmin");

        // Read once. Every save compares it with "window".
        typeDisplay = m_App.getProperties().getProperty("machine.display");
        displyCustomer = new DisplayCustomer(m_App.getDeviceTicket());

        this.scene = scene;
        Image imageCash = new Image(getClass().getResourceAsStream("/com/telvozo/images/hourglass.png"));
        btn_attente.setGraphic(new ImageView(imageCash));

        // By this point loadPaneCatalog has set typeOrder. Only "Sur Place" highlights button_sp;
        // any other mode highlights button_emp.
        if ("Sur Place".equals(typeOrder)) {
            if (button_sp.getStyleClass().contains("type_order")) {
                button_sp.getStyleClass().remove("type_order");
            }
            if (!button_sp.getStyleClass().contains("type_order_selected")) {
                button_sp.getStyleClass().add("type_order_selected");
            }
        } else {
            if (button_emp.getStyleClass().contains("type_order")) {
                button_emp.getStyleClass().remove("type_order");
            }
            if (!button_emp.getStyleClass().contains("type_order_selected")) {
                button_emp.getStyleClass().add("type_order_selected");
            }
        }

        dlCustomers = (DataLogicCustomers) m_App.getBean("com.telvozo.dao.DataLogicCustomers");

        dlItems = (DataLogicItems) m_App.getBean("com.telvozo.dao.DataLogicItems");

        // The stats object needs dlItems before its first doSynchronize, which the timer below may
        // start at once.
        m_keenProject.setDlItems(dlItems);
        dlOrders = (DataLogicOrder) m_App.getBean("com.telvozo.dao.DataLogicOrder");

        //get list categories
        loadCategories();

        // initTicket also clears AppLocal.table and resets the plan button, so the screen opens on
        // an empty order with no table.
        initTicket();

        // Basket rows are HBoxCell items drawn by CustomBasketListCell.
        listView.setCellFactory(
                new Callback<ListView<HBoxCell>, ListCell<HBoxCell>>() {
            @Override
            public CustomBasketListCell call(ListView<HBoxCell> listView) {
                return new CustomBasketListCell();
            }
        }
        );

        //check plus tard button
        if (m_App.getProperties().getProperty("commande.plustard") != null && "yes".equals(m_App.getProperties().getProperty("commande.plustard"))) {
            btn_next.setText("Plus tard");
            AppLocal.ISPLUSTARD = true;
        }

        //check rendu monnaie option
        if (m_App.getProperties().getProperty("ticket.rendMonnaie") != null && "yes".equals(m_App.getProperties().getProperty("ticket.rendMonnaie"))) {
            AppLocal.ISRENDMONNAIE = true;
        }

        // A single Timer runs every periodic task on one background thread.
        m_timer = new Timer();
        if (AppLocal.IS_STATS_ONLINE_ENABLED) {
            
            // Initial delay 0: the sync runs at once and then every 10 minutes, on the timer
            // thread rather than the FX thread.
            m_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    m_keenProject.doSynchronize();
                }
            }, 0, TIMER_INTERVAL_SYNCHRONIZE);
        }

        // Polling is set up only when this is not the retail version, the call center is "yes" and
        // this register's call-center type is "Serveur".
        if (!AppLocal.isVersionRetailSale() && (AppLocal.is_call_center != null && AppLocal.is_call_center.equals("yes")) && (AppLocal.call_center_type_caisse != null && AppLocal.call_center_type_caisse.equals("Serveur"))) {
            try {

                //init pop up notification

                m_PopUpNotification = new PopUpNotification(this.scene, new Stage(), dlOrders);
                m_PopUpNotification.setmAppView(app);
                m_PopUpNotification.init();

            } catch (IOException ex) {
                // When the notification window cannot be built, the stack trace is printed and
                // setup continues.
                ex.printStackTrace();
            }
            //poll call center orders and show the notification when their count changes
            m_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        final List<TicketInfo> items = dlOrders.loadTicketCallCenter();
                        System.out.println("LISTE : " + items.size());

                        // needUpdate and show touch JavaFX nodes, so they run on the FX thread.
                        // items is final so that the inner class can read it.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                if (m_PopUpNotification.needUpdate(items.size())) {
                                    if (!m_PopUpNotification.isShowing()) {
                                        m_PopUpNotification.setTotalOrders(items.size());
                                        m_PopUpNotification.show();
                                    }
                                }
                            }
                        });

                    } catch (BasicException ex) {
                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (Exception ex) {
                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }, 0, TIMER_INTERVAL_CALLCENTER_ONLINE);
        }

        //init bar code
        initBarCodeScanner();

        // Each key press checks the field's whole text. isBarCodeUpdated clears the field once a
        // product matches, so the next scan starts from empty.
        jTextFieldBarCodeScanner.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                isBarCodeUpdated(jTextFieldBarCodeScanner.getText().toString());
                jTextFieldBarCodeScanner.requestFocus();
            }
        });

        btn_bar.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // A double click first delivers a click count of 1, so the field is focused and
                // then the bar-code pop-up opens.
                if (event.getClickCount() == 1) {
                    focusTextBar();
                }
                if (event.getClickCount() == 2) {
                    loadPopUpBar();
                }

            }
        });
    }

    public void focusTextBar() {
        jTextFieldBarCodeScanner.requestFocus();
    }

    /**
     * Opens the product editor. Its result holds [0] the edited product, [1] the product's
     * previous position and [2] whether anything changed. Only a change saves the product with
     * that old position and redraws the current category's grid.
     */
    private void loadEditProduct(final ProductInfoExt product) {
        try {

            String fxmlFile = "/fxml/popUp_editProduct.fxml";
            final FXMLLoader loader = new FXMLLoader();
            // getController returns the controller only after load has read the FXML, so load must
            // come first.
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            final editProductController controller = loader.getController();
            // The pop-up takes 40% of the screen width and 500 px of height, and setX puts its
            // left edge at 60% of the width, on the right of the screen.
            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * 0.4, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.setX(AppVarUtils.getScreenDimension().getWidth() * 0.6);
            // Owner plus APPLICATION_MODAL block input to the other windows until the pop-up
            // closes, and always-on-top keeps it above the cash screen.
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, product);
            modalStage.show();
            // AppLocal.listPopUp tracks the open pop-ups. Each onHidden handler in this class
            // removes its own stage, so the list holds only stages still showing.
            AppLocal.listPopUp.add(modalStage);
            // show() does not block, so the handler is registered right after it and is in place
            // before the user can close the window.
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {

                    AppLocal.listPopUp.remove(modalStage);
                    //listen close event
                    Object[] result = controller.getResult();
                    // The unchecked casts assume the controller's result layout. A different type
                    // in a slot throws ClassCastException inside the handler.
                    boolean isListChange = (boolean) result[2];
                    if (isListChange) {
                        ProductInfoExt productTmp = (ProductInfoExt) result[0];
                        int oldPosition = (int) result[1];
                        try {
                            dlItems.updateProductCaisse(productTmp, oldPosition);
                            // Only a category already on screen is redrawn. With none selected,
                            // the change shows up the next time a category is clicked.
                            if (currentCategory != null) {
                                loadProduct(currentCategory.getID());
                            }

                        } catch (BasicException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                }
            });

        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the category editor. Its result holds [0] the category, [1] its previous position and
     * [2] whether anything changed. A change saves the category, re-fetches the root categories
     * and rebuilds the grid. The product grid is also emptied, because loadCategories clears
     * pane_product.
     */
    private void loadEditCategory(final CategoryInfo category) {
        try {

            String fxmlFile = "/fxml/popUp_editCategory.fxml";
            final FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            final editCategoryController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * 0.4, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            // Like the product editor, it sits at 60% of the screen width, at 40% width and 500 px
            // height.
            modalStage.setX(AppVarUtils.getScreenDimension().getWidth() * 0.6);
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, category);
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {

                    AppLocal.listPopUp.remove(modalStage);
                    //listen close event
                    Object[] result = controller.getResult();
                    boolean isListChange = (boolean) result[2];
                    if (isListChange) {
                        CategoryInfo categoryTmp = (CategoryInfo) result[0];
                        int oldPosition = (int) result[1];
                        try {
                            dlItems.updateCategoryCaisse(categoryTmp, oldPosition);
                            //reload category 
                            categories = dlSales.getRootCategories();
                            loadCategories();

                        } catch (BasicException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }

                }
            });

        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Show the bar code pop up and apply the entered code
     */
    public void loadPopUpBar() {
        try {

            String fxmlFile = "/fxml/popUp_barcode.fxml";
            final FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            final barCodeController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 400, 400);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage);

            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {

                    AppLocal.listPopUp.remove(modalStage);
                    //listen close event
                    Object[] result = controller.getResult();
                    // Result [0] is the typed code and [1] says whether it was confirmed. A
                    // confirmed code goes through isBarCodeUpdated, the same path as a scan, so
                    // the same validation and quantity rules apply.
                    boolean isListChange = (boolean) result[1];
                    if (isListChange) {
                        String code = (String) result[0];
                        isBarCodeUpdated(code);

                    }

                }
            });

        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Called after the plan screen has chosen a table. The table number goes on the plan button
     * and chooseTable is reset. With no table chosen, nothing changes.
     */
    public void loadTable() {
        if (AppLocal.table != null) {
            AppLocal.chooseTable = false;
            button_plan.setText("Table \n " + AppLocal.table.getNumber());
        }
    }

    /**
     * Needs both an address and a customer, otherwise nothing happens. It hands the old address,
     * the customer and the ticket to the client screen through AppLocal, raises changeAddress, and
     * records the views so that going back returns to JCaissePanel.
     */
    public void changeAddress() {
        if (address != null && customer != null) {
            AppLocal.oldAddress = address;
            AppLocal.customer_to_change = customer;
            AppLocal.changeAddress = true;
            AppLocal.ticketLivraison = ticket;

            this.m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelLVClient");
            AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
            AppLocal.view_current = "com.telvozo.pos.sales.JPanelLVClient";
        }
    }

    /**
     * Hands the ticket to the delivery-client screen and records the views so that going back
     * returns to JCaissePanel.
     */
    public void gotoLV() {
        AppLocal.ticketLivraison = ticket;

        this.m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelLVClient");
        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelLVClient";
    }

    // ****************************  LIVRAISON   **********************************//

    public void loadTableMAJ(){
        // Shows the table chosen in AppLocal on the plan button of the update panel. With none
        // chosen, the text is left as it is.
        if(AppLocal.table != null){
            button_plan_update.setText("Table \n " + AppLocal.table.getNumber());
        }
    }

    // TYPE LV
    public void loadLV(){
        // Runs only while a delivery is requested. It loads the delivery people, the customer and
        // address from AppLocal.Client_ID and Address_ID, the customer's last order and turnover,
        // switches typeOrder to "En Livraison", rebuilds the categories, and then swaps in the
        // delivery panel.
        if(AppLocal.demandeLivraison){
            // LIST LIVREURS
            try {
                listLivreurs = dlSales.getLivreurs();
                customer = dlCustomers.getCustomersID(AppLocal.Client_ID);
                address = dlCustomers.getAddressID(AppLocal.Address_ID);
                // The last ticket comes back without lines, so its lines are loaded separately. It
                // stays null for a first order.
                lastOrder = dlSales.loadTicketCustomer(customer.getId());
                if (lastOrder != null) {
                    lastOrder.setLines(dlSales.loadLines(lastOrder.getId()));
                }

                // CHIFFRE AFFAIRE CLIENT
                double caCustomer = dlSales.getCAByCustomer(customer.getId());
                // Shows the customer's turnover, formatted as currency.
                btn_ca.setText("CA : " + Formats.CURRENCY.formatValue(caCustomer));

                if (lastOrder != null) {
                    btn_lastOrder.setWrapText(true);
                    // Shows the last-order date in day-month-year form when an order exists, and a
                    // plain label otherwise.
                    btn_lastOrder.setText("dernière \n" + "commande" + "\n" + dateFormatter.format(lastOrder.getDate()));
                } else {
                    btn_lastOrder.setWrapText(true);
                    btn_lastOrder.setText("dernière" + "\n" + "commande");
                }

                // INIT LIST CATEGORIES
                categories = dlSales.getRootCategories();
                typeOrder = "En Livraison";
                loadCategories();
            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

            // The stored coordinates feed showMap, which needs both to be non-zero.
            if(address != null){
                lat = address.getLat();
                lon = address.getLon();
            }


            // GRID TOTAL
            loadPaneGridTotalLVMAJ();

            // CLEAR BUTTONS TOTAL PANETOTAL
            gridPane.getChildren().clear();
            gridPane.add(button_livraison, 0,0);

            // CLIENT ADRESS
            btn_address_client.setText(customer.getPhone()+"\n"+customer.getName()+"\n"+
                    address.getAddress()+"\n"+
                    address.getZipCode()+" "+
                    address.getCity());

            // SETTING TYPE ORDER
            if(button_sp.getStyleClass().contains("type_order_selected")){
                button_sp.getStyleClass().remove("type_order_selected");
            }
            if(!button_sp.getStyleClass().contains("type_order")){
                button_sp.getStyleClass().add("type_order");
            }
            if(button_emp.getStyleClass().contains("type_order_selected")){
                button_emp.getStyleClass().remove("type_order_selected");
            }
            if(!button_emp.getStyleClass().contains("type_order")){
                button_emp.getStyleClass().add("type_order");
            }
            if(button_bar.getStyleClass().contains("type_order_selected")){
                button_bar.getStyleClass().remove("type_order_selected");
            }
            if(!button_bar.getStyleClass().contains("type_order")){
                button_bar.getStyleClass().add("type_order");
            }
            if(button_terasse.getStyleClass().contains("type_order_selected")){
                button_terasse.getStyleClass().remove("type_order_selected");
            }
            if(!button_terasse.getStyleClass().contains("type_order")){
                button_terasse.getStyleClass().add("type_order");
            }
            if(button_happy.getStyleClass().contains("type_order_selected")){
                button_happy.getStyleClass().remove("type_order_selected");
            }
            if(!button_happy.getStyleClass().contains("type_order")){
                button_happy.getStyleClass().add("type_order");
            }
            if(button_lv.getStyleClass().contains("type_order")){
                button_lv.getStyleClass().remove("type_order");
            }
            if(!button_lv.getStyleClass().contains("type_order_selected")){
                button_lv.getStyleClass().add("type_order_selected");
            }

            // TRAJET
            btn_trajet.setText("");

            // THREAD TO GET THE TRAJET DURATION FROM GOOGLE MAP API
            new Thread(new Runnable() {
                @Override public void run() {
                    String duration = null;

                    try{
                        if(address != null && address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null && AppLocal.lat != null && !AppLocal.lat.equals("") && AppLocal.lon != null && !AppLocal.lon.equals("")){
                            duration = client.duration(Double.parseDouble(AppLocal.lat),Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
                        }
                    }
                    catch(NumberFormatException ex){
                    }

                    // A final copy, because the inner Runnable may only read final locals.
                    final String durationFound = duration;
                    Platform.runLater(new Runnable(){
                        @Override public void run(){
                            // Nothing is shown for a null duration or for the "error" reply.
                            if(durationFound != null && !"error".equals(durationFound)){
                                btn_trajet.setText("Trajet "+durationFound);
                            }

                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Loads a saved order from AppLocal.ticket for editing, labels the plan button, swaps in the
     * update panel and redraws the basket.
     */
    public void loadTicketMAJ(){
        ticket = AppLocal.ticket;

        // The ticket's own table is shown only when no new table has been picked. If
        // AppLocal.table is set, the text is left to loadTableMAJ.
        if(ticket.getTable() != null && AppLocal.table == null){
            button_plan_update.setText("Table \n " + ticket.getTable().getNumber());
        }

        if(ticket.getTable() == null && AppLocal.table == null){
            button_plan_update.setText(" Plan \n Table");
        }

        Toolkit.getDefaultToolkit().getScreenSize();
        loadPaneGridTotalLVMAJ();

        // CLEAR BUTTONS TOTAL PANETOTAL
        gridPane.getChildren().clear();
        gridPane.add(button_update, 0,0);

        loadPanier();
    }

    /**
     * Loads a saved delivery order from AppLocal.ticketLV with its customer, address and turnover,
     * then shows the update-delivery panel. Unlike loadLV, the route duration is fetched on the
     * calling thread, so the screen waits for the reply.
     */
    public void loadTicketMAJLV(){
        ticket = AppLocal.ticketLV;

        try {
            listLivreurs = dlSales.getLivreurs();
            customer = dlCustomers.getCustomersID(ticket.getCustomer().getId());
            address = dlCustomers.getAddressID(ticket.getAddress());

            // CHIFFRE AFFAIRE CLIENT
            double caCustomer = dlSales.getCAByCustomer(customer.getId());
            btn_calv.setText("CA : "+ Formats.CURRENCY.formatValue(caCustomer));
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        // CLIENT ADRESS
        lat = address.getLat();
        lon = address.getLon();

        String duration = null;

        if(address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null && AppLocal.lat != null && !AppLocal.lat.equals("") && AppLocal.lon != null && !AppLocal.lon.equals("")){
            duration = client.duration(Double.parseDouble(AppLocal.lat),Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
        }


        // SET ADRESS AND CLIENT
        btn_address_clientlv.setText(customer.getName()+"\n"+
                address.getAddress()+"\n"+
                address.getZipCode()+" "+
                address.getCity());


        // The route text is set only for a real duration. An "error" reply or a missing duration
        // leaves the previous text.
        if(duration != null && !"error".equals(duration)){
            btn_trajetlv.setText("Trajet "+duration);
        }

        // SETTING TYPE ORDER
        if(button_sp.getStyleClass().contains("type_order_selected")){
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if(!button_sp.getStyleClass().contains("type_order")){
            button_sp.getStyleClass().add("type_order");
        }
        if(button_emp.getStyleClass().contains("type_order_selected")){
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if(!button_emp.getStyleClass().contains("type_order")){
            button_emp.getStyleClass().add("type_order");
        }
        if(button_lv.getStyleClass().contains("type_order")){
            button_lv.getStyleClass().remove("type_order");
        }
        if(!button_lv.getStyleClass().contains("type_order_selected")){
            button_lv.getStyleClass().add("type_order_selected");
        }

        // GRID TOTAL
        loadPaneGridTotalLVMAJ();

        // CLEAR BUTTONS TOTAL PANETOTAL
        gridPane.getChildren().clear();
        gridPane.add(button_updateLV, 0,0);

        loadPanier();
    }


    // PLUS BOUTON EDITER
    public void openModalEdition(HBoxCell newValue) {

        double qtt = 0;

        // Edits an existing basket line in the options pop-up, pre-filled with the line's values.
        // Result: [0] ingredients, [1] supplements, [2] quantity, [3] unit price, [4] menu
        // products, [5] discount, [6] note, [7] validated, [8] discount label. Nothing changes
        // unless [7] is true.
        try {

            listChoiceSupplement = new ArrayList<>();
            listChoiceIngredient = new ArrayList<>();

            String fxmlFile = "/fxml/popUp_options.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

            final popUpOptionController controller = loader.getController();
            Scene scenePop =  new Scene(rootNode, (AppVarUtils.getScreenDimension().getWidth() * 0.9), AppVarUtils.getScreenDimension().getHeight()-100);
            scenePop.getStylesheets().add("/styles/styles.css");

            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setX((AppVarUtils.getScreenDimension().getWidth() * 0.05));
            modalStage.setY(70);
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);

            // Copies of the line's old choices are taken before the pop-up, which receives the
            // line's own lists. The old sets are needed if the line is split below.
            List<ItemOrderInfo> ingredientsOld = new ArrayList<>();
            ingredientsOld.addAll(newValue.getLine().getListIngredients());
            List<OptionItemOrder> optionsOld = new ArrayList<>();
            optionsOld.addAll(newValue.getLine().getListSupplements());
            List<ProductTicket> productsOld = new ArrayList<>();
            productsOld.addAll(newValue.getLine().getListProducts());

            // The pop-up gets a snapshot of the ticket lines, not the live list.
            List<TicketLineInfo> listToSend = new ArrayList<>();
            listToSend.addAll(ticket.getLines());

            // INIT LOAD POPUP

            controller.init(newValue.getLine().getMultiply(), newValue.getLine().getProductID(), newValue.getLine().getPrice(), newValue.getLine().getNameProduct(), modalStage, m_App, (AppVarUtils.getScreenDimension().getWidth() * 0.9), newValue.getLine().getListSupplements(), newValue.getLine().getListIngredients(), newValue.getLine().getListProducts(), newValue.getLine().getValueDiscount(), newValue.getLine().getNote(), newValue.getLine().getLabelDiscount(), newValue.getLine().getSizeProduct(), listToSend, ticket.getDiscount(), ticket.getTypeDiscount(), displyCustomer, typeDisplay, newValue.getIndex());
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);

            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);

                    Object[] result = controller.getResult();

                    boolean isValidate = (boolean) result[7];
                    if(isValidate){
                        // ADD THE RESULT OF POPUP OPTION
                        listChoiceIngredient = (List<ItemOrderInfo>) result[0];
                        listChoiceSupplement = (List<OptionItemOrder>) result[1];
                        double quantity = (double) result[2];
                        double price = (double) result[3];
                        listProducts = (List<ProductTicket>) result[4];
                        double discount = (double) result[5];
                        String note = (String) result[6];
                        String labelDiscount = (String) result[8];

                        newValue.getLine().setPrice(price);
                        newValue.getLine().setNote(note);
                        newValue.getLine().setDiscount(discount);
                        newValue.getLine().setLabelDiscount(labelDiscount);

                       // DESACTIVATION DE LA QUANTITE  /// CREATION ET AJOUT DE NOUVELLE LIGNE POUR LES MEMES PRODUITS AVEC OPTIONS DIFFERENTES

                        if(m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                            // CHECK SI AJOUT UN INGREDIENT ? SUPPLEMENT ? OU PRODUIT MENU (AJOUT D UNE LIGNE SUR LE TICKET)
                            if (listChoiceIngredient.size() == 0 && listChoiceSupplement.size() == 0 && listProducts.size() ==0) {
                                newValue.getLine().setMultiply(quantity);
                            } else {
                                // Example: a line of 3 with no options gets a supplement. This
                                // line becomes 1 with the supplement, and addTicketLine adds the
                                // remaining 2 with the old, empty choices, which gives one plain
                                // line of quantity 2.
                                newValue.getLine().setMultiply(1);
                                try {
                                    ProductInfoExt prod = dlSales.getProductInfoById(newValue.getLine().getProductID());
                                    addTicketLine(prod, quantity - 1, price, ingredientsOld, optionsOld, newValue.getLine().isMenu(), productsOld, newValue.getLine().getSizeProduct(), discount, note, labelDiscount);
                                } catch (BasicException ex) {
                                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } else {
                            newValue.getLine().setMultiply(quantity);
                        }




                        newValue.getLine().setListSupplements(listChoiceSupplement);
                        newValue.getLine().setListIngredients(listChoiceIngredient);
                        newValue.getLine().setListProducts(listProducts);

                        // Writes the edited line back at its basket index, then redraws.
                        ticket.setLine(newValue.getIndex(), newValue.getLine());


                        loadPanier();
                    }

                }
            });
        }
        catch (IOException ex) {
            Logger.getLogger(JCaissePanel.class.getName()).log(Level.SEVERE, null, ex);
        }

    }


    /// ****************************    LOAD CATEGORIES INFO CURRENT       ***************//
    public void loadCategories(){
        // CHECK VERSION
        if("venteDetail".equals(AppLocal.licence)){
            // Example: on a 1920 px wide screen outside venteDetail, 1920 × 0.48 = 921.6, cast to
            // 921, then divided by 4 columns gives 230 px per category button. venteDetail uses
            // 0.6 of the width instead.
            widthCategory = (int) (AppVarUtils.getScreenDimension().getWidth()* 0.6)/numberColumnCategory;
        } else {
            widthCategory = (int) (AppVarUtils.getScreenDimension().getWidth()* 0.48)/numberColumnCategory;
        }
        // Example: at 1080 px high, 1080 × 0.4 = 432, divided by 4 rows gives 108 px. The page
        // holds 4 × 4 = 16 cells.
        heightCategory = (int) (AppVarUtils.getScreenDimension().getHeight()* 0.4)/numberRowCategory;
        supportCategory = (numberColumnCategory * numberRowCategory);
        // The product grid is emptied too, so after any category redraw the user must click a
        // category again.
        pane_categories.getChildren().clear();
        pane_product.getChildren().clear();

        // CLEAR LIST BTNS CATEGORIES
        btnsCategory.clear();

        // Adds one slot for the "Produit Divers" button, which always comes last. itemsSize counts
        // only the real categories.
        int sizeCategory = categories.size()+1;
        itemsSize = categories.size();

        // Users whose role is not "2" also get a "Nouvelle Categorie" button, which takes one more
        // slot.
        if(!"2".equals(m_App.getAppUserView().getUser().getRole())){
            sizeCategory = sizeCategory+1;
        }

        // NOMBRES DE PAGES NECESSAIRES
        numberPageCategory = (int) Math.ceil((double) sizeCategory / (sizeCategory > supportCategory ? supportCategory - 1 : supportCategory));

        // When the items exceed the 16 cells of one page, each page keeps its last cell for the
        // previous and next pair, so it holds 15 items. Example: 20 categories plus Divers plus
        // the new button make 22, and ceil(22 / 15) = 2 pages. Exactly 16 items fit one page
        // without arrows.
        panesCategory = new GridPane[numberPageCategory];

        // CREATION PAGES
        indexCategory = 0;
        // The cursor starts at page 0, cell 0,0 for every rebuild.
        rowCategory = 0;
        columnCategory = 0;
        // All pages are created up front, so nextStep_Category can move to the next index without
        // checking.
        for (int i=0;i<numberPageCategory;i++) {
            panesCategory[i] = new GridPane();
            panesCategory[i].setHgap(5);
            panesCategory[i].setVgap(5);
        }

        // LOAD BTNS CATEGORIES
        for(final CategoryInfo category : categories){
            Button btnCategory = new Button(category.getName());
            btnCategory.setPrefWidth(widthCategory);
            btnCategory.setPrefHeight(heightCategory);

            // Categories without a colour get this default. Otherwise getColor turns their "r,g,b"
            // text into hex.
            String color_hex = "#f5a623";
            if(category.getColor() != null){
                color_hex = getColor(category.getColor());
            }
            btnCategory.setStyle("-fx-background-color: "+color_hex+";");
            // Button and base colour are kept, so the highlight can be undone when another
            // category is clicked.
            btnsCategory.put(category.getID(),new ButtonCategory(btnCategory, color_hex));

            btnCategory.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    // In edit mode the click opens the editor. Otherwise the category becomes
                    // current, its products load and it is highlighted after all buttons are
                    // repainted in their own colours.
                    if(mode_edition){
                        loadEditCategory(category);
                    } else {
                        try {
                            currentCategory = category;
                            loadProduct(category.getID());
                            for(ButtonCategory btn : btnsCategory.values()){
                                btn.getBouton().setStyle("-fx-background-color: "+btn.getColor()+";");
                            }
                            btnCategory.setStyle("-fx-background-color: #6597d1;");
                        } catch (BasicException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });

            // The button goes into the cursor cell. nextStep_Category then advances the cursor and
            // may place the arrow pair.
            panesCategory[indexCategory].add(btnCategory, columnCategory, rowCategory);

            // GESTION ROWS
            nextStep_Category(sizeCategory);
        }

        // NEW CATEGORY BTN SI ROLE DIFFERENT DE 2
        if(!"2".equals(m_App.getAppUserView().getUser().getRole())){

            // Creation button for new categories, placed after the real categories.
            Button newCategory = new Button();
            newCategory.setWrapText(true);
            newCategory.setText("Nouvelle Categorie");
            newCategory.setPrefWidth(widthCategory);
            newCategory.setPrefHeight(heightCategory);
            newCategory.getStyleClass().add("bg-turquoise");

            panesCategory[indexCategory].add(newCategory, columnCategory, rowCategory);

            // GESTION ROWS
            nextStep_Category(sizeCategory);

            newCategory.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    loadNewCategory();
                }
            });
        }

        //IF PRODUIT DIVERS CATEGORY

        Button btnDivers = new Button("Produit Divers");
        // The "Produit Divers" button always takes the last item slot. It is counted in
        // sizeCategory, so the page count covers it.
        btnDivers.setPrefWidth(widthCategory);
        btnDivers.setPrefHeight(heightCategory);
        btnDivers.getStyleClass().add("btn-divers");

        panesCategory[indexCategory].add(btnDivers, columnCategory, rowCategory);

        // GESTION ROWS
        nextStep_Category(sizeCategory);

        btnDivers.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent e) {
                try {
                    // Free-item pop-up. Result: [0] tax, [1] price, [2] name, [3] quantity, [4]
                    // add. The item becomes a new line directly, never merged with an existing
                    // one, because it does not go through buttonTransition.
                    String fxmlFile = "/fxml/popUp_Divers.fxml";
                    FXMLLoader loader = new FXMLLoader();
                    Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

                    final diversController controller = loader.getController();
                    Scene scenePop =  new Scene(rootNode, 500, 350);
                    scenePop.getStylesheets().add("/styles/styles.css");

                    final Stage modalStage = new Stage();
                    modalStage.setResizable(false);
                    modalStage.setScene(scenePop);
                    modalStage.initOwner(scene.getWindow());
                    modalStage.initModality(Modality.APPLICATION_MODAL);
                    modalStage.initStyle(StageStyle.UTILITY);
                    modalStage.setAlwaysOnTop(true);

                    // Taxes and categories are handed to the pop-up for its choices.
                    List<TaxInfo> taxes = dlSales.getTax();
                    controller.init(modalStage, taxes, categories);

                    AppLocal.listPopUp.add(modalStage);
                    modalStage.show();

                    modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                        @Override public void handle(WindowEvent event) {
                            AppLocal.listPopUp.remove(modalStage);
                            Object[] result = controller.getResult();

                            // ADD THE RESULT OF POPUP OPTION
                            TaxInfo taxe = (TaxInfo) result[0];
                            double priceProduct = (double) result[1];
                            String nameProdut = (String) result[2];
                            double quantity = (double) result[3];
                            boolean addTicket = (boolean) result[4];
                            if(addTicket){

                                // Fresh empty lists for the new line, so it shares none with
                                // earlier lines.
                                listChoiceSupplement = new ArrayList<>();
                                listChoiceIngredient = new ArrayList<>();
                                listProducts = new ArrayList<>();

                                // AJOUT PRODUIT
                                TicketLineInfo line = new TicketLineInfo(nameProdut, quantity, priceProduct, taxe, taxe.getRate(), true, listChoiceIngredient, listChoiceSupplement, listProducts);
                                ticket.addLine(line);

                                // LOAD DE NOUVEAU PRODUIT ET TOTALS
                                loadPanier();
                            }
                        }
                    });
                } catch (IOException | BasicException ex) {
                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Fills the rest of the current page with empty buttons so the grid keeps its shape. It is
        // skipped when the last item exactly finished a page, because the index has then moved
        // past the last page.
        if (indexCategory<numberPageCategory) {
            while(rowCategory < numberRowCategory && columnCategory<numberColumnCategory) {

                Button btnProduct = new Button();
                btnProduct.setPrefWidth(widthCategory);
                btnProduct.setPrefHeight(heightCategory);
                btnProduct.getStyleClass().add("btn_product_empty");
                panesCategory[indexCategory].add(btnProduct, columnCategory, rowCategory);

                if(columnCategory<numberColumnCategory-1){
                    columnCategory++;

                    // AJOUT DES BTN SUIVANT PRECEDENT SI PREVU
                    if(columnCategory==numberColumnCategory-1 && rowCategory==numberRowCategory-1 && sizeCategory>supportCategory) {
                        addBtnNextPreviousCatgory();
                        columnCategory++;
                    }
                } else {
                    rowCategory++;
                    columnCategory = 0;
                }
            }
        }




        // LOAD PAGE 0 CATEGORY
        pageCategory = 0;
        // Each rebuild opens on the first page.
        pane_categories.add(panesCategory[pageCategory],0,0);
    }

    /**
     * Rebuilds the product grid for one category under the current typeOrder and opens its first
     * page. A failing catalog query throws BasicException after the old grid has already been
     * cleared.
     */
    public void loadProduct(int idCategory) throws BasicException {
        // Example: 1920 × 0.6 = 1152, divided by 5 columns gives 230 px. 1080 × 0.4 = 432, divided
        // by 5 rows gives 86 px. One page holds 25 cells.
        widthProduct = (int) (AppVarUtils.getScreenDimension().getWidth() * .6) / numberColumnProduct;
        heightProduct = (int) (AppVarUtils.getScreenDimension().getHeight() * .4) / numberRowProduct;
        supportProduct = numberColumnProduct * numberRowProduct;

        // Clear the gridpane products
        pane_product.getChildren().clear();
        List<ProductInfoExt> products = new ArrayList<>();
        // The mode picks the catalog filter. Any unknown mode falls back to "sp", like "Sur
        // Place".
        switch (typeOrder) {
            case "Sur Place":
                products = dlSales.getProductCatalogType(idCategory, "sp");
                break;
            case "A Emporter":
                products = dlSales.getProductCatalogType(idCategory, "emp");
                break;
            case "En Livraison":
                products = dlSales.getProductCatalogType(idCategory, "lv");
                break;
            case "BAR":
                products = dlSales.getProductCatalogType(idCategory, "bar");
                break;
            case "Terasse":
                products = dlSales.getProductCatalogType(idCategory, "terasse");
                break;
             case "Happy Hour":
                products = dlSales.getProductCatalogType(idCategory, "happy_hour");
                break;
            default:
                products = dlSales.getProductCatalogType(idCategory, "sp");
                break;
        }

        // Initialisation to calculate the number of gridpane
        int sizeProducts = products.size();
        // itemsSize keeps the real product count. It becomes the position of a product created
        // with the new-product button.
        itemsSize = products.size();
        if (!"2".equals(m_App.getAppUserView().getUser().getRole())) {
            sizeProducts++;
        }
        // Example: 30 products plus the new-product button make 31 items, more than 25, so each
        // page holds 24. ceil(31 / 24) = 2 pages.
        numberPage = (int) Math.ceil((double) sizeProducts / (sizeProducts > supportProduct ? supportProduct - 1 : supportProduct));

        panesProduct = new GridPane[numberPage];
        indexProduct = 0;
        row = 0;
        column = 0;
        for (int i = 0; i < numberPage; i++) {
            panesProduct[i] = new GridPane();
            panesProduct[i].setHgap(5);
            panesProduct[i].setVgap(5);
        }
        for (ProductInfoExt product : products) {
            final Button btnProduct = new Button();
            // For products with per-mode prices, the sell price is overwritten on the product
            // object, so both the label and the later add use the mode's price.
            if (product.isDifferent_price()) {
                switch (typeOrder) {
                    case "Sur Place":
                        product.setPriceSell(product.getPrice_sp());
                        break;
                    case "A Emporter":
                        product.setPriceSell(product.getPrice_emp());
                        break;
                    case "En Livraison":
                        product.setPriceSell(product.getPrice_lv());
                        break;
                    case "BAR":
                        product.setPriceSell(product.getPrice_bar());
                        break;
                    case "Terasse":
                        product.setPriceSell(product.getPrice_terasse());
                        break;
                    case "Happy Hour":
                        product.setPriceSell(product.getPrice_happy_hour());
                        break;
                    default:
                        product.setPriceSell(product.getPrice_sp());
                        break;
                }
            }
            btnProduct.setPrefWidth(widthProduct);
            btnProduct.setPrefHeight(heightProduct);
            String color = "#f5a623";
            if (product.getColor() != null) {
                color = getColor(product.getColor());
            }
            btnProduct.setStyle("-fx-background-color: " + color + ";");
            // The name and price label sits in a GridPane used as the button graphic, so the text
            // wraps and the colour fills the button.
            GridPane paneName = new GridPane();
            paneName.setPrefHeight(btnProduct.getPrefHeight());
            paneName.setPrefWidth(btnProduct.getPrefWidth());
            String name = product.getName() + "\n" + Formats.CURRENCY.formatValue(product.getPriceSell());
            final Label nameProduct = new Label(name);
            // Align center
            nameProduct.setAlignment(Pos.CENTER);
            nameProduct.getStyleClass().add("text-white");

            nameProduct.setStyle("-fx-background-color: " + color + ";");

            // Wrap the text
            nameProduct.setWrapText(true);
            nameProduct.setPrefHeight(paneName.getPrefHeight());
            // The venteDetail licence adds a stock badge and narrows the name to 70% of the width.
            if ("venteDetail".equals(AppLocal.licence)) {
                Label m_labelStockQty = new Label(Formats.INT.formatValue(product.getQuantity()));
                m_labelStockQty.getStyleClass().add("m-badge-stock");
                nameProduct.setPrefWidth(paneName.getPrefWidth() * 0.7);
                paneName.add(nameProduct, 0, 0);
                paneName.add(m_labelStockQty, 1, 0);
            } else {
                nameProduct.setPrefWidth(paneName.getPrefWidth() );
                paneName.add(nameProduct, 0, 0);
            }

            btnProduct.setGraphic(paneName);

            btnProduct.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    // Edit mode opens the product editor. Otherwise the product goes to the order.
                    if (mode_edition) {
                        loadEditProduct(product);
                    } else {
                        addProductToCommande(product);
                    }

                }
            });

            // add button product
            panesProduct[indexProduct].add(btnProduct, column, row);
            // Advances the cursor and may insert the arrow pair, as for categories.
            nextStep_Product(sizeProducts);

        }

        // add new product item
        if (!"2".equals(m_App.getAppUserView().getUser().getRole())) {

            // Creation button for new products, shown to roles other than "2".
            final Button newProduct = new Button();
            newProduct.setWrapText(true);
            newProduct.setText("Nouveau Produit");
            newProduct.setPrefWidth(widthProduct);
            newProduct.setPrefHeight(heightProduct);

            newProduct.getStyleClass().add("bg-turquoise");

            panesProduct[indexProduct].add(newProduct, column, row);
            nextStep_Product(sizeProducts);

            /* Events Button */
            newProduct.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    loadNewProduct();

                }
            });
        }

        // Fills the last page with empty buttons, and adds the arrow pair in its last cell when
        // there are several pages.
        if (indexProduct < numberPage) {

            // add empty space
            while (row < numberRowProduct && column < numberColumnProduct) {
                final Button btnProduct = new Button();
                btnProduct.setPrefWidth(widthProduct);
                btnProduct.setPrefHeight(heightProduct);
                btnProduct.getStyleClass().add("btn_product_empty");

                // add button product
                panesProduct[indexProduct].add(btnProduct, column, row);

                // Move to the next column
                if (column < numberColumnProduct - 1) {
                    column++;
                    // Add a button for going previous and next
                    if (column == numberColumnProduct - 1 && row == numberRowProduct - 1
                            && sizeProducts > supportProduct) {
                        addBtnNextPrevious();
                        column++;
                    }

                } else {
                    // Reset the row and the column index
                    row++;
                    column = 0;
                }
            }
        }
        // Select to the rank 0
        pageProduct = 0;
        // Every rebuild opens on the first page.
        pane_product.add(panesProduct[pageProduct], 0, 0);

    }

    /**
     * Under the venteDetail licence the product is added at once, with the typed quantity and its
     * current price, skipping the size and options pop-ups. Other licences go through the size
     * pop-up and then the options pop-up.
     */
    private void addProductToCommande(ProductInfoExt product) {
        if ("venteDetail".equals(AppLocal.licence)) {
            listChoiceIngredient = new ArrayList<>();
            listChoiceSupplement = new ArrayList<>();
            listProducts = new ArrayList<>();
            buttonTransition(product, getPorValue(), product.getM_dPriceSell(), listChoiceIngredient,
                    listChoiceSupplement, false, listProducts, null, 0, null, null);
        } else {
            laodPopUpSizeProduct(product);
        }
    }

    /**
     * Opens the new-product pop-up. Result: [0] name, [1] price, [2] quantity, [3] tax, [4] bar
     * code, [5] confirmed. A confirmed product is created in the current category, added to the
     * ticket once and shown in the redrawn grid. With no current category, nothing is created.
     */
    private void loadNewProduct() {
        try {
            String fxmlFile = "/fxml/popUp_newProduct.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

            final newProductController controller = loader.getController();

            final Scene scenePop = new Scene(rootNode, 600, 350);
            scenePop.getStylesheets().add("/styles/styles.css");

            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);

            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            List<TaxInfo> taxes = dlSales.getTax();

            controller.init(modalStage, taxes);
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {

                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    String nameProdut = (String) result[0];
                    double priceProduct = (double) result[1];
                    double quantity = (double) result[2];
                    // A quantity of 0 is read as 1.
                    if (quantity == 0d) {
                        quantity = 1;
                    }

                    TaxInfo taxe = (TaxInfo) result[3];
                    String barCode = (String) result[4];
                    if ((Boolean) result[5]) {
                        try {
                            if (currentCategory != null) {
                                ProductInfoExt productToAdd = new ProductInfoExt();
                                productToAdd.setName(nameProdut);
                                productToAdd.setCode(barCode);
                                // Exactly one availability flag matches the current mode. An
                                // unknown mode sets none of them.
                                switch (typeOrder) {
                                    case "Sur Place":
                                        productToAdd.setSp(true);
                                        productToAdd.setEmp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                    case "A Emporter":
                                        productToAdd.setEmp(true);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                    case "En Livraison":
                                        productToAdd.setEmp(false);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(true);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                    case "BAR":
                                        productToAdd.setEmp(false);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(true);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                         case "Terasse":
                                        productToAdd.setEmp(false);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(true);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                         case "Happy Hour":
                                        productToAdd.setEmp(false);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(true);
                                        break;
                                    default:
                                        break;
                                }
                                productToAdd.setTaxCategoryID(taxe.getId());
                                productToAdd.setCategoryid(currentCategory.getID());
                                productToAdd.setPriceSell(priceProduct);
                                // the position among the category's products
                                productToAdd.setOrder_item(itemsSize);
                                // the quantity
                                productToAdd.setQuantity(quantity);
                                // The product is saved first, and the returned product is what
                                // goes on the ticket.
                                ProductInfoExt productResult = dlSales.addProduct(productToAdd);
                                listChoiceIngredient = new ArrayList<>();
                                listChoiceSupplement = new ArrayList<>();
                                listProducts = new ArrayList<>();
                                // The ticket gets quantity 1 whatever was typed. The typed
                                // quantity went into the product's own quantity.
                                buttonTransition(productResult, 1d, productResult.getM_dPriceSell(),
                                        listChoiceIngredient, listChoiceSupplement, false, listProducts, null, 0, null,
                                        null);
                                // Redraws the grid so the new product appears in its category.
                                loadProduct(currentCategory.getID());
                            }
                        } catch (BasicException | SQLException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });

        } catch (IOException | BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds product at priceProduct with the given size. The options pop-up opens only when the
     * product has supplements, ingredients or menu cartes to choose from.
     */
    public void loadPopOptions(ProductInfoExt product, double priceProduct, String sizeProduct)
            throws BasicException, IOException {
        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listProducts = new ArrayList<>();
        List<SupplementProduct> options = dlSales.getSupplementsByProduct(product.getID());
        List<SupplementItemInfo> ingredients = dlSales.getIngredientsByProducts(product.getID());
        List<CarteOrderInfo> plats = dlSales.getCartesByItem(product.getID());

        // With nothing to choose, the product goes to buttonTransition directly with the typed
        // quantity, no discount, note or label.
        if (options.size() <= 0 && ingredients.size() <= 0 && plats.size() <= 0) {
            /*
             * No options to choose: add the product directly to the ticket
             */
            buttonTransition(product, getPorValue(), priceProduct, listChoiceIngredient, listChoiceSupplement,
                    product.isMenu(), listProducts, sizeProduct, 0, null, null);
        } else {
            String fxmlFile = "/fxml/popUp_options.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

            final popUpOptionController controller = loader.getController();

            final Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * .9,
                    AppVarUtils.getScreenDimension().getHeight() - 100);
            scenePop.getStylesheets().add("/styles/styles.css");

            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.setX(AppVarUtils.getScreenDimension().getWidth() * .05);
            modalStage.setY(70);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            List<TicketLineInfo> listToSend = new ArrayList<>();
            listToSend.addAll(ticket.getLines());
            // ticket.getLines().size() is passed as the index the new line would take.
            controller.init(getPorValue(), product.getID(), priceProduct, product.getName(), modalStage, m_App,
                    AppVarUtils.getScreenDimension().getWidth() * .9, listChoiceSupplement, listChoiceIngredient,
                    listProducts, 0, null, null, sizeProduct, listToSend, ticket.getDiscount(),
                    ticket.getTypeDiscount(), displyCustomer, typeDisplay, ticket.getLines().size());
            AppLocal.listPopUp.add(modalStage);
            modalStage.show();
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {

                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);

                    Object[] result = controller.getResult();
                    // The result uses the same layout as in openModalEdition. A validated choice
                    // goes through buttonTransition, so it may merge into a matching line.
                    if ((Boolean) result[7]) {
                        listChoiceIngredient = (List<ItemOrderInfo>) result[0];
                        listChoiceSupplement = (List<OptionItemOrder>) result[1];
                        double quantity = (double) result[2];
                        double price = (double) result[3];
                        listProducts = (List<ProductTicket>) result[4];
                        double discountVal = (double) result[5];
                        String note = (String) result[6];
                        String labelDiscount = (String) result[8];

                        buttonTransition(product, quantity, price, listChoiceIngredient, listChoiceSupplement,
                                product.isMenu(), listProducts, sizeProduct, discountVal, note, labelDiscount);

                    }
                }
            });

        }
    }

    /**
     * Starts a fresh ticket stamped with the current user, cash index and date. AppLocal.table is
     * cleared so the next order has no table. The basket is not redrawn here, so callers follow it
     * with loadPanier.
     */
    public void initTicket() {
        ticket = new TicketInfo();

        ticket.setUser(m_App.getAppUserView().getUser().getUserInfo()); // User who sells
        ticket.setActiveCash(m_App.getActiveCashIndex());
        ticket.setDate(new Date()); // Set the date
        AppLocal.table = null;
        button_plan.setText("  Plan \n Table");
    }

    /**
     * Adds a product to the ticket and merges it into an existing line when one matches, then
     * redraws the basket. The matching rule depends on the deactive.quantity property.
     */
    protected void buttonTransition(ProductInfoExt prod, double quantity, double price,
            List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu,
            List<ProductTicket> listProducts, String sizeProduct, double discount, String note, String labelDiscount) {
        int exist = 0;
        int index = -1;
        int j = 0;
        // Deactivated quantity: a merge needs a line with the same product and the same size
        // (Objects.equals, so two null sizes match), where neither that line nor the new choice
        // has ingredients, supplements or menu products. The first such line wins.
        if (m_App.getProperties().getProperty("deactive.quantity") != null
                && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            for (TicketLineInfo line : ticket.getLines()) {
                exist = 0;
                if (prod.getID() == line.getProductID()) {
                    exist = 1;
                }
                if (exist == 1) {
                    if (line.getListIngredients().size() == 0 && line.getListIngredients().size() == listIngredients.size()
                            && line.getListSupplements().size() == 0
                            && line.getListSupplements().size() == listSupplements.size()
                            && line.getListProducts().size() == 0 && line.getListProducts().size() == listProducts.size()
                            && Objects.equals(line.getSizeProduct(), sizeProduct)) {
                        index = j;
                        break;
                    }
                }
                j++;
            }
            if (index == -1) {
                addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct,
                        discount, note, labelDiscount);
            } else {
                // A merge adds the quantity, for example multiply 2 plus 1 becomes 3.
                ticket.getLine(index).setMultiply((ticket.getLine(index).getMultiply() + quantity));
            }
        } else {
            // Normal mode: for the same product, counts the choices that match pairwise between
            // the line and the new choice. The line matches only when every count equals both list
            // sizes and the sizes are equal.
            for (TicketLineInfo line : ticket.getLines()) {
                exist = 0;
                if (prod.getID() == line.getProductID()) {
                    int sameOption = 0;
                    int sameIngredient = 0;
                    int sameProduct = 0;
                    exist = 1;
                    // chek ingredients
                    for (ItemOrderInfo ingredientTicket : line.getListIngredients()) {
                        for (ItemOrderInfo ingredientNew : listIngredients) {
                            if (ingredientNew.getIdCarte() == ingredientTicket.getIdCarte()
                                    && ingredientTicket.getIdProduct() == ingredientNew.getIdProduct()
                                    && ingredientTicket.getSupplement() == ingredientNew.getSupplement()) {
                                sameIngredient++;
                            }
                        }
                    }
                    // chose option
                    for (OptionItemOrder ingredientTicket : line.getListSupplements()) {
                        for (OptionItemOrder ingredientNew : listSupplements) {
                            if (ingredientNew.getIdCarte() == ingredientTicket.getIdCarte()
                                    && ingredientTicket.getIdProduct() == ingredientNew.getIdProduct()
                                    && ingredientTicket.getSupplement() == ingredientNew.getSupplement()
                                    && ingredientTicket.getNumberOption() == ingredientNew.getNumberOption()) {
                                sameOption++;
                            }
                        }
                    }
                    // chose product
                    for (ProductTicket product : line.getListProducts()) {
                        for (ProductTicket productNew : listProducts) {
                            if (product.getIdCarte() == productNew.getIdCarte()
                                    && product.getIdProduct() == productNew.getIdProduct()
                                    && product.getNumberProduct() == productNew.getNumberProduct()) {
                                sameProduct++;
                            }
                        }
                    }
                    // Example: a line with supplements A and B and a new choice of A and B give
                    // sameOption 2, which equals both sizes, so they merge. A new choice of only A
                    // gives 1 against 2, so a new line is added.
                    if (sameOption == line.getListSupplements().size()
                            && sameOption == listSupplements.size()
                            && sameIngredient == line.getListIngredients().size()
                            && sameIngredient == listIngredients.size()
                            && sameProduct == line.getListProducts().size()
                            && sameProduct == listProducts.size()) {
                        exist = 1;
                    } else {
                        exist = 0;
                    }

                }
                // Sizes and product size are checked again. This also covers lines of other
                // products, for which exist stays 0.
                if (exist == 1) {
                    if (line.getListIngredients().size() == listIngredients.size()
                            && line.getListSupplements().size() == listSupplements.size()
                            && line.getListProducts().size() == listProducts.size()
                            && Objects.equals(line.getSizeProduct(), sizeProduct)) {
                        index = j;
                        break;
                    }
                }
                j++;
            }
            if (index == -1) {
                addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct,
                        discount, note, labelDiscount);
            } else {
                ticket.getLine(index).setMultiply((ticket.getLine(index).getMultiply() + quantity));
            }
        }
        loadPanier();
    }

    /**
     * Rebuilds every basket cell from ticket: one cell per line, one more for each line discount,
     * and one for an order discount. Then it shows the total on screen and on the customer
     * display.
     */
    public void loadPanier(){
        if(listView.getItems().isEmpty()){
            listView.getItems().clear();
        }
        if(!m_listItems.isEmpty()){
            m_listItems.clear();
        }
        if(!observableList.isEmpty()){
            observableList.clear();
        }
        int index = 0;
        // The local displayQuantity is recomputed from the property and hides the field of the
        // same name.
        boolean displayQuantity = true;
        if(m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))){
            displayQuantity = false;
        }
        for (TicketLineInfo line : ticket.getLines()){
            HBoxCell componentLine = new HBoxCell(line, index, displayQuantity);

            //boutton delete line
            componentLine.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    ticket.getLines().remove(line);
                    m_listItems.remove(componentLine);
                    observableList.remove(componentLine);

                    listView.getItems().remove(componentLine);
                    loadPanier();
                }
            });

            //modifier une ligne au double clique
            componentLine.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    if(event.getClickCount() == 2){
                        if(!componentLine.getLine().isPaid()){
                            openModalEdition(componentLine);
                        }
                    }
                }
            });

            m_listItems.add(componentLine);


            // A line with a discount gets an extra row whose button sets that discount to 0 and
            // writes the line back at its index.
            if(line.getValueDiscount() > 0){
                HBoxCell componentLineDiscount = new HBoxCell(line, index);

                componentLineDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        //remove discount
                        componentLineDiscount.getLine().setDiscount(0);
                        ticket.setLine(componentLineDiscount.getIndex(),  componentLineDiscount.getLine());
                        m_listItems.remove(componentLineDiscount);
                        observableList.remove(componentLineDiscount);
                        listView.getItems().remove(componentLineDiscount);
                        loadPanier();
                    }
                });
                m_listItems.add(componentLineDiscount);
            }
            index++;
        }

        // For the "pourcentage" type, the label shows the value cast to int, for example 12.5 is
        // shown as 12%. Removing the order discount sets it to 0 and redraws.
        if(ticket.getDiscount() > 0){
            String text = ticket.getTypeDiscount() == "pourcentage" ? "Promotion globale "+(int)ticket.getDiscount()+"%" : "Promotion globale";
            HBoxCell componentOrderDiscount = new HBoxCell(text, ticket.printDiscount());

            componentOrderDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    //remove discount
                    ticket.setDiscount(0);
                    m_listItems.remove(componentOrderDiscount);
                    observableList.remove(componentOrderDiscount);
                    listView.getItems().remove(componentOrderDiscount);
                    loadPanier();
                }
            });
            m_listItems.add(componentOrderDiscount);
        }

        // setAll replaces the backing list in one change before the ListView is given it.
        observableList.setAll(m_listItems);
        listView.setItems(observableList);
        text_total.setText("Total : "+ticket.printTotal());
        displyCustomer.display("Total : "+ticket.printTotal() , "Merci", ticket, null);
        // Clearing the quantity display makes the next add default to 1.
        label_qte.setText("");

    }

    /**
     * Whole numbers use the integer format and others the decimal format, for example 2.0 is shown
     * as 2 and 1.5 as 1.5.
     */
    public String printMultiply(double quantity) {
        if (quantity == Math.round(quantity)) {
            return Formats.INT.formatValue(quantity);
        } else {
           return Formats.DOUBLE.formatValue(quantity);
        }
    }

    /**
     * Builds the ticket line or lines for a product. The tax comes from the product's tax
     * category, and a failing lookup adds nothing and is only logged.
     */
    private void addTicketLine(final ProductInfoExt oProduct, double dMul, double dPrice, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, List<ProductTicket> listProducts, String sizeProduct, double discount, String note, String labelDiscount){

        try {
            TaxInfo tax = dlSales.getTaxById(oProduct.getTaxCategoryID());

            if(m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))){

                // Deactivated quantity with any choices gives one line per unit. The loop runs
                // while i < dMul, so 3 gives 3 lines, 2.5 also gives 3, and 0 gives none.
                if(listIngredients.size() != 0 || listSupplements.size() !=0 || listProducts.size() !=0){
                    // one separate line per unit, each with its own copy of the options
                    for (int i = 0; i < dMul ; i++){

                        List<ItemOrderInfo> ingredientsNew = new ArrayList<>();
                        List<OptionItemOrder> supplementsNew = new ArrayList<>();
                        List<ProductTicket> productsNew = new ArrayList<>();

                        ingredientsNew.addAll(listIngredients);
                        for (OptionItemOrder supplement : listSupplements) {

                            // Each unit gets its own OptionItemOrder objects, copied field by
                            // field, so a change to one line's options leaves the others alone.
                            // Ingredients and menu products go into new lists holding the same
                            // elements.
                            OptionItemOrder suppplementTmp = new OptionItemOrder(supplement.getIdCarte(),
                                    supplement.getIdProduct(),
                                    supplement.getSupplement(),
                                    supplement.getNameSupplement(),
                                    supplement.getNameProduct(),
                                    supplement.getNameCarte(),
                                    supplement.getNumberOption(),
                                    supplement.getIsBold(),
                                    supplement.getPrice(),
                                    supplement.getIndex_carte(),
                                    supplement.getNumber_free(),
                                    supplement.isSeparate());

                            supplementsNew.add(suppplementTmp);
                        }
                        productsNew.addAll(listProducts);

                        // Every split line carries multiply 1.0 at the same unit price.
                        TicketLineInfo line = new TicketLineInfo(oProduct, 1.0, dPrice, tax, ingredientsNew, supplementsNew, menu,  tax.getRate(), productsNew, sizeProduct, discount, note, false, labelDiscount);
                        ticket.addLine(line);
                    }
                }else {
                    // A plain choice stays on one line with the full quantity.
                    TicketLineInfo line = new TicketLineInfo(oProduct, dMul, dPrice, tax, listIngredients, listSupplements, menu,  tax.getRate(), listProducts, sizeProduct, discount, note, false, labelDiscount);
                    ticket.addLine(line);
                }
            }else{

                TicketLineInfo line = new TicketLineInfo(oProduct, dMul, dPrice, tax, listIngredients, listSupplements, menu,  tax.getRate(), listProducts, sizeProduct, discount, note, false, labelDiscount);
                ticket.addLine(line);
            }



        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the typed quantity. An empty text gives 1.0 and "0" also gives 1.0, while "12" gives
     * 12.0. The qtt methods type only digits, so the parse succeeds for their input.
     */
    private double getPorValue() {

        double Qtt = Double.parseDouble(label_qte.getText().isEmpty() ? "1.0" : label_qte.getText());

        return Qtt == 0 ? 1.0 : Qtt;
    }


    /**
     * Switches to "Sur Place": reloads the root categories, marks the mode buttons, drops any
     * delivery context and rebuilds the categories.
     */
    public void loadSP (){
        try {
            categories = dlSales.getRootCategories();
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        // After each pair of checks a button carries exactly one of the two classes. The contains
        // tests keep a class from being listed twice.
        if(button_sp.getStyleClass().contains("type_order")){
            button_sp.getStyleClass().remove("type_order");
        }
        if(!button_sp.getStyleClass().contains("type_order_selected")){
            button_sp.getStyleClass().add("type_order_selected");
        }


        if(button_emp.getStyleClass().contains("type_order_selected")){
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if(!button_emp.getStyleClass().contains("type_order")){
            button_emp.getStyleClass().add("type_order");
        }

        if(button_bar.getStyleClass().contains("type_order_selected")){
            button_bar.getStyleClass().remove("type_order_selected");
        }
        if(!button_bar.getStyleClass().contains("type_order")){
            button_bar.getStyleClass().add("type_order");
        }

        if(button_terasse.getStyleClass().contains("type_order_selected")){
            button_terasse.getStyleClass().remove("type_order_selected");
        }
        if(!button_terasse.getStyleClass().contains("type_order")){
            button_terasse.getStyleClass().add("type_order");
        }

        if(button_happy.getStyleClass().contains("type_order_selected")){
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if(!button_happy.getStyleClass().contains("type_order")){
            button_happy.getStyleClass().add("type_order");
        }
        // cancelOrderLV also resets button_lv and sets typeOrder to "Sur Place". Every mode switch
        // therefore assigns its own typeOrder after this call, or the mode would be lost.
        cancelOrderLV();
        typeOrder = "Sur Place";
        loadCategories();
    }

    /**
     * Switches to "A Emporter" with the same steps as loadSP. button_lv is reset by cancelOrderLV.
     */
    public void loadEMP (){
        try {
            categories = dlSales.getRootCategories();
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if(button_sp.getStyleClass().contains("type_order_selected")){
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if(!button_sp.getStyleClass().contains("type_order")){
            button_sp.getStyleClass().add("type_order");
        }


        if(button_emp.getStyleClass().contains("type_order")){
            button_emp.getStyleClass().remove("type_order");
        }
        if(!button_emp.getStyleClass().contains("type_order_selected")){
            button_emp.getStyleClass().add("type_order_selected");
        }

        if(button_bar.getStyleClass().contains("type_order_selected")){
            button_bar.getStyleClass().remove("type_order_selected");
        }
        if(!button_bar.getStyleClass().contains("type_order")){
            button_bar.getStyleClass().add("type_order");
        }

        if(button_terasse.getStyleClass().contains("type_order_selected")){
            button_terasse.getStyleClass().remove("type_order_selected");
        }
        if(!button_terasse.getStyleClass().contains("type_order")){
            button_terasse.getStyleClass().add("type_order");
        }

        if(button_happy.getStyleClass().contains("type_order_selected")){
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if(!button_happy.getStyleClass().contains("type_order")){
            button_happy.getStyleClass().add("type_order");
        }
        cancelOrderLV();
        typeOrder = "A Emporter";
        loadCategories();
    }

    /**
     * Switches to "BAR". Every other mode button, button_lv included, is set to unselected before
     * button_bar is selected.
     */
    public void loadBar (){
        try {
            categories = dlSales.getRootCategories();
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if(button_sp.getStyleClass().contains("type_order_selected")){
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if(!button_sp.getStyleClass().contains("type_order")){
            button_sp.getStyleClass().add("type_order");
        }


        if(button_emp.getStyleClass().contains("type_order_selected")){
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if(!button_emp.getStyleClass().contains("type_order")){
            button_emp.getStyleClass().add("type_order");
        }
        if(button_terasse.getStyleClass().contains("type_order_selected")){
            button_terasse.getStyleClass().remove("type_order_selected");
        }
        if(!button_terasse.getStyleClass().contains("type_order")){
            button_terasse.getStyleClass().add("type_order");
        }

        if(button_happy.getStyleClass().contains("type_order_selected")){
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if(!button_happy.getStyleClass().contains("type_order")){
            button_happy.getStyleClass().add("type_order");
        }

        if(button_lv.getStyleClass().contains("type_order_selected")){
            button_lv.getStyleClass().remove("type_order_selected");
        }
        if(!button_lv.getStyleClass().contains("type_order")){
            button_lv.getStyleClass().add("type_order");
        }

        if(button_bar.getStyleClass().contains("type_order")){
            button_bar.getStyleClass().remove("type_order");
        }
        if(!button_bar.getStyleClass().contains("type_order_selected")){
            button_bar.getStyleClass().add("type_order_selected");
        }
        cancelOrderLV();
        typeOrder = "BAR";
        loadCategories();
    }

    /**
     * Switches to "Terasse" with the same steps, selecting button_terasse.
     */
    public void loadTerasse (){
        try {
            categories = dlSales.getRootCategories();
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if(button_sp.getStyleClass().contains("type_order_selected")){
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if(!button_sp.getStyleClass().contains("type_order")){
            button_sp.getStyleClass().add("type_order");
        }


        if(button_emp.getStyleClass().contains("type_order_selected")){
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if(!button_emp.getStyleClass().contains("type_order")){
            button_emp.getStyleClass().add("type_order");
        }

        if(button_bar.getStyleClass().contains("type_order_selected")){
            button_bar.getStyleClass().remove("type_order_selected");
        }
        if(!button_bar.getStyleClass().contains("type_order")){
            button_bar.getStyleClass().add("type_order");
        }
        if(button_happy.getStyleClass().contains("type_order_selected")){
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if(!button_happy.getStyleClass().contains("type_order")){
            button_happy.getStyleClass().add("type_order");
        }
        if(button_lv.getStyleClass().contains("type_order_selected")){
            button_lv.getStyleClass().remove("type_order_selected");
        }
        if(!button_lv.getStyleClass().contains("type_order")){
            button_lv.getStyleClass().add("type_order");
        }

        if(button_terasse.getStyleClass().contains("type_order")){
            button_terasse.getStyleClass().remove("type_order");
        }
        if(!button_terasse.getStyleClass().contains("type_order_selected")){
            button_terasse.getStyleClass().add("type_order_selected");
        }
        cancelOrderLV();
        typeOrder = "Terasse";
        loadCategories();
    }

    /**
     * Switches to "Happy Hour" with the same steps, selecting button_happy.
     */
    public void loadHappyHour (){
        try {
            categories = dlSales.getRootCategories();
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if(button_sp.getStyleClass().contains("type_order_selected")){
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if(!button_sp.getStyleClass().contains("type_order")){
            button_sp.getStyleClass().add("type_order");
        }


        if(button_emp.getStyleClass().contains("type_order_selected")){
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if(!button_emp.getStyleClass().contains("type_order")){
            button_emp.getStyleClass().add("type_order");
        }

        if(button_terasse.getStyleClass().contains("type_order_selected")){
            button_terasse.getStyleClass().remove("type_order_selected");
        }
        if(!button_terasse.getStyleClass().contains("type_order")){
            button_terasse.getStyleClass().add("type_order");
        }
        if(button_bar.getStyleClass().contains("type_order_selected")){
            button_bar.getStyleClass().remove("type_order_selected");
        }
        if(!button_bar.getStyleClass().contains("type_order")){
            button_bar.getStyleClass().add("type_order");
        }

        if(button_lv.getStyleClass().contains("type_order_selected")){
            button_lv.getStyleClass().remove("type_order_selected");
        }
        if(!button_lv.getStyleClass().contains("type_order")){
            button_lv.getStyleClass().add("type_order");
        }

        if(button_happy.getStyleClass().contains("type_order")){
            button_happy.getStyleClass().remove("type_order");
        }
        if(!button_happy.getStyleClass().contains("type_order_selected")){
            button_happy.getStyleClass().add("type_order_selected");
        }
        cancelOrderLV();

        typeOrder = "Happy Hour";
        loadCategories();
    }


    /**
     * Adds a separator line flagged as next. Kitchen preparation turns it into a course break, and
     * the save code skips it when splitting tax. Its text depends on the "commande.plustard"
     * property.
     */
    public void next(){
        TicketLineInfo ticketNext = new TicketLineInfo();
        ticketNext.setNext(true);
        if(m_App.getProperties().getProperty("commande.plustard") != null && "yes".equals(m_App.getProperties().getProperty("commande.plustard"))) {
            ticketNext.setNextRetourn("-------Plus tard à emporter-------");
        }else{
            ticketNext.setNextRetourn("---------Faire Suivre-------------");
        }
        ticket.addLine(ticketNext);
        loadPanier();
    }

    /**
     * When deactive.plan is "yes", the table is picked in a pop-up. Otherwise the plan screen
     * opens as a task.
     */
    public void showPlan(){
        if(m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
            try {

                unavailableTables = dlSales.getunavailableTables();
                String fxmlFile = "/fxml/popUp_Table.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                TableController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, 500, 400);
                scenePop.getStylesheets().add("/styles/styles.css");
                Stage modalStage = new Stage();
                modalStage.setResizable(false);
                modalStage.setScene(scenePop);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);

                controller.init(modalStage,m_App);
                modalStage.show();

                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        Object[] result = controller.getResult();
                        // le résultat contient la table, le nombre de personnes et si le choix est validé
                        if ((boolean) result[2]){

                            TableInfo table = (TableInfo)result[0];
                            int nbr_pers = (int)result[1];
                            ticket.setTable(table);
                            AppLocal.table = table;

                            button_plan.setText("Table \n "+table.getNumber());
                        }

                    }
                });

            } catch (IOException | BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }else{

            // With lines in the basket, the plan screen is told to pick a table for this order.
            // With an empty basket it is not.
            AppLocal.chooseTable = ticket.getLinesCount() > 0; // with an empty basket the plan gives a pending order back
            m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");

            AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
            AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
        }



    }

    /**
     * Opens the order-tracking screen and records the views so that going back returns to
     * JCaissePanel.
     */
    public void showAttente(){

        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelOrderSuivi");

        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelOrderSuivi";
    }


    /**
     * Asks for confirmation before dropping the current order. Only OK starts a new ticket.
     */
    public void initOrder(){

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Nouvelle commande");
        alert.setContentText("Êtes-vous sûr ?");

        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK){
            initTicket();
            loadPanier();
        }
    }

    /**
     * Each digit handler appends to the display, for example 1 then 2 gives "12", which
     * getPorValue reads as 12.
     */
    public void qtt1(){
        label_qte.setText(label_qte.getText()+"1");
    }
    public void qtt0(){
        label_qte.setText(label_qte.getText()+"0");
    }
    public void qtt2(){
        label_qte.setText(label_qte.getText()+"2");
    }
    public void qtt3(){
        label_qte.setText(label_qte.getText()+"3");
    }
    public void qtt4(){
        label_qte.setText(label_qte.getText()+"4");
    }
    public void qtt5(){
        label_qte.setText(label_qte.getText()+"5");
    }
    public void qtt6(){
        label_qte.setText(label_qte.getText()+"6");
    }
    public void qtt7(){
        label_qte.setText(label_qte.getText()+"7");
    }
    public void qtt8(){
        label_qte.setText(label_qte.getText()+"8");
    }
    public void qtt9(){
        label_qte.setText(label_qte.getText()+"9");
    }
    /**
     * Removes the last typed digit. An empty display is left alone.
     */
    public void cleanQtt(){
        if(label_qte.getText().length() >=1){
            label_qte.setText(label_qte.getText().substring(0, label_qte.getText().length() - 1));
        }
    }

    /**
     * Pays the whole ticket in cash. An empty basket only beeps. When "mandatory.table" is "yes"
     * and AppLocal.table is null, a table is picked first, and the payment continues only after a
     * confirmed pop-up choice.
     */
    public void paymentCach() {
        try {
            if (ticket.getLinesCount() > 0) {
                // This check looks only at AppLocal.table, not at a table already on the ticket.
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller
                                = loader.getController();
                        Scene scenePop = new Scene(rootNode, 500, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");
                        Stage modalStage = new Stage();
                        modalStage.setResizable(false);
                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);

// 3- pass values to the second controller
                        controller.init(modalStage, m_App);

// 4 - show modal window
                        modalStage.show();
                        AppLocal.listPopUp.add(modalStage);
                        modalStage.setOnHidden(
                                new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                AppLocal.listPopUp.remove(modalStage);
                                Object[] result = controller.getResult();
                                if (((Boolean) result[2])) {
                                    TableInfo table = (TableInfo) result[0];
                                    int nbr_pers = (int) result[1];
                                    ticket.setTable(table);
                                    AppLocal.table = table;
                                    button_plan.setText("Table \n " + table.getNumber());
                                    try {
                                        paymentCachPart2();
                                    } catch (IOException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            }
                        });
                    } else {
                        // The plan-screen path hands the ticket over through AppLocal.ticketSP and
                        // leaves this screen. The payment does not continue from here.
                        AppLocal.chooseTable = true;
                        AppLocal.ticketSP = ticket;
                        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                        AppLocal.view_back = AppLocal.view_current;
                        AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                    }
                } else {
                    paymentCachPart2();

                }

            } else {
                Toolkit.getDefaultToolkit().beep();

            }
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * One cash payment for the full total. The amount given equals the total, so there is no
     * change.
     */
    public void paymentCachPart2() throws IOException {
        List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
        m_aPaymentInfo.add(new PaymentInfoCash(ticket.getTotal(), ticket.getTotal()));
        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
    }

    /**
     * Pays the whole ticket by "CB", with the same table rules as paymentCach.
     */
    public void paymentCB() {
        try {
            if (ticket.getLinesCount() > 0) {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller
                                = loader.getController();
                        Scene scenePop = new Scene(rootNode, 500, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");
                        Stage modalStage = new Stage();
                        modalStage.setResizable(false);
                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);

// 3- pass values to the second controller
                        controller.init(modalStage, m_App);

// 4 - show modal window
                        modalStage.show();
                        AppLocal.listPopUp.add(modalStage);
                        modalStage.setOnHidden(
                                new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                AppLocal.listPopUp.remove(modalStage);
                                Object[] result = controller.getResult();
                                if (((Boolean) result[2])) {
                                    TableInfo table = (TableInfo) result[0];
                                    int nbr_pers = (int) result[1];
                                    ticket.setTable(table);
                                    AppLocal.table = table;
                                    button_plan.setText("Table \n " + table.getNumber());
                                    try {
                                        paymentCBPart2();
                                    } catch (IOException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            }
                        });
                    } else {
                        AppLocal.chooseTable = true;
                        AppLocal.ticketSP = ticket;
                        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                        AppLocal.view_back = AppLocal.view_current;
                        AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                    }
                } else {
                    paymentCBPart2();

                }

            } else {
                Toolkit.getDefaultToolkit().beep();

            }
        } catch (IOException | BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void paymentCBPart2() throws IOException {
        List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
        // One named "CB" payment for the full total.
        m_aPaymentInfo.add(new PaymentInfoNamed(ticket.getTotal(), "CB", ticket.getTotal()));
        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
    }

    /**
     * Finishes a paid sale. It splits tax per line, numbers the order, saves the ticket as "paid",
     * prints the cash ticket, the kitchen and voucher tickets and the labels, tracks stats, and
     * resets the screen for the next order. An empty basket only beeps.
     */
    public void encaisserOrder(TableInfo table, int bipper, String type, List<PaymentInfo> payments) {
        if (ticket.getLinesCount() > 0) {

            // A table already on the ticket is kept. Only a ticket without one takes the passed
            // table.
            if (ticket.getTable() == null) {
                ticket.setTable(table);
            }
            ticket.setBipper(bipper);
            ticket.setType(type);
            try {

                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        // Example: unit price 11, multiply 2, line discount 2 and a rate of 0.10
                        // give (22 − 2) / 1.1 = 18.18 before tax, and 20 − 18.18 = 1.82 tax.
                        // Separator lines are skipped.
                        Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht);
                        line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
                        System.out.println(" htamount " + line.getHtAmount());
                    }
                }
                if (ticket.getTotal() >= 0) {
                    ticket.resetPayments();
                }
                // Fills printers and productToSend from the lines. Here the kitchen print itself
                // goes through printKitchenTicketsAllProduct.
                prepareTicketCuisine();
                // A new number is taken only when the ticket has none. A failed counter increment
                // resets it to 0 and rethrows, so the catch below ends the sale before anything is
                // saved.
                if (ticket.getNumero_order() == 0) { // a pending order taken back keeps its number
                    int numberOrder = dlSales.getumberOrder();
                    ticket.setNumero_order(numberOrder);
                    try {
                        dlSales.incrementNumber(numberOrder + 1);
                    } catch (BasicException ex) {
                        Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                        ticket.setNumero_order(0);
                        throw ex;
                    }
                }
                if (!"window".equals(typeDisplay)) {
                    displyCustomer.display("Total : " + ticket.printTotal(), "Merci", ticket, null);
                }
                ticket.setPayments(payments);
                ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
                ticket.setActiveCash(m_App.getActiveCashIndex());
                ticket.setDate(new java.util.Date());
                PrinterHelper printer = new PrinterHelper();

                // serveur is false only when "call.center" is "yes" and "type.caisse" is "client",
                // ignoring case, and true in every other case. It is passed to saveTicket.
                boolean serveur = false;
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center"))
                        && ("client".equalsIgnoreCase(m_App.getProperties().getProperty("type.caisse")))) {
                    serveur = false;
                } else {
                    serveur = true;
                }
                // The status is set before the save, so the stored ticket is marked "paid".
                ticket.setStatus("paid");
                dlSales.saveTicket(ticket, m_App.getInventoryLocation(), 0, serveur);
                // Under venteDetail the grid is redrawn so the stock badges show the quantities
                // after the sale.
                if ("venteDetail".equals(AppLocal.licence) && this.currentCategory != null) {

                    loadProduct(currentCategory.getID());
                }
                EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());

                Decreaser.getInstance(dlSales, ticket.getId(), "TICKET");

                printer.printCaisseTickets(ticket.getNumero_order(), ticket, enteteTicket);
                // The "print.fondNoir" option is read again into a local that hides the field of
                // the same name.
                boolean printFond = false;

                if (m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
                    printFond = true;
                }

                // The kitchen ticket is printed only when "print.ticketCuisine" is "yes" and
                // printAllproduct finds a line or menu item with a printer.
                if (m_App.getProperties().getProperty("print.ticketCuisine") != null && "yes".equals(m_App.getProperties().getProperty("print.ticketCuisine")) && printAllproduct()) {
                    printer.printKitchenTicketsAllProduct(ticket, displayQuantity, printFond, isSeparate);

                }

                // Stores the line count that the printer reports for this order.
                dlSales.saveNbrLines(ticket.getId(), printer.getNombreLignesInCammande());

                // A missing "print.avoir" counts as "yes". Example: total 18 paid with a "Ticket
                // Resto" of 20 and change 2 gives 20 ≥ 18 with change above 0, so a voucher for 2
                // is printed.
                if ((m_App.getProperties().getProperty("print.avoir") == null) || "yes".equals(m_App.getProperties().getProperty("print.avoir"))) {
                    double totalAvoir = 0;
                    double change = 0;
                    for (PaymentInfo paymentInfo : ticket.getPayments()) {
                        change += paymentInfo.getChange();
                        if ("Ticket Resto".equals(paymentInfo.getName())) {
                            totalAvoir += paymentInfo.getTotal();
                        }
                    }
                    if (totalAvoir >= ticket.getTotal() && change > 0) {
                        printer.printAvoir(change, enteteTicket);
                    }

                }
                printLabel();
                if (AppLocal.IS_STATS_ONLINE_ENABLED) {
                    // The thread gets a clone, because cancelUpdate below replaces ticket while
                    // the thread may still be running.
                    final TicketInfo ticketTracked = (TicketInfo) ticket.clone();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            m_keenProject.trackOrder(ticketTracked);

                        }

                    }).start();
                }

                // Starts a new ticket and puts back the cash buttons and the totals layout.
                cancelUpdate(); // a new order, on the caisse's buttons (also after a pending order taken back)
                if ("window".equals(typeDisplay)) {
                    displyCustomer.clear();
                }
            } catch (SQLException | BasicException ex) {
                Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            Toolkit.getDefaultToolkit().beep();

        }
    }

    /**
     * Saves the order as pending without payment, prints it to the kitchen and the label printers,
     * and starts a new ticket. An empty basket only beeps.
     */
    public void orderAttente(TableInfo table, int bipper, String type) {
        if (ticket.getLinesCount() > 0) {

                    if (ticket.getTable() == null)
            ticket.setTable(table);
            ticket.setBipper(bipper);
            ticket.setType(type);
            try {

                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht);
                        line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
                    }
                }
                if (ticket.getTotal() >= 0) {
                    ticket.resetPayments();
                }
                prepareTicketCuisine();
                // Always takes a new order number and increments the counter. A failed increment
                // is rethrown and ends the save.
                int numberOrder = dlSales.getumberOrder();
                ticket.setNumero_order(numberOrder);
                try {
                    dlSales.incrementNumber(numberOrder + 1);
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                    throw ex;
                }
                if (!"window".equals(typeDisplay)) {
                    displyCustomer.display("Total : " + ticket.printTotal(), "Merci", ticket, null);
                }
                ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
                ticket.setActiveCash(m_App.getActiveCashIndex());
                ticket.setDate(new java.util.Date());
                // Address -1 marks a pending order with no delivery address.
                ticket.setAddress(-1);
                boolean serveur = false;
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && ("client".equalsIgnoreCase(m_App.getProperties().getProperty("type.caisse")))) {
                    serveur = false;
                } else {
                    serveur = true;
                }

                dlSales.saveTicketAttente(ticket, m_App.getInventoryLocation(), serveur);
                // Prints to the printers and lines gathered by prepareTicketCuisine above, and
                // stores the type on the ticket.
                printKitchen(type);

                printLabel();
                initTicket();
                loadPanier();

                if ("window".equals(typeDisplay)) {
                    displyCustomer.clear();
                }
            } catch (SQLException | BasicException ex) {
                Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            Toolkit.getDefaultToolkit().beep();

        }
    }

    /**
     * Resets to a new order with the cash buttons, and clears the customer display in "window"
     * mode.
     */
    public void loadAfterSave() {
        cancelUpdate(); // a new order, on the caisse's buttons (also after a pending order taken back)

        if ("window".equals(typeDisplay)) {
            displyCustomer.clear();
        }

    }

    /**
     * Pays through the payment pop-ups. Unlike paymentCach, the table rule also accepts a table
     * already on the ticket. An empty basket does nothing.
     */
    public void encaisser() {
        if (ticket.getLinesCount() > 0) {

            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null && ticket.getTable() == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller
                                = loader.getController();
                        Scene scenePop = new Scene(rootNode, 500, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");
                        Stage modalStage = new Stage();
                        modalStage.setResizable(false);
                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);

// 3- pass values to the second controller
                        controller.init(modalStage, m_App);

// 4 - show modal window
                        modalStage.show();
                        AppLocal.listPopUp.add(modalStage);
                        modalStage.setOnHidden(
                                new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                AppLocal.listPopUp.remove(modalStage);
                                Object[] result = controller.getResult();
                                if (((Boolean) result[2])) {
                                    TableInfo table = (TableInfo) result[0];
                                    int nbr_pers = (int) result[1];
                                    ticket.setTable(table);
                                    AppLocal.table = table;
                                    button_plan.setText("Table \n " + table.getNumber());
                                    try {
                                        encaisserPart2();
                                    } catch (IOException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            }
                        });
                    } else {
                        AppLocal.chooseTable = true;
                        AppLocal.ticketSP = ticket;
                        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                        AppLocal.view_back = AppLocal.view_current;
                        AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                    }
                } else {
                    encaisserPart2();

                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * With "mandatory.bip" set to "yes", a buzzer pop-up comes first. Its result holds [0] the
     * number, [1] the type and [2] confirmed. A positive total then asks whether to split the
     * payment, giving [0] split and [1] confirmed, before encaissement1 opens the payment. A total
     * of zero or less is saved at once with no payments.
     */
    public void encaisserPart2() throws IOException {
        if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
            String fxmlFile = "/fxml/popUp_bipper.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            BipperController controller
                    = loader.getController();
            Scene scenePop = new Scene(rootNode, 400, 400);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);

// 3- pass values to the second controller
            controller.init(modalStage, scene);

// 4 - show modal window
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(
                    new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    try {
                        Object[] resultBipper = controller.getResult();
                        if ((Boolean) resultBipper[2]) {
                            int bipp = (int) resultBipper[0];
                            String typeBipp = (String) resultBipper[1];
                            if (ticket.getTotal() > 0) {
                                String fxmlFile = "/fxml/popUp_paymentSepare.fxml";
                                FXMLLoader loader = new FXMLLoader();
                                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                                separeController controller = loader.getController();
                                Scene scenePop = new Scene(rootNode, 400, 200);
                                scenePop.getStylesheets().add("/styles/styles.css");
                                Stage modalStage = new Stage();
                                modalStage.setResizable(false);
                                modalStage.setScene(scenePop);
                                modalStage.initOwner(scene.getWindow());
                                modalStage.initModality(Modality.APPLICATION_MODAL);
                                modalStage.initStyle(StageStyle.UTILITY);

// 3- pass values to the second controller
                                controller.init(modalStage);

// 4 - show modal window
                                modalStage.show();
                                AppLocal.listPopUp.add(modalStage);
                                modalStage.setOnHidden(new
                                        EventHandler<WindowEvent>() {
                                            @Override
                                            public void handle(WindowEvent event) {
                                                AppLocal.listPopUp.remove(modalStage);
                                                Object[] result = controller.getResult();
                                                if ((Boolean) result[1]) {
                                                    try {
                                                        boolean separe = (boolean) result[0];
                                                        if (separe) {
                                                            encaissement1(true, bipp, typeBipp);

                                                        } else {
                                                            encaissement1(false, bipp, typeBipp);
                                                        }
                                                    } catch (IOException ex) {
                                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                                    }

                                                }

                                            }
                                        });
                            } else {
                                List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
                                encaisserOrder(AppLocal.table, bipp, typeBipp, m_aPaymentInfo);
                            }
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });
        } else {
            // Without a buzzer, the same split question leads to encaissement2, using buzzer 0 and
            // typeOrder.
            try {
                if (ticket.getTotal() > 0) {
                    String fxmlFile = "/fxml/popUp_paymentSepare.fxml";
                    FXMLLoader loader = new FXMLLoader();
                    Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                    separeController controller = loader.getController();
                    Scene scenePop = new Scene(rootNode, 400, 200);
                    scenePop.getStylesheets().add("/styles/styles.css");
                    Stage modalStage = new Stage();
                    modalStage.setResizable(false);
                    modalStage.setScene(scenePop);
                    modalStage.initOwner(scene.getWindow());
                    modalStage.initModality(Modality.APPLICATION_MODAL);
                    modalStage.initStyle(StageStyle.UTILITY);

// 3- pass values to the second controller
                    controller.init(modalStage);

// 4 - show modal window
                    modalStage.show();
                    AppLocal.listPopUp.add(modalStage);
                    modalStage.setOnHidden(new
                            EventHandler<WindowEvent>() {
                                @Override
                                public void handle(WindowEvent event) {
                                    AppLocal.listPopUp.remove(modalStage);
                                    Object[] result = controller.getResult();
                                    if ((Boolean) result[1]) {
                                        try {
                                            boolean separe = (boolean) result[0];
                                            if (separe) {
                                                encaissement2(true);

                                            } else {
                                                encaissement2(false);
                                            }
                                        } catch (IOException ex) {
                                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                        }

                                    }

                                }
                            });

                } else {
                    List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
                    encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Saves the order as pending, first making sure a table is chosen when "mandatory.table" is
     * "yes", with the same pop-up or plan-screen choice as the payments.
     */
    public void saveOrder() {
        if (ticket.getLinesCount() > 0) {
            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        final TableController controller = loader.getController();
                        Scene scenePop = new Scene(rootNode, 500, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");
                        final Stage modalStage = new Stage();
                        modalStage.setResizable(false);
                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);
                        controller.init(modalStage, m_App);
                        modalStage.show();
                        AppLocal.listPopUp.add(modalStage);

                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                AppLocal.listPopUp.remove(modalStage);
                                Object[] result = controller.getResult();
                                if ((boolean) result[2]) {
                                    TableInfo table = (TableInfo) result[0];
                                    // Result [1] is read as an Integer here, where the other table
                                    // pop-up handlers cast it to int.
                                    int nbr_pers = (Integer) result[1];
                                    ticket.setTable(table);
                                    AppLocal.table = table;
                                    button_plan.setText("Table \n " + table.getNumber());
                                    try {
                                        saveOrderPart2();
                                    } catch (IOException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                            }
                        });

                    } else {
                        AppLocal.chooseTable = true;
                        AppLocal.ticketSP = ticket;
                        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                        AppLocal.view_back = AppLocal.view_current;
                        AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                    }
                } else {
                    saveOrderPart2();
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * With "mandatory.bip" set to "yes", a confirmed buzzer number and type are saved with the
     * order. Without it, buzzer 0 and the current mode are used.
     */
    public void saveOrderPart2() throws IOException {
        if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
            String fxmlFile = "/fxml/popUp_bipper.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            final BipperController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 400, 400);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, scene);
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] resultBipper = controller.getResult();
                    if ((boolean) resultBipper[2]) {
                        int bipp = (int) resultBipper[0];
                        String typeBipp = (String) resultBipper[1];
                        orderAttente(AppLocal.table, bipp, typeBipp);
                    }
                }
            });

        } else {
            orderAttente(AppLocal.table, 0, typeOrder);
        }

    }

    /**
     * Pays through the payment pop-up flagged for restaurant tickets. A missing mandatory table
     * always goes to the plan screen, because this path has no table pop-up.
     */
    public void encaisserTR() {
        if (ticket.getLinesCount() > 0) {
            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    AppLocal.chooseTable = true;
                    AppLocal.ticketSP = ticket;
                    m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                    AppLocal.view_back = AppLocal.view_current;
                    AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                } else {
                    if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
                        String fxmlFile = "/fxml/popUp_bipper.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        final BipperController controller = loader.getController();
                        Scene scenePop = new Scene(rootNode, 400, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");
                        final Stage modalStage = new Stage();
                        modalStage.setResizable(false);
                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);
                        controller.init(modalStage, scene);
                        modalStage.show();
                        AppLocal.listPopUp.add(modalStage);
                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                AppLocal.listPopUp.remove(modalStage);
                                try {
                                    Object[] resultBipper = controller.getResult();
                                    // A cancelled buzzer pop-up ends the payment here.
                                    if (!(boolean) resultBipper[2]) {
                                        return;
                                    }
                                    final int bipp = (int) resultBipper[0];
                                    final String typeBipp = (String) resultBipper[1];
                                    // A positive total asks about splitting and opens
                                    // encaissement3. A total of zero or less is saved at once with
                                    // no payments.
                                    if (ticket.getTotal() > 0) {
                                        String fxmlFile = "/fxml/popUp_paymentSepare.fxml";
                                        FXMLLoader loader = new FXMLLoader();
                                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                                        final separeController controller1 = loader.getController();
                                        Scene scenePop = new Scene(rootNode, 400, 200);
                                        scenePop.getStylesheets().add("/styles/styles.css");
                                        final Stage modalStage1 = new Stage();
                                        modalStage1.setResizable(false);
                                        modalStage1.setScene(scenePop);
                                        modalStage1.initOwner(scene.getWindow());
                                        modalStage1.initModality(Modality.APPLICATION_MODAL);
                                        modalStage1.initStyle(StageStyle.UTILITY);
                                        controller1.init(modalStage1);
                                        modalStage1.show();
                                        AppLocal.listPopUp.add(modalStage1);
                                        modalStage1.setOnHidden(new EventHandler<WindowEvent>() {
                                            @Override
                                            public void handle(WindowEvent event) {
                                                AppLocal.listPopUp.remove(modalStage1);
                                                Object[] result = controller1.getResult();
                                                if ((boolean) result[1]) {
                                                    try {
                                                        boolean separe = (boolean) result[0];
                                                        if (separe) {
                                                            encaissement3(true, bipp, typeBipp);
                                                        } else {
                                                            encaissement3(false, bipp, typeBipp);
                                                        }
                                                    } catch (IOException ex) {
                                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                                    }
                                                }
                                            }
                                        });

                                    } else {
                                        List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
                                        encaisserOrder(AppLocal.table, bipp, typeBipp, m_aPaymentInfo);
                                    }

                                } catch (IOException ex) {
                                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });
                    } else {
                        // Without a buzzer, the split question opens directly, with no check on
                        // the total, and leads to encaissement4.
                        try {
                            String fxmlFile = "/fxml/popUp_paymentSepare.fxml";
                            FXMLLoader loader = new FXMLLoader();
                            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                            final separeController controller = loader.getController();
                            Scene scenePop = new Scene(rootNode, 400, 200);
                            scenePop.getStylesheets().add("/styles/styles.css");
                            final Stage modalStage = new Stage();
                            modalStage.setResizable(false);
                            modalStage.setScene(scenePop);
                            modalStage.initOwner(scene.getWindow());
                            modalStage.initModality(Modality.APPLICATION_MODAL);
                            modalStage.initStyle(StageStyle.UTILITY);
                            controller.init(modalStage);
                            modalStage.show();
                            AppLocal.listPopUp.add(modalStage);
                            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                                @Override
                                public void handle(WindowEvent event) {
                                    AppLocal.listPopUp.remove(modalStage);
                                    Object[] result = controller.getResult();
                                    if ((boolean) result[1]) {
                                        try {
                                            boolean separe = (boolean) result[0];
                                            if (separe) {
                                                encaissement4(true);
                                            } else {
                                                encaissement4(false);
                                            }
                                        } catch (IOException ex) {
                                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                }
                            });
                        } catch (IOException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Opens the order-discount pop-up with the total before discount and the current discount. Its
     * result, [0] value and [1] type, is always applied to the ticket and the basket redrawn.
     */
    public void discount() {
        try {
            String fxmlFile = "/fxml/popUp_discount.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            final DiscountController controller = loader.getController();

            Scene scenePop = new Scene(rootNode, 500, 400);

            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, scene, ticket.getRealTotal(), ticket.getTypeDiscount(), ticket.getDiscount());
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    ticket.setDiscount((double) result[0]);
                    ticket.setTypeDiscount((String) result[1]);
                    loadPanier();
                }
            });

        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the ticket-recall pop-up. Result: [0] ticket, [1] take its lines, [2] reload the
     * categories. Taken lines and discount go into a fresh ticket, so the recalled order is
     * entered again as a new one.
     */
    public void loadPrint() {
        try {
            String fxmlFile = "/fxml/popUp_print.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            final popUpPrint controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 700, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            modalStage.setTitle("Rappel ticket");
            modalStage.setResizable(false);
            modalStage.getIcons().add(new Image(getClass().getResourceAsStream("/com/telvozo/images/favicon.png")));

            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, m_App);
            modalStage.show();

            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    if ((boolean) result[2]) {
                        try {
                            reloadCategories();
                        } catch (BasicException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    if ((boolean) result[1]) {
                        initTicket();
                        loadPanier();
                        TicketInfo ticketResult = (TicketInfo) result[0];
                        ticket.setLines(ticketResult.getLines());
                        ticket.setDiscount(ticketResult.getDiscount());

                        loadPanier();
                    }
                }
            });

        } catch (IOException | BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the invoice pop-up. Closing it only removes it from the open list.
     */
    public void loadPInvoice() {
        try {
            String fxmlFile = "/fxml/popUp_invoice.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            final popUpInvoiceController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 700, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            modalStage.setTitle("Facture");
            modalStage.setResizable(false);
            modalStage.getIcons().add(new Image(getClass().getResourceAsStream("/com/telvozo/images/favicon.png")));

            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, m_App);
            modalStage.show();

            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                }
            });

        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void openDrawer() {
        PrinterHelper printer = new PrinterHelper();
        printer.openCashDrawer();
    }

    /**
     * Rebuilds printers and productToSend from the ticket. Free-item lines are skipped, separator
     * lines give a new empty separator, and a line is sent only when it or one of its menu items
     * has a printer. A printer id of -1 means none.
     */
    public void prepareTicketCuisine() {
        printers.clear();
        productToSend.clear();
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isDiver()) {
                if (!line.isNext()) {
                    if (line.isMenu()) {
                        boolean sendProduct = false;
                        try {
                            // For a menu, each item's printer is collected, and the menu product's
                            // own printer is checked too.
                            for (ProductTicket product : line.getListProducts()) {
                                if (product.getPrinterID() != -1) {
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                    int found = -1;
                                    // A printer is listed once, compared by id.
                                    for (PrinterInfo printer : printers) {
                                        if (printer.getId() == printerTmp.getId()) {
                                            found = 1;
                                        }
                                    }
                                    if (found == -1) {
                                        printers.add(printerTmp);
                                    }
                                }
                            }
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                sendProduct = true;
                                line.setPrinterID(productTmp.getPrinterID());
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                int found = -1;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }
                                if (found == -1) {
                                    printers.add(printerTmp);
                                }
                            }
                            if (sendProduct) {
                                productToSend.add(line);
                            }
                        } catch (BasicException ex) {
                            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // A plain line is sent when its product has a printer. The printer id is
                        // copied onto the line for the print.
                        try {
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                line.setPrinterID(productTmp.getPrinterID());
                                productToSend.add(line);
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                int found = -1;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }
                                if (found == -1) {
                                    printers.add(printerTmp);
                                }
                            }

                        } catch (BasicException ex) {
                            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else {
                    // separator line marking the next course
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
        }
    }

    /**
     * Rebuilds printersLabel and stores each line's ingredient list and label printer from the
     * database. Separator lines are skipped.
     */
    public void prepareLabel() {
        printersLabel.clear();
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                try {
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    List<SupplementItemInfo> ingrediens = dlSales.getIngredientsByProducts(line.getProductID());
                    line.setListIngredientsIN(ingrediens);
                    if (productTmp != null) {
                        if (productTmp.getPrinterLabel() != -1) {
                            line.setPrinterLabel(productTmp.getPrinterLabel());
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterLabel());
                            int found = -1;
                            for (PrinterInfo printer : printersLabel) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = 1;
                                }
                            }
                            if (found == -1) {
                                printersLabel.add(printerTmp);
                            }
                        }
                    }

                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Stores the type on the ticket, then prints productToSend to printers. Callers must run a
     * preparation method first.
     */
    public void printKitchen(String type) {

        ticket.setType(type);
        PrinterHelper printer = new PrinterHelper();
        printer.printKitchenTickets(ticket, type, printers, productToSend, displayQuantity, printFond, isSeparate);
    }

    /**
     * Prepares the label printers and prints the ticket's labels as "PAYEE". A failure shows an
     * error notice for 1500 ms and is logged.
     */
    public void printLabel() {
        prepareLabel();
        PrinterHelper printer = new PrinterHelper();
        try {
            printer.printLabel(ticket, "PAYEE", printersLabel);
        } catch (IOException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Starts a new ticket, redraws, and puts back the cash panel and the default totals layout.
     */
    public void cancelUpdate() {
        initTicket();
        loadPanier();
        gridPane.getChildren().clear();
        gridPane.add(button_caisse, 0, 0);
        loadPaneGridTotal();
    }

    /**
     * Starts a new ticket and leaves the delivery context through loadAfterLV.
     */
    public void cancelUpdateLV() {
        initTicket();
        loadPanier();
        loadAfterLV();
    }

    /**
     * Saves the edited order and returns to a new one. An empty basket only beeps.
     */
    public void validUpdate() {
        try {
            if (ticket.getLinesCount() > 0) {
                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        // Here the discount comes off the unit price before multiplying. Example:
                        // price 11, discount 0, rate 0.10 and multiply 2 give 10 per unit, so 20
                        // before tax and 2 tax.
                        Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht * line.getMultiply());
                        line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
                    }
                }
                // A newly chosen table replaces the ticket's table, and the old table is first
                // marked available.
                if (AppLocal.table != null) {
                    if (ticket.getTable() != null) dlSales.setAvailableTable(ticket.getTable().getId());
                    ticket.setTable(AppLocal.table);
                }

                dlSales.updateTicket(ticket, m_App.getInventoryLocation(),null, m_App.getAppUserView().getUser());
                AppLocal.ticket = null;

                initTicket();
                loadPanier();
                gridPane.getChildren().clear();
                gridPane.add(button_caisse, 0, 0);
                // Same layout as loadPaneGridTotal, except that the size of btn_encaisse is left
                // unchanged.
                Dimension dimCancel= Toolkit.getDefaultToolkit().getScreenSize();

                gridTotal.setPrefHeight((dimCancel.getHeight() - 55) * 0.3);
                btn_next.setPrefHeight(gridTotal.getPrefHeight()* 0.3);
                text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
                gridTotal.getChildren().clear();
                gridTotal.add(btn_next, 0, 0, 2,1);
                gridTotal.add(text_total, 0, 1, 2, 1);
                gridTotal.add(btn_attente, 0, 2);
                gridTotal.add(btn_encaisse, 1, 2);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same tax split, save and reset as validUpdate, but without changing the table.
     */
    public void validUpdateCuisine() {
        try {
            if (ticket.getLinesCount() > 0) {
                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht * line.getMultiply());
                        line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
                    }
                }
                dlSales.updateTicket(ticket, m_App.getInventoryLocation(), null, m_App.getAppUserView().getUser());
                AppLocal.ticket = null;

                initTicket();
                loadPanier();
                gridPane.getChildren().clear();
                gridPane.add(button_caisse, 0, 0);
                Dimension dimCancel= Toolkit.getDefaultToolkit().getScreenSize();

                gridTotal.setPrefHeight((dimCancel.getHeight() - 55) * 0.3);
                btn_next.setPrefHeight(gridTotal.getPrefHeight()* 0.3);
                text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
                gridTotal.getChildren().clear();
                gridTotal.add(btn_next, 0, 0, 2,1);
                gridTotal.add(text_total, 0, 1, 2, 1);
                gridTotal.add(btn_attente, 0, 2);
                gridTotal.add(btn_encaisse, 1, 2);
            }else{
                Toolkit.getDefaultToolkit().beep();
            }
       }catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Moves the table if a new one was chosen, prints the cash ticket for the existing order
     * number, then saves and resets through validUpdateCuisine.
     */
    public void validUpdateCaisse(){
        try {
            if (AppLocal.table != null) {
                if (ticket.getTable() != null) dlSales.setAvailableTable(ticket.getTable().getId());
                ticket.setTable(AppLocal.table);
            }
            PrinterHelper printer = new PrinterHelper();
            EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());

            Decreaser.getInstance(dlSales,ticket.getId(),"TICKET");
            printer.printCaisseTickets(ticket.getNumero_order(), ticket, enteteTicket);
            validUpdateCuisine();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Moves the table if needed, prints only the kitchen changes, then saves. The diff must run
     * before validUpdateCuisine saves, because it compares the ticket with the rows still in the
     * database.
     */
    public void validUpdateKitchen() {
        if (AppLocal.table != null) {
            try {
                if (ticket.getTable() != null) dlSales.setAvailableTable(ticket.getTable().getId());
            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
            ticket.setTable(AppLocal.table);
        }
        prepareTicketCuisineMAJ1();
        printKitchenTicketsMAJ();
        validUpdateCuisine();
    }

    /**
     * Works out what changed in the kitchen since the stored version of the ticket. productToSend
     * gets new lines as "add" and changed lines as "update", with per-line listNew, listUpdate and
     * listDelete for menu items. listDelete gets stored lines that are gone. printers collects
     * every printer involved.
     */
    public void prepareTicketCuisineMAJ1(){
        printers.clear();
        productToSend.clear();
        listDelete.clear();
        int i = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isDiver()) {
                if (!line.isNext()) {
                    // ID -1 marks a line not yet saved. It is sent whole as "add" when it or a
                    // menu item has a printer.
                    if (line.getID() == -1) {
                        boolean sendProduct = false;
                        try {
                            for(ProductTicket product: line.getListProducts()){
                                if(product.getPrinterID() != -1){
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                    addPrinter(printerTmp);
                                }
                            }

                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if(productTmp.getPrinterID() != -1){
                                sendProduct = true;
                                line.setPrinterID(productTmp.getPrinterID());
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                addPrinter(printerTmp);
                            }
                            if (sendProduct){
                                line.setTypeUpdate("add");
                                productToSend.add(line);
                            }

                        } catch (BasicException ex) {
                            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }else{
                        // For a saved line, each menu item is compared with the stored items by
                        // product id. Items not stored yet go to listNew.
                        try {
                            for(ProductTicket product: line.getListProducts()){
                                int found = -1;

                                for(ProductTicket productExist: dlSales.getProductsTicket(line.getID())){
                                    if(product.getIdProduct() == productExist.getIdProduct()){
                                        found = 1;
                                    }
                                }
                                if(found == -1){
                                    line.getListNew().add(product);
                                    if(product.getPrinterID() != -1){
                                        PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                        addPrinter(printerTmp);
                                    }
                                }else {
                                    // A stored item counts as updated when an ingredient or option
                                    // belonging to that item was added or removed in either
                                    // direction, or an option's count differs.
                                    int changeSupplement = 0;
                                    for (ItemOrderInfo ingredient : line.getListIngredients()) {
                                        int foundIngredient = -1;
                                        for (ItemOrderInfo itemOrder : dlSales.getIngredientsTicket(line.getID())) {
                                            if (ingredient.getIdCarte() == itemOrder.getIdCarte() && ingredient.getIdProduct() == itemOrder.getIdProduct()
                                                    && ingredient.getSupplement() == itemOrder.getSupplement()) {
                                                foundIngredient = 1;
                                            }
                                        }
                                        if (foundIngredient == -1 && ingredient.getIdProduct() == product.getIdProduct()) {
                                            changeSupplement = 1;
                                        }
                                    }
                                    for (ItemOrderInfo itemOrder : dlSales.getIngredientsTicket(line.getID())) {
                                        int foundIngredient = -1;
                                        for (ItemOrderInfo ingredient : line.getListIngredients()) {
                                            if (ingredient.getIdCarte() == itemOrder.getIdCarte() && ingredient.getIdProduct() == itemOrder.getIdProduct()
                                                    && ingredient.getSupplement() == itemOrder.getSupplement()) {
                                                foundIngredient = 1;
                                            }
                                        }
                                        if (foundIngredient == -1 && itemOrder.getIdProduct() == product.getIdProduct()) {
                                            changeSupplement = 1;
                                        }
                                    }

                                    for (OptionItemOrder supplement : line.getListSupplements()) {
                                        int foundOption = -1;
                                        int number = 0;
                                        for (OptionItemOrder itemOrder : dlSales.getOptionTicket(line.getID())) {
                                            if (supplement.getIdCarte() == itemOrder.getIdCarte() && supplement.getIdProduct() == itemOrder.getIdProduct()
                                                    && supplement.getSupplement() == itemOrder.getSupplement()) {
                                                foundOption = 1;
                                                number = itemOrder.getNumberOption();
                                            }
                                        }
                                        if (foundOption == -1 && supplement.getIdProduct() == product.getIdProduct()) {
                                            changeSupplement = 1;
                                        } else {
                                            if (number != supplement.getNumberOption()) {
                                                changeSupplement = 1;
                                            }
                                        }
                                    }
                                    for (OptionItemOrder itemOrder : dlSales.getOptionTicket(line.getID())) {
                                        int foundOption = -1;
                                        for (OptionItemOrder supplement : line.getListSupplements()) {
                                            if (supplement.getIdCarte() == itemOrder.getIdCarte() && supplement.getIdProduct() == itemOrder.getIdProduct()
                                                    && supplement.getSupplement() == itemOrder.getSupplement()) {
                                                foundOption = 1;
                                            }
                                        }
                                        if (foundOption == -1 && itemOrder.getIdProduct() == product.getIdProduct()) {
                                            changeSupplement = 1;
                                        }
                                    }
                                    if (changeSupplement != 0) {
                                        line.getListUpdate().add(product);
                                        if (product.getPrinterID() != -1) {
                                            PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                            addPrinter(printerTmp);
                                        }
                                    }
                                }
                            }


                            // Stored items missing from the line go to listDelete, with their
                            // printers collected so the removal is printed.
                            for(ProductTicket productExist: dlSales.getProductsTicket(line.getID())){
                                int found = -1;

                                for(ProductTicket product: line.getListProducts()){
                                    if(product.getIdProduct() == productExist.getIdProduct()){
                                        found = 1;
                                    }
                                }
                                if(found == -1){
                                    line.getListDelete().add(productExist);
                                    if(productExist.getPrinterID() != -1){
                                        PrinterInfo printerTmp = dlSales.getPrinterByID(productExist.getPrinterID());
                                        addPrinter(printerTmp);
                                    }
                                }
                            }


                            // Line-level change: any ingredient or option present on only one
                            // side, or an option whose count differs.
                            int change = 0;
                            for(ItemOrderInfo ingredient:line.getListIngredients()){
                                int found = -1;
                                for(ItemOrderInfo itemOrder: dlSales.getIngredientsTicket(line.getID())){
                                    if(ingredient.getIdCarte() == itemOrder.getIdCarte() && ingredient.getIdProduct() == itemOrder.getIdProduct()
                                            &&  ingredient.getSupplement() == itemOrder.getSupplement()){
                                        found = 1;
                                    }
                                }
                                if(found == -1){
                                    change = 1;
                                }
                            }

                            for(ItemOrderInfo itemOrder: dlSales.getIngredientsTicket(line.getID())){
                                int found = -1;
                                for(ItemOrderInfo ingredient: line.getListIngredients()){
                                    if(ingredient.getIdCarte() == itemOrder.getIdCarte() && ingredient.getIdProduct() == itemOrder.getIdProduct()
                                            &&  ingredient.getSupplement() == itemOrder.getSupplement()){
                                        found = 1;
                                    }
                                }
                                if(found == -1){
                                    change = 1;
                                }
                            }

                            for(OptionItemOrder supplement: line.getListSupplements()){
                                int found = -1;int number = 0;
                                for(OptionItemOrder itemOrder: dlSales.getOptionTicket(line.getID())){
                                    if(supplement.getIdCarte() == itemOrder.getIdCarte() && supplement.getIdProduct() == itemOrder.getIdProduct()
                                            &&  supplement.getSupplement() == itemOrder.getSupplement()){
                                        found = 1;
                                        number = itemOrder.getNumberOption();
                                    }
                                }
                                if(found == -1){
                                    change = 1;
                                }else{
                                    if(number != supplement.getNumberOption()){
                                        change = 1;
                                    }
                                }
                            }
                            for(OptionItemOrder itemOrder: dlSales.getOptionTicket(line.getID())){
                                int found = -1;
                                for(OptionItemOrder supplement: line.getListSupplements()){
                                    if(supplement.getIdCarte() == itemOrder.getIdCarte() && supplement.getIdProduct() == itemOrder.getIdProduct()
                                            &&  supplement.getSupplement() == itemOrder.getSupplement()){
                                        found = 1;
                                    }
                                }
                                if(found == -1){
                                    change = 1;
                                }
                            }
                            // A changed quantity also counts as a change, for example a stored
                            // multiply of 2 against 3 now.
                            TicketLineInfo oldTcketLine = dlSales.getTicketLineById(line.getID());
                            if(oldTcketLine.getMultiply() != line.getMultiply())
                                change = 1;

                            boolean sendProduct = false;

                            // A line-level change is sent only when the product has a printer.
                            if(change != 0) {
                                ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                                if (productTmp.getPrinterID() != -1) {
                                    sendProduct = true;
                                    line.setPrinterID(productTmp.getPrinterID());
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                    addPrinter(printerTmp);
                                }
                            }

                            // Any item-level list or line-level change marks the line "update" and
                            // sends it once.
                            if (line.getListDelete().size() > 0 || line.getListNew().size() > 0 || line.getListUpdate().size() > 0 || sendProduct) {
                                line.setTypeUpdate("update");
                                ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                                if (productTmp.getPrinterID() != -1){
                                    line.setPrinterID(productTmp.getPrinterID());
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                    addPrinter(printerTmp);
                                }
                                productToSend.add(line);
                            }

                        } catch (BasicException ex) {
                            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }else {

                    // A separator is added only when the last queued line is not one already, so
                    // consecutive breaks collapse into one.
                    if (productToSend.size() > 0) {
                        if (!productToSend.get(productToSend.size() - 1).isNext()) {
                            TicketLineInfo linePrevious = new TicketLineInfo();
                            linePrevious.setNext(true);
                            productToSend.add(linePrevious);
                        }
                    } else {
                        TicketLineInfo linePrevious = new TicketLineInfo();
                        linePrevious.setNext(true);
                        productToSend.add(linePrevious);
                    }

                }
                i++;
            }
        }

        // Stored lines of this ticket that are missing from the edited ticket, compared by ID, are
        // queued in listDelete when their product has a printer. Free-item and separator lines are
        // ignored.
        try {
            for(TicketLineInfo ticketLineInfo: dlSales.getTicketLine(ticket.getId())){
                if (!ticketLineInfo.isDiver() && !ticketLineInfo.isNext()) {
                    ProductInfoExt productTmp = dlSales.getProductInfoById(ticketLineInfo.getProductID());
                    if(productTmp.getPrinterID() != -1){
                        int found = -1;
                        for(TicketLineInfo l: ticket.getLines()) {
                            if (ticketLineInfo.getID() == l.getID()) {
                                found = 1;
                            }
                        }
                        if(found == -1){
                            ticketLineInfo.setPrinterID(productTmp.getPrinterID());
                            listDelete.add(ticketLineInfo);
                            if (productTmp.getPrinterID() != -1){
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                addPrinter(printerTmp);
                            }
                        }
                    }
                }
            }
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Prints the diff from prepareTicketCuisineMAJ1, including the removed lines.
     */
    public void printKitchenTicketsMAJ() {
        PrinterHelper printer = new PrinterHelper();
        printer.printKitchenTicketsMAJ1(ticket, ticket.getType(),printers, productToSend, listDelete, printFond, isSeparate);
    }

    /**
     * Opens the closing-cash pop-up. Closing it always starts a new empty ticket.
     */
    public void closeCaisse(){
        try {
            String fxmlFile = "/fxml/popUp_closeCaisse.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

            closeCaisseController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 500, 400);
            scenePop.getStylesheets().add("/styles/styles.css");

            Stage modalStage = new Stage();
            modalStage.setScene(scenePop);
            modalStage.setTitle("Fond de caisse à la fermeture");
            modalStage.setResizable(false);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, m_App);

            modalStage.show();

            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    initTicket();
                    loadPanier();
                }
            });
        } catch (IOException | BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Asks for the delivery person, payment type and time. Result: [0] delivery person, [1]
     * payment type, [2] time, [3] confirmed. A confirmed answer saves the order for the current
     * customer and address. An empty basket does nothing.
     */
    public void validLV(){
        if (ticket.getLinesCount() > 0) {
            try {
                listLivreurs = dlSales.getLivreurs();
                String fxmlFile = "/fxml/popUp_livraison.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

                popLivraisonController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, 500, 300);
                scenePop.getStylesheets().add("/styles/styles.css");

                Stage modalStage = new Stage();
                modalStage.setScene(scenePop);
                modalStage.setTitle("Livraison");
                modalStage.setResizable(false);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);

                controller.init(modalStage, listLivreurs, null, null, null, false);

                modalStage.show();

                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        Object[] result = controller.getResult();
                        if((Boolean)result[3]){
                            String typePayment = (String)result[1];
                            LivreurInfo livreur = (LivreurInfo)result[0];
                            String time = (String)result[2];
                            ticket.setCustomer(customer);
                            // address must be set, because its id is read here.
                            saveOrderLivraison(ticket, livreur, time, typePayment, address.getId());
                        }
                    }
                });
            } catch (IOException | BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void validUpdateLV(){
        if (ticket.getLinesCount() > 0) {
            try {
                listLivreurs = dlSales.getLivreurs();
                String fxmlFile = "/fxml/popUp_livraison.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

                popLivraisonController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, 500, 300);
                scenePop.getStylesheets().add("/styles/styles.css");

                Stage modalStage = new Stage();
                modalStage.setScene(scenePop);
                modalStage.setTitle("Livraison");
                modalStage.setResizable(false);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);

                // The pop-up is pre-filled with the ticket's delivery person, time and payment
                // mode. The final true marks it as an update.
                controller.init(modalStage, listLivreurs, ticket.getLivreur(), ticket.getTempsLv(), ticket.getModePayment(), true);

                modalStage.show();

                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        Object[] result = controller.getResult();
                        if((Boolean)result[3]){
                            String typePayment = (String)result[1];
                            LivreurInfo livreur = (LivreurInfo)result[0];
                            String time = (String)result[2];
                            updateOrderLivraison(ticket, livreur, time, typePayment);
                        }
                    }
                });
            } catch (IOException | BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Saves a new delivery order as pending with a fresh number, prints the delivery and kitchen
     * tickets, and leaves the delivery context. The tax split takes the discount off the unit
     * price before multiplying.
     */
    public void saveOrderLivraison(final TicketInfo ticket, final LivreurInfo livreur, final String temps, final String modePayment, final int addressID) {
        try {

            if (ticket.getLinesCount() > 0) {

                // split each line's tax-inclusive price into amount excluding tax and tax amount
                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht * line.getMultiply());
                        line.setTaxAmount(((line.getPrice() - line.getDiscount()) - ht) * line.getMultiply());
                    }
                }
                int numberOrder = dlSales.getumberOrder();
                ticket.setNumero_order(numberOrder);
                ticket.setNumero_order(numberOrder);
                dlSales.incrementNumber(numberOrder + 1);
                // Runs after numbering. It fills the printers used by printKitchen below.
                prepareTicketCuisine();

                ticket.setLivreur(livreur);
                ticket.setAddress(addressID);
                ticket.setTempsLv(temps);
                ticket.setModePayment(modePayment);
                ticket.setType("En Livraison");
                boolean serveur = false;
                // serveur is false only for a "client" register with the call center set to "yes",
                // and true otherwise. Here type.caisse is lowercased before the comparison.
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && "client".equals(m_App.getProperties().getProperty("type.caisse").toLowerCase())) {
                    serveur = false;
                } else {
                    serveur = true;
                }
                dlSales.saveTicketAttente(ticket, m_App.getInventoryLocation(), serveur);

                EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());
                // The type and payment mode are set again after the save, before printing.
                ticket.setType("En Livraison");
                ticket.setModePayment(modePayment);

                PrinterHelper printer = new PrinterHelper();
                printer.printLivraisonTickets(ticket.getNumero_order(), ticket, address, livreur, "", enteteTicket);
                // The kitchen type is written as "En livraison", with a lower-case l, unlike the
                // stored type.
                printKitchen("En livraison");
                initTicket();
                loadPanier();
                loadAfterLV();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } catch (BasicException | SQLException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Updates a saved delivery order with its delivery person, time and payment mode, with buzzer
     * 0, then prints the delivery and kitchen tickets and resets. The number is kept.
     */
    public void updateOrderLivraison(final TicketInfo ticket, final LivreurInfo livreur, final String temps, final String modePayment) {
        try {

            if (ticket.getLinesCount() > 0) {

                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht * line.getMultiply());
                        line.setTaxAmount(((line.getPrice() - line.getDiscount()) - ht) * line.getMultiply());
                    }
                }
                prepareTicketCuisine();
                ticket.setTempsLv(temps);
                ticket.setModePayment(modePayment);
                ticket.setBipper(0);
                dlSales.updateTicket(ticket, m_App.getInventoryLocation(), livreur.getId(), m_App.getAppUserView().getUser());
                EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());
                ticket.setType("En Livraison");
                ticket.setModePayment(modePayment);

                PrinterHelper printer = new PrinterHelper();
                printer.printLivraisonTickets(ticket.getNumero_order(), ticket, address, livreur, "", enteteTicket);
                printKitchen("En livraison");
                initTicket();
                loadPanier();
                loadAfterLV();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Leaves the delivery context: the cash panel comes back, every AppLocal delivery field is
     * cleared, the mode returns to "Sur Place" and the buttons are marked to match.
     */
    public void loadAfterLV() {

        gridPane.getChildren().clear();
        gridPane.add(button_caisse, 0, 0);
        loadPaneGridTotal();
        AppLocal.Client_ID = -1;
        AppLocal.Address_ID = -1;
        AppLocal.demandeLivraison = false;
        AppLocal.ticketLivraison = null;
        AppLocal.ticketLV = null;
        typeOrder = "Sur Place";
        customer = null;
        address = null;
        lastOrder = null;
        if (button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().remove("type_order");
        }
        if (!button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().add("type_order_selected");
        }

        if (button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if (!button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().add("type_order");
        }

        if (button_lv.getStyleClass().contains("type_order_selected")) {
            button_lv.getStyleClass().remove("type_order_selected");
        }
        if (!button_lv.getStyleClass().contains("type_order")) {
            button_lv.getStyleClass().add("type_order");
        }
    }

    /**
     * Lighter reset used by every mode switch. It does not clear AppLocal.ticketLV and does not
     * restyle button_sp or button_emp, leaving those to the caller.
     */
    public void cancelOrderLV() {

        gridPane.getChildren().clear();
        gridPane.add(button_caisse, 0, 0);
        loadPaneGridTotal();
        AppLocal.Client_ID = -1;
        AppLocal.Address_ID = -1;
        AppLocal.demandeLivraison = false;
        AppLocal.ticketLivraison = null;

        typeOrder = "Sur Place";
        customer = null;
        address = null;
        lastOrder = null;

        if (button_lv.getStyleClass().contains("type_order_selected")) {
            button_lv.getStyleClass().remove("type_order_selected");
        }
        if (!button_lv.getStyleClass().contains("type_order")) {
            button_lv.getStyleClass().add("type_order");
        }
    }

    public void showMap() {
        // When the restaurant coordinates are missing, the restaurant address is geocoded. Failure
        // shows a warning for 1500 ms, and a missing address asks for it to be set in the
        // settings.
        if (AppLocal.addressResto != null && (AppLocal.lat == null || AppLocal.lon == null)) {
            LatLng m_latlng = AddressFinderHelper.localizationAddressResto(AppLocal.addressResto);
            if (m_latlng == null) {
                new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Votre adresse ne peut pas \u00eatre g\u00e9olocaliser. ", 1500, NPosition.CENTER);
            }
        } else if (AppLocal.addressResto == null || AppLocal.addressResto.isEmpty()) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de configurer votre adresse de restaurant dans param\u00e8tres.", 1500, NPosition.CENTER);
        }
        // A map is drawn only with non-zero customer coordinates, restaurant coordinates set, and
        // a customer address with text.
        if (lat != 0 && lon != 0 && AppLocal.lat != null && !AppLocal.lat.equals("") && AppLocal.lon != null && !AppLocal.lon.equals("") && address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null) {
            List<Point> points = client.getDirectionLatLon(Double.parseDouble(AppLocal.lat), Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
            if (points != null) {
                // The last route point is drawn as the start marker and the first as the
                // destination.
                double latSrc = points.get(points.size() - 1).getLat();
                double lonSrc = points.get(points.size() - 1).getLon();
                double latDest = points.get(0).getLat();
                double lonDest = points.get(0).getLon();
                Group group = new Group();
                final Scene sceneMap = new Scene(group, 600, 500);
                WebView webView = new WebView();
                group.getChildren().add(webView);
                webView.setMinSize(600, 500);
                webView.setMaxSize(600, 500);
                WebEngine webEngine = webView.getEngine();
                // Builds a page that loads the Google Maps JavaScript API. The page centre is
                // fixed, and fitBounds later replaces it with the two end points.
                String webMapHTML = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">"
                        + "    <meta charset=\"utf-8\">"
                        + "    <style>html, body {height: 100%; width: 100%; margin: 0;padding: 0;};  #map {height: 100%; width: 100%; overflow:visible}</style>  </head>  "
                        + "<body><div id=\"map\" style=\"width:100%;height:100%\"></div>"
                        + "<script>var map;"
                        + "function initMap() {"
                        + "  map = new google.maps.Map(document.getElementById('map'), { zoom: 4, mapTypeId: google.maps.MapTypeId.ROADMAP, "
                        + "mapTypeControl: false,streetViewControl: false,"
                        + "zoomControlOptions: {style: google.maps.ZoomControlStyle.LARGE,position: google.maps.ControlPosition.RIGHT_BOTTOM},"
                        + "    center: {lat: 48.8588589, lng: 2.3470599}  });"
                        + "  var itinerary = [";

                // Every route point becomes one entry of the itinerary polyline.
                for (Point point : points) {
                    webMapHTML += "{lat: " + point.getLat() + ", lng: " + point.getLon() + "},";
                }
                webMapHTML += "];";
                webMapHTML += "var fromPin = new google.maps.MarkerImage(\"http://chart.apis.google.com/chart?chst=d_map_pin_letter&chld=%E2%80%A2|4AA3CF\",        new google.maps.Size(21, 34),        new google.maps.Point(0,0),        new google.maps.Point(10, 34));";
                webMapHTML += "var toPin = new google.maps.MarkerImage(\"http://chart.apis.google.com/chart?chst=d_map_pin_letter&chld=%E2%80%A2|E67E22\",        new google.maps.Size(21, 34),        new google.maps.Point(0,0),        new google.maps.Point(10, 34));";
                webMapHTML += "new google.maps.Marker({position: {lat: " + latSrc + ", lng: " + lonSrc + "},map: map, icon: fromPin});";
                webMapHTML += "new google.maps.Marker({position: {lat: " + latDest + ", lng: " + lonDest + "},map: map, icon: toPin});";
                webMapHTML += "var bounds = new google.maps.LatLngBounds();"
                        + "bounds.extend(new google.maps.LatLng(" + latSrc + "," + lonSrc + "));"
                        + "bounds.extend(new google.maps.LatLng(" + latDest + "," + lonDest + "));"
                        + "map.fitBounds(bounds);";
                // The resize trigger after 500 ms and on window resize makes the map redraw at the
                // WebView's size.
                webMapHTML += "  var path = new google.maps.Polyline({    path: itinerary,    geodesic: true,    strokeColor: '#00B3FD',    strokeWeight: 4.2  });  path.setMap(map); setTimeout(function(){google.maps.event.trigger(map, 'resize');}, 500); \tgoogle.maps.event.addDomListener(window, 'resize', function() {\t\tgoogle.maps.event.trigger(map, 'resize');\t});}</script><script async defer src=\"https://maps.googleapis.com/maps/api/js?callback=initMap\"></script></body></html>";
                webEngine.loadContent(webMapHTML);
                Stage modalStage = new Stage();
                modalStage.setScene(sceneMap);
                modalStage.setTitle("Map");
                modalStage.setResizable(false);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                    }
                });
            }

        }
    }

    /**
     * Offers to copy the last order's lines and discount into a fresh ticket. Without a last
     * order, nothing happens.
     */
    public void loadLastOrder() {
        if (lastOrder != null) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Dupliquer commande");
            alert.setContentText("Voulez-vous dupliquer votre derniere commande?");
            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == ButtonType.OK) {
                initTicket();
                loadPanier();
                ticket.setLines(lastOrder.getLines());
                ticket.setDiscount(lastOrder.getDiscount());
                loadPanier();
            }

        }
    }

    /**
     * Zero or negative prices are shown as an empty string.
     */
    public String printPrice(double price) {
        if (price > 0) {
            return Formats.CURRENCY.formatValue(price);
        } else {
            return "";
        }
    }

    /**
     * Same rule as printMultiply: 3.0 is shown as 3 and 0.5 as 0.5.
     */
    public String printQuantity(double multiply) {
        if (multiply == Math.round(multiply)) {
            return Formats.INT.formatValue(multiply);
        } else {
            return Formats.DOUBLE.formatValue(multiply);
        }
    }

    /**
     * Copies each line's printer from its product, with -1 for free items and separators, then
     * reports whether any line or menu item has a printer. The copied ids stay on the lines.
     */
    private boolean printAllproduct() throws BasicException {
        boolean printAll = false;
        for (TicketLineInfo product : ticket.getLines()) {
            if (product.isDiver() || product.isNext()) {
                product.setPrinterID(-1);
            } else {
                ProductInfoExt productDB = dlSales.getProductInfoById(product.getProductID());
                product.setPrinterID(productDB.getPrinterID());
            }
        }

        for (TicketLineInfo product : ticket.getLines()) {
            if (product.getPrinterID() != -1) {
                printAll = true;
                break;
            } else {
                // Menu items count even when the line itself has no printer.
                for (ProductTicket item : product.getListProducts()) {
                    if (item.getPrinterID() != -1) {
                        printAll = true;
                        break;
                    }
                }
            }
        }
        return printAll;
    }

    /**
     * Adds a kitchen printer unless one with the same id is already listed.
     */
    private void addPrinter(PrinterInfo printerTmp) {
        int found = -1;
        for (PrinterInfo printer : printers) {
            if (printer.getId() == printerTmp.getId()) {
                found = 1;
            }
        }
        if (found == -1) {
            printers.add(printerTmp);
        }
    }

    /**
     * Turns an "r,g,b" string into "#rrggbb". Example: "0,0,255" gives getRGB & 0xffffff = 0xff,
     * which is "ff", padded with four zeros to "#0000ff". A string with fewer than three parts or
     * a non-number throws.
     */
    public String getColor(String valColor) {

        System.out.println("++++++++++++++ valColor : " + valColor);
        String[] tabColor = valColor.split(",");
        Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
        String hex = Integer.toHexString(color.getRGB() & 0xffffff);
        if (hex.length() < 6) {
            int length = 6 - hex.length();

            for (int h = 0; h < length; h++) {
                hex = "0" + hex;
            }
        }
        hex = '#' + hex;
        return hex;
    }

    /**
     * Re-fetches and redraws the categories, then re-highlights the current category and reloads
     * its products. The current category's id must still be in the new list, or the map lookup
     * returns null.
     */
    public void reloadCategories() throws BasicException {
        categories = dlSales.getRootCategories();
        loadCategories();
        if (currentCategory != null) {
            btnsCategory.get(currentCategory.getID()).getBouton().setStyle("-fx-background-color: #6597d1;");
            loadProduct(currentCategory.getID());
        }
    }

    /**
     * Lays out the catalog for the licence. venteDetail gets full-width categories, a total with a
     * cash button, the "A Emporter" mode and the scanner controls. Other licences get a column of
     * mode buttons beside the categories, with the mode taken from AppLocal.modeOrder or "Sur
     * Place".
     */
    private void loadPaneCatalog() throws BasicException {
        System.out.println("************************************ licence " + AppLocal.licence);
        first_pane_catalog.getChildren().clear();
        if ("venteDetail".equals(AppLocal.licence)) {
            pane_categories.setPrefWidth(pane_catalog.getPrefWidth());
            first_pane_catalog.add(pane_categories, 0, 0);
            // The venteDetail total pane takes 20% of (screen height − 55), split evenly between
            // the total and the cash button.
            gridTotal.setPrefHeight((dim.getHeight() - 55) * 0.2);
            text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
            btn_encaisse.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
            btn_encaisse.setPrefWidth(gridTotal.getPrefWidth());
            gridTotal.getChildren().clear();
            gridTotal.add(text_total, 0, 0);
            gridTotal.add(btn_encaisse, 0, 1);
            typeOrder = "A Emporter";
            categories = dlSales.getRootCategories();

            pane_label_qte.getChildren().clear();
            // The quantity area is split 55% label, 5% scanner field and 40% bar button.
            label_qte.setPrefWidth(widthPane_label_qte * 0.55);
            jTextFieldBarCodeScanner.setPrefWidth(widthPane_label_qte * 0.05);
            btn_bar.setPrefWidth(widthPane_label_qte * 0.4);
            pane_label_qte.add(label_qte, 0, 0);
            pane_label_qte.add(jTextFieldBarCodeScanner, 1, 0);
            pane_label_qte.add(btn_bar, 2, 0);

        } else {

            pane_label_qte.getChildren().clear();
            label_qte.setPrefWidth(widthPane_label_qte);
            pane_label_qte.add(label_qte, 0, 0);

            categories = dlSales.getRootCategories();

            typeOrder = AppLocal.modeOrder == null ? "Sur Place" : AppLocal.modeOrder;
            button_order.setPrefWidth(pane_catalog.getPrefWidth() * 0.2);
            pane_categories.setPrefWidth(pane_catalog.getPrefWidth() * 0.8);
            first_pane_catalog.add(button_order, 0, 0);
            first_pane_catalog.add(pane_categories, 1, 0);
            // Dine-in and takeaway are always offered. Delivery needs the "livraison" licence, and
            // bar, terrace and happy hour each need their property set to "yes".
            listButton.add(button_sp);
            listButton.add(button_emp);
            if ("livraison".equals(AppLocal.licence)) {
                listButton.add(button_lv);
            }
            if (m_App.getProperties().getProperty("order.bar") != null && "yes".equals(m_App.getProperties().getProperty("order.bar"))) {
                listButton.add(button_bar);
            }

            if (m_App.getProperties().getProperty("order.terasse") != null && "yes".equals(m_App.getProperties().getProperty("order.terasse"))) {
                listButton.add(button_terasse);
            }

            if (m_App.getProperties().getProperty("order.happyHour") != null && "yes".equals(m_App.getProperties().getProperty("order.happyHour"))) {
                listButton.add(button_happy);
            }
            heightType = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.4);
            button_order.getChildren().clear();
            int j = 0;
            for (Button button : listButton) {
                // Example: four mode buttons on a 1080 px screen share 432 px, so each gets 108
                // px.
                double heightButton = 1.0 / listButton.size();
                button.setPrefHeight(heightType * heightButton);
                button_order.add(button, 0, j);
                j++;
            }

            loadPaneGridTotal();
        }

    }

    /**
     * Default totals layout at 30% of (screen height − 55): next and total 30% each across both
     * columns, with the pending and cash buttons sharing the bottom row. At 1080 px this gives
     * 307.5 px, and 92.25 px for next.
     */
    private void loadPaneGridTotal() {
        gridTotal.setPrefHeight((dim.getHeight() - 55) * 0.3);
        btn_next.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
        text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
        btn_encaisse.setPrefHeight(gridTotal.getPrefHeight() * 0.4);
        btn_encaisse.setPrefWidth(gridTotal.getPrefWidth() * 0.7 - 5);
        gridTotal.getChildren().clear();
        gridTotal.add(btn_next, 0, 0, 2, 1);
        gridTotal.add(text_total, 0, 1, 2, 1);
        gridTotal.add(btn_attente, 0, 2);
        gridTotal.add(btn_encaisse, 1, 2);
    }

    private void loadPaneGridTotalLVMAJ() {
        // The delivery totals layout takes a rounded 18% of (height − 55) and holds only next and
        // total.
        gridTotal.setPrefHeight(Math.round((dim.getHeight() - 55) * 0.18));
        btn_next.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
        text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
        btn_encaisse.setPrefWidth(gridTotal.getPrefWidth());
        gridTotal.getChildren().clear();
        gridTotal.add(btn_next, 0, 0);
        gridTotal.add(text_total, 0, 1);
    }

    /**
     * Load the buttons of the caisse panel
     */
    public void loadButtonCaisse() {
        // Builds the cash-button column. venteDetail has no plan or tracking button. Role "2" gets
        // no edition button and taller recall and payment buttons.
        buttonsCaisse.clear();
        if ("venteDetail".equals(AppLocal.licence)) {
            buttonsCaisse.add(btn_new);
            buttonsCaisse.add(btn_discount);
            buttonsCaisse.add(btn_drawer);
            if (!"2".equals(m_App.getAppUserView().getUser().getRole())) {
                btn_rappel.setPrefHeight((dim.getHeight() - 55) * 0.1);
                btn_cb.setPrefHeight((dim.getHeight() - 55) * 0.15);
                btn_cash.setPrefHeight((dim.getHeight() - 55) * 0.15);
                btn_edition.setPrefHeight((dim.getHeight() - 55) * 0.15);

                buttonsCaisse.add(btn_rappel);

                buttonsCaisse.add(btn_edition);
            } else {
                btn_cb.setPrefHeight((dim.getHeight() - 55) * 0.2);
                btn_cash.setPrefHeight((dim.getHeight() - 55) * 0.2);
                btn_rappel.setPrefHeight((dim.getHeight() - 55) * 0.15);
                buttonsCaisse.add(btn_rappel);
            }
            buttonsCaisse.add(btn_invoice);
            buttonsCaisse.add(btn_cb);
            buttonsCaisse.add(btn_cash);

        } else {
            buttonsCaisse.add(btn_new);
            buttonsCaisse.add(button_plan);
            buttonsCaisse.add(btn_suivi);
            buttonsCaisse.add(btn_discount);
            buttonsCaisse.add(btn_drawer);
            if (!"2".equals(m_App.getAppUserView().getUser().getRole())) {
                btn_rappel.setPrefHeight((dim.getHeight() - 55) * 0.05);
                btn_edition.setPrefHeight((dim.getHeight() - 55) * 0.09);
                btn_cb.setPrefHeight((dim.getHeight() - 55) * 0.08);
                btn_cash.setPrefHeight((dim.getHeight() - 55) * 0.08);

                buttonsCaisse.add(btn_rappel);
                buttonsCaisse.add(btn_edition);
            } else {
                btn_rappel.setPrefHeight((dim.getHeight() - 55) * 0.15);
                btn_cb.setPrefHeight((dim.getHeight() - 55) * 0.1);
                btn_cash.setPrefHeight((dim.getHeight() - 55) * 0.1);
                buttonsCaisse.add(btn_rappel);
            }
            buttonsCaisse.add(btn_invoice);
            buttonsCaisse.add(btn_cb);
            buttonsCaisse.add(btn_cash);

        }
        button_caisse.getChildren().clear();
        for (int i = 0; i < buttonsCaisse.size(); i++) {
            button_caisse.add(buttonsCaisse.get(i), 0, i);
        }
    }

    
  

    /**
     * Toggles edit mode and the button text that names the next action.
     */
    public void edit(){
        if(mode_edition){
            mode_edition=false;  
            btn_edition.setText("Activer edition");            
        }
        else{
            mode_edition=true;
            btn_edition.setText("Désactiver edition"); 
        }
    }

    //section used to select the size of selected product
    private void laodPopUpSizeProduct(final ProductInfoExt product) {

        // For products with several sizes, asks junior, senior or mega, sets the price for that
        // size and then opens the options. With per-mode prices the size price of the current mode
        // is used, otherwise the plain size price. An unknown size adds nothing.
        if (product.isMany_size()) {

            try {
                String fxmlFile = "/fxml/popUp_size.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                

                sizeProductController controller = loader.getController();

                Scene scenePop = new Scene(rootNode, 500, 200);
                scenePop.getStylesheets().add("/styles/styles.css");

                final Stage modalStage = new Stage();
                modalStage.setTitle("choisir la taille produit");
                modalStage.setResizable(false);
                modalStage.setScene(scenePop);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                controller.init(modalStage);
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);

                // When the pop-up is closed
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        try {
                            Object[] result = controller.getResult();
                            boolean OK = (boolean) result[1];
                            if (OK) {
                                String sizeProduct = (String) result[0];
                                if (product.isDifferent_price()) {
                                    switch (sizeProduct) {
                                        case "junior":
                                            switch (typeOrder) {
                                                case "Sur Place":        product.setPriceSell(product.getPrice_sp_junior());
                                                                         break;
                                                case "A Emporter":       product.setPriceSell(product.getPrice_emp_junior());
                                                                         break;
                                                case "En Livraison":     product.setPriceSell(product.getPrice_lv_junior());
                                                                         break;
                                                case "BAR":              product.setPriceSell(product.getPrice_bar_junior());
                                                                         break;
                                                case "Terasse":          product.setPriceSell(product.getPrice_terasse_junior());
                                                                         break;
                                                case "Happy Hour":       product.setPriceSell(product.getPrice_happy_junior());
                                                                         break;
                                                default:                 product.setPriceSell(product.getPrice_sp_junior());
                                                                         break;
                                            }
                                            loadPopOptions(product, product.getM_dPriceSell(), "junior");
                                            break;
                                        case "senior":
                                            switch (typeOrder) {
                                                case "Sur Place":        product.setPriceSell(product.getPrice_sp_senior());
                                                                         break;
                                                case "A Emporter":       product.setPriceSell(product.getPrice_emp_senior());
                                                                         break;
                                                case "En Livraison":     product.setPriceSell(product.getPrice_lv_senior());
                                                                         break;
                                                case "BAR":              product.setPriceSell(product.getPrice_bar_senior());
                                                                         break;
                                                case "Terasse":          product.setPriceSell(product.getPrice_terasse_senior());
                                                                         break;
                                                case "Happy Hour":       product.setPriceSell(product.getPrice_happy_senior());
                                                                         break;
                                                default:                 product.setPriceSell(product.getPrice_sp_senior());
                                                                         break;
                                            }
                                            loadPopOptions(product, product.getM_dPriceSell(), "senior");
                                            break;
                                        case "mega":
                                            switch (typeOrder) {
                                                case "Sur Place":        product.setPriceSell(product.getPrice_sp_mega());
                                                                         break;
                                                case "A Emporter":       product.setPriceSell(product.getPrice_emp_mega());
                                                                         break;
                                                case "En Livraison":     product.setPriceSell(product.getPrice_lv_mega());
                                                                         break;
                                                case "BAR":              product.setPriceSell(product.getPrice_bar_mega());
                                                                         break;
                                                case "Terasse":          product.setPriceSell(product.getPrice_terasse_mega());
                                                                         break;
                                                case "Happy Hour":       product.setPriceSell(product.getPrice_happy_mega());
                                                                         break;
                                                default:                 product.setPriceSell(product.getPrice_sp_mega());
                                                                         break;
                                            }
                                            loadPopOptions(product, product.getM_dPriceSell(), "mega");
                                            break;
                                        default:
                                            break;
                                    }

                                } else {
                                    switch (sizeProduct) {
                                        case "junior":
                                            loadPopOptions(product, product.getPrice_junior(), "junior");
                                            break;
                                        case "senior":
                                            loadPopOptions(product, product.getPrice_senior(), "senior");
                                            break;
                                        case "mega":
                                            loadPopOptions(product, product.getPrice_mega(), "mega");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } catch (BasicException | IOException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });

            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {

            try {

                // Single-size products get the current mode's price when they have per-mode
                // prices, then go to the options with no size.
                if (product.isDifferent_price()) {
               
                    switch (typeOrder) {
                        case "Sur Place":           product.setPriceSell(product.getPrice_sp());
                                                    break;
                        case "A Emporter":          product.setPriceSell(product.getPrice_emp());
                                                    break; 
                        case "En Livraison":        product.setPriceSell(product.getPrice_lv());
                                                    break;
                        case "BAR":                 product.setPriceSell(product.getPrice_bar());
                                                    break;
                        case "Terasse":             product.setPriceSell(product.getPrice_terasse());
                                                    break;
                        case "Happy Hour":          product.setPriceSell(product.getPrice_happy_hour());
                                                    break;
                        default:                    product.setPriceSell(product.getPrice_sp());
                                                    break;
                    }
                    loadPopOptions(product, product.getM_dPriceSell(), null);             
                } 
                else {

                    loadPopOptions(product, product.getM_dPriceSell(), null);
                }

            } catch (IOException | BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Method call by listener since barcode scanner is updated
     *
     * @param codeBar barCode scanned
     */
    public void isBarCodeUpdated(String codeBar) {
            
            // Adds the product whose code is typed or scanned, with the typed quantity, once the
            // code passes validation and matches a product. A valid code with no product leaves
            // the field as it is. An invalid text longer than 18 characters is cleared.
            long lastInit = new Date().getTime();
            if (!isFirstBarCode) {
                isFirstBarCode = true;
            }

            if (BarCodeValidator.isValidBarcode(codeBar)) {               
                currentInitBarCode = lastInit;
                try {
                    ProductInfoExt p = dlSales.getProductInfoByCode(codeBar);

                    System.out.println("Bar code " + codeBar + " p : " + p);
                    if (p != null) {
                        jTextFieldBarCodeScanner.setText("");
                        isFirstBarCode = false;
                        listChoiceIngredient = new ArrayList<ItemOrderInfo>();
                        listChoiceSupplement = new ArrayList<OptionItemOrder>();
                        listProducts = new ArrayList<ProductTicket>();
                        buttonTransition(p, getPorValue(), p.getM_dPriceSell(), listChoiceIngredient, listChoiceSupplement, false, listProducts, null, 0, null, null);
                    }

                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {               
                if (jTextFieldBarCodeScanner.getText().length() > 18) {
                    jTextFieldBarCodeScanner.setText("");
                    isFirstBarCode = false;
                }
            }

    }

   
    /**
     * Prepares the scanner field and schedules a task on m_timer that asks for focus every 2000 ms
     * through Platform.runLater. Each call adds one more such task.
     */
    public void initBarCodeScanner() {
        currentInitBarCode = new Date().getTime();
        jTextFieldBarCodeScanner.setVisible(true);
        jTextFieldBarCodeScanner.requestFocus();
        jTextFieldBarCodeScanner.setText("");
        jTextFieldBarCodeScanner.getProperties().put("vkType", 4);
        isFirstBarCode = false;
        if (null == bar_timer) {
            bar_timer = new Timer();
        }
        // Keep the focus on the scanner field every two seconds
        m_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(new Runnable(){
                    @Override
                    public void run(){
                        jTextFieldBarCodeScanner.requestFocus();
                    }
                });
            }
        }, 0, TIMER_INTERVAL_FOCUS);
    }

    /**
     * Puts a previous and next pair, each half a cell wide, in the current product cell. The
     * buttons stay within pages 0 to numberPage − 1.
     */
    private void addBtnNextPrevious(){      
        GridPane paneBtn=new GridPane();
        paneBtn.setPrefHeight(heightProduct);
        paneBtn.setPrefWidth(widthProduct);
        final Button btnNext= new Button();
        final Button btnPrevious= new Button();
        btnNext.getStyleClass().add("btn_product_empty");
        btnPrevious.getStyleClass().add("btn_product_empty");
        btnNext.setGraphic(new ImageView(imageNext));
        btnNext.setOnAction(new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent event) {
                if(pageProduct < numberPage-1){
                    pageProduct++;
                    pane_product.getChildren().clear();
                    pane_product.add(panesProduct[pageProduct], 0, 0);
                }
            }
        });
        btnPrevious.setOnAction(new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent event) {
                if(pageProduct>0){
                    pageProduct--;
                    pane_product.getChildren().clear();
                    pane_product.add(panesProduct[pageProduct], 0, 0);
                }
            }
        });
        btnPrevious.setGraphic(new ImageView(imagePrevious));
        btnNext.setPrefWidth(paneBtn.getPrefWidth()/2);
        btnPrevious.setPrefWidth(paneBtn.getPrefWidth()/2);
        btnNext.setPrefHeight(paneBtn.getPrefHeight());
        btnPrevious.setPrefHeight(paneBtn.getPrefHeight());
        paneBtn.add(btnPrevious, 0, 0);
        paneBtn.add(btnNext, 1, 0);
        panesProduct[indexProduct].add(paneBtn, column, row);
    }
    /**
     * Same pair for the category pages, bounded by numberPageCategory.
     */
    private void addBtnNextPreviousCatgory(){      
        GridPane paneBtn=new GridPane();
        paneBtn.setPrefHeight(heightCategory);
        paneBtn.setPrefWidth(widthCategory);
        final Button btnNext= new Button();
        final Button btnPrevious= new Button();
        btnNext.getStyleClass().add("btn_product_empty");
        btnPrevious.getStyleClass().add("btn_product_empty");
        btnNext.setGraphic(new ImageView(imageNext));
        btnNext.setOnAction(new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent event) {
                if(pageCategory < numberPageCategory-1){
                    pageCategory++;
                    pane_categories.getChildren().clear();
                    pane_categories.add(panesCategory[pageCategory], 0, 0);
                }                
            }
        });
        btnPrevious.setOnAction(new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent event) {
                 if(pageCategory>0){
                    pageCategory--;
                    pane_categories.getChildren().clear();
                    pane_categories.add(panesCategory[pageCategory], 0, 0);
                }
            }
        });
        btnPrevious.setGraphic(new ImageView(imagePrevious));
        btnNext.setPrefWidth(paneBtn.getPrefWidth()/2);
        btnPrevious.setPrefWidth(paneBtn.getPrefWidth()/2);
        btnNext.setPrefHeight(paneBtn.getPrefHeight());
        btnPrevious.setPrefHeight(paneBtn.getPrefHeight());
        paneBtn.add(btnPrevious, 0, 0);
        paneBtn.add(btnNext, 1, 0);
        panesCategory[indexCategory].add(paneBtn, columnCategory, rowCategory);
    }
    

    /**
     * Moves the product cursor after a placement. Leaving the last cell starts the next page.
     * Reaching the last cell on a multi-page list fills it with the arrow pair and starts the next
     * page, so each such page keeps 24 items.
     */
    private void nextStep_Product(int sizeProducts){
        if(column==numberColumnProduct-1 && row==numberRowProduct-1){
            indexProduct++;
            row=0;
            column=0;
        }
        else{
            if(column < numberColumnProduct-1){
                column++;
                //add a next previous button on last case
                if(column==numberColumnProduct-1 && row==numberRowProduct-1 && sizeProducts > supportProduct){
                    addBtnNextPrevious();
                    indexProduct++;
                    row=0;
                    column=0;
                }
            }            
            else{
                row++;
                column=0;
            }
        }            
    }
    
    /**
     * Same cursor rule for categories, with 15 items per page on multi-page lists.
     */
    private void nextStep_Category(int sizeCategory){
        if(columnCategory==numberColumnCategory-1 && rowCategory==numberRowCategory-1){
            indexCategory++;
            rowCategory=0;
            columnCategory=0;
        }
        else{
            if(columnCategory < numberColumnCategory-1){
                columnCategory++;
                //add a next previous button on last case
                if(columnCategory==numberColumnCategory-1 && rowCategory==numberRowCategory-1 && sizeCategory>supportCategory){
                    addBtnNextPreviousCatgory();
                    indexCategory++;
                    rowCategory=0;
                    columnCategory=0;
                }
            }            
            else{
                rowCategory++;
                columnCategory=0;
            }
        }            
    }
    
    
  
 /**
  * Asks for a category name, with result [0] name and [1] confirmed. A confirmed category is saved
  * at position categories.size(), after the existing ones, and the grid is reloaded.
  */
 private void loadNewCategory(){        
        try {
            String fxmlFile = "/fxml/popUp_newCategory.fxml";
            FXMLLoader loader=new FXMLLoader();                       
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            
            newCategoryController controller = loader.getController();
            
            Scene scenePop = new Scene(rootNode,500,200);
            scenePop.getStylesheets().add("/styles/styles.css");
            
            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);  
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage);
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            
            // When the pop-up is closed
            modalStage.setOnHidden(new EventHandler<WindowEvent>(){
                @Override
                public void handle(WindowEvent event){
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result=controller.getResult();
                    String nameCategory = (String)result[0];
                    boolean OK=(boolean)result[1];
                    if(OK){
                        try {
                            CategoryInfo category=new CategoryInfo();
                            category.setName(nameCategory);
                            category.setOrdercategory(categories.size());
                            dlSales.addCategory(category);
                            reloadCategories();
                        } catch (BasicException | SQLException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
                      
            
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    

    /**
     * Records a partial payment: marks the given lines paid, adds the payments, and lets dlSales
     * update the pending ticket. It then prints a voucher for the change of each "Ticket Resto"
     * payment that covers the total, tracks stats and resets. A failure shows an error notice for
     * 4000 ms.
     */
    public void paidLines(List<PaymentInfo> m_aPaymentInfo, List<TicketLineInfo> lines, TableInfo table, int bipper, String type) {     
            try {
                dlSales.paidLines(lines);              
                
                dlSales.addPaymentTicket(ticket,m_aPaymentInfo);              
                dlSales.paidTicketAttente(ticket, m_App.getInventoryLocation());
                PrinterHelper printer=new PrinterHelper();
                for (PaymentInfo paymentInfo : ticket.getPayments()) {
                    if("Ticket Resto".equals(paymentInfo.getName())){
                        if(paymentInfo.getPaid()>=ticket.getTotal()){
                            printer.printAvoir(paymentInfo.getChange(),null);
                        }                        
                    }
                }
                if (AppLocal.IS_STATS_ONLINE_ENABLED) {
                    final TicketInfo ticketTracked = (TicketInfo) ticket.clone();              
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            m_keenProject.trackOrder(ticketTracked);
                        }
                    }).start();
                }
                loadAfterSave();
            } catch (BasicException e1) {              
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, e1);
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Le paiement n'a pas pu \u00eatre enregistr\u00e9.", 4000, NPosition.CENTER);
            }
        }   

    // Payment pop-up launchers: they open the payment window, and then hand the result
    // to the matching save or paid-lines step.
    /**
     * Opens the payment pop-up for the given buzzer and type
     * @param separe Encaissement separe
     * @param bipp Buzzer
     * @param typeBipp Type
     * @throws java.io.IOException
     */
    public void encaissement1(boolean separe, int bipp, String typeBipp) throws IOException {
        // Opens the payment pop-up for a buzzer and type. It is 90% of the screen wide when
        // splitting and 60% otherwise. Result: [0] payments, [1] paid, [2] whole order, [3] lines
        // paid, [4] order saved. A whole payment finishes through encaisserOrder, a partial one
        // through paidLines, and a save only resets.
        String fxmlFile = "/fxml/popUp_payment.fxml";
        FXMLLoader loader = new FXMLLoader();
        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
        popUpPaymentController controller = loader.getController();
        double widthPayment = separe ? (AppVarUtils.getScreenDimension().getWidth() * 0.9) : (AppVarUtils.getScreenDimension().getWidth() * 0.6);
        Scene scenePop = new Scene(rootNode, widthPayment, 500);
        scenePop.getStylesheets().add("/styles/styles.css");
        final Stage modalStage = new Stage();
        modalStage.setResizable(false);
        modalStage.setScene(scenePop);
        modalStage.initOwner(scene.getWindow());
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalStage.initStyle(StageStyle.UTILITY);
        modalStage.setAlwaysOnTop(true);
        // The table, buzzer and type are set before the pop-up opens, so the pop-up sees them on
        // the ticket it is given.
        if(ticket.getTable() == null)
            ticket.setTable(AppLocal.table);
        ticket.setBipper(bipp);
        ticket.setType(typeBipp);
        controller.init(m_App, separe, ticket.getTotal(), modalStage, dlSales, scene, false, ticket, true);
        modalStage.show();
        AppLocal.listPopUp.add(modalStage);
        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                AppLocal.listPopUp.remove(modalStage);
                Object[] result = controller.getResult();
                if((boolean) result[1]){
                    List<PaymentInfo> m_aPaymentInfo = (List) result[0];
                    if((boolean) result[2]) {//order whole
                        encaisserOrder(AppLocal.table, bipp, typeBipp, m_aPaymentInfo);
                    }else{//order some products
                        List<TicketLineInfo> lines = (List) result[3];
                        paidLines(m_aPaymentInfo, lines, AppLocal.table, bipp, typeBipp);
                    }
                }else if((boolean) result[4]) {//orderSaved table
                    loadAfterSave();
                }
            }
        });
    }
    
    /**
     * Opens the payment pop-up without buzzer, with the current order type
     * @param separe Encaissement separe
     * @throws java.io.IOException
     */
    public void encaissement2(boolean separe) throws IOException {
        // Same flow as encaissement1, with buzzer 0 and the current mode.
        String fxmlFile = "/fxml/popUp_payment.fxml";
        FXMLLoader loader = new FXMLLoader();
        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
        popUpPaymentController controller = loader.getController();
        double widthPayment = separe ? (AppVarUtils.getScreenDimension().getWidth() * 0.9) : (AppVarUtils.getScreenDimension().getWidth() * 0.6);
        Scene scenePop = new Scene(rootNode, widthPayment, 500);
        scenePop.getStylesheets().add("/styles/styles.css");
        final Stage modalStage = new Stage();
        modalStage.setResizable(false);
        modalStage.setScene(scenePop);
        modalStage.initOwner(scene.getWindow());
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalStage.initStyle(StageStyle.UTILITY);
        modalStage.setAlwaysOnTop(true);
        if(ticket.getTable() == null)
            ticket.setTable(AppLocal.table);
        ticket.setBipper(0);
        ticket.setType(typeOrder);
        controller.init(m_App, separe, ticket.getTotal(), modalStage, dlSales, scene, false, ticket, true);
        modalStage.show();
        AppLocal.listPopUp.add(modalStage);
        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                AppLocal.listPopUp.remove(modalStage);
                Object[] result = controller.getResult();
                if((boolean) result[1]){
                    List<PaymentInfo> m_aPaymentInfo = (List) result[0];
                    if((boolean) result[2]) {//order whole
                        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
                    }else{//order some products
                        List<TicketLineInfo> lines = (List) result[3];
                        paidLines(m_aPaymentInfo, lines, AppLocal.table, 0, typeOrder);
                    }
                }else if((boolean) result[4]) {//orderSaved table
                    loadAfterSave();
                }
            }
        });
    }

    /**
     * Opens the payment pop-up for the given buzzer and type, on the ticket restaurant payment
     * @param separe Encaissement separe
     * @param bipp Buzzer
     * @param typeBipp Type
     * @throws java.io.IOException
     */
    public void encaissement3(boolean separe, int bipp, String typeBipp) throws IOException {
        // Same flow as encaissement1. The only difference is the true passed as the seventh
        // argument of init.
        String fxmlFile = "/fxml/popUp_payment.fxml";
        FXMLLoader loader = new FXMLLoader();
        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
        popUpPaymentController controller = loader.getController();
        double widthPayment = separe ? (AppVarUtils.getScreenDimension().getWidth() * 0.9) : (AppVarUtils.getScreenDimension().getWidth() * 0.6);
        Scene scenePop = new Scene(rootNode, widthPayment, 500);
        scenePop.getStylesheets().add("/styles/styles.css");
        final Stage modalStage = new Stage();
        modalStage.setResizable(false);
        modalStage.setScene(scenePop);
        modalStage.initOwner(scene.getWindow());
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalStage.initStyle(StageStyle.UTILITY);
        modalStage.setAlwaysOnTop(true);
        if(ticket.getTable() == null)
            ticket.setTable(AppLocal.table);
        ticket.setBipper(bipp);
        ticket.setType(typeBipp);
        controller.init(m_App, separe, ticket.getTotal(), modalStage, dlSales, scene, true, ticket, true);
        modalStage.show();
        AppLocal.listPopUp.add(modalStage);
        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                AppLocal.listPopUp.remove(modalStage);
                Object[] result = controller.getResult();
                if((boolean) result[1]){
                    List<PaymentInfo> m_aPaymentInfo = (List) result[0];
                    if((boolean) result[2]) {//order whole
                        encaisserOrder(AppLocal.table, bipp, typeBipp, m_aPaymentInfo);
                    }else{//order some products
                        List<TicketLineInfo> lines = (List) result[3];
                        paidLines(m_aPaymentInfo, lines, AppLocal.table, bipp, typeBipp);
                    }
                }else if((boolean) result[4]) {//orderSaved table
                    loadAfterSave();
                }
            }
        });
    }
    
  /**
     * Payment sans buzzer
     * @param separe Encaissement separe
     * @throws java.io.IOException
     */
    public void encaissement4(boolean separe) throws IOException {
        // Same flow as encaissement2, with true as the seventh argument of init.
        String fxmlFile = "/fxml/popUp_payment.fxml";
        FXMLLoader loader = new FXMLLoader();
        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
        popUpPaymentController controller = loader.getController();
        double widthPayment = separe ? (AppVarUtils.getScreenDimension().getWidth() * 0.9) : (AppVarUtils.getScreenDimension().getWidth() * 0.6);
        Scene scenePop = new Scene(rootNode, widthPayment, 500);
        scenePop.getStylesheets().add("/styles/styles.css");
        final Stage modalStage = new Stage();
        modalStage.setResizable(false);
        modalStage.setScene(scenePop);
        modalStage.initOwner(scene.getWindow());
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalStage.initStyle(StageStyle.UTILITY);
        modalStage.setAlwaysOnTop(true);
        if(ticket.getTable() == null)
            ticket.setTable(AppLocal.table);
        ticket.setBipper(0);
        ticket.setType(typeOrder);
        controller.init(m_App, separe, ticket.getTotal(), modalStage, dlSales, scene, true, ticket, true);
        modalStage.show();
        AppLocal.listPopUp.add(modalStage);
        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                AppLocal.listPopUp.remove(modalStage);
                Object[] result = controller.getResult();
                if((boolean) result[1]){
                    List<PaymentInfo> m_aPaymentInfo = (List) result[0];
                    if((boolean) result[2]) {//order whole
                        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
                    }else{//order some products
                        List<TicketLineInfo> lines = (List) result[3];
                        paidLines(m_aPaymentInfo, lines, AppLocal.table, 0, typeOrder);
                    }
                }else if((boolean) result[4]) {//orderSaved table
                    loadAfterSave();
                }
            }
        });
    }
}

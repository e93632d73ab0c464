package com.telvozo.controllers;
import com.telvozo.basic.BasicException;
import com.telvozo.components.ButtonCategory;
import com.telvozo.components.HBoxCell;
import com.telvozo.components.PopUpNotification;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.events.CustomBasketListCell;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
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
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import org.comtel2000.keyboard.control.DefaultLayer;
import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;
import se.walkercrou.places.GoogleServices;

public class Controller {

    private AppView m_App;

    private int quantity;
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    private DataLogicItems dlItems;
    private DataLogicOrder dlOrders;
    protected List<CategoryInfo> categories;
    private List<OptionItemOrder> listChoiceSupplement;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<ProductTicket> listProducts;
    private List<TableInfo> unavailableTables;
    private String typeOrder;
    private Scene scene;
    private List<LivreurInfo> listLivreurs;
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

    @FXML
    TextField jTextFieldBarCodeScanner;

    @FXML
    GridPane pane_label_qte;

    @FXML
    Button btn_alloResto;

    private double widthPane_label_qte;
    
        
    private long currentInitBarCode = (new Date()).getTime();

    private boolean isFirstBarCode = false;
    private final int TIMER_INTERVAL_FOCUS = 2000;
    private Timer bar_timer;

    boolean chooseBipper;
    protected List<PrinterInfo> printers;
    protected List<PrinterInfo> printersLabel;
    private List<TicketLineInfo> productToSend;
    private ObservableList observableList;
    private List<HBoxCell> m_listItems;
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
    private AddressInfo address;
    private List<TicketLineInfo> listDelete;
    private DataLogicCustomers dlCustomers;
    private double lat;
    private double lon;
    private GoogleServices client;

    private int heightType;

    private DataLogicAdmin dlUser;

    private int itemsSize;

    private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    private static final SimpleDateFormat dateFormatter;
    private CategoryInfo currentCategory;
    private OKeenProject m_keenProject = null;
    private final int TIMER_INTERVAL_SYNCHRONIZE = 600000;
    private final int TIMER_INTERVAL_CALLCENTER_ONLINE = 30000;
    private Timer m_timer;
    private PopUpNotification m_PopUpNotification;

    static {
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    }

    private HashMap<Integer, ButtonCategory> btnsCategory;

    private List<Button> listButton;

    private boolean mode_edition;

    private boolean printFond;
    private boolean isSeparate;
    private boolean displayQuantity;

    /**
     * PRODUCT PAGINATION
     */
    private GridPane[] panesProduct;
    private int pageProduct;
    private int indexProduct;
    private int column;
    private int row;
    private static int numberColumnProduct;
    private static int numberRowProduct;
    private int numberPage;
    
    /**
     * CATEGORY PAGINATION
     */
    
    private GridPane[] panesCategory;
    private int pageCategory;
    private int indexCategory;
    private int columnCategory;
    private int rowCategory;
    private static int numberColumnCategory;
    private static int numberRowCategory;
    private int numberPageCategory;

    private Image imageNext;
    private Image imagePrevious;

    static {
        Controller.numberColumnProduct = 5;
        Controller.numberRowProduct = 5;
        Controller.numberColumnCategory = 4;
        Controller.numberRowCategory = 4;
    }
    
    private List<Button> buttonsCaisse;

    public void initialize(AppView app, Scene scene) throws BasicException, URISyntaxException {

        this.m_App = app;
        this.buttonsCaisse = new ArrayList<Button>();

        mode_edition = false;
        btn_edition.setText("Activer edition");

        this.currentCategory = null;

        printFond = false;
        isSeparate = false;
        displayQuantity = false;

        imageNext = new Image(getClass().getResourceAsStream("/com/telvozo/images/1rightarrow.png"));
        imagePrevious = new Image(getClass().getResourceAsStream("/com/telvozo/images/1leftarrow.png"));

        //read display options from the properties
        if (m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
            printFond = true;
        }

        if (m_App.getProperties().getProperty("separate.option") != null && "yes".equals(m_App.getProperties().getProperty("separate.option"))) {
            isSeparate = true;
        }
        if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            displayQuantity = false;
        } else {
            displayQuantity = true;
        }

        this.m_keenProject = OKeenProject.getInstance();
        btnsCategory = new HashMap<Integer, ButtonCategory>();

        KeyBoardPopup popup = KeyBoardPopupBuilder.create().initLocale(Locale.ENGLISH).layer(DefaultLayer.NUMBLOCK).build();
        popup.addGlobalFocusListener();

        Image imageBarre = new Image(getClass().getResource("/com/telvozo/images/barre.png").toURI().toString(), 30.0, 30.0, false, false);
        btn_bar.setGraphic(new ImageView(imageBarre));

        client = new GoogleServices();

        lat = 0.0f;
        lon = 0.0f;

        listButton = new ArrayList<Button>();

        //init panel qte
        gridTotal.setPrefWidth(dim.getWidth() * 0.30);

        //init
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");

        widthPane_label_qte = pane_catalog.getPrefWidth() * 0.3;

        loadPaneCatalog();

        btn_print_kitchen.setText("  Valider\n    et\nEnvoyer\nCuisine");
        btn_cancel_order.setText("    Annuler\nModification");
        btn_print_caisse.setText("   valider\n      et\n Imprimer\nADDITION");

        loadButtonCaisse();

        //init panel principal
        gridPane.getChildren().clear();

        gridPane.add(button_caisse, 0, 0);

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

        typeDisplay = m_App.getProperties().getProperty("machine.display");
        displyCustomer = new DisplayCustomer(m_App.getDeviceTicket());

        this.scene = scene;
        Image imageCash = new Image(getClass().getResourceAsStream("/com/telvozo/images/hourglass.png"));
        btn_attente.setGraphic(new ImageView(imageCash));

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

        m_keenProject.setDlItems(dlItems);
        dlOrders = (DataLogicOrder) m_App.getBean("com.telvozo.dao.DataLogicOrder");

        //get list categories
        loadCategories();

        initTicket();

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

        m_timer = new Timer();
        if (AppLocal.IS_STATS_ONLINE_ENABLED) {
            
            m_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    m_keenProject.doSynchronize();
                }
            }, 0, TIMER_INTERVAL_SYNCHRONIZE);
        }

        if (!AppLocal.isVersionRetailSale() && (AppLocal.is_call_center != null && AppLocal.is_call_center.equals("yes")) && (AppLocal.call_center_type_caisse != null && AppLocal.call_center_type_caisse.equals("Serveur"))) {
            try {

                //init pop up notification

                m_PopUpNotification = new PopUpNotification(this.scene, new Stage(), dlOrders);
                m_PopUpNotification.setmAppView(app);
                m_PopUpNotification.init();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            //poll call center orders and show the notification when their count changes
            m_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        final List<TicketInfo> items = dlOrders.loadTicketCallCenter();
                        System.out.println("LISTE : " + items.size());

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

    private void loadEditProduct(final ProductInfoExt product) {
        try {

            String fxmlFile = "/fxml/popUp_editProduct.fxml";
            final FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            final editProductController controller = (editProductController) loader.getController();
            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * 0.4, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.setX(AppVarUtils.getScreenDimension().getWidth() * 0.6);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, product);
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
                        ProductInfoExt productTmp = (ProductInfoExt) result[0];
                        int oldPosition = (int) result[1];
                        try {
                            dlItems.updateProductCaisse(productTmp, oldPosition);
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

    private void loadEditCategory(final CategoryInfo category) {
        try {

            String fxmlFile = "/fxml/popUp_editCategory.fxml";
            final FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            final editCategoryController controller = (editCategoryController) loader.getController();
            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * 0.4, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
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
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            final barCodeController controller = (barCodeController) loader.getController();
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

    public void loadTable() {
        if (AppLocal.table != null) {
            AppLocal.chooseTable = false;
            button_plan.setText("Table \n " + AppLocal.table.getNumber());
        }
    }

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

    public void gotoLV() {
        AppLocal.ticketLivraison = ticket;

        this.m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelLVClient");
        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelLVClient";
    }
}

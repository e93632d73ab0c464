package com.telvozo.controllers;
import com.telvozo.basic.BasicException;
import com.telvozo.components.ButtonCategory;
import com.telvozo.components.HBoxCell;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.config.JCaissePanel;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import java.awt.Toolkit;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import se.walkercrou.places.GoogleServices;

public class Controller{

    private AppView m_App;

    private int quantity;

    private TicketInfo ticket;

    private DataLogicSales dlSales;

    protected List<CategoryInfo> categories;

    private List<OptionItemOrder> listChoiceSupplement;

    private List<ItemOrderInfo> listChoiceIngredient;

    private List<ProductTicket> listProducts;

    private String typeOrder;

    private Scene scene;

    private List<LivreurInfo> listLivreurs;

    private TicketInfo lastOrder;
    private boolean mode_edition;

    // CURRENT SCREEN
    @FXML
    GridPane pane_product;
    @FXML
    Label btn_ca;
    @FXML
    Button btn_lastOrder;
    @FXML
    GridPane gridPane;
    // TYPE_ORDER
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
    // GRID TOTAL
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
    GridPane button_livraison;
    @FXML
    Button button_plan_update;
    @FXML
    Button btn_address_client;
    @FXML
    Button btn_trajet;

    @FXML
    GridPane pane_categories;

    protected String typeDisplay;

    protected DisplayCustomer displyCustomer;

    private int widthCategory;
    private int heightCategory;
    private int supportCategory;

    private CustomerInfoExt customer;

    private AddressInfo address;

    private DataLogicCustomers dlCustomers;

    private double lat;

    private double lon;

    // GOOGLE API MAP
    private GoogleServices client;

    // CATEGORY INFOS
    private int itemsSize;

    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

    private CategoryInfo currentCategory;

    private HashMap<Integer, ButtonCategory> btnsCategory;

    // PAGINATION CATEGORY

    private GridPane[] panesCategory;

    private int pageCategory;

    private int indexCategory;

    private int columnCategory;

    private int rowCategory;

    private static int numberColumnCategory = 4;

    private static int numberRowCategory = 4;

    private int numberPageCategory;



    // ****************************  LIVRAISON   **********************************//

    public void loadTableMAJ(){
        if(AppLocal.table != null){
            button_plan_update.setText("Table \n " + AppLocal.table.getNumber());
        }
    }

    // TYPE LV
    public void loadLV(){
        if(AppLocal.demandeLivraison){
            // LIST LIVREURS
            try {
                listLivreurs = dlSales.getLivreurs();
                customer = dlCustomers.getCustomersID(AppLocal.Client_ID);
                address = dlCustomers.getAddressID(AppLocal.Address_ID);
                lastOrder = dlSales.loadTicketCustomer(customer.getId());
                if (lastOrder != null) {
                    lastOrder.setLines(dlSales.loadLines(lastOrder.getId()));
                }

                // CHIFFRE AFFAIRE CLIENT
                double caCustomer = dlSales.getCAByCustomer(customer.getId());
                btn_ca.setText("CA : " + Formats.CURRENCY.formatValue(caCustomer));

                if (lastOrder != null) {
                    btn_lastOrder.setWrapText(true);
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
                    Platform.runLater(new Runnable(){
                        @Override public void run(){
                            String duration = null;

                            try{
                                if(address != null && address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null && AppLocal.lat != null && !AppLocal.lat.equals("") && AppLocal.lon != null && !AppLocal.lon.equals("")){
                                    duration = client.duration(Double.parseDouble(AppLocal.lat),Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
                                }
                            }
                            catch(NumberFormatException ex){
                            }

                            if(duration != null && !"error".equals(duration)){
                                btn_trajet.setText("Trajet "+duration);
                            }

                        }
                    });
                }
            }).start();
        }
    }

    public void loadTicketMAJ(){
        ticket = AppLocal.ticket;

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

        if(address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null){
            duration = client.duration(Double.parseDouble(AppLocal.lat),Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
        }


        // SET ADRESS AND CLIENT
        btn_address_clientlv.setText(customer.getName()+"\n"+
                address.getAddress()+"\n"+
                address.getZipCode()+" "+
                address.getCity());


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

        try {

            listChoiceSupplement = new ArrayList<>();
            listChoiceIngredient = new ArrayList<>();

            String fxmlFile = "/fxml/popUp_options.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

            final popUpOptionController controller = (popUpOptionController) loader.getController();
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

            List<ItemOrderInfo> ingredientsOld = new ArrayList<>();
            ingredientsOld.addAll(newValue.getLine().getListIngredients());
            List<OptionItemOrder> optionsOld = new ArrayList<>();
            optionsOld.addAll(newValue.getLine().getListSupplements());
            List<ProductTicket> productsOld = new ArrayList<>();
            productsOld.addAll(newValue.getLine().getListProducts());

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
        if(AppLocal.licence.equals("venteDetail")){
            widthCategory = (int) (AppVarUtils.getScreenDimension().getWidth()* 0.6)/numberColumnCategory;
        } else {
            widthCategory = (int) (AppVarUtils.getScreenDimension().getWidth()* 0.48)/numberColumnCategory;
        }
        heightCategory = (int) (AppVarUtils.getScreenDimension().getHeight()* 0.4)/numberRowCategory;
        supportCategory = (numberColumnCategory * numberRowCategory);
        pane_categories.getChildren().clear();
        pane_product.getChildren().clear();

        // CLEAR LIST BTNS CATEGORIES
        btnsCategory.clear();

        int sizeCategory = categories.size()+1;
        itemsSize = categories.size();

        if(!"2".equals(m_App.getAppUserView().getUser().getRole())){
            sizeCategory = sizeCategory+1;
        }

        // NOMBRES DE PAGES NECESSAIRES
        numberPageCategory = (int) Math.ceil((double) sizeCategory / supportCategory);

        panesCategory = new GridPane[numberPageCategory];

        // CREATION PAGES
        indexCategory = 0;
        rowCategory = 0;
        columnCategory = 0;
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

            String color_hex = "#f5a623";
            if(category.getColor() != null){
                color_hex = getColor(category.getColor());
            }
            btnCategory.setStyle("-fx-background-color: "+color_hex+";");
            btnsCategory.put(category.getID(),new ButtonCategory(btnCategory, color_hex));

            btnCategory.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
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

            panesCategory[indexCategory].add(btnCategory, columnCategory, rowCategory);

            // GESTION ROWS
            nextStep_Category(sizeCategory);
        }

        // NEW CATEGORY BTN SI ROLE DIFFERENT DE 2
        if(!"2".equals(m_App.getAppUserView().getUser().getRole())){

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
        btnDivers.setPrefWidth(widthCategory);
        btnDivers.setPrefHeight(heightCategory);
        btnDivers.getStyleClass().add("btn-divers");

        panesCategory[indexCategory].add(btnDivers, columnCategory, rowCategory);

        // GESTION ROWS
        nextStep_Category(sizeCategory);

        btnDivers.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent e) {
                try {
                    String fxmlFile = "/fxml/popUp_Divers.fxml";
                    FXMLLoader loader = new FXMLLoader();
                    Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

                    final diversController controller = (diversController) loader.getController();
                    Scene scenePop =  new Scene(rootNode, 500, 350);
                    scenePop.getStylesheets().add("/styles/styles.css");

                    final Stage modalStage = new Stage();
                    modalStage.setResizable(false);
                    modalStage.setScene(scenePop);
                    modalStage.initOwner(scene.getWindow());
                    modalStage.initModality(Modality.APPLICATION_MODAL);
                    modalStage.initStyle(StageStyle.UTILITY);
                    modalStage.setAlwaysOnTop(true);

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
        pane_categories.add(panesCategory[pageCategory],0,0);
    }
}

package com.telvozo.controllers;
import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.BarCodeValidator;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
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
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Controller  {

    private AppView m_App;

    
    private TicketInfo ticket;

    private DataLogicSales dlSales;
    protected List<CategoryInfo> categories;

    //element used to store element in db
    private List<OptionItemOrder> listChoiceSupplement;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<ProductTicket> listProducts;
    private String typeOrder;  

    private Scene scene;
    private boolean mode_edition;

    
    @FXML
    GridPane pane_product;
    
    // buttons left for menu
    @FXML
    Button btn_suivi, btn_drawer, btn_rappel, btn_edition;
    
    @FXML
    Button button_plan;
    
    //GridPane of all buttons and btn
    @FXML
    GridPane button_caisse;
    
    @FXML
    Button btn_discount, btn_invoice, btn_cb, btn_cash, btn_new;

    
    //Pane for all categories
    @FXML
    GridPane pane_categories;
    
    // Bar code variable
    @FXML
    TextField jTextFieldBarCodeScanner;
    private long currentInitBarCode = new Date().getTime();
    private boolean isFirstBarCode = false;
    private Timer bar_timer;
    
   
    private int widthCategory;
    private int heightCategory;
    private int supportCategory;
    private int widthProduct;
    private int heightProduct;
    private int supportProduct;

    private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    private OKeenProject m_keenProject = null;

    private Timer m_timer;

    
    private GridPane[] panesProduct;
    private int pageProduct, indexProduct, column, row;
    private static int numberColumnProduct=5;
    private static int numberRowProduct =5;
    private int numberPage;

    
    private GridPane[] panesCategory;
    private int pageCategory, indexCategory, columnCategory, rowCategory;
    private static int numberColumnCategory=4;
    private static int numberRowCategory=4;
    private int numberPageCategory;

    private Image imageNext, imagePrevious;

    //Buttons for caisse
    private List<Button> buttonsCaisse;
    
    /**
     * Load the buttons of the caisse panel
     */
    public void loadButtonCaisse() {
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

        if (product.isMany_size()) {

            try {
                String fxmlFile = "/fxml/popUp_size.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                

                sizeProductController controller = (sizeProductController) loader.getController();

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
        }, 0, 2000);
    }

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
    
    
  
 private void loadNewCategory(){        
        try {
            String fxmlFile = "/fxml/popUp_newCategory.fxml";
            FXMLLoader loader=new FXMLLoader();                       
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            
            newCategoryController controller = (newCategoryController)loader.getController();
            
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
                
            }
        }   
      
}

/*
 * Runs a JavaFX stock-adjustment screen: root categories fill a grid of buttons, picking one fills
 * a product grid with stock badges, and picking a product opens a detail block where save()
 * records a pending quantity. Pending quantities sit in listQuantity, keyed by product ID, and
 * outlive category switches, so product badges are redrawn from it on every reload. valider()
 * shows a modal summary popup and, once the popup reports confirmation, changeQuantity writes each
 * entry through DataLogicSales as a decrease or an increase and then switches to the history view.
 * initialize must run after FXML injection, because initializer already touches datepicker and the
 * category and product panes.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.ButtonCategory;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JFrame;

public class StockController {

    /**
     * Supplies getBean for the sales DAO lookup, the user id stamped on each stock write, and the
     * view switch after a successful commit.
     */
    private AppView m_App;
    private DataLogicSales dlSales;
    /**
     * Root categories read by loadCategories; initializer and reloadCatalog replace the list, but
     * if the initializer fetch fails the earlier value is kept.
     */
    protected java.util.List<CategoryInfo> categories;
    /**
     * Pairs each category button with its base colour, so a click can restore every button before
     * highlighting the chosen one.
     */
    private List<ButtonCategory> btnsCategory;
    
    @FXML
    FlowPane button_categories;
    @FXML
    FlowPane button_products;
    @FXML
    Label name_product;
    @FXML
    ComboBox typeOperation;
    @FXML
    Label stock;
    @FXML
    TextField quantity;
    @FXML 
    DatePicker datepicker;
    @FXML
    GridPane bloc_variable;
    
    /**
     * Number of category slots, 16, matching the 4 by 4 grid implied by dividing width and height
     * by 4 in loadCategories.
     */
    private int supportCategory;
    private int heightProduct;
    private int widthProduct;
    private int supportProduct;
    private int lineCategory;
    private int columnCategory;
    private int heightType;
    /**
     * currentProduct and currentBtnProduct are set together by a product button's handler; save()
     * reads the product's stock and redraws exactly that button, so it needs a product to be
     * selected first.
     */
    private ProductInfoExt currentProduct;
    private Button currentBtnProduct;
    private CategoryInfo currentCategory;
    /**
     * Pending quantities by product ID, always stored unsigned; the sign is shown from the
     * selected operation. The map is emptied only by initializer and changeQuantity.
     */
    private HashMap < Integer,Double > listQuantity;
    
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    
    /**
     * Main scene whose window owns the modal popup opened in valider().
     */
    private Scene scene;
    
    
    
        
    public void initialize(AppView app, Scene scene) throws BasicException {

        this.m_App = app;
        this.scene = scene;
        
        this.heightType = (int)(AppVarUtils.getScreenDimension().getHeight() * 0.4) - 55;
        
        // The DAO must be fetched before initializer runs, since initializer loads the categories
        // through it.
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        this.initializer();
        
    }
    
    /**
     * Resets the selection and the pending quantities, sets the date picker to today and rebuilds
     * the category grid. A failed category fetch is only logged.
     */
    public void initializer(){
        this.currentProduct = null;
        this.currentBtnProduct = null;
        this.listQuantity = new HashMap<>();
        datepicker.setValue(LocalDate.now());
        
        this.currentCategory = null;
        this.btnsCategory = new ArrayList<>();
        try{
            categories = dlSales.getRootCategories();
        }catch (BasicException ex) {
            Logger.getLogger(StockController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        this.loadCategories();
    }
    
    /**
     * Unlike initializer, keeps pending quantities and the date, and passes a fetch failure on to
     * the caller.
     */
    public void reloadCatalog() throws BasicException{
         categories = dlSales.getRootCategories();
         this.loadCategories();
    }
    
    
    
    /**
     * Rebuilds the category grid from scratch and hides the detail block. For a 1920 by 1080
     * screen, lineCategory is 1152 and columnCategory is (1080 - 85) * 0.5 = 497, so each button
     * is 1152 / 4 - 6 = 282 wide and 497 / 4 - 8 = 116 high, using integer division.
     */
    public void loadCategories() {
        bloc_variable.setVisible(false);
        currentCategory = null;
        this.button_categories.getChildren().clear();
        this.button_products.getChildren().clear();
        this.btnsCategory.clear();
        this.lineCategory = (int)(AppVarUtils.getScreenDimension().getWidth() * 0.6);
        this.columnCategory = (int)((AppVarUtils.getScreenDimension().getHeight() - 85) * 0.5);
        this.supportCategory = 16;
        
        // With more than 16 categories the buttons overflow the 4 by 4 grid, and 30 pixels of
        // width are taken off each row.
        if(categories.size() > supportCategory) {
            this.lineCategory -= 30;
        }
        
        for(CategoryInfo category : categories) {
            Button btnCategory = new Button(category.getName());
            
            btnCategory.setPrefWidth(lineCategory / 4 - 6);
            btnCategory.setPrefHeight(columnCategory / 4 - 8);
            this.button_categories.getChildren().add(btnCategory);
            
            // Fallback colour when the category has no stored colour; the same default is used for
            // products.
            String color_hex = "#f5a623";
            
            if(category.getColor() != null) {
                color_hex = getColor(category.getColor());
            }
            
            btnCategory.setStyle("-fx-background-color: " + color_hex +";");

            this.btnsCategory.add(new ButtonCategory(btnCategory, color_hex));
            // The handler captures this category and its button. All buttons are reset to their
            // base colours before the chosen one is painted, otherwise the highlight would be
            // overwritten by the loop.
            btnCategory.setOnAction(new EventHandler<ActionEvent>() {
                @Override public void handle(ActionEvent e) {
                    try {
                        currentCategory = category;
                        loadProduct(category.getID());
                        for(ButtonCategory btn : btnsCategory) {
                            btn.getBouton().setStyle("-fx-background-color: " + btn.getColor() + ";");
                        }
                        
                        btnCategory.setStyle("-fx-background-color: #6597d1;");
                    } catch (BasicException ex) {
                        Logger.getLogger(StockController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        }
        
        // Pads the grid with inert placeholder buttons up to 16 slots, so 5 categories add 11
        // empty buttons.
        if(supportCategory > categories.size()) {
            int nbCategory = supportCategory - categories.size();
            for(int i=0; i<nbCategory; i++){
                Button btnCategory = new Button();
                btnCategory.setPrefWidth(lineCategory / 4 - 6);
                btnCategory.setPrefHeight(columnCategory / 4 - 8);
                this.button_categories.getChildren().add(btnCategory);
                btnCategory.getStyleClass().add("btn_category_empty");                
            }
        }        
        
    }
    
    /**
     * Turns an "r,g,b" string into a CSS hex colour. For "0,128,255" the masked RGB is 0x0080ff,
     * and toHexString gives "80ff", which is padded to "0080ff" and returned as "#0080ff".
     * Non-numeric parts throw NumberFormatException, fewer than three parts throw
     * ArrayIndexOutOfBoundsException, and values outside 0-255 are rejected by java.awt.Color.
     */
    public String getColor(String valColor){
        String[] tabColor = valColor.split(",");
        Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
                    
        // Masking with 0xffffff drops the alpha byte that getRGB puts in the top 8 bits.
        String hex = Integer.toHexString(color.getRGB() & 0xffffff);
        
        if (hex.length() < 6) {
            int length = 6 - hex.length();
            for(int h=0; h<length; h++){
                hex = "0" + hex;
            }
        }
        hex = "#" + hex;
        
        return hex;
    }
    
    /**
     * Clears the detail fields and fills a 5 by 4 product grid for the category. On a 1920 by 1080
     * screen each button is 1152 / 5 - 10 = 220 wide and (int)(995 * 0.5) / 4 - 10 = 114 high.
     */
    public void loadProduct(int idCategory) throws BasicException {
        init();
        bloc_variable.setVisible(false);
        currentProduct = null;
        int columnProduct = 5;
        int rowProduct = 4;
        
        this.supportProduct = columnProduct * rowProduct;
        this.heightProduct = (int)((AppVarUtils.getScreenDimension().getHeight() - 85) * 0.5) / rowProduct - 10;
        
        this.button_products.getChildren().clear();
        
        java.util.List<ProductInfoExt> products = new ArrayList<>();
        products = dlSales.getProductCatalog(idCategory);
        int lineProduct;
        
        // More products than the 20 slots takes 30 pixels off the row width before it is split
        // into 5 columns.
        if(products.size() > supportProduct){
            lineProduct = (int)(AppVarUtils.getScreenDimension().getWidth() * 0.6) - 30;
        }else{
            lineProduct = (int)(AppVarUtils.getScreenDimension().getWidth() * 0.6);
        }
        
        this.widthProduct = (lineProduct / columnProduct - 10);
        
        for(ProductInfoExt product : products) {
            
            Button btnProduct = new Button();    
            String color = "#f5a623";
            
            if(product.getColor() != null) {
                color = getColor(product.getColor());
            }
            btnProduct.setStyle("-fx-background-color: "+ color +";");
            btnProduct.setPrefWidth(widthProduct);
            btnProduct.setPrefHeight(heightProduct);
            
            String name = product.getName();
            
            // The operation is read for every product, so the sign of each pending badge follows
            // the current selection in the combo box.
            String operation = (String) typeOperation.getSelectionModel().getSelectedItem();
            
            GridPane paneName = new GridPane();
            GridPane paneStock = new GridPane();
            
            paneName.setPrefHeight(btnProduct.getPrefHeight());
            paneName.setPrefWidth(btnProduct.getPrefWidth());
            
            paneStock.setPrefHeight(paneName.getPrefHeight());
            paneStock.setPrefWidth(paneName.getPrefWidth());
            
            
            Label nameProduct = new Label(name);
            nameProduct.setAlignment(Pos.CENTER);
            nameProduct.getStyleClass().add("text-white");
            nameProduct.setStyle("-fx-background-color: "+ color +";");
            nameProduct.setWrapText(true);
            
            Label m_labelStockQty = new Label(Formats.INT.formatValue(product.getQuantity()));
            m_labelStockQty.getStyleClass().add("m-badge-stock");
            
            boolean found = false;
            
            // A pending badge appears only when an operation is selected and the product has an
            // entry in listQuantity.
            if(operation != null){
                if (listQuantity.size() > 0) {
                    if(listQuantity.containsKey(product.getID())){
                        found = true;
                    }
                }
            }
            
            if(found){
                Label labelQuantity = new Label();
                labelQuantity.setWrapText(true);
                // "Sortie" and "Casse" take stock away, so their pending amount is shown with a
                // minus sign, for example "(-3)"; any other operation shows "(3)".
                if("Sortie".equals(operation) || "Casse".equals(operation)){
                    labelQuantity.setText("(-" +  printQuantity(listQuantity.get(product.getID())) + ")");
                }else{
                   labelQuantity.setText("(" +  printQuantity(listQuantity.get(product.getID())) + ")");
                }

                labelQuantity.setAlignment(Pos.CENTER);
                
                // The upper pane takes 70% of the button height and the pending quantity label the
                // remaining 30%.
                paneStock.setPrefHeight(paneName.getPrefHeight() * 0.7);
                paneStock.setPrefWidth(paneName.getPrefWidth());

                labelQuantity.getStyleClass().add("m-badge-stock-qty");
                labelQuantity.setPrefHeight(paneName.getPrefHeight() * 0.3);
                
                paneName.add(paneStock, 0, 0);
                paneName.add(labelQuantity, 0, 1);
            }else{
                paneStock.setPrefHeight(paneName.getPrefHeight() * 0.7);
                paneName.add(paneStock, 0, 0);
            }
            
            // Inside the upper pane the name takes 60% of the width and the stock badge 40%; the
            // badge goes in column 1 of the outer pane.
            nameProduct.setPrefHeight(paneStock.getPrefHeight());
            nameProduct.setPrefWidth(paneStock.getPrefWidth() * 0.6);           
            m_labelStockQty.setPrefWidth(paneStock.getPrefWidth() * 0.4);
            
            paneStock.add(nameProduct, 0, 0);
            paneName.add(m_labelStockQty, 1, 0);
            
            btnProduct.setGraphic(paneName);

            this.button_products.getChildren().add(btnProduct);
                       
            // Remembering the button lets save() replace its graphic without rebuilding the whole
            // grid.
            btnProduct.setOnAction(new EventHandler<ActionEvent>() {
                
                @Override
                public void handle(ActionEvent event) {
                    currentBtnProduct = btnProduct;
                    currentProduct = product;
                    loadItem(product);
                }
            });
        }
        
        // Pads up to 20 slots with empty buttons of the same size as the real ones.
        if(supportProduct > products.size()) {
            int nbProduct = supportProduct - products.size();
            for(int i=0; i<nbProduct; i++){
                Button btnProduct = new Button();
                
                this.button_products.getChildren().add(btnProduct);
                btnProduct.setPrefWidth(widthProduct);
                btnProduct.setPrefHeight(heightProduct);
                btnProduct.getStyleClass().add("btn_product_empty");
                
            }
        }
    }
    
    /**
     * Shows the detail block for the product; the quantity field is prefilled with its pending
     * amount, or left blank if it has none.
     */
    private void loadItem(ProductInfoExt product) {
        bloc_variable.setVisible(true);
        
        name_product.setText(product.getName());
        stock.setText(String.valueOf(product.getQuantity()));
        
        boolean found = false;
            
        if(listQuantity.size() > 0){
            if(listQuantity.containsKey(product.getID())){
                found = true;
            }
        }
        
        if(found){
            quantity.setText(printQuantity(listQuantity.get(product.getID())));
        }else{
            quantity.setText("");
        }
    }

    /**
     * Validates the typed quantity and stores it as pending for the selected product. A NaN
     * quantity stops with an error, and no operation selected shows a prompt. For a decrease the
     * amount may not exceed the loaded stock: with stock 10, entering 12 under "Casse" shows a
     * notice and nothing is stored.
     */
    public void save() {
        String operation = (String) typeOperation.getSelectionModel().getSelectedItem();
        double valQuanity = PopUpFields.number(quantity, 0);
        if(Double.isNaN(valQuanity)){
            new NotifyWindow(
                new JFrame(),
                NotifyType.ERROR_NOTIFICATION,
                "Merci de saisir une quantité valide.",
                1500,
                NPosition.BOTTOM_RIGHT
            );
            return;
        }
        
        if(operation != null){
            
            if(("Sortie".equals(operation) || "Casse".equals(operation)) && valQuanity > currentProduct.getQuantity()){
                new NotifyWindow(
                    new JFrame(),
                    NotifyType.DEFAULT_NOTIFICATION,
                    "la quantité ne doit dépasser le stock.",
                    1500,
                    NPosition.BOTTOM_RIGHT
                 );
            }else{
                // put replaces any earlier pending amount for the product rather than adding to
                // it.
                listQuantity.put(currentProduct.getID(), valQuanity);
                
                String name = currentProduct.getName();
            
                // Redraws the selected button in the same layout as loadProduct, except that the
                // stock badge sits inside the upper pane with a 70/30 width split.
                GridPane paneName = new GridPane();
                GridPane paneStock = new GridPane();

                paneName.setPrefHeight(currentBtnProduct.getPrefHeight());
                paneName.setPrefWidth(currentBtnProduct.getPrefWidth());

                paneStock.setPrefHeight(paneName.getPrefHeight() * 0.7);
                paneStock.setPrefWidth(paneName.getPrefWidth());

                Label nameProduct = new Label(name);
                nameProduct.getStyleClass().add("text-white");
                Label labelQuantity = new Label();
                Label m_labelStockQty = new Label(printQuantity(currentProduct.getQuantity()));

                m_labelStockQty.getStyleClass().add("m-badge-stock");

                if("Sortie".equals(operation) || "Casse".equals(operation)){
                    labelQuantity.setText("(-" +  printQuantity(valQuanity) + ")");
                }else{
                   labelQuantity.setText("(" +  printQuantity(valQuanity) + ")");
                }

                nameProduct.setAlignment(Pos.CENTER);
                labelQuantity.setAlignment(Pos.CENTER);
                String color = "#f5a623";

                if(currentProduct.getColor() != null) {
                    color = getColor(currentProduct.getColor());
                }
                nameProduct.setStyle("-fx-background-color: "+ color +";");
                nameProduct.setWrapText(true);
                labelQuantity.setWrapText(true);

                labelQuantity.getStyleClass().add("m-badge-stock-qty");

                nameProduct.setPrefHeight(paneStock.getPrefHeight());
                nameProduct.setPrefWidth(paneStock.getPrefWidth() * 0.7);
                labelQuantity.setPrefHeight(paneName.getPrefHeight() * 0.3);
                m_labelStockQty.setPrefWidth(paneStock.getPrefWidth() * 0.3);

                paneStock.add(nameProduct, 0, 0);    
                paneStock.add(m_labelStockQty, 1, 0);
                paneName.add(paneStock, 0, 0);
                paneName.add(labelQuantity, 0, 1);

                currentBtnProduct.setGraphic(paneName);
                // Refreshing the detail makes the field show the stored value in printQuantity
                // form.
                loadItem(currentProduct);
            }
            
        }else{
            new NotifyWindow(
                new JFrame(),
                NotifyType.ERROR_NOTIFICATION,
                "Merci de préciser le type d'opération.",
                1500,
                NPosition.BOTTOM_RIGHT
            );
        }

    }
    
    /**
     * Clears only the detail labels and the input field; pending quantities are left alone.
     */
    private void init(){
        name_product.setText("");
        stock.setText("");
        quantity.setText("");
    }

    /**
     * Opens the confirmation popup only when an operation, a date and at least one pending
     * quantity exist; otherwise it shows a warning. The modal stage is owned by the main window
     * and tracked in AppLocal.listPopUp while it is open.
     */
    public void valider() {
        
        try {
            String operation = (String) typeOperation.getSelectionModel().getSelectedItem();
            Date dateOperation = datepicker.getValue() == null ? null : getDateOperation(datepicker.getValue());
            
            if(operation != null && dateOperation != null && !listQuantity.isEmpty()){
                String fxmlFile = "/fxml/popUp_rapportStock.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                final popUpRapportStock controller = loader.getController();
                Scene scenePop = new Scene(rootNode, 500, 500);
                scenePop.getStylesheets().add("/styles/styles.css");

                final Stage modalStage = new Stage();
                modalStage.setScene(scenePop);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                
                // The popup controller receives the same listQuantity map object, not a copy.
                controller.init(modalStage, listQuantity, dlSales, dateOperation, operation);
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);

                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        
                        // The popup's answer is read only after the stage is hidden, and stock is
                        // changed only when the confirmed flag at index 3 is true.
                        Object[] result = controller.getResult();
                        // result: date, operation type, quantities, confirmed flag
                        if((boolean) result[3]){
                            Date date = (Date) result[0];
                            String type_operation = (String) result[1];
                            HashMap<Integer, Double> quantities = (HashMap<Integer, Double>) result[2];
                            changeQuantity(type_operation, date, quantities);
                            init();
                        }
                        
                    }
                });
            }else{
                new NotifyWindow(
                    new JFrame(),
                    NotifyType.WARNING_NOTIFICATION,
                    "Aucune produit a été modifié !.",
                    1500,
                    NPosition.BOTTOM_RIGHT
                );
            }
            
        } catch (BasicException | IOException ex) {
            Logger.getLogger(StockController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Whole values use the integer format and others the decimal format, so 3.0 prints through
     * Formats.INT and 2.5 through Formats.DOUBLE.
     */
    public String printQuantity(double multiply){
        if(multiply == Math.round(multiply)){
            return Formats.INT.formatValue(multiply);
        }else{
            return Formats.DOUBLE.formatValue(multiply);
        }
    }

    /**
     * Writes each pending entry: "Sortie" and "Casse" decrease stock, each with its own lowercase
     * label, and any other operation increases it, all stamped with the date and the current
     * user's id. The loops go over a copy of the key set so entries can be removed during
     * iteration. Because each entry is removed only after its write returns, a failure partway
     * through leaves only the unwritten entries in the map.
     */
    public void changeQuantity(String operation, Date date_operation, HashMap<Integer, Double> quantities){

        try {
            switch (operation) {
                case "Sortie":
                    for(Integer idProduct : new ArrayList<>(quantities.keySet())){
                        dlSales.decreaseStock(
                            idProduct,
                            quantities.get(idProduct),
                            "sortie",
                            date_operation,
                            m_App.getAppUserView().getUser().getId()
                        );
                        quantities.remove(idProduct);
                    }
                    break;
                case "Casse":
                    for(Integer idProduct : new ArrayList<>(quantities.keySet())){
                        dlSales.decreaseStock(
                            idProduct,
                            quantities.get(idProduct),
                            "casse",
                            date_operation,
                            m_App.getAppUserView().getUser().getId()
                        );
                        quantities.remove(idProduct);
                    }
                    break;
                default:
                    for(Integer idProduct : new ArrayList<>(quantities.keySet())){
                        dlSales.increaseStock(
                            idProduct,
                            quantities.get(idProduct),
                            date_operation,
                            m_App.getAppUserView().getUser().getId()
                        );
                        quantities.remove(idProduct);
                    }
                    break;
            }
            
            
            // Both maps are cleared, since quantities comes from the popup and may or may not be
            // the same object as listQuantity.
            quantities.clear();
            listQuantity.clear();
            
            new NotifyWindow(
                new JFrame(),
                    NotifyType.SUCCESS_NOTIFICATION,
                    "Les modifications de stock ont été sauvegardés avec succès.",
                    1500,
                    NPosition.CENTER
            );
            // After a commit the view switches to stock history, and the back target is recorded
            // as the stock panel.
            m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelStockHistory");
            AppLocal.view_back = "com.telvozo.pos.sales.panelStock";
            AppLocal.view_current = "com.telvozo.pos.sales.JPanelStockHistory";
            
        } catch (BasicException ex) {
            new NotifyWindow(
                new JFrame(),
                NotifyType.ERROR_NOTIFICATION,
                "Une erreur est servenu.",
                1500,
                NPosition.CENTER
            );
        }
    }
    
    /**
     * Builds a Date for the picked day at midnight in the system zone, then sets the current hour
     * and minute. Seconds and milliseconds stay zero from midnight, so picking a day at 14:37
     * gives that day at 14:37:00.000.
     */
    public Date getDateOperation(LocalDate localDate){
        Instant instant = Instant.from(localDate.atStartOfDay(ZoneId.systemDefault()));
        Date date = Date.from( instant ) ;
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        
        // keep the chosen day, with the current hour and minute
        Date dateTmp = new Date();
        cal.set(Calendar.HOUR_OF_DAY, dateTmp.getHours());
        cal.set(Calendar.MINUTE, dateTmp.getMinutes());
        
        return cal.getTime();
    }
}

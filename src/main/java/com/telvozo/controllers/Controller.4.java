package com.telvozo.controllers;
import com.telvozo.basic.BasicException;
import com.telvozo.components.HBoxCell;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Controller {

    private AppView m_App;

    private TicketInfo ticket;

    private DataLogicSales dlSales;

    protected List<CategoryInfo> categories;

    private List<ProductTicket> listProducts;

    private List<TableInfo> unavailableTables;

    private String typeOrder;

    private Scene scene;

    @FXML
    ListView listView;

    @FXML
    Button label_qte;

    @FXML
    Label text_total;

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

    private ObservableList observableList;

    private List<HBoxCell> m_listItems;

    protected DisplayCustomer displyCustomer;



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

        observableList.setAll(m_listItems);
        listView.setItems(observableList);
        text_total.setText("Total : "+ticket.printTotal());
        displyCustomer.display("Total : "+ticket.printTotal() , "Merci", ticket, null);
        label_qte.setText("");

    }

    public String printMultiply(double quantity) {
        if (quantity == Math.round(quantity)) {
            return Formats.INT.formatValue(quantity);
        } else {
           return Formats.DOUBLE.formatValue(quantity);
        }
    }

    private void addTicketLine(final ProductInfoExt oProduct, double dMul, double dPrice, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, List<ProductTicket> listProducts, String sizeProduct, double discount, String note, String labelDiscount){

        try {
            TaxInfo tax = dlSales.getTaxById(oProduct.getTaxCategoryID());

            if(m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))){

                if(listIngredients.size() != 0 || listSupplements.size() !=0 || listProducts.size() !=0){
                    // one separate line per unit, each with its own copy of the options
                    for (int i = 0; i < dMul ; i++){

                        List<ItemOrderInfo> ingredientsNew = new ArrayList<>();
                        List<OptionItemOrder> supplementsNew = new ArrayList<>();
                        List<ProductTicket> productsNew = new ArrayList<>();

                        ingredientsNew.addAll(listIngredients);
                        for (OptionItemOrder supplement : listSupplements) {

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

                        TicketLineInfo line = new TicketLineInfo(oProduct, 1.0, dPrice, tax, ingredientsNew, supplementsNew, menu,  tax.getRate(), productsNew, sizeProduct, discount, note, false, labelDiscount);
                        ticket.addLine(line);
                    }
                }else {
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

    private double getPorValue() {

        double Qtt = Double.parseDouble(label_qte.getText().isEmpty() ? "1.0" : label_qte.getText());

        return Qtt == 0 ? 1.0 : Qtt;
    }


    public void loadSP (){
        try {
            categories = dlSales.getRootCategories();
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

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
        cancelOrderLV();
        typeOrder = "Sur Place";
        loadCategories();
    }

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

    public void showPlan(){
        if(m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
            try {

                unavailableTables = dlSales.getunavailableTables();
                String fxmlFile = "/fxml/popUp_Table.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                TableController controller = (TableController) loader.getController();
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

            AppLocal.chooseTable = true;
            m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");

            AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
            AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
        }



    }

    public void showAttente(){

        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelOrderSuivi");

        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelOrderSuivi";
    }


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
    public void cleanQtt(){
        if(label_qte.getText().length() >=1){
            label_qte.setText(label_qte.getText().substring(0, label_qte.getText().length() - 1));
        }
    }
}

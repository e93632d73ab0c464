package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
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

public class Controller {
    private AppView m_App;
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    private Scene scene;
    private List<LivreurInfo> listLivreurs;

    @FXML
    Button btn_attente;
    @FXML
    Label text_total;
    @FXML
    GridPane gridPane;
    @FXML
    GridPane button_caisse;
    @FXML
    GridPane gridTotal;
    @FXML
    Button btn_next;
    @FXML
    Button btn_encaisse;

    protected List<PrinterInfo> printers;

    private List<TicketLineInfo> productToSend;
    private CustomerInfoExt customer;
    private AddressInfo address;
    private List<TicketLineInfo> listDelete;
    private boolean printFond;
    private boolean isSeparate;

    public void validUpdate() {
        try {
            if (ticket.getLinesCount() > 0) {
                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht * line.getMultiply());
                        line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
                    }
                }
                if (AppLocal.table != null) {
                    dlSales.setAvailableTable(ticket.getTable().getId());
                    ticket.setTable(AppLocal.table);
                }

                dlSales.updateTicket(ticket, m_App.getInventoryLocation(),null, m_App.getAppUserView().getUser());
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
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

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

    public void validUpdateCaisse(){
        try {
            if (AppLocal.table != null) {
                dlSales.setAvailableTable(ticket.getTable().getId());
                ticket.setTable(AppLocal.table);
            }
            PrinterHelper printer = new PrinterHelper();
            EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());

            Decreaser.getInstance(dlSales,ticket.getId(),"TICKET");
            printer.printCaisseTickets(ticket.getNumero_order(), ticket, enteteTicket);
            dlSales.incrementPrinter(ticket.getId());
            validUpdateCuisine();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void validUpdateKitchen() {
        if (AppLocal.table != null) {
            try {
                dlSales.setAvailableTable(ticket.getTable().getId());
            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
            ticket.setTable(AppLocal.table);
        }
        prepareTicketCuisineMAJ1();
        printKitchenTicketsMAJ();
        validUpdateCuisine();
    }

    public void prepareTicketCuisineMAJ1(){
        printers.clear();
        productToSend.clear();
        listDelete.clear();
        int i = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isDiver()) {
                if (!line.isNext()) {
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
                            TicketLineInfo oldTcketLine = dlSales.getTicketLineById(line.getID());
                            if(oldTcketLine.getMultiply() != line.getMultiply())
                                change = 1;

                            boolean sendProduct = false;

                            if(change != 0) {
                                ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                                if (productTmp.getPrinterID() != -1) {
                                    sendProduct = true;
                                    line.setPrinterID(productTmp.getPrinterID());
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                    addPrinter(printerTmp);
                                }
                            }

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

    public void printKitchenTicketsMAJ() {
        PrinterHelper printer = new PrinterHelper();
        printer.printKitchenTicketsMAJ1(ticket, ticket.getType(),printers, productToSend, listDelete, printFond, isSeparate);
    }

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

}

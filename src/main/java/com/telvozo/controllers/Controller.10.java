package com.telvozo.controllers;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import java.io.IOException;
import java.util.List;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

// Payment pop-up launchers: they open the payment window, and then hand the result
// to the matching save or paid-lines step.
public class Controller {
    private AppView m_App;
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    private String typeOrder;
    private Scene scene;
    /**
     * Opens the payment pop-up for the given buzzer and type
     * @param separe Encaissement separe
     * @param bipp Buzzer
     * @param typeBipp Type
     * @throws java.io.IOException
     */
    public void encaissement1(boolean separe, int bipp, String typeBipp) throws IOException {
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
     * Opens the payment pop-up for the given buzzer and type, with the pop-up's seventh init flag set
     * @param separe Encaissement separe
     * @param bipp Buzzer
     * @param typeBipp Type
     * @throws java.io.IOException
     */
    public void encaissement3(boolean separe, int bipp, String typeBipp) throws IOException {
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

}

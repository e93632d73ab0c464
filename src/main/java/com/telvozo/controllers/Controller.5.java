package com.telvozo.controllers;
import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.awt.Toolkit;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Controller {

    private AppView m_App;
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    private List<TableInfo> unavailableTables;

    private String typeOrder;
    private Scene scene;
    @FXML
    Button button_plan;

    protected String typeDisplay;
    protected DisplayCustomer displyCustomer;
    private CategoryInfo currentCategory;

    private OKeenProject m_keenProject = null;
    private boolean printFond;
    private boolean isSeparate;
    private boolean displayQuantity;

    public void paymentCach() {
        try {
            if (ticket.getLinesCount() > 0) {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller
                                = (TableController) loader.getController();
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
                                    int idZone = (int) result[1];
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

    public void paymentCachPart2() throws IOException {
        List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
        m_aPaymentInfo.add(new PaymentInfoCash_original(ticket.getTotal(), ticket.getTotal()));
        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
    }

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
                                = (TableController) loader.getController();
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
                                    int idZone = (int) result[1];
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
        m_aPaymentInfo.add(new PaymentInfoTicket_1(ticket.getTotal(), "CB", ticket.getTotal()));
        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
    }

    public void encaisserOrder(TableInfo table, int bipper, String type, List<PaymentInfo> payments) {
        if (ticket.getLinesCount() > 0) {

            ticket.setTable(table);
            ticket.setBipper(bipper);
            ticket.setType(type);
            try {

                for (TicketLineInfo line : ticket.getLines()) {
                    if (!line.isNext()) {
                        Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht);
                        line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
                        System.out.println(" htamount " + line.getHtAmount());
                    }
                }
                if (ticket.getTotal() >= 0) {
                    ticket.resetPayments();
                }
                prepareTicketCuisine();
                int numberOrder = dlSales.getumberOrder();
                ticket.setNumero_order(numberOrder);
                try {
                    dlSales.incrementNumber(numberOrder + 1);
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (!"window".equals(typeDisplay)) {
                    displyCustomer.display("Total : " + ticket.printTotal(), "Merci", ticket, null);
                }
                ticket.setPayments(payments);
                ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
                ticket.setActiveCash(m_App.getActiveCashIndex());
                ticket.setDate(new java.util.Date());
                PrinterHelper printer = new PrinterHelper();

                boolean serveur = false;
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center"))
                        && ("client".equals(m_App.getProperties().getProperty("type.caisse")))) {
                    serveur = false;
                } else {
                    serveur = true;
                }
                ticket.setStatus("paid");
                dlSales.saveTicket(ticket, m_App.getInventoryLocation(), 0, serveur);
                if ("venteDetail".equals(AppLocal.licence) && this.currentCategory != null) {

                    loadProduct(currentCategory.getID());
                }
                EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());

                Decreaser.getInstance(dlSales, ticket.getId(), "TICKET");

                printer.printCaisseTickets(ticket.getNumero_order(), ticket, enteteTicket);
                boolean printFond = false;

                if (m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
                    printFond = true;
                }

                if (m_App.getProperties().getProperty("print.ticketCuisine") != null && "yes".equals(m_App.getProperties().getProperty("print.ticketCuisine")) && printAllproduct()) {
                    printer.printKitchenTicketsAllProduct(ticket, displayQuantity, printFond, isSeparate);

                }

                dlSales.saveNbrLines(ticket.getId(), printer.getNombreLignesInCammande());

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
                    final TicketInfo ticketTracked = (TicketInfo) ticket.clone();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            m_keenProject.trackOrder(ticketTracked);

                        }

                    }).start();
                }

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
                int numberOrder = dlSales.getumberOrder();
                ticket.setNumero_order(numberOrder);
                try {
                    dlSales.incrementNumber(numberOrder + 1);
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (!"window".equals(typeDisplay)) {
                    displyCustomer.display("Total : " + ticket.printTotal(), "Merci", ticket, null);
                }
                ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
                ticket.setActiveCash(m_App.getActiveCashIndex());
                ticket.setDate(new java.util.Date());
                ticket.setAddress(-1);
                boolean serveur = false;
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && ("client".equals(m_App.getProperties().getProperty("type.caisse")))) {
                    serveur = false;
                } else {
                    serveur = true;
                }

                dlSales.saveTicketAttente(ticket, m_App.getInventoryLocation(), serveur);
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

    public void loadAfterSave() {
        initTicket();
        loadPanier();

        if ("window".equals(typeDisplay)) {
            displyCustomer.clear();
        }

    }

    public void encaisser() {
        if (ticket.getLinesCount() > 0) {

            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller
                                = (TableController) loader.getController();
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
                                    int idZone = (int) result[1];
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

    public void encaisserPart2() throws IOException {
        if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
            String fxmlFile = "/fxml/popUp_bipper.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            BipperController controller
                    = (BipperController) loader.getController();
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
                                separeController controller = (separeController) loader.getController();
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
            try {
                if (ticket.getTotal() > 0) {
                    String fxmlFile = "/fxml/popUp_paymentSepare.fxml";
                    FXMLLoader loader = new FXMLLoader();
                    Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                    separeController controller = (separeController) loader.getController();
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

}

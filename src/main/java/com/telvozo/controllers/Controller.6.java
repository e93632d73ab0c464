package com.telvozo.controllers;
import com.itextpdf.text.DocumentException;
import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JFrame;

public class Controller {

    private AppView m_App;
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    private List<TableInfo> unavailableTables;
    private String typeOrder;
    private Scene scene;

    @FXML
    GridPane gridPane;
    @FXML
    Button button_plan;
    @FXML
    GridPane button_caisse;

    //Printer
    protected List<PrinterInfo> printers;
    protected List<PrinterInfo> printersLabel;

    //print
    private List<TicketLineInfo> productToSend;
    private boolean displayQuantity;

    public void saveOrder() {
        if (ticket.getLinesCount() > 0) {
            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                        final TableController controller = (TableController) loader.getController();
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
                                    int nbrTable = (Integer) result[1];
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

    public void saveOrderPart2() throws IOException {
        if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
            String fxmlFile = "/fxml/popUp_bipper.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            final BipperController controller = (BipperController) loader.getController();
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
                        Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                        final BipperController controller = (BipperController) loader.getController();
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
                                    final int bipp = (int) resultBipper[0];
                                    final String typeBipp = (String) resultBipper[1];
                                    if (ticket.getTotal() > 0) {
                                        String fxmlFile = "/fxml/popUp_paymentSepare.fxml";
                                        FXMLLoader loader = new FXMLLoader();
                                        Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                                        final separeController controller1 = (separeController) loader.getController();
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
                        try {
                            String fxmlFile = "/fxml/popUp_paymentSepare.fxml";
                            FXMLLoader loader = new FXMLLoader();
                            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                            final separeController controller = (separeController) loader.getController();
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

    public void discount() {
        try {
            String fxmlFile = "/fxml/popUp_discount.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            final DiscountController controller = (DiscountController) loader.getController();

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

    public void loadPrint() {
        try {
            String fxmlFile = "/fxml/popUp_print.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            final popUpPrint controller = (popUpPrint) loader.getController();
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

    public void loadPInvoice() {
        try {
            String fxmlFile = "/fxml/popUp_invoice.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            final popUpInvoiceController controller = (popUpInvoiceController) loader.getController();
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

    public void prepareTicketCuisine() {
        printers.clear();
        productToSend.clear();
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isDiver()) {
                if (!line.isNext()) {
                    if (line.isMenu()) {
                        boolean sendProduct = false;
                        try {
                            for (ProductTicket product : line.getListProducts()) {
                                if (product.getPrinterID() != -1) {
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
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

    //fond
    private boolean printFond;
    private boolean isSeparate;

    public void printKitchen(String type) {

        ticket.setType(type);
        PrinterHelper printer = new PrinterHelper();
        printer.printKitchenTickets(ticket, type, printers, productToSend, displayQuantity, printFond, isSeparate);
    }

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

    public void cancelUpdate() {
        initTicket();
        loadPanier();
        gridPane.getChildren().clear();
        gridPane.add(button_caisse, 0, 0);
        loadPaneGridTotal();
    }

    public void cancelUpdateLV() {
        initTicket();
        loadPanier();
        loadAfterLV();
    }
}

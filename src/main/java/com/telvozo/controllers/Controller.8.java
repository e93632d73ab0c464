package com.telvozo.controllers;

import com.google.maps.model.LatLng;
import com.telvozo.basic.BasicException;
import com.telvozo.components.ButtonCategory;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.Point;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JFrame;

import se.walkercrou.places.AddressFinderHelper;
import se.walkercrou.places.GoogleServices;

public class Controller {

    private AppView m_App;

    private TicketInfo ticket;

    private DataLogicSales dlSales;

    protected List<CategoryInfo> categories;

    private String typeOrder;

    private Scene scene;

    private TicketInfo lastOrder;

    @FXML
    Button btn_bar;

    @FXML
    Button btn_attente;

    @FXML
    Button label_qte;

    @FXML
    Label text_total;

    @FXML
    GridPane gridPane;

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
    GridPane button_caisse;

    @FXML
    GridPane gridTotal;

    @FXML
    Button btn_next;

    @FXML
    Button btn_encaisse;

    @FXML
    GridPane button_order;

    @FXML
    GridPane pane_catalog;

    @FXML
    GridPane pane_categories;

    @FXML
    GridPane first_pane_catalog;

    @FXML
    TextField jTextFieldBarCodeScanner;

    @FXML
    GridPane pane_label_qte;

    private double widthPane_label_qte;

    protected List<PrinterInfo> printers;

    private CustomerInfoExt customer;

    private AddressInfo address;

    private double lat;

    private double lon;

    private GoogleServices client;


    private int heightType;

    private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    private CategoryInfo currentCategory;

    private HashMap<Integer, ButtonCategory> btnsCategory;

    private List<Button> listButton;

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
                prepareTicketCuisine();

                ticket.setLivreur(livreur);
                ticket.setAddress(addressID);
                ticket.setTempsLv(temps);
                ticket.setModePayment(modePayment);
                ticket.setType("En Livraison");
                boolean serveur = false;
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && "client".equals(m_App.getProperties().getProperty("type.caisse").toLowerCase())) {
                    serveur = false;
                } else {
                    serveur = true;
                }
                dlSales.saveTicketAttente(ticket, m_App.getInventoryLocation(), serveur);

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
        } catch (BasicException | SQLException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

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
        if (AppLocal.addressResto != null && (AppLocal.lat == null || AppLocal.lon == null)) {
            LatLng m_latlng = AddressFinderHelper.localizationAddressResto(AppLocal.addressResto);
            if (m_latlng == null) {
                new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Votre adresse ne peut pas \u00eatre g\u00e9olocaliser. ", 1500, NPosition.CENTER);
            }
        } else if (AppLocal.addressResto == null || AppLocal.addressResto.isEmpty()) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de configurer votre adresse de restaurant dans param\u00e8tres.", 1500, NPosition.CENTER);
        }
        if (lat != 0 && lon != 0 && AppLocal.lat != null && AppLocal.lon != null && address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null) {
            List<Point> points = client.getDirectionLatLon(Double.parseDouble(AppLocal.lat), Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
            if (points != null) {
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

    public String printPrice(double price) {
        if (price > 0) {
            return Formats.CURRENCY.formatValue(price);
        } else {
            return "";
        }
    }

    public String printQuantity(double multiply) {
        if (multiply == Math.round(multiply)) {
            return Formats.INT.formatValue(multiply);
        } else {
            return Formats.DOUBLE.formatValue(multiply);
        }
    }

    private boolean printAllproduct() throws BasicException {
        boolean printAll = false;
        for (TicketLineInfo product : ticket.getLines()) {
            if (product.isDiver()) {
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

    public void reloadCategories() throws BasicException {
        categories = dlSales.getRootCategories();
        loadCategories();
        if (currentCategory != null) {
            btnsCategory.get(currentCategory.getID()).getBouton().setStyle("-fx-background-color: #6597d1;");
            loadProduct(currentCategory.getID());
        }
    }

    private void loadPaneCatalog() throws BasicException {
        System.out.println("************************************ licence " + AppLocal.licence);
        first_pane_catalog.getChildren().clear();
        if ("venteDetail".equals(AppLocal.licence)) {
            pane_categories.setPrefWidth(pane_catalog.getPrefWidth());
            first_pane_catalog.add(pane_categories, 0, 0);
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
                double heightButton = 1.0 / listButton.size();
                button.setPrefHeight(heightType * heightButton);
                button_order.add(button, 0, j);
                j++;
            }

            loadPaneGridTotal();
        }

    }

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
        gridTotal.setPrefHeight(Math.round((dim.getHeight() - 55) * 0.18));
        btn_next.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
        text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
        btn_encaisse.setPrefWidth(gridTotal.getPrefWidth());
        gridTotal.getChildren().clear();
        gridTotal.add(btn_next, 0, 0);
        gridTotal.add(text_total, 0, 1);
    }
}

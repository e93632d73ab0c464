/*
 * Lets the kiosk customer pick a payment method and move on to the order summary. Each choose
 * method writes a fixed mode string into the shared AppLocal.ticketBorne, which must already hold
 * a ticket. It then restyles the three buttons so only the chosen one carries the selected class.
 * initialize keeps the incoming scene and builds an icon plus caption inside each button. next
 * then loads the summary page and hands that stored scene, not the summary's own, to
 * SummaryOrdercontroller.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * FXML Controller class
 *
 */
public class PaymentOrdercontroller {

    private JRootApp m_App;
    /**
     * Scene received in initialize and forwarded unchanged to the summary controller by next.
     */
    private Scene catalogScene;

    @FXML
    ImageView logo;

    @FXML
    Button btn_cb;
    @FXML
    Button btn_comptoir;
    @FXML
    Button btn_cash;

    @FXML
    GridPane pane_type;

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
        catalogScene = scene;

        addIconToButton();
    }

    public void chooseCB() {
        // Stored mode strings are "CB", "Espece" and "Au Comptoir". The card button's caption
        // reads "Carte bancaire", so the stored value differs from the visible text.
        AppLocal.ticketBorne.setModePayment("CB");
        selected(btn_cb);
        deselected(btn_cash);
        deselected(btn_comptoir);
    }

    public void next() {
        try {
            FXMLLoader loader = new FXMLLoader();
            // Any load or initialize failure is logged and the payment scene stays on screen.
            Parent rootNode = loader.load(getClass().getResourceAsStream("/fx/templates/borne/summary_page.fxml"));
            SummaryOrdercontroller controller = loader.getController();
            Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(),
                    AppVarUtils.getScreenDimension().getHeight());
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/app.css");
            // The summary controller gets catalogScene, the scene this page was given, while the
            // panel switches to the newly built summary scene.
            controller.initialize(m_App, catalogScene);
            m_App.getFxPanel().setScene(scene);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void chooseCash() {
        AppLocal.ticketBorne.setModePayment("Espece");
        selected(btn_cash);
        deselected(btn_cb);
        deselected(btn_comptoir);
    }

    public void chooseComptoir() {
        AppLocal.ticketBorne.setModePayment("Au Comptoir");
        selected(btn_comptoir);
        deselected(btn_cb);
        deselected(btn_cash);
    }

    /**
     * Drops the bg-white and text-e40489 classes and adds payment_borne_selected. Each step is
     * guarded by a contains check, so a second call leaves the button unchanged and the selected
     * class is not added twice.
     */
    public void selected(Button btn) {
        if (btn.getStyleClass().contains("bg-white")) {
            btn.getStyleClass().remove("bg-white");
        }

        if (btn.getStyleClass().contains("text-e40489")) {
            btn.getStyleClass().remove("text-e40489");
        }

        if (!btn.getStyleClass().contains("payment_borne_selected")) {
            btn.getStyleClass().add("payment_borne_selected");
        }
    }

    /**
     * Inverse of selected: removes payment_borne_selected and restores bg-white and text-e40489,
     * with the same guards making repeated calls harmless.
     */
    public void deselected(Button btn) {
        if (btn.getStyleClass().contains("payment_borne_selected")) {
            btn.getStyleClass().remove("payment_borne_selected");
        }

        if (!btn.getStyleClass().contains("bg-white")) {
            btn.getStyleClass().add("bg-white");
        }

        if (!btn.getStyleClass().contains("text-e40489")) {
            btn.getStyleClass().add("text-e40489");
        }
    }

    private void addIconToButton() {
        try {
            // Each button panel is a quarter of the screen width and 0.8*0.55*0.5 = 22% of its
            // height, e.g. 480 by 237.6 on a 1920x1080 screen.
            double width = dim.getWidth() * 0.25;
            double height = dim.getHeight() * 0.8 * 0.55 * 0.5;

            GridPane paneCash = new GridPane();
            GridPane paneCB = new GridPane();
            GridPane paneComptoir = new GridPane();

            Label iconCB = new Label();
            Label iconCash = new Label();
            Label iconComptoir = new Label();

            Label nameCB = new Label("Carte bancaire");
            Label nameCash = new Label("Espece");
            Label nameComptoir = new Label("Au Comptoir");

            paneCash.setPrefHeight(height);
            paneCash.setPrefWidth(width);

            paneCB.setPrefHeight(height);
            paneCB.setPrefWidth(width);

            paneComptoir.setPrefHeight(height);
            paneComptoir.setPrefWidth(width);

            iconCB.setAlignment(Pos.CENTER);
            iconCash.setAlignment(Pos.CENTER);
            iconComptoir.setAlignment(Pos.CENTER);

            nameCB.setAlignment(Pos.CENTER);
            nameCash.setAlignment(Pos.CENTER);
            nameComptoir.setAlignment(Pos.CENTER);

            // Captions take the same text-e40489 class that deselected puts on unchosen buttons,
            // plus a text size class.
            nameCB.getStyleClass().add("text-e40489");
            nameCB.getStyleClass().add("text-size-20");

            nameCash.getStyleClass().add("text-e40489");
            nameCash.getStyleClass().add("text-size-20");

            nameComptoir.getStyleClass().add("text-e40489");
            nameComptoir.getStyleClass().add("text-size-20");

            nameCB.setWrapText(true);
            nameCash.setWrapText(true);
            nameComptoir.setWrapText(true);

            // Pictures are 80% of the panel width and 80% of the icon label's height, which is
            // itself 80% of the panel. That makes 64% overall: on 1920x1080, 384 by about 152.
            double heightImage = paneCB.getPrefHeight() * 0.8 * 0.8;
            double widthImage = paneCB.getPrefWidth() * 0.8;

            // The icon row takes 80% of the panel height and the caption row the remaining 20%,
            // both at full panel width.
            iconCB.setPrefHeight(paneCB.getPrefHeight() * 0.8);
            iconCB.setPrefWidth(paneCB.getPrefWidth());

            iconCash.setPrefHeight(paneCash.getPrefHeight() * 0.8);
            iconCash.setPrefWidth(paneCash.getPrefWidth());

            iconComptoir.setPrefHeight(paneComptoir.getPrefHeight() * 0.8);
            iconComptoir.setPrefWidth(paneComptoir.getPrefWidth());

            nameCB.setPrefHeight(paneCB.getPrefHeight() * 0.2);
            nameCB.setPrefWidth(paneCB.getPrefWidth());

            nameCash.setPrefHeight(paneCash.getPrefHeight() * 0.2);
            nameCash.setPrefWidth(paneCash.getPrefWidth());

            nameComptoir.setPrefHeight(paneComptoir.getPrefHeight() * 0.2);
            nameComptoir.setPrefWidth(paneComptoir.getPrefWidth());

            // If any resource URI is malformed, the exception skips every later step, so no button
            // gets its new graphic.
            Image img_cb = new Image(getClass().getResource("/com/telvozo/images/Cartebancaire.png").toURI().toString(),
                    widthImage, heightImage, false, false);

            Image img_cach = new javafx.scene.image.Image(getClass().getResource("/com/telvozo/images/Espece.png").toURI().toString(),
                    widthImage, heightImage, false, false);

            Image img_comptoir = new javafx.scene.image.Image(getClass().getResource("/com/telvozo/images/comptoire.jpg").toURI().toString(),
                    widthImage, heightImage, false, false);

            iconCB.setGraphic(new ImageView(img_cb));

            iconCash.setGraphic(new ImageView(img_cach));

            iconComptoir.setGraphic(new ImageView(img_comptoir));

            // Each panel is a one-column grid with the icon in row 0 and the caption in row 1.
            paneCB.add(iconCB, 0, 0);
            paneCB.add(nameCB, 0, 1);

            paneCash.add(iconCash, 0, 0);
            paneCash.add(nameCash, 0, 1);

            paneComptoir.add(iconComptoir, 0, 0);
            paneComptoir.add(nameComptoir, 0, 1);

            // Setting the grid as graphic makes each button show its icon stacked above its
            // caption.
            btn_cb.setGraphic(paneCB);
            btn_cash.setGraphic(paneCash);
            btn_comptoir.setGraphic(paneComptoir);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TypeOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

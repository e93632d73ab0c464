package com.telvozo.components;

import com.telvozo.dao.DataLogicOrder;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import java.io.IOException;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;

/**
 * The notice, on the call centre's server caisse, of how many call-centre orders wait; its button opens the
 * order follow-up. The caisse polls DataLogicOrder.loadTicketCallCenter() and shows it when the count changes.
 */
public class PopUpNotification {

    @FXML
    private Label message;

    private final Scene scene;
    private final Stage stage;
    private AppView m_AppView;
    private int totalOrders;

    /** scene: the caisse's (its style sheets are used); the caisse polls dlOrders itself. */
    public PopUpNotification(Scene scene, Stage stage, DataLogicOrder dlOrders) {
        this.scene = scene;
        this.stage = stage;
    }

    public void setmAppView(AppView app) {
        m_AppView = app;
    }

    /** Loads the notice into its stage (this object is the FXML's controller). */
    public void init() throws IOException {
        FXMLLoader loader = new FXMLLoader();
        loader.setControllerFactory(c -> this);
        Parent root = loader.load(getClass().getResourceAsStream("/fxml/popUp_notification.fxml"));
        root.getStylesheets().addAll(scene.getStylesheets());
        stage.setScene(new Scene(root));
        stage.setTitle("Centre d'appel");
        stage.setAlwaysOnTop(true);
    }

    /** Whether the count of call-centre orders differs from the one shown last (none waiting: nothing to show). */
    public boolean needUpdate(int total) {
        if (total == 0) {
            totalOrders = 0;
        }
        return total != totalOrders;
    }

    public boolean isShowing() {
        return stage.isShowing();
    }

    public void setTotalOrders(int total) {
        totalOrders = total;
        message.setText(total + " commande(s) du centre d'appel en attente");
    }

    public void show() {
        stage.show();
        stage.toFront();
    }

    /** "Voir les commandes": the order follow-up, which goes back to the caisse. */
    @FXML
    public void showOrders() {
        stage.hide();
        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelOrderSuivi";
        m_AppView.getAppUserView().showTask("com.telvozo.pos.sales.JPanelOrderSuivi");
    }

    @FXML
    public void close() {
        stage.hide();
    }
}

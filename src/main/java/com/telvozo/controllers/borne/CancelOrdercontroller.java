/*
 * Backs a confirmation screen for cancelling a kiosk order. initialize stores the app and the
 * scene to return to. agree discards the current kiosk ticket by clearing AppLocal.ticketBorne and
 * restarts the kiosk through showBorne. disagree puts the stored scene back on the panel.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;

import java.awt.Dimension;
import java.awt.Toolkit;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * FXML Controller class
 *
 */
public class CancelOrdercontroller {

    private JRootApp m_App;
    private Scene catalogScene;

    @FXML
    Button btn_sp;
    @FXML
    Button btn_emp;

    @FXML
    ImageView logo;

    @FXML
    GridPane center_pane;

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
        catalogScene = scene;
    }

    public void agree() {
        AppLocal.ticketBorne = null;
        m_App.showBorne();
    }

    public void disagree() {
        m_App.getFxPanel().setScene(catalogScene);
    }
}

/*
 * Starts a kiosk order. Each of the two buttons creates a fresh shared order of its type in
 * AppLocal.ticketBorne and switches the panel to a newly built catalogue page.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.TicketInfo;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;

/**
 * The kiosk's order type page: "Sur Place" or "A Emporter" starts the order (AppLocal.ticketBorne) of that
 * type and opens the catalogue.
 */
public class TypeOrdercontroller {

    private JRootApp m_App;

    @FXML
    Button btn_sp;
    @FXML
    Button btn_emp;

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
    }

    public void chooseSurPlace() {
        start("Sur Place");
    }

    public void chooseEmporter() {
        start("A Emporter");
    }

    private void start(String type) {
        // The order must exist with its type before the catalogue's initialize runs, because that
        // method reads the type to label the page and to choose the catalogue and prices.
        AppLocal.ticketBorne = new TicketInfo();
        AppLocal.ticketBorne.setType(type);
        try {
            FXMLLoader loader = new FXMLLoader();
            Scene scene = CatalogOrdercontroller.page(loader, "/fx/templates/borne/catalog_page.fxml");
            ((CatalogOrdercontroller) loader.getController()).initialize(m_App, scene);
            m_App.getFxPanel().setScene(scene);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(TypeOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

/*
 * Shows the order follow-up screen, a JavaFX scene from order_suivi.fxml, inside a Swing panel of
 * the till. init builds the 400 by 200 scene with the shared stylesheet and passes it and the app
 * to the controller. Only then is the scene embedded through a JFXPanel. Every activation makes
 * the controller reload the orders.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.OrderSuiviController;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import java.awt.BorderLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The order follow-up ("Suivi commande"): the pending orders, one of which is taken back into the caisse.
 */
public class JPanelOrderSuivi extends JPanel implements JPanelView, BeanFactoryApp {

    private OrderSuiviController controller;

    public JPanelOrderSuivi() {
        setLayout(new BorderLayout());
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        try {
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream("/fxml/order_suivi.fxml"));
            // The controller exists only after load, because the loader creates it from the
            // layout.
            controller = loader.getController();
            Scene scene = new Scene(rootNode, 400, 200);
            scene.getStylesheets().add("/styles/styles.css");
            // BasicException from the controller setup ends init just as an unreadable layout
            // does, and the panel stays empty.
            controller.init(app, scene);
            JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);
            this.add(fxPanel, BorderLayout.CENTER);
        } catch (IOException | BasicException ex) {
            Logger.getLogger(JPanelOrderSuivi.class.getName()).log(Level.SEVERE, null, ex);
            // The cause is logged before being wrapped, so it is recorded even if the caller drops
            // the BeanFactoryException.
            throw new BeanFactoryException(ex);
        }
    }

    @Override
    public Object getBean() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void activate() throws BasicException {
        // The controller comes from init; activating before init would leave it null.
        controller.load();
    }

    @Override
    public boolean deactivate() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Suivi commande";
    }
}

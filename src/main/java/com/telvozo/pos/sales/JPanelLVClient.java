/*
 * Embeds a JavaFX screen for the delivery customer, built from the lv_client.fxml layout, in the
 * centre of a Swing panel. init loads the layout, hands the app and the scene to the controller,
 * then wraps the scene in a JFXPanel. activate asks that controller to load its data, so init must
 * run first.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.LVClientController;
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
 * The delivery customer: found by phone or created with an address, or an address of the customer changed.
 */
public class JPanelLVClient extends JPanel implements JPanelView, BeanFactoryApp {

    private LVClientController controller;

    public JPanelLVClient() {
        setLayout(new BorderLayout());
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        try {
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream("/fxml/lv_client.fxml"));
            // The loader creates this controller while reading the layout, so it is only available
            // once load has returned.
            controller = loader.getController();
            Scene scene = new Scene(rootNode, 400, 200);
            scene.getStylesheets().add("/styles/styles.css");
            // The controller receives the scene before it goes into the JFXPanel, so its setup
            // finishes before anything is shown.
            controller.init(app, scene);
            JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);
            this.add(fxPanel, BorderLayout.CENTER);
        } catch (IOException | BasicException ex) {
            Logger.getLogger(JPanelLVClient.class.getName()).log(Level.SEVERE, null, ex);
            // Read and controller failures are both logged, then rethrown as one
            // BeanFactoryException.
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
        // Runs on each activation, so the data is reloaded every time the panel is shown.
        controller.load();
    }

    @Override
    public boolean deactivate() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Client livraison";
    }
}

/*
 * Shows the stock FXML screen inside this Swing panel, with a scene sized to the dimension
 * returned by AppVarUtils.getScreenDimension and styled by two stylesheets. init loads the FXML,
 * initializes the controller with the app and the scene, and embeds the scene through a JFXPanel.
 * Each activation queues controller.initializer on the JavaFX application thread, so the screen is
 * rebuilt every time the panel is shown.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.StockController;
import com.telvozo.pos.config.JCaissePanel;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class panelStock extends JPanel implements JPanelView, BeanFactoryApp {
    
    protected AppView m_App;    
    private StockController controller;
    
    public panelStock() {
        initComponents();
    }
    
    @Override
    public void init(AppView app) throws BeanFactoryException {
        m_App=app;
        try {
            m_App=app;
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream("/fxml/stock.fxml"));
            controller = loader.getController();
            // Width and height come from two separate calls to getScreenDimension, and both are
            // read once, when the scene is built.
            Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            scene.getStylesheets().add("/styles/styles.css");
            // app.css is added after styles.css, so the scene's stylesheet list holds styles.css
            // first and app.css second.
            scene.getStylesheets().add("/styles/app.css");
            // The controller gets the scene only after both stylesheets are in place.
            controller.initialize(m_App, scene);
            JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);
            this.add(fxPanel, BorderLayout.CENTER);
        } catch (IOException | BasicException ex) {
            Logger.getLogger(JCaissePanel.class.getName()).log(Level.SEVERE, null, ex);
            // Wrapping the error in BeanFactoryException makes init fail for its caller instead of
            // leaving a half-built panel in silence.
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
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Runs on every activation, and any exception it throws is not caught in this
                // Runnable.
                controller.initializer();
            }
        });
    }
    
    @Override
    public boolean deactivate() {
        return true;
    }
    
    @Override
    public String getTitle() {
        return "Stock";
    }
    
    private void initComponents() {
        setLayout(new BorderLayout());
    }

}

/*
 * Hosts the stock_history FXML screen in this Swing panel, using the same load, initialize and
 * embed sequence as the other panels. The difference is in activate, which does not load directly
 * but queues controller.load on the JavaFX application thread and returns at once. init must have
 * assigned the controller before that queued task runs.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.StockHistoryController;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;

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

public class JPanelStockHistory extends JPanel implements JPanelView, BeanFactoryApp {

    private AppView m_App;
    private StockHistoryController controller;    

    public JPanelStockHistory() {
        initComponents();
    }
    
    @Override
    public void init(AppView app) throws BeanFactoryException {
        try {
            m_App=app;
            String fxmlFile = "/fxml/stock_history.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            controller = loader.getController();
            Scene scene = new Scene(rootNode, 400, 200);
            scene.getStylesheets().add("/styles/styles.css");
            // Called on the thread that runs init, not through Platform.runLater, and it receives
            // the scene before the scene is attached to the JFXPanel.
            controller.initialize(m_App, scene);
            JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);
            this.add(fxPanel, BorderLayout.CENTER);
        } catch (IOException | BasicException ex) {
            Logger.getLogger(JPanelStockHistory.class.getName()).log(Level.SEVERE, null, ex);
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
        // activate returns before load has run, so anything the caller does right after activate
        // cannot rely on the data being loaded yet.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    controller.load();
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelStockHistory.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    @Override
    public boolean deactivate() {
        // Returns true unconditionally, and nothing is saved or released when the panel is left.
        return true;
    }

    @Override
    public String getTitle() {
        return "Commandes en attente";
    }
    private void initComponents() {
        setLayout(new BorderLayout());
    }
}

/*
 * Shows a statistics screen from one of two FXML templates, chosen by AppLocal.licence, inside
 * this Swing panel. init loads the template, styles the scene with four stylesheets, and
 * initializes the controller with the app and the scene. On every activation, activate calls
 * initalizeAction. From the second activation onward it also queues a refresh through initializer
 * on the JavaFX application thread, which is driven by the number_call counter.
 */
package com.telvozo.pos.statistic;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.StatsController;
import com.telvozo.pos.forms.AppLocal;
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

public class JPanelStats extends JPanel implements JPanelView, BeanFactoryApp {
    
    protected AppView m_App;    
    protected StatsController m_statsController;
    /**
     * Counts activate calls since construction, so the first activation brings it to 1.
     */
    private int number_call=0;    

    @Override
    public String getTitle() {        
        return "Statistiques";
    }

    @Override
    public void activate() throws BasicException {
        // The counter goes up before the check below, so the first activate sees 1 and skips the
        // refresh, while the second sees 2 and runs it.
        number_call++;
        // Runs synchronously on every activation, before any refresh is queued.
        m_statsController.initalizeAction();
        System.out.println("Number Call " +number_call);
        // the controller is already initialized on the first call, refresh only afterwards
        if (number_call>=2) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    m_statsController.initializer();
                }
            });
        }
    }

    @Override
    public boolean deactivate() {
        return true;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        m_App = app;
        // There is no constructor that sets the layout, so it is set here, ahead of the add at
        // CENTER.
        setLayout(new BorderLayout());
        try {
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = null;
            // Checking for null first keeps equals from being called on a null licence. Any other
            // value, including null, loads index.fxml.
            if (AppLocal.licence != null && AppLocal.licence.equals("venteDetail")) {
                rootNode = loader.load(getClass().getResourceAsStream("/fx/templates/stats/retail_sales.fxml"));
            } else {
                rootNode = loader.load(getClass().getResourceAsStream("/fx/templates/stats/index.fxml"));
            }
            // The controller of whichever template was loaded is assigned to a StatsController
            // field, so a template declaring another controller type would fail with a
            // ClassCastException here.
            m_statsController = loader.getController();
            Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            scene.getStylesheets().add("/styles/bootstrap3.css");
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/helpers.css");
            scene.getStylesheets().add("/styles/app.css");
            m_statsController.initialize(m_App, scene);
            JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);
            this.add(fxPanel, BorderLayout.CENTER);
        } catch (IOException | BasicException ex) {
            // The error is logged but not rethrown, so init returns normally and reports no
            // failure to its caller.
            Logger.getLogger(JPanelStats.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public Object getBean() {
        return this;
    }


}

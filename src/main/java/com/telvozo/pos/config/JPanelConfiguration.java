/*
 * A Swing view that holds a JPanelConfigParams panel tied to the AppConfig taken in init. activate
 * clears the status and reloads the fields from that config. The Save button copies the fields
 * back and writes the file, showing the outcome in the status label. init must run before activate
 * or a save, since both use config.
 */
package com.telvozo.pos.config;

import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.JPanelView;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The parameters view: the parameters panel and a Save button that writes the settings file.
 */
public class JPanelConfiguration extends JPanel implements JPanelView, BeanFactoryApp {

    private final PanelConfig params = new JPanelConfigParams();
    private final JLabel status = new JLabel();
    private AppConfig config;

    public JPanelConfiguration() {
        setLayout(new BorderLayout());
        add(params.getConfigComponent(), BorderLayout.CENTER);
        JButton save = new JButton("Enregistrer");
        save.addActionListener(e -> save());
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(status);
        bottom.add(save);
        add(bottom, BorderLayout.SOUTH);
    }

    @Override
    public void init(AppView app) {
        // The app's properties object is cast, so it must be an AppConfig.
        config = (AppConfig) app.getProperties();
    }

    @Override
    public Object getBean() {
        return this;
    }

    private void save() {
        // The values are copied into config before writing, so even when the write fails, config
        // in memory already holds them.
        params.saveProperties(config);
        try {
            config.save();
            status.setText("Param\u00e8tres enregistr\u00e9s.");
        } catch (IOException e) {
            Logger.getLogger(JPanelConfiguration.class.getName()).log(Level.SEVERE,
                    "Impossible d'enregistrer les param\u00e8tres", e);
            status.setText("Enregistrement impossible : " + e.getMessage());
        }
    }

    @Override
    public String getTitle() {
        return "Param\u00e8tres";
    }

    @Override
    public void activate() {
        status.setText("");
        params.loadProperties(config);
    }

    @Override
    public boolean deactivate() {
        // Leaving the view is always allowed, even with unsaved edits.
        return true;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}

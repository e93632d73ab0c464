package com.telvozo.pos.config;

import com.telvozo.pos.forms.AppConfig;
import java.awt.Component;

/**
 * A panel of settings: it shows the values of the settings and writes them back.
 */
public interface PanelConfig {

    void loadProperties(AppConfig config);

    void saveProperties(AppConfig config);

    boolean hasChanged();

    Component getConfigComponent();
}

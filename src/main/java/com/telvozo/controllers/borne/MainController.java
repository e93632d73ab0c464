/*
 * Drives the kiosk welcome screen. initialize reads the home photos from DataLogicSales. When
 * there are any, it rotates them in the logo view on a background timer; otherwise it shows a
 * fixed chef picture. It also decorates the exit and touch buttons and builds a numeric on-screen
 * keyboard. showNext moves on to the order-type page and exit returns to the till view. Both stop
 * the timer first, so no further photo ticks run after the screen is left.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import org.comtel2000.keyboard.control.DefaultLayer;
import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;

public class MainController {

    private JRootApp m_App;
    private Scene scene;

    @FXML
    ImageView logo;

    @FXML
    Button btn_exit;

    @FXML
    GridPane main_pane;

    @FXML
    Button btn_touch;

    /**
     * Created only when at least one photo exists, so it stays null otherwise and showNext and
     * exit check it before cancelling.
     */
    private Timer timer;
    private TimerTask task;
    private List<PhotoDispaly> listPhoto;

    private DataLogicSales dlSales;
    /**
     * Index of the next photo to show. It is read and advanced on the timer thread, while the
     * image itself is set on the FX thread.
     */
    private int x = 0;

    private double height;
    private double width;

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    private FilerUtils m_FilerUtils = null;

    public void initialize(JRootApp app, Scene scene) throws BasicException {

        m_FilerUtils = FilerUtils.getInstance();
        m_App = app;

        // Photos are decoded to the full screen width and 80% of its height, e.g. 1920 by 864 on a
        // 1920x1080 screen.
        height = dim.getHeight() * 0.8;
        width = dim.getWidth();

        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");

        listPhoto = dlSales.getHomeBornePhoto();

        if (listPhoto.size() > 0) {
            // Shows the last photo straight away. The first timer tick at 0 ms then replaces it
            // with index 0, so with three photos the order runs 2, 0, 1, 2, 0, one change every
            // 5000 ms.
            SetImageSize(listPhoto.size() - 1);

            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    // Copies x before it is advanced below, so the deferred UI update shows the
                    // index current at this tick rather than whatever x holds when runLater
                    // executes.
                    final int i = x;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            SetImageSize(i);
                        }
                    });

                    x = x + 1;

                    // Wraps back to the first photo after the last one, keeping x within the list
                    // bounds.
                    if (x >= listPhoto.size()) {
                        x = 0;
                    }
                }
            };

            timer.scheduleAtFixedRate(task, 0, 5000);
        } else {
            try {
                Image img_logo = new Image(getClass().getResource("/images/chef.png").toURI().toString(),
                        width, height, false, false);

                logo.setSmooth(true);
                logo.setPreserveRatio(true);
                logo.setImage(img_logo);
            } catch (URISyntaxException ex) {
                Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        this.scene = scene;

        Image image = new Image(getClass().getResourceAsStream("/com/telvozo/images/exit.png"));
        btn_exit.setGraphic(new ImageView(image));

        try {
            Image imgRestau = new Image(getClass().getResource("/com/telvozo/images/restau.png").toURI().toString(),
                    100, 80, false, false);
            btn_touch.setGraphic(new ImageView(imgRestau));
        } catch (URISyntaxException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Builds a keyboard popup on the numeric block layer; the global focus listener lets it
        // react to whichever input gains focus.
        KeyBoardPopup popup = KeyBoardPopupBuilder.create().initLocale(Locale.ENGLISH)
                .layer(DefaultLayer.NUMBLOCK).build();
        popup.addGlobalFocusListener();
    }

    public void showNext() {
        // Stops further ticks; an update already queued with runLater may still run once.
        if (timer != null) {
            timer.cancel();
        }
        FXMLLoader loader;
        Parent rootNode;
        TypeOrdercontroller controller;
        try {
            loader = new FXMLLoader();
            rootNode = loader.load(getClass()
                    .getResourceAsStream("/fx/templates/borne/typeOrder_page.fxml"));
            controller = loader.getController();
            Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(),
                    AppVarUtils.getScreenDimension().getHeight());
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/app.css");
            // The order-type controller receives the scene it is displayed in, built here at the
            // configured screen size with both stylesheets.
            controller.initialize(m_App, scene);
            m_App.getFxPanel().setScene(scene);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void exit() {
        if (timer != null) {
            timer.cancel();
        }
        m_App.showCaisse();
    }

    private void SetImageSize(int i) {
        // Photo paths from the database are relative to images/photosBorne/ under the location
        // FilerUtils resolves. If the file does not exist, the view keeps whatever image it
        // already shows.
        File image = m_FilerUtils.getFileFullPath("images/photosBorne/" + listPhoto.get(i).getPath());

        if (image.exists()) {
            // Decoded at the given width and height without preserving the aspect ratio and
            // without smooth scaling.
            Image imageFX = new Image(image.toURI().toString(),
                    width, height, false, false);

            logo.setSmooth(true);
            logo.setPreserveRatio(true);
            logo.setImage(imageFX);
        }
    }
}

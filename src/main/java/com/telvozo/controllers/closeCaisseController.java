/*
 * Closes the cash session by hand from a modal stage. valid reads the drawer amount and runs
 * closeCaisse; only if that succeeds does it close the stage and the application view. closeCaisse
 * merges two lists of tax totals, marks the session closed and builds its Z summary. It then
 * writes a journal event, stores the closing, resets the order numbers and archives the business
 * day.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.util.ArchivageUtils;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javax.swing.SwingUtilities;

/**
 * The manual closing of the cash session: the amount left in the drawer, then the session is closed as the
 * automatic closing (ClotureService) closes it: Z, grand total of the day, journal, order numbers reset,
 * archive of the day; then back to the choice of the user.
 */
public class closeCaisseController {

    @FXML
    TextField text_fond;
    @FXML
    Label label_error;

    private Stage stage;
    private AppView app;
    private DataLogicSales dlSales;

    public void init(Stage stage, AppView app) throws BasicException {
        this.stage = stage;
        this.app = app;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
    }

    public void valid() {
        double fondClose;
        try {
            // A comma decimal is accepted, so "150,5" becomes 150.5. Empty or non-numeric text
            // shows the error and keeps the stage open.
            fondClose = Double.parseDouble(text_fond.getText().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            label_error.setText("Montant invalide");
            return;
        }
        try {
            closeCaisse(fondClose);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(closeCaisseController.class.getName()).log(Level.SEVERE, null, ex);
            label_error.setText("La fermeture de la caisse a échoué");
            return;
        }
        stage.close();
        // Queued on the Swing event thread by invokeLater; the cast requires app to be a JRootApp.
        SwingUtilities.invokeLater(() -> ((JRootApp) app).closeAppView());
    }

    public void cancel() {
        stage.close();
    }

    /** The steps of ClotureService.closeCaisseAutomatique, with the drawer's amount and the user logged in. */
    private void closeCaisse(double fondClose) throws BasicException, IOException {
        // Copied into a new list so that lines can be appended to it.
        List<TaxeLine> allTaxes = new ArrayList<>(dlSales.getTaxeByDate());
        for (TaxeLine taxeDiver : dlSales.getTaxeDiversByDate()) {
            TaxeLine same = null;
            // Lines are matched by tax id. A line with ht 100 and tax 10 plus a miscellaneous line
            // of the same id with ht 20 and tax 2 become one line with ht 120 and tax 12; an id
            // not yet present is appended. If several lines share an id, the last of them receives
            // the sums.
            for (TaxeLine taxe : allTaxes) {
                if (taxeDiver.getId().equals(taxe.getId())) {
                    same = taxe;
                }
            }
            if (same == null) {
                allTaxes.add(taxeDiver);
            } else {
                same.setHt(same.getHt() + taxeDiver.getHt());
                same.setTotal(same.getTotal() + taxeDiver.getTotal());
                same.setTax(same.getTax() + taxeDiver.getTax());
            }
        }
        // The Z's pre-tax and tax totals come from the merged lines, while its total with tax
        // comes from getCA.
        double htAmount = 0;
        double taxAmount = 0;
        for (TaxeLine taxe : allTaxes) {
            htAmount += taxe.getHt();
            taxAmount += taxe.getTax();
        }
        String userId = AppLocal.user.getId();
        CaisseInfo caisse = dlSales.getCaisse(AppLocal.token);
        caisse.setOuverte(false);
        caisse.setDateClose(new Date());
        caisse.setUser_close(AppLocal.user.getUserInfo());
        caisse.setFond_close(fondClose);

        CaisseZ caisseZ = new CaisseZ();
        caisseZ.setDateClose(caisse.getDateClose());
        caisseZ.setDateOpen(caisse.getDateOpen());
        caisseZ.setCaisse(caisse.getId());
        caisseZ.setUser_close_id(userId);
        caisseZ.setUser_open_id(dlSales.getUserOpen(caisse.getId()));
        caisseZ.setHtAmount(htAmount);
        caisseZ.setTaxAmount(taxAmount);
        caisseZ.setTtcAmount(dlSales.getCA());

        // Written before the closing is stored, so the event is in the journal even if a later
        // step throws.
        Journal.writeToJET(new Event(170, "Traitement de fond de caisse", "Manuelle", "fond de caisse " + fondClose,
                new Date().getTime(), caisseZ.getTtcAmount() + ""));
        Date day = JRootApp.startOfBusinessDay(); // the business day closed
        // resetNumber and the archiving run only if this save returns normally.
        dlSales.closeCaisse(caisse, caisseZ, "j", allTaxes, userId, day);
        dlSales.resetNumber();
        new ArchivageUtils(dlSales, userId).archivRecursive("j", day);
    }
}

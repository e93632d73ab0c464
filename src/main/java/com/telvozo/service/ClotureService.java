/*
 * Closes the till (caisse) automatically. It merges the tax lines from getTaxeByDate with those
 * from getTaxeDiversByDate, totals HT and tax, marks the current caisse closed and builds a Z
 * summary. It then writes a journal event and has the DAO close, reset numbering and archive up to
 * the previous day before closing the application view. The sales DAO and the root app view are
 * the only state it keeps.
 */
package com.telvozo.service;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JPanelFermeture;
import com.telvozo.pos.forms.JPrincipalApp;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.util.ArchivageUtils;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Cloture caisse et Archivage automatique
 */
public class ClotureService {

    private DataLogicSales dlSales;
    private JRootApp m_appview;

    public ClotureService(DataLogicSales dlSales, JRootApp m_appview) {
        this.dlSales = dlSales;
        this.m_appview = m_appview;
        // Done once at construction, so the sales DAO holds the app's stats DAO for the calls made
        // later.
        this.dlSales.setDlStats(m_appview.getM_dlStats());
    }


    public void closeCaisseAutomatique() throws BasicException {
        double htAmount = 0;
        double taxAmount = 0;

        List<TaxeLine> allTaxes = new ArrayList<>();
        List<TaxeLine> taxes = dlSales.getTaxeByDate();
        List<TaxeLine> taxesDivers = dlSales.getTaxeDiversByDate();

        // allTaxes holds the same TaxeLine objects as taxes, so the merged totals written below
        // also change the entries of taxes, and index found points to the same line in both lists.
        allTaxes.addAll(taxes);

        for(TaxeLine taxeDiver : taxesDivers) {
            int found = -1;
            int j= 0;
            // If several lines in taxes share the id, found ends as the index of the last of them.
            for(TaxeLine taxe : taxes) {
                if(taxeDiver.getId().equals(taxe.getId())) {
                    found = j;
                }
                j++;
            }
            // With taxes [A: ht 100, tax 20] and divers [A: ht 10, tax 2; B: ht 5, tax 1], A
            // becomes ht 110, tax 22 and B is appended, which gives htAmount 115 and taxAmount 23.
            if(found == -1) {
                allTaxes.add(taxeDiver);
            } else {
                allTaxes.get(found).setHt(taxes.get(found).getHt() + taxeDiver.getHt());
                allTaxes.get(found).setTotal(taxes.get(found).getTotal()+taxeDiver.getTotal());
                allTaxes.get(found).setTax(taxes.get(found).getTax()+taxeDiver.getTax());
            }
        }

        // calcul taxes et ht globales
        for(TaxeLine allTaxe : allTaxes) {
            htAmount += allTaxe.getHt();
            taxAmount += allTaxe.getTax();
        }

        double fondClose = 0;

        // The TTC total of the Z comes from getCA, not from the tax lines summed above.
        double caNet = dlSales.getCA();
        CaisseInfo caisse = dlSales.getCaisse(AppLocal.token);
        caisse.setOuverte(false);
        caisse.setDateClose(new Date());
        caisse.setUser_close(AppLocal.user.getUserInfo());
        caisse.setFond_close(fondClose);

        CaisseZ caisseZ = new CaisseZ();
        caisseZ.setDateClose(caisse.getDateClose());
        caisseZ.setDateOpen(caisse.getDateOpen());
        caisseZ.setCaisse(caisse.getId());
        // The Z gets user ids "0", while the caisse itself records AppLocal.user as the user who
        // closed it.
        caisseZ.setUser_close_id("0");
        caisseZ.setUser_open_id("0");
        caisseZ.setHtAmount(htAmount);
        caisseZ.setTaxAmount(taxAmount);
        caisseZ.setTtcAmount(caNet);

        try {
            Journal.writeToJET(new Event(170, "Traitement de fond de caisse", "Automtique", "fon de caisse", new Date().getTime(), caisseZ.getTtcAmount()+""));

            // fin de periode : la veille
            Date dateFinPeriode = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFinPeriode);
            calendar.add(Calendar.DATE, -1);
            dateFinPeriode = calendar.getTime();

            // The caisse is closed with the period ending yesterday, numbering is then reset, and
            // archiving runs for that same date; a failure at any step stops the steps after it.
            dlSales.closeCaisse(caisse,caisseZ,"j",allTaxes,"0",dateFinPeriode);
            dlSales.resetNumber();
            ArchivageUtils archivageUtils = new ArchivageUtils(dlSales,"0");
            archivageUtils.archivRecursive("j",dateFinPeriode);
        } catch (BasicException ex) {
            Logger.getLogger(JPanelFermeture.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (IOException ex) {
            Logger.getLogger(JPrincipalApp.class.getName()).log(Level.SEVERE, null, ex);
            throw new BasicException(ex);
        }

        m_appview.closeAppView();
    }
}

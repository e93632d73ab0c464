/*
 * Controller of the delivery-customer form; init takes the data beans and ties the customer list's
 * selection to showCustomer, so it must run before any other call. load refills the form on the FX
 * thread, either from the caisse's address to change or empty. search fills the customer list by
 * phone, and the selection then fills the addresses and figures. valid and save end in handBack,
 * which sets the AppLocal ids and returns through back to AppLocal.view_back.
 */
package com.telvozo.controllers;

import com.google.maps.model.LatLng;
import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.TicketInfo;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import se.walkercrou.places.AddressFinderHelper;

/**
 * The delivery customer: a customer found by phone, or created with an address; the address picked. The
 * customer and address ids go back to the caisse (AppLocal.Client_ID, Address_ID, demandeLivraison), whose basket
 * stays in AppLocal.ticketLivraison. When the caisse asks for it (AppLocal.changeAddress) the form holds
 * AppLocal.oldAddress of AppLocal.customer_to_change, and "Enregistrer" stores the address changed.
 */
public class LVClientController {

    @FXML
    private Label title;
    @FXML
    private Label info;
    @FXML
    private TextField phone;
    @FXML
    private ListView<CustomerInfoExt> customers;
    @FXML
    private ListView<AddressInfo> addresses;
    @FXML
    private TextField name, email, number, street, zipCode, city, floor, door, building, stairs, digicode, intercom,
            comment;

    private AppView m_App;
    private DataLogicSales dlSales;
    private DataLogicCustomers dlCustomers;

    public void init(AppView app, Scene scene) throws BasicException {
        m_App = app;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        dlCustomers = (DataLogicCustomers) app.getBean("com.telvozo.dao.DataLogicCustomers");
        // Every selection change, including selectFirst in search and the null left when the list
        // is cleared, refreshes the addresses and the info line.
        customers.getSelectionModel().selectedItemProperty().addListener((o, old, customer) -> showCustomer(customer));
    }

    /** An empty search, or the address to change. */
    public void load() {
        // Runs later on the FX thread, so load may be called from another thread.
        Platform.runLater(() -> {
            customers.getItems().clear();
            info.setText("");
            // The customer and the address come from AppLocal only when changeAddress is set;
            // otherwise every field is blanked.
            CustomerInfoExt customer = AppLocal.changeAddress ? AppLocal.customer_to_change : null;
            AddressInfo a = AppLocal.changeAddress ? AppLocal.oldAddress : null;
            title.setText(customer == null ? "Client en livraison" : "Modifier l'adresse de " + customer.getName());
            phone.setText(customer == null ? "" : customer.getPhone());
            name.setText(customer == null ? "" : customer.getName());
            email.setText(customer == null ? "" : customer.getEmail());
            TextField[] fields = {number, street, zipCode, city, floor, door, building, stairs, digicode, intercom, comment};
            // The values follow the order of fields one for one; with no address, the array holds
            // only nulls, and the check below turns each null into an empty field.
            String[] values = a == null ? new String[fields.length] : new String[] {a.getNumber(), a.getAddress(),
                a.getZipCode(), a.getCity(), a.getFloor(), a.getDoor(), a.getBuilding(), a.getStairs(), a.getDigicode(),
                a.getIntercom(), a.getComment()};
            for (int i = 0; i < fields.length; i++) {
                fields[i].setText(values[i] == null ? "" : values[i]);
            }
        });
    }

    /** "Rechercher": the customers with the phone number typed. */
    @FXML
    public void search() {
        try {
            // setAll replaces earlier results; on a data error the call throws before it, and the
            // list keeps its previous entries.
            customers.getItems().setAll(dlCustomers.getCustomersByPhone(phone.getText().trim()));
            if (customers.getItems().isEmpty()) {
                info.setText("Aucun client : saisissez le nouveau client et son adresse.");
            } else {
                // Selecting the first match fires the listener, so its addresses and figures show
                // at once; with no match the selection is empty and the addresses are cleared.
                customers.getSelectionModel().selectFirst();
            }
        } catch (BasicException ex) {
            Logger.getLogger(LVClientController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** The addresses of the customer picked, its turnover and its last order. */
    private void showCustomer(CustomerInfoExt customer) {
        addresses.getItems().clear();
        if (customer == null) {
            return;
        }
        // The first address is preselected, so valid can hand back at once for a customer with one
        // address.
        addresses.getItems().setAll(customer.getAddresses());
        addresses.getSelectionModel().selectFirst();
        try {
            // last is null for a customer with no order, which shows as "aucune"; a data error
            // leaves the info line as it was.
            TicketInfo last = dlSales.loadTicketCustomer(customer.getId());
            info.setText("CA : " + Formats.CURRENCY.formatValue(dlSales.getCAByCustomer(customer.getId()))
                    + "   Derni\u00e8re commande : " + (last == null ? "aucune" : Formats.DATE.formatValue(last.getDate())));
        } catch (BasicException ex) {
            Logger.getLogger(LVClientController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** "Valider": the customer and the address picked go back to the caisse. */
    @FXML
    public void valid() {
        CustomerInfoExt customer = customers.getSelectionModel().getSelectedItem();
        AddressInfo address = addresses.getSelectionModel().getSelectedItem();
        // Both picks are needed; otherwise the message stays on the form and nothing is handed
        // back.
        if (customer == null || address == null) {
            info.setText("Choisissez un client et une adresse.");
            return;
        }
        handBack(customer.getId(), address.getId());
    }

    /** "Enregistrer": stores the address changed, or the new customer with its address; then back to the caisse. */
    @FXML
    public void save() {
        try {
            // Geocodes number, street, zip code and city joined by spaces; a null result leaves
            // lat and lon null, and they are passed on as null.
            LatLng place = AddressFinderHelper.localizationAddressResto(number.getText() + " " + street.getText() + " "
                    + zipCode.getText() + " " + city.getText());
            Double lat = place == null ? null : place.lat;
            Double lon = place == null ? null : place.lng;
            // In change mode the address keeps its id and its customer, and the name check is
            // skipped; AppLocal.oldAddress and customer_to_change must then be set.
            if (AppLocal.changeAddress) {
                AddressInfo a = new AddressInfo(AppLocal.oldAddress.getId(), street.getText(), floor.getText(),
                        number.getText(), door.getText(), building.getText(), digicode.getText(), intercom.getText(),
                        zipCode.getText(), stairs.getText(), comment.getText(), AppLocal.customer_to_change.getId(),
                        lat, lon, city.getText());
                dlCustomers.updateAddress(a);
                handBack(a.getIdCustomer(), a.getId());
            } else if (name.getText().trim().isEmpty() || street.getText().trim().isEmpty()) {
                info.setText("Le nom et l'adresse sont obligatoires.");
            } else {
                // The customer goes in first because its returned id is the owner of the new
                // address.
                int id = dlCustomers.AddCustomerReturnId(new CustomerInfoExt(name.getText().trim(), phone.getText().trim(),
                        "", email.getText().trim()));
                int addressId = dlCustomers.AddAddressCustomer(new AddressInfo(street.getText(), floor.getText(),
                        number.getText(), door.getText(), building.getText(), digicode.getText(), intercom.getText(),
                        zipCode.getText(), stairs.getText(), comment.getText(), id, lat, lon, city.getText()));
                handBack(id, addressId);
            }
        } catch (BasicException | SQLException ex) {
            // Any failure caught here is only logged; the form stays open with its entries and
            // nothing is handed back.
            Logger.getLogger(LVClientController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The ids and the delivery flag are set before back, so the caisse finds them when it is shown
     * again.
     */
    private void handBack(int customerId, int addressId) {
        AppLocal.Client_ID = customerId;
        AppLocal.Address_ID = addressId;
        AppLocal.demandeLivraison = true;
        back();
    }

    /** "Retour" (nothing chosen), and the way back after a choice: the caisse's request is over. */
    @FXML
    public void back() {
        // Change mode is cleared on every exit, so the next load starts with an empty search.
        AppLocal.changeAddress = false;
        // view_back is the view that opened this form.
        AppLocal.view_current = AppLocal.view_back;
        m_App.getAppUserView().showTask(AppLocal.view_back);
    }
}

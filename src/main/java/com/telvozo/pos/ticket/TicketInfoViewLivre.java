/*
 * Holds one order as nine text values wrapped in JavaFX string properties, plus a selection flag.
 * The text values are fixed when the object is built and are read back through plain getters. Only
 * the selection flag can change afterward.
 */
package com.telvozo.pos.ticket;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class TicketInfoViewLivre {

    private final SimpleStringProperty numOrder;
    private final SimpleStringProperty hourOrder;
    private final SimpleStringProperty prevueOrder;
    private final SimpleStringProperty customerOrder;
    private final SimpleStringProperty cityOrder;
    private final SimpleStringProperty paymentOrder;
    private final SimpleStringProperty totalOrder;
    private final SimpleStringProperty serveurOrder;
    private final SimpleStringProperty livreurOrder;
    
    /**
     * Tracks whether the row is ticked, and starts false for every new instance.
     */
    private final BooleanProperty myCheck;

    /**
     * All nine arguments are Strings taken by position, so passing them in the wrong order still
     * compiles and silently puts values in the wrong fields.
     */
    public TicketInfoViewLivre(String numOrder,String hourOrder,String prevueOrder, String customerOrder, String cityOrder, String paymentOrder, String totalOrder, String serveurOrder, String livreurOrder) {
        this.numOrder = new SimpleStringProperty(numOrder);
        this.hourOrder = new SimpleStringProperty(hourOrder);
        this.prevueOrder = new SimpleStringProperty(prevueOrder);
        this.customerOrder = new SimpleStringProperty(customerOrder);
        this.cityOrder = new SimpleStringProperty(cityOrder);
        this.paymentOrder = new SimpleStringProperty(paymentOrder);
        this.totalOrder = new SimpleStringProperty(totalOrder);
        this.serveurOrder = new SimpleStringProperty(serveurOrder);
        this.livreurOrder = new SimpleStringProperty(livreurOrder);
        
        this.myCheck =  new SimpleBooleanProperty(false);
    }

    /**
     * Each getter returns its property's current value, which stays the constructor argument
     * because these fields have no setters.
     */
    public String getNumOrder() {
        return numOrder.get();
    }
    public String getPrevueOrder() {
        return prevueOrder.get();
    }
    public String getHourOrder() {
        return hourOrder.get();
    }
    public String getCustomerOrder() {
        return customerOrder.get();
    }
    public String getTotalOrder() {
        return totalOrder.get();
    }
    public String getServeurOrder() {
        return serveurOrder.get();
    }
    public String getPaymentOrder() {
        return paymentOrder.get();
    }
    public String getLivreurOrder() {
        return livreurOrder.get();
    }
    
    public boolean isSelected(){
        return myCheck.get();
    }
    
    /**
     * The only mutator in the class; it sets the flag that isSelected reads back.
     */
    public void setSelectd(boolean check){
        myCheck.set(check);
    }
    public String getCityOrder() {
        return cityOrder.get();
    }
}

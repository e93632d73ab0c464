/*
 * Holds one price entry that ties a carte id to an item id. Instances are built from three result
 * columns through getSerializerRead. They can be written as CSV text, where the row from
 * getCartesItemsAsString follows the column order of the header from getEntetOfCSV.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

public class CarteItemInfo  implements IKeyed {
 
    private int id_carte;
    private int id_item;
    private double price;
    public CarteItemInfo(int id_carte, int id_item, double price){
        this.id_carte=id_carte;
        this.id_item=id_item;
        this.price=price;
    }

    public int getId_carte() {
        return id_carte;
    }

    public void setId_carte(int id_carte) {
        this.id_carte = id_carte;
    }

    public int getId_item() {
        return id_item;
    }

    public void setId_item(int id_item) {
        this.id_item = id_item;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
    
    @Override
    public Object getKey() {
        // The key is id_carte alone, so every item of the same carte returns an equal key.
        return id_carte;
    }
    
    @Override
    public String toString() {
        return id_carte+" "+id_item;
    }

    public  String getEntetOfCSV() {
        return "id_carte, id_item, price";
    }    
    
    public String getCartesItemsAsString(){
        // Values follow the header's order and use Java's default double text, so a price of 3
        // becomes "3.0" and 12.5 becomes "12.5".
        return id_carte+","+id_item+","+price;
    }
    
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Columns 1, 2 and 3 map to id_carte, id_item and price, in that order.
                return new CarteItemInfo(
                            dr.getInt(1),                            
                            dr.getInt(2),                           
                            dr.getDouble(3));
            }
        };
    }       

}

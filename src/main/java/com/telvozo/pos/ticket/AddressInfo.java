/*
 * Holds one delivery address of a customer as plain values. It is built either from a database row
 * by getSerializerRead or from imported data through the public constructors. The constructor
 * without an id leaves the id at 0, and the other one sets it; getKey returns that id boxed. Null
 * coordinates become 0.0, while any string field may stay null. toString joins the number, street,
 * zip code and city for display.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * A delivery address of a customer (table ADDRESSES).
 */
public class AddressInfo implements IKeyed {

    /**
     * 0 until the address is saved; it is the key used for IKeyed lookups.
     */
    private int id;
    private String address;
    private String floor;
    private String number;
    private String door;
    private String building;
    private String digicode;
    private String intercom;
    private String zipCode;
    private String stairs;
    private String comment;
    /**
     * The id of the customer the address belongs to.
     */
    private int idCustomer;
    /**
     * 0.0 when unknown; as primitives, lat and lon are never null.
     */
    private double lat;
    private double lon;
    private String city;

    /** A new address (no id yet); the argument order is the one of the customers' CSV import. */
    public AddressInfo(String address, String floor, String number, String door, String building, String digicode,
            String intercom, String zipCode, String stairs, String comment, int idCustomer, Double lat, Double lon,
            String city) {
        this.address = address;
        this.floor = floor;
        this.number = number;
        this.door = door;
        this.building = building;
        this.digicode = digicode;
        this.intercom = intercom;
        this.zipCode = zipCode;
        this.stairs = stairs;
        this.comment = comment;
        this.idCustomer = idCustomer;
        // Unboxing a null Double would throw, so a null coordinate from the caller becomes 0.0.
        this.lat = lat == null ? 0.0 : lat;
        this.lon = lon == null ? 0.0 : lon;
        this.city = city;
    }

    /** A saved address. */
    public AddressInfo(int id, String address, String floor, String number, String door, String building,
            String digicode, String intercom, String zipCode, String stairs, String comment, int idCustomer,
            Double lat, Double lon, String city) {
        // Delegating keeps the null-coordinate rule in one place; the id is set afterwards.
        this(address, floor, number, door, building, digicode, intercom, zipCode, stairs, comment, idCustomer, lat,
                lon, city);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The street line. */
    public String getAddress() {
        return address;
    }

    public String getFloor() {
        return floor;
    }

    public String getNumber() {
        return number;
    }

    public String getDoor() {
        return door;
    }

    public String getBuilding() {
        return building;
    }

    public String getDigicode() {
        return digicode;
    }

    public String getIntercom() {
        return intercom;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getStairs() {
        return stairs;
    }

    public String getComment() {
        return comment;
    }

    public int getIdCustomer() {
        return idCustomer;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getCity() {
        return city;
    }

    @Override
    public Object getKey() {
        // The int is boxed to an Integer, so keys compare by value through equals.
        return id;
    }

    /**
     * Reads ID, ADDRESS, FLOOR, NUMERO, DOOR, BUILDING, DIGICODE, INTERCOM, ZIPCODE, STAIRS, COMMENT, CUSTOMER_ID,
     * LAT, LON, CITY.
     */
    public static SerializerRead getSerializerRead() {
        // Column positions are 1-based and must follow the SELECT order listed above; a query with
        // another column order would put values into the wrong fields.
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The constructor's parameters follow the column order, so column n feeds
                // parameter n. For example, NUMERO is column 4 and becomes number.
                return new AddressInfo(
                        dr.getInt(1),
                        dr.getString(2),
                        dr.getString(3),
                        dr.getString(4),
                        dr.getString(5),
                        dr.getString(6),
                        dr.getString(7),
                        dr.getString(8),
                        dr.getString(9),
                        dr.getString(10),
                        dr.getString(11),
                        dr.getInt(12),
                        dr.getDouble(13),
                        dr.getDouble(14),
                        dr.getString(15));
            }
        };
    }

    /** The address as the lists show it: "12 rue de la Paix, 75002 Paris". */
    @Override
    public String toString() {
        // A missing number is dropped together with its space, and a null zip code or city becomes
        // empty text. trim then removes the leftover spaces: a street "rue X" with no number, zip
        // code or city gives "rue X,".
        return ((number == null || number.isEmpty() ? "" : number + " ") + address + ", "
                + (zipCode == null ? "" : zipCode) + " " + (city == null ? "" : city)).trim();
    }
}

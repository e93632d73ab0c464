package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.ticket.AddressInfo;
import java.sql.SQLException;
import java.util.List;

/**
 * The customers and their delivery addresses.
 */
public class DataLogicCustomers {

    protected Session s;

    public void init(Session s) {
        this.s = s;
    }

    /** Inserts the customer; returns its new id. */
    public int AddCustomerReturnId(CustomerInfoExt customer) throws BasicException, SQLException {
        return s.insert("INSERT INTO CUSTOMERS (NAME, PHONE, PHONE2, EMAIL) VALUES (?, ?, ?, ?)",
                customer.getName(), customer.getPhone(), customer.getPhone2(), customer.getEmail());
    }

    /** Inserts the address of its customer; returns its new id. */
    public int AddAddressCustomer(AddressInfo a) throws BasicException, SQLException {
        return s.insert("INSERT INTO ADDRESSES (CUSTOMER_ID, ADDRESS, FLOOR, NUMERO, DOOR, BUILDING, DIGICODE, INTERCOM, "
                + "ZIPCODE, STAIRS, COMMENT, LAT, LON, CITY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                a.getIdCustomer(), a.getAddress(), a.getFloor(), a.getNumber(), a.getDoor(), a.getBuilding(),
                a.getDigicode(), a.getIntercom(), a.getZipCode(), a.getStairs(), a.getComment(), a.getLat(), a.getLon(),
                a.getCity());
    }

    /** All the customers, each with its addresses. */
    @SuppressWarnings("unchecked")
    public List<CustomerInfoExt> getAllCustomers() throws BasicException {
        List<CustomerInfoExt> customers = (List<CustomerInfoExt>) (List<?>) s.list(
                "SELECT ID, NAME, PHONE, PHONE2, EMAIL FROM CUSTOMERS ORDER BY ID", CustomerInfoExt.getSerializerRead());
        for (CustomerInfoExt customer : customers) {
            customer.setAddresses((List<AddressInfo>) (List<?>) s.list("SELECT ID, ADDRESS, FLOOR, NUMERO, DOOR, BUILDING, "
                    + "DIGICODE, INTERCOM, ZIPCODE, STAIRS, COMMENT, CUSTOMER_ID, LAT, LON, CITY FROM ADDRESSES "
                    + "WHERE CUSTOMER_ID = ? ORDER BY ID", AddressInfo.getSerializerRead(), customer.getId()));
        }
        return customers;
    }

    // ---- The delivery customer of the caisse: found by phone, its address read and changed ----

    private static final String CUSTOMER_SELECT = "SELECT ID, NAME, PHONE, PHONE2, EMAIL FROM CUSTOMERS";
    /** The columns of ADDRESSES in the order AddressInfo.getSerializerRead() reads them. */
    private static final String ADDRESS_SELECT = "SELECT ID, ADDRESS, FLOOR, NUMERO, DOOR, BUILDING, DIGICODE, "
            + "INTERCOM, ZIPCODE, STAIRS, COMMENT, CUSTOMER_ID, LAT, LON, CITY FROM ADDRESSES";

    /** The customer (its addresses left empty), or null. */
    public CustomerInfoExt getCustomersID(int id) throws BasicException {
        return (CustomerInfoExt) s.find(CUSTOMER_SELECT + " WHERE ID = ?", CustomerInfoExt.getSerializerRead(), id);
    }

    /** The address, or null. */
    public AddressInfo getAddressID(int id) throws BasicException {
        return (AddressInfo) s.find(ADDRESS_SELECT + " WHERE ID = ?", AddressInfo.getSerializerRead(), id);
    }

    /** The customers whose first or second phone number is this one, each with its addresses. */
    @SuppressWarnings("unchecked")
    public List<CustomerInfoExt> getCustomersByPhone(String phone) throws BasicException {
        List<CustomerInfoExt> customers = (List<CustomerInfoExt>) (List<?>) s.list(
                CUSTOMER_SELECT + " WHERE PHONE = ? OR PHONE2 = ? ORDER BY NAME", CustomerInfoExt.getSerializerRead(),
                phone, phone);
        for (CustomerInfoExt customer : customers) {
            customer.setAddresses((List<AddressInfo>) (List<?>) s.list(ADDRESS_SELECT + " WHERE CUSTOMER_ID = ? "
                    + "ORDER BY ID", AddressInfo.getSerializerRead(), customer.getId()));
        }
        return customers;
    }

    /** Stores the changed address under its id. */
    public void updateAddress(AddressInfo a) throws BasicException {
        s.exec("UPDATE ADDRESSES SET ADDRESS = ?, FLOOR = ?, NUMERO = ?, DOOR = ?, BUILDING = ?, DIGICODE = ?, "
                + "INTERCOM = ?, ZIPCODE = ?, STAIRS = ?, COMMENT = ?, LAT = ?, LON = ?, CITY = ? WHERE ID = ?",
                a.getAddress(), a.getFloor(), a.getNumber(), a.getDoor(), a.getBuilding(), a.getDigicode(),
                a.getIntercom(), a.getZipCode(), a.getStairs(), a.getComment(), a.getLat(), a.getLon(), a.getCity(),
                a.getId());
    }
}

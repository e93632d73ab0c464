package com.telvozo.pos.customers;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.AddressInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * A customer (table CUSTOMERS) and the delivery addresses it has.
 *
 * The customers' CSV (CustomerService) has 17 columns, one row per address:
 * name, email, phone, phone2, then the address: comment, number, address, zip code, city, stairs, building,
 * lat, lon, floor, door, digicode, intercom.
 */
public class CustomerInfoExt implements IKeyed {

    private int id;
    private String name;
    private String phone;
    private String phone2;
    private String email;
    private List<AddressInfo> addresses = new ArrayList<>();

    /** A new customer (no id yet); the argument order is the one of the customers' CSV import. */
    public CustomerInfoExt(String name, String phone, String phone2, String email) {
        this.name = name;
        this.phone = phone;
        this.phone2 = phone2;
        this.email = email;
    }

    /** A saved customer. */
    public CustomerInfoExt(int id, String name, String phone, String phone2, String email) {
        this(name, phone, phone2, email);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getEmail() {
        return email;
    }

    /** The till keeps one name; it is the last name. */
    public String getLastname() {
        return name;
    }

    /** The till keeps no first name. */
    public String getFirstname() {
        return "";
    }

    public List<AddressInfo> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<AddressInfo> addresses) {
        this.addresses = addresses == null ? new ArrayList<>() : addresses;
    }

    @Override
    public Object getKey() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getEnteteCSV() {
        return "nom,email,telephone,telephone2,commentaire,numero,adresse,code_postal,ville,escalier,batiment,"
                + "lat,lon,etage,porte,digicode,interphone";
    }

    /** One CSV row per address (one row with empty address columns when it has none), joined with "\n". */
    public String getLineString() {
        String customer = csv(name) + "," + csv(email) + "," + csv(phone) + "," + csv(phone2);
        if (addresses.isEmpty()) {
            return customer + ",,,,,,,,,,,,,";
        }
        StringBuilder rows = new StringBuilder();
        for (AddressInfo a : addresses) {
            if (rows.length() > 0) {
                rows.append("\n");
            }
            rows.append(customer).append(",")
                    .append(csv(a.getComment())).append(",")
                    .append(csv(a.getNumber())).append(",")
                    .append(csv(a.getAddress())).append(",")
                    .append(csv(a.getZipCode())).append(",")
                    .append(csv(a.getCity())).append(",")
                    .append(csv(a.getStairs())).append(",")
                    .append(csv(a.getBuilding())).append(",")
                    .append(a.getLat()).append(",")
                    .append(a.getLon()).append(",")
                    .append(csv(a.getFloor())).append(",")
                    .append(csv(a.getDoor())).append(",")
                    .append(csv(a.getDigicode())).append(",")
                    .append(csv(a.getIntercom()));
        }
        return rows.toString();
    }

    /** The import splits on "," with no quoting, so a comma in a value becomes a space. */
    private static String csv(String value) {
        return value == null ? "" : value.replace(',', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    /** Reads ID, NAME, PHONE, PHONE2, EMAIL. The addresses are left empty. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new CustomerInfoExt(
                        dr.getInt(1),
                        dr.getString(2),
                        dr.getString(3),
                        dr.getString(4),
                        dr.getString(5));
            }
        };
    }
}

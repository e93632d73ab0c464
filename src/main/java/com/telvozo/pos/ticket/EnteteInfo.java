package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * The header of the printed documents (table ENTETE): the restaurant's name, address and legal numbers, the
 * last line of the receipts; and, for a ticket, how many times its receipt was printed already.
 */
public class EnteteInfo {

    private final String name;
    private final String address;
    private final String city;
    private final String phone;
    private final String siret;
    private final String tvaIntra;
    private final String footer;
    private final int nbrPrint;

    public EnteteInfo(String name, String address, String city, String phone, String siret, String tvaIntra,
            String footer, int nbrPrint) {
        this.name = name;
        this.address = address;
        this.city = city;
        this.phone = phone;
        this.siret = siret;
        this.tvaIntra = tvaIntra;
        this.footer = footer;
        this.nbrPrint = nbrPrint;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getSiret() {
        return siret;
    }

    public String getTvaIntra() {
        return tvaIntra;
    }

    public String getFooter() {
        return footer;
    }

    /** How many times the ticket's receipt was printed (0 for none, or no ticket). */
    public int getNbrPrint() {
        return nbrPrint;
    }

    /** Reads NAME, ADDRESS, CITY, PHONE, SIRET, TVA_INTRA, FOOTER of ENTETE and the ticket's NBR_PRINT. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                Integer nbrPrint = dr.getInt(8);
                return new EnteteInfo(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4),
                        dr.getString(5), dr.getString(6), dr.getString(7), nbrPrint == null ? 0 : nbrPrint);
            }
        };
    }
}

package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.payment.PaymentInfo;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * An order (table TICKETS): its lines, where and how it is served, and its global discount.
 *
 * The id is a UUID made with the ticket. Totals, tax included:
 * getSumTotal() (= getRealTotal()) is the sum of the lines' values (price x multiply - line discount);
 * getTotal() is that sum less the global discount, which is a percentage when typeDiscount is "pourcentage"
 * and an amount otherwise.
 */
public class TicketInfo implements Cloneable {

    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_PAID = "paid";

    private String id;
    private int numero_order;
    private Date date;
    private String type;
    private TableInfo table;
    private int bipper;
    private UserInfo user;
    private String activeCash;
    private CustomerInfoExt customer;
    private int address = -1;
    private LivreurInfo livreur;
    private String tempsLv;
    private String modePayment;
    private String status;
    private double discount;
    private String typeDiscount = "pourcentage";
    private List<TicketLineInfo> lines = new ArrayList<>();
    private List<PaymentInfo> payments = new ArrayList<>();

    public TicketInfo() {
        id = UUID.randomUUID().toString();
        date = new Date();
    }

    /** A copy of the ticket, with copies of its lines and payments. */
    @Override
    public Object clone() {
        TicketInfo t;
        try {
            t = (TicketInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        t.date = date == null ? null : new Date(date.getTime());
        t.lines = new ArrayList<>();
        for (TicketLineInfo line : lines) {
            t.lines.add(line.copyTicketLine());
        }
        t.payments = new ArrayList<>();
        for (PaymentInfo payment : payments) {
            t.payments.add(payment.copyPayment());
        }
        return t;
    }

    public String getId() {
        return id;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** The order type: "Sur Place", "A Emporter", "En Livraison", "BAR", "Terasse", "Happy Hour". */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TableInfo getTable() {
        return table;
    }

    public void setTable(TableInfo table) {
        this.table = table;
    }

    /** The buzzer given to the customer, 0 for none. */
    public int getBipper() {
        return bipper;
    }

    public void setBipper(int bipper) {
        this.bipper = bipper;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    /** The id of the cash session (caisse) the ticket was made in. */
    public String getActiveCash() {
        return activeCash;
    }

    public void setActiveCash(String activeCash) {
        this.activeCash = activeCash;
    }

    public CustomerInfoExt getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerInfoExt customer) {
        this.customer = customer;
    }

    /** The id of the delivery address, -1 for none. */
    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public LivreurInfo getLivreur() {
        return livreur;
    }

    public void setLivreur(LivreurInfo livreur) {
        this.livreur = livreur;
    }

    /** The delivery time announced. */
    public String getTempsLv() {
        return tempsLv;
    }

    public void setTempsLv(String tempsLv) {
        this.tempsLv = tempsLv;
    }

    public String getModePayment() {
        return modePayment;
    }

    public void setModePayment(String modePayment) {
        this.modePayment = modePayment;
    }

    /** STATUS_PENDING or STATUS_PAID once saved. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** The global discount: a percentage when getTypeDiscount() is "pourcentage", else an amount. */
    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getTypeDiscount() {
        return typeDiscount;
    }

    public void setTypeDiscount(String typeDiscount) {
        this.typeDiscount = typeDiscount;
    }

    public List<TicketLineInfo> getLines() {
        return lines;
    }

    public void setLines(List<TicketLineInfo> lines) {
        this.lines = lines == null ? new ArrayList<>() : lines;
    }

    public TicketLineInfo getLine(int index) {
        return lines.get(index);
    }

    public void setLine(int index, TicketLineInfo line) {
        lines.set(index, line);
    }

    public void addLine(TicketLineInfo line) {
        lines.add(line);
    }

    public int getLinesCount() {
        return lines.size();
    }

    /** The lines still to pay ("next" separators left out). */
    public int getLinesNotPaidCount() {
        int count = 0;
        for (TicketLineInfo line : lines) {
            if (!line.isNext() && !line.isPaid()) {
                count++;
            }
        }
        return count;
    }

    public List<PaymentInfo> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentInfo> payments) {
        this.payments = payments == null ? new ArrayList<>() : payments;
    }

    public void resetPayments() {
        payments = new ArrayList<>();
    }

    /** The sum of the lines, before the global discount. */
    public double getSumTotal() {
        double sum = 0.0;
        for (TicketLineInfo line : lines) {
            sum += line.getPriceAfterDiscount();
        }
        return TicketLineInfo.round(sum);
    }

    /** The total before the global discount (the same as getSumTotal()). */
    public double getRealTotal() {
        return getSumTotal();
    }

    /** The amount the global discount takes off. */
    private double getDiscountAmount() {
        if ("pourcentage".equals(typeDiscount)) {
            return TicketLineInfo.round(getSumTotal() * discount / 100.0);
        }
        return discount;
    }

    /** The total to pay: the lines less the global discount. */
    public double getTotal() {
        return TicketLineInfo.round(getSumTotal() - getDiscountAmount());
    }

    public String printTotal() {
        return Formats.CURRENCY.formatValue(getTotal());
    }

    /** The global discount as the amount it takes off ("-€1,50"). */
    public String printDiscount() {
        return Formats.CURRENCY.formatValue(-getDiscountAmount());
    }

    /**
     * Reads the columns of DataLogicSales.TICKET_SELECT: ID, NUMERO_ORDER, DATE_TICKET, TYPE_ORDER, the table
     * (TABLE_ID, NUMERO, AVAILABLE), BIPPER, the user (USER_ID, NAME), CAISSE, the customer (CUSTOMER_ID, NAME,
     * PHONE, PHONE2, EMAIL), ADDRESS_ID, the driver (LIVREUR_ID, NAME), TEMPS_LV, MODE_PAYMENT, STATUS, DISCOUNT,
     * TYPE_DISCOUNT. The lines are left empty.
     */
    public static SerializerRead getSerializerRead() {
        return dr -> {
            TicketInfo t = new TicketInfo();
            t.id = dr.getString(1);
            t.numero_order = dr.getInt(2);
            t.date = dr.getTimestamp(3);
            t.type = dr.getString(4);
            t.table = dr.getInt(5) == null ? null : new TableInfo(dr.getInt(5), dr.getInt(6), dr.getInt(7) == 1);
            t.bipper = dr.getInt(8);
            t.user = dr.getString(9) == null ? null : new UserInfo(dr.getString(9), dr.getString(10));
            t.activeCash = dr.getString(11);
            t.customer = dr.getInt(12) == null ? null
                    : new CustomerInfoExt(dr.getInt(12), dr.getString(13), dr.getString(14), dr.getString(15),
                            dr.getString(16));
            t.address = dr.getInt(17) == null ? -1 : dr.getInt(17);
            t.livreur = dr.getInt(18) == null ? null : new LivreurInfo(dr.getInt(18), dr.getString(19));
            t.tempsLv = dr.getString(20);
            t.modePayment = dr.getString(21);
            t.status = dr.getString(22);
            t.discount = dr.getDouble(23);
            t.typeDiscount = dr.getString(24);
            return t;
        };
    }
}

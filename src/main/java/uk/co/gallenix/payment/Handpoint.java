package uk.co.gallenix.payment;

/** The amount to pay on the Handpoint card terminal. */
public class Handpoint {

    private static Double AMOUNT;

    private Handpoint() {
    }

    public static Double getAMOUNT() {
        return AMOUNT;
    }

    public static void setAMOUNT(Double amount) {
        AMOUNT = amount;
    }
}

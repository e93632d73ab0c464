package com.telvozo.beans;

/**
 * A duplicate print of a document (a row of DUPLICATA): the ticket idTicket, the document id_Doc of type
 * type_doc ("TICKET", "FACTURE") and number numDoc, its nbre_ligne lines, printed again by user_operator.
 */
public class Duplicata {

    private final String idTicket;
    private final String id_Doc;
    private final int nbre_ligne;
    private final String type_doc;
    private final String user_operator;
    private final int numDoc;

    public Duplicata(String idTicket, String id_Doc, int nbre_ligne, String type_doc, String user_operator,
            int numDoc) {
        this.idTicket = idTicket;
        this.id_Doc = id_Doc;
        this.nbre_ligne = nbre_ligne;
        this.type_doc = type_doc;
        this.user_operator = user_operator;
        this.numDoc = numDoc;
    }

    public String getIdTicket() {
        return idTicket;
    }

    public String getId_Doc() {
        return id_Doc;
    }

    public int getNbre_ligne() {
        return nbre_ligne;
    }

    public String getType_doc() {
        return type_doc;
    }

    public String getUser_operator() {
        return user_operator;
    }

    public int getNumDoc() {
        return numDoc;
    }
}

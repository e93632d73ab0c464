/*
 * Records in the sales data that a document was printed, through one pending instance kept in a
 * static slot. Callers register a job with a getInstance overload that takes arguments, then later
 * fetch it with the no-argument getInstance and call execute. execute picks the DataLogicSales
 * call by document type and then empties the slot, so the same job is not counted twice.
 */
package com.telvozo.pos.printer;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.Duplicata;
import com.telvozo.dao.DataLogicSales;

public class Decreaser {
    private DataLogicSales dlSales;
    private String idDocument;
    private String typeDocument;
    private Duplicata duplicata;
    private static Decreaser INSTANCE=null;

    /**
     * A directly built object is not stored in the slot, so its execute acts only while some other
     * instance is pending there.
     */
    public Decreaser(DataLogicSales dlSales, String idDocument, String typeDocument, Duplicata duplicata) {
        this.dlSales = dlSales;
        this.idDocument = idDocument;
        this.typeDocument = typeDocument;
        this.duplicata=duplicata;
    }

    public static Decreaser getInstance(DataLogicSales dlSales, String idDocument, String typeDocument){
        // Each call replaces any pending instance without running it.
        INSTANCE = new Decreaser(dlSales, idDocument, typeDocument, null);

        return INSTANCE;
    }

    public static Decreaser getInstance(DataLogicSales dlSales, String idDocument, String typeDocument, Duplicata duplicata){
        INSTANCE = new Decreaser(dlSales, idDocument, typeDocument, duplicata);

        return INSTANCE;
    }

    /**
     * Returns null when nothing is pending, including right after a successful execute.
     */
    public static Decreaser getInstance(){
        return INSTANCE;
    }

    public void execute() throws BasicException{
        // The guard tests the shared static slot, not this object.
        if (INSTANCE!=null){
            // An unknown type writes nothing but still empties the slot. A null type throws
            // NullPointerException, as a Java string switch does.
            switch(typeDocument){
                case "TICKET":
                    dlSales.incrementPrinter(idDocument);
                    break;
                case "FACTURE":
                    dlSales.incrementPrinterFacture(idDocument);
                    break;
                case "DUPLICATA":
                    // For a DUPLICATA type built without a Duplicata object, nothing is recorded.
                    if(duplicata!=null){
                        dlSales.addDuplicataAndReturnNumberPrint(duplicata.getIdTicket(), duplicata.getId_Doc(), duplicata.getNbre_ligne(),
                                                                 duplicata.getType_doc(), duplicata.getUser_operator(), duplicata.getNumDoc());
                    }
                    break;
            }
            
            // Reached only if the data call did not throw a BasicException; otherwise the instance
            // stays pending and can be executed again.
            INSTANCE = null;
        }
    }

    public DataLogicSales getDlSales() {
        return dlSales;
    }

    public void setDlSales(DataLogicSales dlSales) {
        this.dlSales = dlSales;
    }

    public String getIdDocument() {
        return idDocument;
    }

    public void setIdDocument(String idDocument) {
        this.idDocument = idDocument;
    }

    public String getTypeDocument() {
        return typeDocument;
    }

    public void setTypeDocument(String typeDocument) {
        this.typeDocument = typeDocument;
    }

    
}

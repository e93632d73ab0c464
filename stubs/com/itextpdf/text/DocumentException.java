/*
 * Stand-in for iText's DocumentException (iText is not used here): only the type, which
 * PrinterHelper.printLabel declares and the caisse catches.
 */
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(String message) {
        super(message);
    }
}

/*
 * Checked exception of the data layer; each constructor passes its message or cause on.
 */
package com.telvozo.basic;

public class BasicException extends Exception {

    public BasicException() {
        super();
    }

    public BasicException(String msg) {
        super(msg);
    }

    public BasicException(Throwable cause) {
        super(cause);
    }
}

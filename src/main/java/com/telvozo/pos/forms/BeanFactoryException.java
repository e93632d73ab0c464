/*
 * The checked failure of making a bean, carrying either a message or a cause.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;

public class BeanFactoryException extends BasicException {

    public BeanFactoryException(String msg) {
        super(msg);
    }

    public BeanFactoryException(Throwable cause) {
        super(cause);
    }
}

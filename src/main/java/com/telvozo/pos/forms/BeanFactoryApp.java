package com.telvozo.pos.forms;

/**
 * A view made by AppView.getBean: it gets the application before it is shown.
 */
public interface BeanFactoryApp {

    void init(AppView app) throws BeanFactoryException;

    Object getBean();
}

package com.telvozo.pos.forms;

public interface AppView {

    AppProperties getProperties();

    Object getBean(String beanfactory) throws BeanFactoryException;

    AppUserView getAppUserView();

    String getActiveCashIndex();

    String getInventoryLocation();
}

/*
 * What views get from the application: settings, beans made from a class name, the user view, the
 * cash index, the stock location and the devices.
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.printer.DeviceTicket;

public interface AppView {

    AppProperties getProperties();

    Object getBean(String beanfactory) throws BeanFactoryException;

    AppUserView getAppUserView();

    String getActiveCashIndex();

    String getInventoryLocation();

    DeviceTicket getDeviceTicket();
}

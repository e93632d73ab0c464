/*
 * Lets other code get the logged-in user and open a task by its class name.
 */
package com.telvozo.pos.forms;

public interface AppUserView {

    AppUser getUser();

    void showTask(String sTaskClass);
}

/*
 * Read-only access to settings by key; AppConfig implements it.
 */
package com.telvozo.pos.forms;

public interface AppProperties {

    String getProperty(String key);
}

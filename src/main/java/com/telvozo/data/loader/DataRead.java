package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * The current row of a query, read by column (1-based).
 */
public interface DataRead {

    Integer getInt(int columnIndex) throws BasicException;

    String getString(int columnIndex) throws BasicException;

    Double getDouble(int columnIndex) throws BasicException;

    java.util.Date getTimestamp(int columnIndex) throws BasicException;
}

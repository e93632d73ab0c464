package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * Turns the current row of a query into an object.
 */
public interface SerializerRead {

    Object readValues(DataRead dr) throws BasicException;
}

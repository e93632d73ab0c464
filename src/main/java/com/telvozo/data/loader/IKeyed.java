/*
 * Lets an object expose its key through one accessor.
 */
package com.telvozo.data.loader;

public interface IKeyed {

    Object getKey();
}

/*
 * Turns the current row of a DataRead into one object. Session.list calls it once per row.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

public interface SerializerRead {

    Object readValues(DataRead dr) throws BasicException;
}

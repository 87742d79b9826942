/*
 * Holds a user's id and name, read from a row by getSerializerRead, with both values fixed at
 * construction.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Un utilisateur (table people).
 */
public class UserInfo {

    private String id;
    private String name;

    public UserInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static SerializerRead getSerializerRead() {
        // Column 1 is the id and column 2 the name, both read as strings.
        return dr -> new UserInfo(dr.getString(1), dr.getString(2));
    }

}

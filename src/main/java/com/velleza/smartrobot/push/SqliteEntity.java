/*
 * Serializable entity contract for getting and setting a string _id.
 */
package com.velleza.smartrobot.push;

import java.io.Serializable;

public interface SqliteEntity extends Serializable {
    public void set_id(String _id);

    public String get_id();
}

/*
 * Exposes one key value, of any type, through getKey.
 */
package com.telvozo.data.loader;

public interface IKeyed {

    Object getKey();
}

/*
 * Gives screens the user who is working on the caisse.
 */
package com.telvozo.pos.forms;

public interface AppUserView {

    AppUser getUser();
}

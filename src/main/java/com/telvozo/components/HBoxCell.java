package com.telvozo.components;

import javafx.scene.layout.HBox;

/**
 * Une cellule du panier (ListView de CustomBasketListCell).
 */
public class HBoxCell extends HBox {
}

package com.telvozo.pos.config;

/**
 * Nommé seulement par le logger de panelStock.
 */
public class JCaissePanel {
}

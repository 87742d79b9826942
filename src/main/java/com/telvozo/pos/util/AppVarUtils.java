/*
 * Central holder of classpath resource paths for FXML views and stylesheets, display colors,
 * configuration keys and values, sync endpoints and an embedded public key text, plus one shared
 * mutable queue and a screen-size helper. Everything is static, so callers read the values
 * directly without creating an instance.
 */
package com.telvozo.pos.util;

import com.telvozo.pos.printer.QueuedDoc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Map;

/**
 * Tous les constants utilis√©es dans le code source
 * 
 *
 */

public class AppVarUtils {
	
/**
 * Queries the AWT default toolkit on every call, so the result follows the current primary screen;
 * in a headless JVM the toolkit throws HeadlessException instead of returning a size.
 */
public static Dimension getScreenDimension() {
	
	return Toolkit.getDefaultToolkit().getScreenSize();
}
 	
	/************************* les constantes des fichiers fxml *****************************/ 
	public static final String FX_VIEW_CUSTOMERS = "/fxml/customers.fxml";
	public static final String FX_VIEW_SEARCH_CUSTOMERS = "/fxml/search_customer.fxml";
	public static final String FX_VIEW_DETAILORDER = "/fxml/detail_order.fxml";
	
	/**
	 * Prefix for the template views below; it is private, so callers only see the joined results,
	 * for example FX_VIEW_TABLETTO resolves to "/fx/templates/tabletto/view_caisse.fxml".
	 */
	private static final String FX_DIRECTORY_TEMPLATE = "/fx/templates";
	/**
	 * Stylesheet paths are absolute from the classpath root, like the FXML paths above.
	 */
	public static final String FX_STYLESHEET_BOOTSTRAP3 = "/styles/bootstrap3.css";	
	public static final String FX_STYLESHEET_DEFAULT = "/styles/styles.css";
	public static final String FX_STYLESHEET_HELPERS = "/styles/helpers.css";
	public static final String FX_STYLESHEET_APP = "/styles/app.css";
	
	/**
	 * Two further classpath resource paths, both under /locales/styles.
	 */
	public static final String FIRST_PART = "/locales/styles/myPrinterTest.ts";
	public static final String PBLC_KEY = "/locales/styles/pubkey.txt";
	
	// Tabletto
	public static final String FX_VIEW_BORNE = FX_DIRECTORY_TEMPLATE + "/borne/first_page.fxml";
	public static final String FX_VIEW_TABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_caisse.fxml";
	public static final String FX_VIEW_LOGINTABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/loginTabletto.fxml";
	public static final String FX_VIEW_MAINTABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/main_tabletto.fxml";
	public static final String FX_VIEW_OPTIONTABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_options.fxml";
	public static final String FX_VIEW_SIZETABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_size.fxml";
	public static final String FX_VIEW_SEPARETABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_paymentSepare.fxml";
	public static final String FX_VIEW_CANCELTABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_cancel.fxml";
	public static final String FX_VIEW_DISCOUNTTABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_discount.fxml";
	public static final String FX_VIEW_PRINTTABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_print.fxml";
	public static final String FX_VIEW_PAYMENTTABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_payment.fxml";
	public static final String FX_VIEW_TABLETABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_table.fxml";
	public static final String FX_VIEW_SUIVITABLETTO = FX_DIRECTORY_TEMPLATE + "/tabletto/view_suiviOrder.fxml";
	// Borne
	public static final String FX_VIEW_BORNE_TYPEORDER = FX_DIRECTORY_TEMPLATE + "/borne/typeOrder_page.fxml";
	public static final String FX_VIEW_BORNE_CATALOG = FX_DIRECTORY_TEMPLATE + "/borne/catalog_page.fxml";
	public static final String FX_VIEW_BORNE_PAYMENT = FX_DIRECTORY_TEMPLATE + "/borne/typePayment_page.fxml";
	public static final String FX_VIEW_BORNE_CANCEL = FX_DIRECTORY_TEMPLATE + "/borne/cancelOrder_page.fxml";
	public static final String FX_VIEW_BORNE_SUMMARY = FX_DIRECTORY_TEMPLATE + "/borne/summary_page.fxml";
	// Caisse
	public static final String FX_VIEW_CAISSE = "/fxml/sample.fxml";
	//Stock
	public static final String FX_VIEW_STOCK = "/fxml/stock.fxml";
	
	// Stats
	public static final String FX_VIEW_STATS = FX_DIRECTORY_TEMPLATE + "/stats/index.fxml";
	public static final String FX_VIEW_STATS_RETAIL_SALES = FX_DIRECTORY_TEMPLATE + "/stats/retail_sales.fxml";
	// Loaders
	public static final String FX_VIEW_MODAL_LOADER = FX_DIRECTORY_TEMPLATE + "/loader/popup_loader.fxml";
	
	/***************************** Couleur ********************************/
	public final static Color COLOR_PURPLE = new Color(102, 51, 153);
	public final static Color COLOR_PURPLE_LIGHT = new Color(102, 51, 153);
	
	/*********************** valeur de la clÈ "stats.online" *****************/
	public static final String CONFIG_FILE_VALUE_YES = "yes";
	public static final String CONFIG_FILE_VALUE_NO = "no";
	public static final String CONFIG_STATS_ONLINE = "stats.online";

	/**
	 * Public, non-final and without an initializer, so it holds null until some code assigns a
	 * map, and every class that touches it then shares that same Integer-keyed instance.
	 */
	public static Map<Integer, QueuedDoc> QUEUE ;
	
	/**
	 * A static final boolean set from a literal is a compile-time constant, so its value is
	 * inlined into the classes that use it and changing it means recompiling them.
	 */
	public static final boolean SHOW_CLOSE_BUTTONS = false;

	/**
	 * URL_WEB_SYNC_DATA starts with a colon and a port number, so it only forms an address once a
	 * host name is put in front of it.
	 */
	public static final String URL_AUTH_WEB_SYNC = "https://sync.example/api/user/login/";
	public static final String URL_WEB_SYNC_DATA =  ":9095/items/list";

	/**
	 * Declared without final, so any class can replace it at run time; the literal keeps embedded
	 * line breaks between its segments, which any parser of it has to accept.
	 */
	public static String pubkey="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuUTtGIQw0JIuLIyyUhTJQzHqTajRyeKu\n" +
								"yWI5muEo7mRql6pV4NaqBgwRip+7hJsMlPE6mgPePqIwxPVfPY8EQXAOSkHCsWvTg5zk4ZsPibBH\n" +
								"JAvil04dDDkkEKBVj12p0DXWuVS1IHHcyD6WLluepdjpkAaBirImXQKgNvgZytwXzxa6y1mbqjsd\n" +
								"vCacEO4fkiS5FGqsgFWGitAWnMvm7+HOWUseej3m694m5IM594OEwq1gkMp6zyQLGMKNxxkEEwgZ\n" +
								"wVSf6RHdm8lcYWfJ68EvJWHi1gDgoDPyEhfCGT7HkaY1XreX6EsN7b9EMsrb7scKfz2Ye6eIsRyQ\n" +
								"fo9NgwIDAQAB";
}

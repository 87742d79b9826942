/*
 * Holds one order line: the product, its price and quantity, the units already paid, the tax and
 * the printer, flags for next and menu, and four lists for menu products, paid options, removed
 * ingredients and added ingredients. getValue prices the line from price, quantity and the options
 * alone, and TicketInfo sums these values for the order total.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Une ligne de commande : le produit, sa quantité, ce qui en est payé et, pour un menu, ses
 * produits ; ses options et ses ingrédients retirés ou ajoutés.
 */
public class TicketLineInfo {

    /**
     * The line's own id, separate from productID.
     */
    private int id;
    private int productID;
    private String name;
    private double price;
    /**
     * A double quantity; getValue multiplies the price by it, and TicketInfo compares units_paid
     * against it.
     */
    private double multiply;
    /**
     * Compared with multiply by TicketInfo.getLinesNoPaidCount to decide whether the line is fully
     * paid.
     */
    private double units_paid;
    private double tax;
    /**
     * The -1 default holds only for the no-argument constructor; the full constructor sets
     * whatever printer id it is given.
     */
    private int printerID = -1;
    private boolean next;
    private boolean menu;
    private String ref_web;
    /**
     * Products of a menu; they are not counted in getValue.
     */
    private List<ProductTicket> listProducts = new ArrayList<>();
    /**
     * Despite the name, holds OptionItemOrder entries; they are the only list that adds to
     * getValue.
     */
    private List<OptionItemOrder> listSupplements = new ArrayList<>();
    /**
     * Removed ingredients, listed for display only; they do not change the price.
     */
    private List<ItemOrderInfo> listIngredients = new ArrayList<>();
    /**
     * Added ingredients as SupplementItemInfo; they do not change getValue either.
     */
    private List<SupplementItemInfo> listIngredientsIN = new ArrayList<>();

    public TicketLineInfo() {
    }

    public TicketLineInfo(int id, int productID, String name, double price, double multiply, double units_paid,
            double tax, int printerID, boolean next, boolean menu, String ref_web) {
        this.id = id;
        this.productID = productID;
        this.name = name;
        this.price = price;
        this.multiply = multiply;
        this.units_paid = units_paid;
        this.tax = tax;
        this.printerID = printerID;
        this.next = next;
        this.menu = menu;
        this.ref_web = ref_web;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getMultiply() {
        return multiply;
    }

    public void setMultiply(double multiply) {
        this.multiply = multiply;
    }

    public double getUnits_paid() {
        return units_paid;
    }

    public void setUnits_paid(double units_paid) {
        this.units_paid = units_paid;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public int getPrinterID() {
        return printerID;
    }

    public void setPrinterID(int printerID) {
        this.printerID = printerID;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public boolean isMenu() {
        return menu;
    }

    public void setMenu(boolean menu) {
        this.menu = menu;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    public List<ProductTicket> getListProducts() {
        return listProducts;
    }

    public void setListProducts(List<ProductTicket> listProducts) {
        this.listProducts = listProducts;
    }

    public List<OptionItemOrder> getListSupplements() {
        return listSupplements;
    }

    public void setListSupplements(List<OptionItemOrder> listSupplements) {
        this.listSupplements = listSupplements;
    }

    public List<ItemOrderInfo> getListIngredients() {
        return listIngredients;
    }

    public void setListIngredients(List<ItemOrderInfo> listIngredients) {
        this.listIngredients = listIngredients;
    }

    public List<SupplementItemInfo> getListIngredientsIN() {
        return listIngredientsIN;
    }

    public void setListIngredientsIN(List<SupplementItemInfo> listIngredientsIN) {
        this.listIngredientsIN = listIngredientsIN;
    }

    /** "2 x Burger" */
    public String printPanier() {
        // The quantity goes through Formats.INT before the name is appended.
        return Formats.INT.formatValue(multiply) + " x " + name;
    }

    /** Prix fois quantité, plus les suppléments. */
    public double getValue() {
        // For example, price 8.50 with multiply 2 and one option priced 1.00 with numberOption 2
        // gives 17.00 + 2.00 = 19.00.
        double value = price * multiply;
        // The setter can store null, so the check keeps getValue from failing; with no options the
        // value is price times quantity alone.
        if (listSupplements != null) {
            for (OptionItemOrder option : listSupplements) {
                // An option whose price is null adds nothing to the value.
                value += (option.getPrice() == null ? 0.0 : option.getPrice()) * option.getNumberOption();
            }
        }
        return value;
    }

    public String printValueProduct() {
        return Formats.CURRENCY.formatValue(getValue());
    }
}

/*
 * Carries everything one print request needs: the target printer (name, IP, serial port and baud
 * rate, three connection-kind flags and a PrinterInfo) and the ticket to print, held as either a
 * Ticket or a Ticket2. The object is built by one of two constructors and may be adjusted through
 * its setters. execute then passes it whole to Printer.print. An error title and message also
 * travel with the request.
 */
package com.telvozo.pos.printer;

import com.telvozo.pos.ticket.PrinterInfo;

class ActionPrint {

    private String printerName;
    private boolean usbPrinter;
    private Ticket ticket;
    private Ticket2 ticket2;
    private boolean serialPrinter;
    private boolean reseauPrinter;
    private String printerIP;
    private String errTitle;
    private String errMsg;
    private String portName;
    /**
     * Kept as text; no parsing or range check happens here.
     */
    private String baudRate;
    private String identifiantTicket;
    private PrinterInfo printerData;
    /**
     * Ticket-based request: stores every argument as given and sets ticket2 to null, so only
     * ticket is filled. identifiantTicket is left null by both constructors until
     * setIdentifiantTicket is called.
     */
    ActionPrint(String printerIP ,String printerName, boolean usb, boolean serial, boolean reseau, Ticket ticket, String errTitle, String errMsg,String portName , String baudRate ,PrinterInfo data) {
        this.serialPrinter = serial;
        this.printerIP=printerIP;
        this.printerName = printerName;
        this.ticket=ticket;
        this.ticket2=null;
        this.usbPrinter = usb;
        this.reseauPrinter = reseau;
        this.errTitle = errTitle;
        this.errMsg = errMsg;
        this.portName = portName;
        this.baudRate = baudRate;
        this.printerData=data;
    }
     /**
      * Same as the Ticket constructor but fills ticket2 and nulls ticket. The two overloads differ
      * only in the ticket type, so a call passing a bare null for it does not compile because it
      * is ambiguous; a typed null variable selects one of them.
      */
     ActionPrint(String printerIP ,String printerName, boolean usb, boolean serial, boolean reseau, Ticket2 ticket, String errTitle, String errMsg,String portName , String baudRate,PrinterInfo data) {
        this.serialPrinter = serial;
        this.printerIP=printerIP;
        this.printerName = printerName;
        this.ticket=null;
        this.ticket2=ticket;
        this.usbPrinter = usb;
        this.reseauPrinter = reseau;
        this.errTitle = errTitle;
        this.errMsg = errMsg;
        this.portName = portName;
        this.baudRate = baudRate;
        this.printerData=data;
    }
    public Ticket getTicket() {
        return ticket;
    }

    /**
     * Setting one ticket kind does not clear the other, so after setter calls both may be
     * non-null.
     */
    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public boolean isSerialPrinter() {
        return serialPrinter;
    }

    public void setSerialPrinter(boolean serialPrinter) {
        this.serialPrinter = serialPrinter;
    }

    public boolean isReseauPrinter() {
        return reseauPrinter;
    }

    public void setReseauPrinter(boolean reseauPrinter) {
        this.reseauPrinter = reseauPrinter;
    }

    public String getPrinterIP() {
        return printerIP;
    }

    public void setPrinterIP(String printerIP) {
        this.printerIP = printerIP;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

     public Ticket2 getTicket2() {
        return ticket2;
    }

    /**
     * Like setTicket, this leaves ticket untouched.
     */
    public void setTicket2(Ticket2 ticket2) {
        this.ticket2 = ticket2;
    }

    public boolean isUsbPrinter() {
        return usbPrinter;
    }

    public void setUsbPrinter(boolean usbPrinter) {
        this.usbPrinter = usbPrinter;
    }
    public String getErrTitle() {
        return errTitle;
    }

    public void setErrTitle(String errTitle) {
        this.errTitle = errTitle;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
   
    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(String baudRate) {
        this.baudRate = baudRate;
    }
    /**
     * Hands this object with its current field values to Printer.print, so any setter calls must
     * come before this to take effect.
     */
    public void execute()
    {
       Printer.print(this);
    }
    
    public String getIdentifiantTicket() {
        return identifiantTicket;
    }

    public void setIdentifiantTicket(String identifiantTicket) {
        this.identifiantTicket = identifiantTicket;
    }

    public PrinterInfo getPrinterData() {
        return printerData;
    }

    public void setPrinterData(PrinterInfo printerData) {
        this.printerData = printerData;
    }
}

/*
 * Holds one printer's settings: id, name, type, namePrinter, ip, with, number, typePrinter, port
 * and band_rate. Instances come from the constructors, from the ten-column serializer, or from a
 * comma-separated line. getPrinterAsString writes eight fields in the order given by
 * getEntetOfCSV. The String constructor reads them back and turns the literal null that
 * concatenation produces into empty fields. The parsed first field lands in importedId rather than
 * id, so id stays 0.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

public class PrinterInfo {
    private int id;
    private String name;
    private String type;
    private String namePrinter;
    private String ip;
    private int with;
    private int number;
    private  int importedId;
private String port;
    private String typePrinter;
    private String band_rate;

    public PrinterInfo(int id, String name, String type, String namePrinter, String ip, int with, int number, String typePrinter, String port, String band_rate) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.namePrinter = namePrinter;
        this.ip = ip;
        this.with = with;
        this.number = number;
        this.typePrinter = typePrinter;
        this.port = port;
        this.band_rate=band_rate;
    }

    /**
     * Leaves namePrinter, port and band_rate null.
     */
    public PrinterInfo(int id, String name, String type, String ip, int with, int number, String typePrinter) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.ip = ip;
        this.with = with;
        this.number = number;
        this.typePrinter = typePrinter;
    }
  /**
   * Leaves band_rate null and sets port to null explicitly.
   */
  public PrinterInfo(int id, String name, String type, String namePrinter, String ip, int with, int number, String typePrinter) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.namePrinter = namePrinter;
        this.ip = ip;
        this.with = with;
        this.number = number;
        this.typePrinter = typePrinter;
        this.port=null;
    }
   public PrinterInfo(String printer) {
        // Removes the text null next to commas before splitting; limit -1 keeps trailing empty
        // fields. For 3,K,T,null,null,80,1,USB the first replace gives 3,K,T,,null,80,1,USB and
        // the second gives 3,K,T,,,80,1,USB. The split then yields eight entries, two of them
        // empty strings.
        String [] array = (printer.replace(",null,",",,").replace("null,",",")).replace(",null",",").split(",", -1);
       // Integer.valueOf throws NumberFormatException on an empty or non-numeric id, with or
       // number field. A line with fewer than eight fields throws ArrayIndexOutOfBoundsException.
       importedId=Integer.valueOf(array[0]);
       name=array[1];
       type=array[2];
        namePrinter=array[3];
        // Only ip turns an empty field back into null; namePrinter keeps the empty string.
        ip=array[4].isEmpty()?null:array[4];
        with=Integer.valueOf(array[5]);
        number=Integer.valueOf(array[6]);
        typePrinter=array[7];
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNamePrinter() {
        return namePrinter;
    }

    public void setNamePrinter(String namePrinter) {
        this.namePrinter = namePrinter;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getWith() {
        return with;
    }

    public void setWith(int with) {
        this.with = with;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTypePrinter() {
        return typePrinter;
    }

    public void setTypePrinter(String typePrinter) {
        this.typePrinter = typePrinter;
    }
    /**
     * String conversion yields only the name; getPrinterAsString gives the full line.
     */
    public String toString() {
        return name;
    }
    /**
     * Writes id first, which the String constructor reads into importedId. port and band_rate are
     * left out, and null fields appear as the word null, which the parser strips.
     */
    public String getPrinterAsString() {
        return ""+this
                .id+","+this.name + "," + this.type + "," + this.namePrinter + "," + this.ip + "," + this.with + "," + this.number + "," + this.typePrinter;
    }
    public String getEntetOfCSV() {
        return "id, name, type, namePrinter, ip, with, number, typePrinter";
    }
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            public Object readValues(DataRead dr) throws BasicException {
          return new PrinterInfo(dr.getInt(1),
                    dr.getString(2),
                    dr.getString(3),
                    dr.getString(4),
                    dr.getString(5),
                    dr.getInt(6),
                    dr.getInt(7),
                    dr.getString(8),
                    dr.getString(9),
                    dr.getString(10));
            }
        };
    }

    public String getBand_rate() {
        return band_rate;
    }

    public void setBand_rate(String band_rate) {
        this.band_rate = band_rate;
    }

    public int getImportedId() {
        return importedId;
    }

    public void setImportedId(int importedId) {
        this.importedId = importedId;
    }
}

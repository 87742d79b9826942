package com.telvozo.pos.printer.escpos;

/**
 * Séquences ESC/POS des imprimantes et de l'afficheur client.
 */
public class ESCPOS {

    public static final byte[] INIT = {0x1B, 0x40};
    public static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    public static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};
    public static final byte[] CUT = {0x1D, 0x56, 0x42, 0x00};
    /** Sélectionne l'afficheur client. */
    public static final byte[] SELECT_DISPLAY = {0x1B, 0x3D, 0x02};
    public static final byte[] VISOR_CLEAR = {0x0C};
    public static final byte[] VISOR_HOME = {0x1F, 0x24, 0x01, 0x01};
}

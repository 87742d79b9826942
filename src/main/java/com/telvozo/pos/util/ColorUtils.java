package com.telvozo.pos.util;

import java.awt.Color;

/**
 * Classe qui gere les couleurs de differents els
 * 
 * 
 */
public class ColorUtils
{
    /**
     * Recupere la couleur depuis la base en format rgb ensuite converti le
     * format decimal en hexadecimal (format specifique a javaFX) 102 51 153
     * 
     * @param valColor
     * @return le code hexdecimal de la couleur
     */
    public static String getColor(String valColor)
    {
        String[] tabColor = valColor.split(",");
        int red = Integer.parseInt(tabColor[0].trim());
        int green = Integer.parseInt(tabColor[1].trim());
        int blue = Integer.parseInt(tabColor[2].trim());
        Color color = new Color(red, green, blue);

        String hex = Integer.toHexString(color.getRGB() & 0xffffff);
        if (hex.length() < 6)
        {
            int length = 6 - hex.length();
            for (int h = 0; h < length; h++)
            {
                hex = "0" + hex;
            }
        }
        hex = "#" + hex;
        return hex;
    }

}

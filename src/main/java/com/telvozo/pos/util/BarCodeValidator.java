/*
 * Checks that a code of 8, 12, 13, 14 or 18 digits ends in the correct modulo-10 check digit,
 * returning false for any other length or any non-digit character.
 */
package com.telvozo.pos.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class BarCodeValidator {
	
	static Pattern pattern_digit = Pattern.compile("\\d+");
	
	private static int parseCharToInt(String s){	
		return Integer.parseInt(s);
	}
	
	private static String reverseString(String str) {

		return new StringBuilder(str).reverse().toString();

	}
	
	/**
	 * Arrays.asList is backed by the array, so the reversal also reorders the passed array; the
	 * caller reassigns the returned copy anyway.
	 */
	private static String[] reverseString(String[] strs) {
		List<String> list = Arrays.asList(strs);
        Collections.reverse(list);
        strs = list.toArray(new String[0]);
		return strs;
	}
	
	public static boolean isValidBarcode(String barcode){

		if(barcode.length() >= 8 && barcode.length() <= 18){
			if(barcode.length() == 8 || barcode.length() == 12 || barcode.length() == 13 || barcode.length() == 14 || barcode.length() == 18)
			{
				
				String c = barcode.substring(barcode.length() - 1);
				// le chiffre de controle doit etre un chiffre avant d'etre converti
				if(!pattern_digit.matcher(c).matches()){
					
					return false;
				}
				int last  = parseCharToInt(c);
				int check = 0;

				if(!pattern_digit.matcher(last+"").matches()){
					
					return false;
				}
				// Digits before the check digit are reversed so the one next to it gets index 0
				// and weight 3, after which weights alternate 1, 3.
				String[] split_barcode = barcode.substring(0, barcode.length()-1).split("");
				split_barcode = reverseString(split_barcode);
				int odd_pos = 0;// impaire
				int even_pos = 0;// paire
				for ( int i=0; i < split_barcode.length;i++){

					String string = split_barcode[i];
					if(pattern_digit.matcher(string).matches()){
						if( i%2 == 0){
							odd_pos += parseCharToInt(split_barcode[i])*3;
						} else{
							even_pos += parseCharToInt(split_barcode[i]);
						}
					}else{
						
						return false;
					}

				}
				

				// Example 4006381333931: the weighted sums are 69 and 20, total 89, so check is
				// (10 - 9) % 10 = 1, matching the last digit.
				check = (10 - ((even_pos + odd_pos) % 10)) % 10;
				
				
				return check==last;
			}else{
				
				return false;
			}
			
		}
		return false;
	}
}

package de.zenrinia.cosmobasics.util.helper;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.util.ArrayList;
import java.util.ResourceBundle;

public class HelperStringZenrinia {

	/**resource bundles for messages, names etc.*/
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	
	/**
	 * Creates a list of CAS numbers from a given String of CAS numbers. 
	 * 
	 * @param casNumberString String of CAS numbers
	 * @param separator string to separate the CAS numbers
	 * @return list of CAS number (without blanks)
	 */
	public static ArrayList<String> getCASNumberListFromString(String casNumberString, String separator){		
		
		ArrayList<String> casNumberList = new ArrayList<String>();
		// separator is a regular expression; trailing empty parts are dropped, and an empty input
		// gives a list with one empty string.
		String[] s = casNumberString.split(separator);
		
		for (int i = 0; i < s.length; i++){
			casNumberList.add(s[i].trim());
		}
		
		return casNumberList;
	}
	
	/**
	 * Creates a String of CAS numbers from a list of CAS numbers. 
	 * 
	 * @param casNumberList list of CAS numbers
	 * @param separator string to separate the CAS numbers
	 * @return list of CAS number as String (separated by ",")
	 */
	public static String getCASNumberStringFromList(ArrayList<String> casNumberList, String separator){		
		
		String casNumberString = "";
		
		for (int i = 0; i < casNumberList.size(); i++){
			if (i == 0){
				casNumberString = casNumberList.get(i);
			} else {
				// Entries are joined with ","; an empty list returns "".
				casNumberString = casNumberString + "," + casNumberList.get(i); 
			}
		}
		
		return casNumberString;
	}	
	
	/**
	 * formats a string for the usage as a search pattern with the wildcards "_" and "%"
	 * 
	 * @param fuzzyString String to format
	 * @return formated String
	 */
	public static String getFuzzyString(String fuzzyString){
		
		// delete zeros at the beginning of fuzzyString
		int i=0;
		// Literal "_" and "%" are removed before "?" and "*" become them, so only user wildcards
		// survive; e.g. "0012-5?*" becomes "125_%".
		while(i < fuzzyString.length() && fuzzyString.charAt(0)=='0'){
			// Leading zeros are dropped while i stays below the shrinking length, e.g. "0012"
			// becomes "12".
			fuzzyString = fuzzyString.substring(1);
			i++;
		}	

		// Replace all "_"
		fuzzyString = fuzzyString.replaceAll("\\_", "");
		
		// Replace all "%"
		fuzzyString = fuzzyString.replaceAll("\\%", "");
		
		
		// replace "?" with "_"
		fuzzyString = fuzzyString.replaceAll("\\?", "_");
		
		// replace "*" with "%"
		fuzzyString = fuzzyString.replaceAll("\\*", "%");		
		
		
		// Delete characters like " . " " - " " ] " " [ " " \ " " " "
		String strReplace = "";
		fuzzyString = fuzzyString.replaceAll("\\.", strReplace);
		fuzzyString = fuzzyString.replaceAll("\\-", strReplace);
		fuzzyString = fuzzyString.replaceAll("\\]", strReplace);
		fuzzyString = fuzzyString.replaceAll("\\[", strReplace);
		fuzzyString = fuzzyString.replaceAll("\\\\", strReplace);
		fuzzyString = fuzzyString.replaceAll("\"", strReplace);
		
		// replace whitespace, sign
		fuzzyString = fuzzyString.replaceAll("[\\s,+(){}`\u00b4'$/<>~|\u20ac@#=]+", strReplace);
		
		return fuzzyString; 
		
	}
	
	/**
	 * Returns a String[]: Splits the String values at the spaces
	 * 
	 * @param values String
	 * @return String[]: Split String without spaces
	 */
	public static String[] getValueList(String values){
		
		String[] res = null;
		
		// delete input spaces 
		values = values.trim();
		// One pass turns each pair of spaces into one, so "a  b" splits into {"a","b"}.
		values = values.replaceAll("  ", " ");
		
		// get the values
		res = values.split(" ");
		
		return res;
	}
	
	/**
	 * Returns a String[]: Splits the String values at the sep
	 * 
	 * @param values String to split
	 * @param sep separator string
	 * @return String[]: Split String without spaces 
	 */
	public static String[] getListOfString(String values, String sep){
		
		String[] res = null;
		
		// delete input spaces 
		values = values.trim();
		// All spaces go before splitting, so " a , b " with sep "," gives {"a","b"}; sep is a
		// regular expression.
		values = values.replaceAll(" ", "");
		
		// get the values
		res = values.split(sep);
		
		return res;
	}	
}

package de.zenrinia.cosmobasics.util.helper;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

public class HelperIOZenrinia{
	
	/**resource bundles for messages, names etc.*/
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	
	/**Integer to identify COSMO extension of files (COSMO, CCF, MCOS, MIC) */
	public static final int KEY_COSMO = 1;	
	
	/** Integer to identify energy file extension of files */
	public static final int KEY_ENERGY = 2;	
	
	/**
	 * returns all files with the file extension extKey in folder 'dir'
	 * 
	 * @param dir directory to search
	 * @param extKey integer key, identifiying the used extensions
	 * @return files in dir with the Extension of the given extKey
	 */
	public static File[] getFilesFromDirectory(File dir, int extKey){  			
		// fileList saves all selected files from dir
		File[] files = dir.listFiles();
		ArrayList<File> fileList = new ArrayList<File>();
		
		// listFiles gives null when dir is not a readable directory; then no files are returned.
		if (files == null) {
			return new File[0];
		}
		for (int i = 0; i < files.length; i++){
			File file = files[i];				
			
			//check if subdirectory
			if (file.isDirectory()) {	
				//all files from subdirectory
				File[] dirFiles = getFilesFromDirectory(file, extKey);				
				// Subdirectories are searched recursively, so matching files from the whole tree
				// are returned, never the directories themselves.
				fileList.addAll(Arrays.asList(dirFiles));		
				
			} else if (extKey == KEY_COSMO) {
				
				// Matches by case-sensitive name suffix from the resource bundle; any extKey other
				// than KEY_COSMO or KEY_ENERGY returns an empty array.
				if(file.getName().endsWith(resBCbasics.getString("EXT_COSMO")) || 
				   file.getName().endsWith(resBCbasics.getString("EXT_CCF")) ||
				   file.getName().endsWith(resBCbasics.getString("EXT_MCOS")) ||
				   file.getName().endsWith(resBCbasics.getString("EXT_MIC"))) {
					fileList.add(file);
				}
				
			} else if (extKey == KEY_ENERGY) {
				
				if(file.getName().endsWith(resBCbasics.getString("EXT_ENERGY"))) {
					fileList.add(file);
				} 
			}
		}
		// List from ArrayList
		return fileList.toArray(new File[0]);
	}	
}

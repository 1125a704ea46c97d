/*
 * Collects energies from calculation output into lists of doubles, kept in the order they appear.
 * read and readRiper scan the file given to the constructor, so they need the File constructor.
 * readString and readWoelflingString parse a string passed in and never touch the file.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.util.Patterns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConvergenceReader {

	private File file;
	/**
	 * Matches "energy" followed by any spaces and any number of "=". readString starts its number
	 * search at the end of this match.
	 */
	private static final Pattern pEnergy = Pattern.compile("energy *=*");
	
	public ConvergenceReader(){
		
	}
	
	public ConvergenceReader(File file){
		this.file = file;
	}
	
	public List<Double> read(boolean ignoreLastPoint) throws IOException{
		ArrayList<Double> energyList = new ArrayList<Double>();
				
		BufferedReader bufreader = new BufferedReader(new FileReader(file));
		try{
			String line;
			while ((line = bufreader.readLine()) != null) {
				// The energy is taken from the line after each "ITERATION" line. Any exception
				// ends the scan and keeps the values read so far.
				if (line.indexOf("ITERATION") != -1){
					line = bufreader.readLine();
					Matcher m = Patterns.PDECIMAL.matcher(line);
					// the energy is the second decimal number of the line
					m.find();
					if (m.find()){
						double energy = Double.parseDouble(line.substring(m.start(), m.end()));
						energyList.add(energy);
					}
				}
			}
			// With ignoreLastPoint, only the final collected value is dropped. An empty list stays
			// empty.
			if (ignoreLastPoint && energyList.size() > 0)
				energyList.remove(energyList.size()-1);
		} catch (Exception e){
			// keep the values read so far
		} finally {
			bufreader.close();
		}
		return energyList;
	}
	
	public List<Double> readString(String strGradient){
		ArrayList<Double> energyList = new ArrayList<Double>();

		try{
			// This splits only on the platform line separator, so text with other line endings is
			// seen as a single line.
			String[] lines = strGradient.split(System.getProperty("line.separator"));
			for(int i=0;i<lines.length;i++){
				if (lines[i].indexOf("cycle")!=-1){
					Matcher mEnergy = pEnergy.matcher(lines[i]);
					if (mEnergy.find()){
						Matcher m = Patterns.PDECIMAL.matcher(lines[i]);
						// Searching from mEnergy.end() skips earlier numbers. For example, "cycle
						// = 3 energy = ..." yields the value after "energy =", not the 3.
						if (m.find(mEnergy.end())){
							double energy = Double.parseDouble(lines[i].substring(m.start(), m.end()));
							energyList.add(energy);
						}
					}
				}
			}
		} catch (Exception e){
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		return energyList;
	}
	
	public List<Double> readWoelflingString(String strWoelflingEnergy){
		ArrayList<Double> energyList = new ArrayList<Double>();

		try{
			String[] lines = strWoelflingEnergy.split(System.getProperty("line.separator"));
			for(int i=0;i<lines.length;i++){
				// Each line contributes its first PDECIMAL match, and lines without a match are
				// skipped.
				Matcher m = Patterns.PDECIMAL.matcher(lines[i]);
				if (m.find()){
					double energy = Double.parseDouble(lines[i].substring(m.start(), m.end()));
					energyList.add(energy);
				}
			}
		} catch (Exception e){
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		return energyList;
	}
	
	public List<Double> readRiper() throws IOException{
		ArrayList<Double> energyList = new ArrayList<Double>();
		String line, tempLine;
		BufferedReader bufreader = new BufferedReader(new FileReader(file));
		boolean scfFound = false;
		try{
			while ((line = bufreader.readLine()) != null) {
				// Only "TOTAL ENERGY" lines that come after the first "SCF iteration" line are
				// counted.
				if (line.indexOf("SCF iteration") != -1){
					scfFound = true;
				} else if(scfFound && (line.indexOf("TOTAL ENERGY") != -1)){
					// This takes the text between the first "=" and the character before the last
					// "|". For example, "| TOTAL ENERGY = -1.5 |" gives "-1.5". A line without "|"
					// throws, which ends the scan with the values read so far.
					tempLine = line.substring(line.indexOf("=")+1, line.lastIndexOf("|")-1).trim();
					double energy = JHelper.getDoubleFromString(tempLine);
					energyList.add(energy);
				}
			}
		} catch (Exception e){
			// keep the values read so far
		} finally {
			bufreader.close();
		}
		return energyList;
	}
}

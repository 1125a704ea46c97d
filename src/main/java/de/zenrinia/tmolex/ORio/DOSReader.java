package de.zenrinia.tmolex.ORio;

import de.zenrinia.tmolex.menus.results.dos.DOS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class DOSReader {
	private final File file;
	private final DOS dos = new DOS();

	public DOSReader(File file) {
		this.file = file;
	}

	/**
	 * Only IOExceptions are swallowed. Runtime errors propagate, such as a file with fewer than
	 * two lines.
	 */
	public void readDosFile() throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));

			// skip header line
			br.readLine();
			
			//get no. of columns
			String line = br.readLine();
			// The column count is the token count of the second line minus one, so 5 tokens give 4
			// columns and the last token of each row is never read.
			int noColumns = line.trim().split(" +").length-1;
			ArrayList<Double>[] allValues = new ArrayList[noColumns];
			for(int i=0;i<noColumns;i++){
				allValues[i] = new ArrayList<Double>();
			}
			
			// read values until the end of the file
			while ((line = br.readLine()) != null) {
				String[] values = line.trim().split(" +");
				for(int i=0;i<allValues.length;i++){
					try {
						double value = Double.parseDouble(values[i]);
						allValues[i].add(value);
					} catch (Exception e){
						e.printStackTrace();
						// A missing or non-numeric field keeps its row position as NaN.
						allValues[i].add(Double.NaN);
					}
				}
			}
			//convert array lists to double array
			for(int i=0;i<noColumns;i++){
				double[] newArray = new double[allValues[i].size()];
				for(int j=0;j<allValues[i].size();j++){
					newArray[j] = allValues[i].get(j);
				}
				// noColumns must not exceed the length of DOS.orbitalChar.
				dos.addColumn(DOS.orbitalChar[i], newArray);
			}

		} catch (IOException e) {
			// if whatever goes wrong, simply do not set dos, and remain
			// silent
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	public DOS getDos() {
		return dos;
	}
}

/*
 * Turns a band-structure run into per-orbital plots. When the job's kpoints control field is
 * active and contains kptlines, the point counts of all recipr segments are summed to give the
 * number of data lines per orbital. The band plot file is then cut into blocks of that size, and
 * each block becomes an OrbitalPlot that is named and marked occupied from the molecule's MO list.
 * A line mentioning beta switches the naming to beta-spin orbitals. The Fermi level is then read
 * from the job's output file and set on the last plot, so callers run readBandPlot before
 * getOrbitalPlots.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.menus.results.bands.OrbitalPlot;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.util.Patterns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;

public class BandPlotReader {

	private final Job job;
	/**
	 * Collects plots in file order; it keeps growing if readBandPlot is called again on the same
	 * reader.
	 */
	private final ArrayList<OrbitalPlot> orbitalPlots = new ArrayList<OrbitalPlot>();
	private Matcher mNumber;
	/**
	 * Indexed by spin + 1, so spin -1 gives "b", 0 gives "ab" and 1 gives "a" as the name suffix.
	 */
	private static final String[] spinChar = {"b","ab","a"};
	
	public BandPlotReader(Job job) {
		this.job = job;
	}
	
	public void readBandPlot() throws IOException{
		
		String strBandPlot = job.getWorkingDirectory().getPath()+File.separator+TmoleX.resBTmoleX.getString("FN_BAND_PLOT");
		BufferedReader br = null;
		OrbitalPlot actOrbitalPlot=null;
		// Becomes the total k-point count, because every orbital block in the plot file is that
		// many data lines long.
		int noLinesForOrbital=1;
		double [] xVal=null;
		double [] yVal=null;
		
		int ipoint=0;
		int countPoints=0;
		// Symmetry indices searched for in the MO list when naming open-shell orbitals; blocks
		// after the beta marker use betaCounter, earlier ones alphaClosedCounter, and both start
		// at 1.
		int betaCounter = 1, alphaClosedCounter = 1;
		
		if(job.getControlData().getControlField("kpoints").isActive()){
 		  if(job.getControlData().getControlField("kpoints").getContent().indexOf("kptlines")!=-1){
			  mNumber = Patterns.PDECIMAL.matcher(job.getControlData().getControlField("kpoints").getContent());
			    // Splitting on "recipr" leaves the text before the first segment at index 0, so
			    // ranges gets one slot per segment.
			    String []strRecipr= job.getControlData().getControlField("kpoints").getContent().trim().split("recipr");
			    int []ranges= new int[strRecipr.length-1];
			    for(int i=1;i<strRecipr.length;i++){
			       String[] reciprvalues=strRecipr[i].trim().split(" +");
			       // The last token of a segment is taken as its point count for 7, 5 or 3 tokens;
			       // for example, the seven tokens "0 0 0 0.5 0 0 20" give 20. Any other length
			       // leaves the slot at 0 and adds nothing to the total.
			       if(reciprvalues.length==7){
			    	   ranges[i-1]=Integer.parseInt(reciprvalues[6]);
			    	   countPoints+=ranges[i-1];
			       } else if(reciprvalues.length==5){
			    	   ranges[i-1]=Integer.parseInt(reciprvalues[4]);
			    	   countPoints+=ranges[i-1];
			       }else if(reciprvalues.length==3){
			    	   ranges[i-1]=Integer.parseInt(reciprvalues[2]);
			    	   countPoints+=ranges[i-1];
			       }
			    }
			    noLinesForOrbital*=countPoints;
		 
			try{
			  br = new BufferedReader(new FileReader(new File(strBandPlot)));
			  // The first line of the plot file is a header and is skipped.
			  br.readLine();
			  boolean first=true;
			  boolean hasBetaShells = false;
				String line;
				while ((line = br.readLine()) != null) {
					if(ipoint==noLinesForOrbital || first){
						if(actOrbitalPlot!=null){
							actOrbitalPlot.setxVal(xVal);
							actOrbitalPlot.setyVal(yVal);
							orbitalPlots.add(actOrbitalPlot);
							// set orbital name and occupation
							if(job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getSpin()!=0){
								if(hasBetaShells){
									actOrbitalPlot.setBetaShell(true);
									for(int i = 0; i < job.getControlData().getMolecule().getMOList().getNrOfMOs(); i++)
										if(job.getControlData().getMolecule().getMOList().getMo(i).getSymIndex()==betaCounter && job.getControlData().getMolecule().getMOList().getMo(i).getSpin() == -1){
											actOrbitalPlot.setOrbitalName(job.getControlData().getMolecule().getMOList().getMo(i).getSymIndex()+job.getControlData().getMolecule().getMOList().getMo(i).getSymmetry()+"_"+spinChar[job.getControlData().getMolecule().getMOList().getMo(i).getSpin()+1]);
											actOrbitalPlot.setOccupied(job.getControlData().getMolecule().getMOList().getMo(i).getOccupation() != 0);
											break;
										}
								} else{
									for(int i = 0; i < job.getControlData().getMolecule().getMOList().getNrOfMOs(); i++)
										if(job.getControlData().getMolecule().getMOList().getMo(i).getSymIndex()==alphaClosedCounter && job.getControlData().getMolecule().getMOList().getMo(i).getSpin() == 1){
											actOrbitalPlot.setOrbitalName(job.getControlData().getMolecule().getMOList().getMo(i).getSymIndex()+job.getControlData().getMolecule().getMOList().getMo(i).getSymmetry()+"_"+spinChar[job.getControlData().getMolecule().getMOList().getMo(i).getSpin()+1]);
											actOrbitalPlot.setOccupied(job.getControlData().getMolecule().getMOList().getMo(i).getOccupation() != 0);
											break;
										}
								}
							} else{
								actOrbitalPlot.setOrbitalName(job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getSymIndex()+job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getSymmetry()+"_"+spinChar[job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getSpin()+1]);
								actOrbitalPlot.setOccupied(job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getOccupation() != 0);
								actOrbitalPlot.setBetaShell(false);
							}
							// The counters advance after every stored block inside the loop,
							// including blocks that were named directly.
							if(hasBetaShells){
								betaCounter++;
							} else{
								alphaClosedCounter++;
							}
						}
						actOrbitalPlot=new OrbitalPlot();
						xVal = new double[noLinesForOrbital];
						yVal = new double[noLinesForOrbital];
						ipoint=0;
						first=false;
						actOrbitalPlot.setRanges(ranges);
					} 
					
					// A line containing beta only sets the flag and is never read as data. Because
					// the block check runs first, a marker that follows a full block still leaves
					// that block named as alpha.
					if(line.indexOf("beta")!=-1){
						hasBetaShells=true;
						continue;
					}
					
					// Lines with more than three tokens are data, with the fourth column as x and
					// the fifth as y. Shorter lines are ignored and do not count toward the block.
					String[] numbers=line.trim().split(" +");
					if(numbers.length>3){
						xVal[ipoint]=Double.parseDouble(numbers[3]);
						yVal[ipoint]=Double.parseDouble(numbers[4]);
						ipoint++;
					}
				}
				// The last block never reaches the boundary check inside the loop, so it is stored
				// and named here, and the counters are not advanced afterwards.
				if(actOrbitalPlot!=null){
					
					actOrbitalPlot.setxVal(xVal);
					actOrbitalPlot.setyVal(yVal);
					orbitalPlots.add(actOrbitalPlot);
					// set orbital name and occupation
					if(job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getSpin()!=0){
						if(hasBetaShells){
							actOrbitalPlot.setBetaShell(true);
							for(int i = 0; i < job.getControlData().getMolecule().getMOList().getNrOfMOs(); i++)
								if(job.getControlData().getMolecule().getMOList().getMo(i).getSymIndex()==betaCounter && job.getControlData().getMolecule().getMOList().getMo(i).getSpin() == -1){
									actOrbitalPlot.setOrbitalName(job.getControlData().getMolecule().getMOList().getMo(i).getSymIndex()+job.getControlData().getMolecule().getMOList().getMo(i).getSymmetry()+"_"+spinChar[job.getControlData().getMolecule().getMOList().getMo(i).getSpin()+1]);
									actOrbitalPlot.setOccupied(job.getControlData().getMolecule().getMOList().getMo(i).getOccupation() != 0);
									break;
								}
						} else{
							for(int i = 0; i < job.getControlData().getMolecule().getMOList().getNrOfMOs(); i++)
								if(job.getControlData().getMolecule().getMOList().getMo(i).getSymIndex()==alphaClosedCounter && job.getControlData().getMolecule().getMOList().getMo(i).getSpin() == 1){
									actOrbitalPlot.setOrbitalName(job.getControlData().getMolecule().getMOList().getMo(i).getSymIndex()+job.getControlData().getMolecule().getMOList().getMo(i).getSymmetry()+"_"+spinChar[job.getControlData().getMolecule().getMOList().getMo(i).getSpin()+1]);
									actOrbitalPlot.setOccupied(job.getControlData().getMolecule().getMOList().getMo(i).getOccupation() != 0);
									break;
								}
						}
					} else{
						actOrbitalPlot.setOrbitalName(job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getSymIndex()+job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getSymmetry()+"_"+spinChar[job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getSpin()+1]);
						actOrbitalPlot.setOccupied(job.getControlData().getMolecule().getMOList().getMo(orbitalPlots.size()-1).getOccupation() != 0);
						actOrbitalPlot.setBetaShell(false);
					}
				}
			 } catch (IOException e){
				 
			 }
			finally{
				if(br!=null) br.close();
			}
		  }
		  // Read whenever kpoints is active, but the Fermi level lands on a plot only if the
		  // kptlines branch created one.
		  String strout= job.getWorkingDirectory().getPath()+File.separator+job.getStrOut();
		  try{
			  br = new BufferedReader(new FileReader(new File(strout)));
			  br.readLine();
				String line;
				while ((line = br.readLine()) != null) {
					// Only the first line carrying this label is used, and the loop stops after it
					// even when no number is found.
					if(line.indexOf("Fermi level            =")==-1)continue;
					mNumber=Patterns.PDECIMAL.matcher(line);
					// The first decimal match is set on actOrbitalPlot, the last plot created.
					if(actOrbitalPlot!=null && mNumber.find()){
						actOrbitalPlot.setFermi(Double.parseDouble(line.substring(mNumber.start(), mNumber.end())));
					}
					break;
				}			  
		  } catch (IOException e){
			  
		  }
		 finally{
			if(br!=null) br.close();
		 }
	  }
}
	/**
	 * Returns the field itself, so changes the caller makes to the list affect this reader's
	 * collection.
	 */
	public ArrayList<OrbitalPlot> getOrbitalPlots() {
		return orbitalPlots;
	}
	
}

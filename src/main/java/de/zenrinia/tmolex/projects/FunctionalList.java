package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORio.FunctionalReader;
import de.zenrinia.tmolex.TmoleXRessources;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Singleton registry of functionals keyed by keyword, filled once from the functional file on the
 * first getInstance call.
 */
public class FunctionalList {
	/** HashMap with key Functionnal.keyword and value Functional */
	private final Map<String, Functional> functionals = new HashMap<>();
	/** Instance of a FunctionalList */
	private static FunctionalList functionalList;
	/** List of all functionals which are favorite*/
	private List<String> functionalLabelList;
	/** List of all functionals as ArrayList */
	private ArrayList<Functional> functionalsAsList;
	/** List of all favorite functionals */
	private ArrayList<String> favfunctionalList;
	
	private FunctionalList() {}
	
	/**
	 * Fills the functional map from the functional file
	 */
	public static void fillList() 
	{
		final FunctionalReader functionalReader = new FunctionalReader();
		try {
			// The reader fills the static instance, so that field must already be assigned.
			// Failures are logged, leaving the map partly or fully empty.
			functionalReader.readFunctionals(new File(TmoleXRessources.getFunctionalFilePath()),functionalList);			
		} catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(),e);}
		
	}

	public Functional add(String functionalKeyword, Functional functional) {
		// Returns the functional previously stored under this keyword, or null; a duplicate
		// keyword replaces the earlier entry.
		return functionals.put(functionalKeyword, functional);
	}

	public Functional get(String functionalKeyword) {
		return functionals.get(functionalKeyword);
	}

	/**
	 * Gets the functional label for an keyword
	 * 
	 * @param keyword the functionals keyword
	 * @return the label of the functional
	 */
	public String getLabel(String keyword) 
	{
		// An unknown keyword gives null.
		if(functionals.get(keyword)!=null)
			return (functionals.get(keyword)).getName();
		return null;
	}
	
	/**
	 * This methode searches in the database for the functional keyword
	 * with given label
	 * 
	 * @param label the functional label
	 * @return the functional keyword ( e.g B-LYP), empty string, if not found
	 */
	public String getFunctionalKeyword(String label)
	{
		// Linear search by name. If several functionals share a label, hash order decides which
		// keyword is returned; if none matches, the result is an empty string.
		final Iterator<String> iter = functionals.keySet().iterator();
		String key = "";		
		while(iter.hasNext())
		{
			final String candidate = iter.next();
			if((functionals.get(candidate)).getName().equals(label))
			{
				key = candidate;
				break;
			}
		}
		return key;
	}
	
	public String getFuntionalTooltipForKeyword(String keyword) {
		// The keyword must be present in the map.
		return functionals.get(keyword).getName() + " " + functionals.get(keyword).getTypeAsString() + ", correlation:"+functionals.get(keyword).getCorrelationname()+", exchange:"+functionals.get(keyword).getExchangename();
	}
	
	public static FunctionalList getInstance() {
		if(functionalList == null){
			// The instance is assigned before fillList because fillList passes the static field to
			// the reader.
			functionalList = new FunctionalList();
			fillList();
		}
		return functionalList;
	}
	
	public int size() {
		return functionals.size();
	}
	
	public void clear() {
		functionals.clear();
	}
	
	public Functional getFunctional(int i) {
		// The id-sorted copy is built on the first call and then kept. Index i follows id order,
		// e.g. ids 7, 3, 5 give 3, 5, 7.
		if (functionalsAsList == null) {
			functionalsAsList = new ArrayList<>(functionals.values());
			functionalsAsList.sort(new IDComparator());
		}
		return functionalsAsList.get(i);
	}
	
	/**
	 * Generates a list of favorite functional labels.
	 * @param periodic is it a periodic functional
	 * @return a list of favorite functional names
	 */
	public List<String> getFunctionalLabelList(boolean periodic, String dispersion, String feature) 
	{
		// The same list object is cleared and refilled on every call, so a list returned earlier
		// changes with the next call.
		if(functionalLabelList == null)
			functionalLabelList = new ArrayList<>();
		else
			functionalLabelList.clear();
		for (int i=0;i<functionals.size();i++) {
			// A favorite qualifies when its dispersion is possible (or STR_NONE is asked for) and
			// the feature is null or supported. Periodic must match, except that periodic
			// functionals also qualify for a non-periodic request.
			if (getFunctional(i).isPeriodic()==periodic &&
					( (getFunctional(i).isDispersionPossible(dispersion)) || (dispersion.equals(JobType.STR_NONE)) ) &&
					( feature == null || (getFunctional(i).isFeaturePossible(feature)) ) &&
					(getFunctional(i).isFavorite()) ) {
				functionalLabelList.add(getFunctional(i).getName());
			} else if (getFunctional(i).isPeriodic()==true && periodic==false &&
					( (getFunctional(i).isDispersionPossible(dispersion)) || (dispersion.equals(JobType.STR_NONE)) ) &&
					( feature == null || (getFunctional(i).isFeaturePossible(feature)) ) &&
					(getFunctional(i).isFavorite()) ) {
				functionalLabelList.add(getFunctional(i).getName());
			}
		}
		return functionalLabelList;
	}
	
	/**
	 * Gibt eine Liste aller favorisierten Funktionale zurück.
	 * 
	 * @return ArrayList<String> array-Liste mit allen Namen der Favoriten
	 */
	public ArrayList<String> getFavoriteFunctionalList(){
		
		// The same list object is reused, as above.
		if(favfunctionalList == null)
			favfunctionalList = new ArrayList<>();
		else
			this.favfunctionalList.clear();
		for(int i=0;i<functionals.size();i++){
			if(getFunctional(i).isFavorite()) favfunctionalList.add(getFunctional(i).getName());
		}
		return favfunctionalList;
	}
	
	/**
	 * Setzt alle Eintraege der Funktionalliste auf nichtflavorisiert.
	 */
	public void clearFavorites(){
		for(int i=0;i<functionals.size();i++){
			getFunctional(i).setFavorite(false);
		}
	}
	
	/**
	 * Setzt das Funktional, das zu einem uebergebenen Funktionalnamen gehoert, auf 
	 * "favorisiert". Funktionen, die keine Funktionalnamen darstellen werden uebergangen. 
	 * 
	 * @param functionalLabel Der Name des Funktionals, das favorisiert werden soll.
	 */
	public void setFavorite(String functionalLabel){
		// Labels that match no functional's name are ignored.
		if(getFunctionalKeyword(functionalLabel).length()>0 && get(getFunctionalKeyword(functionalLabel)) != null){
			get(getFunctionalKeyword(functionalLabel)).setFavorite(true);
		}
	}
	
	// needed to sort functionals
	class IDComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// Ascending by id; equal ids compare as equal.
			if (((Functional)o1).getId()==((Functional)o2).getId()) return(0);
			if (((Functional)o1).getId()>((Functional)o2).getId()) return(1);
			return(-1);
		}
	}
}

/*
 * Holds one density functional entry: its names, keyword, citation, a numeric type with its text
 * form, a periodic flag, a favourite flag and an id. Two maps record which dispersion corrections
 * and which features the functional allows, and a key that was never set reads as not allowed.
 * FunctionalList keeps these objects keyed by keyword, orders them by id and filters them on the
 * periodic, dispersion, feature and favourite values held here.
 */
package de.zenrinia.tmolex.projects;

import java.util.HashMap;
import java.util.Map;

public class Functional {
	private int type;
	private String name;
	private String dftKeyword;
	private String exchangename;
	private String correlationname;
	private String citation;
	private boolean periodic;
	/**
	 * Keys are the JobType dispersion constants produced by setDisperson, not the raw keywords it
	 * receives.
	 */
	private final Map<String, Boolean> dispersions = new HashMap<>();
	private final Map<String, Boolean> features = new HashMap<>();
	private boolean favorite;
	/**
	 * Sort key: FunctionalList orders its indexed list by comparing ids.
	 */
	private int id;
	
	public static final int UNKNOWN = 1;
	public static final int GGA = 1;
	public static final int MGGA = 2;
	public static final int HYBRID_GGA = 3;
	public static final int HYBRID_META_GGA = 4;
	public static final int LONG_RACE_CORRECTED = 5;
	public static final int LOCAL_HYBRID = 6;
	
	public static final String STR_UNKNOWN = "unknown";
	public static final String STR_GGA = "GGA";
	public static final String STR_MGGA = "MGGA";
	public static final String STR_HYBRID_GGA = "hybrid GGA";
	public static final String STR_HYBRID_META_GGA = "hybrid meta GGA";
	public static final String STR_LONG_RACE_CORRECTED = "long range corrected";
	public static final String STR_LOCAL_HYBRID = "local hybrid";
	
	public Functional(int id) {
		this.id = id;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * @return the favorite
	 */
	public boolean isFavorite() {
		return favorite;
	}

	/**
	 * @param favorite the favorite to set
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * @return the periodic
	 */
	public boolean isPeriodic() {
		return periodic;
	}

	/**
	 * @param periodic the periodic to set
	 */
	public void setPeriodic(boolean periodic) {
		this.periodic = periodic;
	}

	/**
	 * @return the citation
	 */
	public String getCitation() {
		return citation;
	}

	/**
	 * @param citation the citation to set
	 */
	public void setCitation(String citation) {
		this.citation = citation;
	}

	/**
	 * @return the correlationname
	 */
	public String getCorrelationname() {
		return correlationname;
	}

	/**
	 * @param correlationname the correlationname to set
	 */
	public void setCorrelationname(String correlationname) {
		this.correlationname = correlationname;
	}

	/**
	 * @return the exchangename
	 */
	public String getExchangename() {
		return exchangename;
	}

	/**
	 * @param exchangename the exchangename to set
	 */
	public void setExchangename(String exchangename) {
		this.exchangename = exchangename;
	}

	public String getDftKeyword() {
		return dftKeyword;
	}

	public void setDftKeyword(String dftKeyword) {
		this.dftKeyword = dftKeyword;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Any string without a match, including STR_UNKNOWN, sets GGA; a null argument throws
	 * NullPointerException because a switch on a String dereferences it.
	 */
	public void setTypeAsString(String type) {
		switch (type) {
		case STR_GGA :
			this.type = Functional.GGA;
			break;
		case STR_MGGA :
			this.type = Functional.MGGA;
			break;
		case STR_HYBRID_GGA :
			this.type = Functional.HYBRID_GGA;
			break;
		case STR_HYBRID_META_GGA :
			this.type = Functional.HYBRID_META_GGA;
			break;
		case STR_LONG_RACE_CORRECTED :
			this.type = Functional.LONG_RACE_CORRECTED;
			break;
		case STR_LOCAL_HYBRID :
			this.type = Functional.LOCAL_HYBRID;
			break;
		default :
			this.type = Functional.GGA;
		}
	}
	
	/**
	 * Values outside 1 to 6 return STR_UNKNOWN; for example, a type that was never set stays 0 and
	 * reads as unknown.
	 */
	public String getTypeAsString() {
		switch (type) {
		case Functional.GGA :
			return STR_GGA;
		case MGGA :
			return STR_MGGA; 
		case HYBRID_GGA :
			return STR_HYBRID_GGA;
		case HYBRID_META_GGA :
			return STR_HYBRID_META_GGA;
		case LONG_RACE_CORRECTED :
			return STR_LONG_RACE_CORRECTED;
		case LOCAL_HYBRID :
			return STR_LOCAL_HYBRID;
		default :
			return STR_UNKNOWN;
		}
	}
	
	/**
	 * Translates the keyword to its JobType constant before storing it: setDisperson("dftd3bj",
	 * true) stores true under JobType.STR_D3_BJ. "forcedisp" and any keyword not listed here are
	 * ignored.
	 */
	public void setDisperson(String dispersion, boolean possible) {
		if (! dispersion.equals("forcedisp")) {
			if (dispersion.equals("dftd2")) {
				dispersions.put(JobType.STR_D2, possible);
			} else
			if (dispersion.equals("dftd3zero")) {
				dispersions.put(JobType.STR_D3, possible);
			} else
			if (dispersion.equals("dftd3bj")) {
				dispersions.put(JobType.STR_D3_BJ, possible);
			} else
			if (dispersion.equals("dftd4")) {
				dispersions.put(JobType.STR_D4, possible);
			}
		}
	}

	/**
	 * Removes by the given key as is, so pass the JobType constant, not the keyword that was given
	 * to setDisperson.
	 */
	public void removeDisperson(String dispersion) {
		dispersions.remove(dispersion);
	}
	
	/**
	 * Returns false both for a key never set and for one set to false.
	 */
	public boolean isDispersionPossible(String dispersion) {
		if (dispersions.get(dispersion) != null) {
			return dispersions.get(dispersion).booleanValue();
		} else {
			return false;
		}
	}
	
	/**
	 * Features are stored under the given name unchanged, with no keyword translation.
	 */
	public void setFeature(String feature, boolean possible) {
		features.put(feature, possible);
	}

	public void removeFeature(String feature) {
		features.remove(feature);
	}
	
	/**
	 * As with dispersions, an absent key gives false.
	 */
	public boolean isFeaturePossible(String feature) {
		if (features.get(feature) != null) {
			return features.get(feature).booleanValue();
		} else {
			return false;
		}
	}

}

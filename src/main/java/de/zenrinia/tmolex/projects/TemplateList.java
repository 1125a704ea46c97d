package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * This class is used for storing a list of templates.
 * The project contains a list of templates, with an optimized template for mopac.
 */
public class TemplateList implements Serializable, Cloneable {

	/** the templatList of this project */
	private ArrayList<TemplateType> templateList = new ArrayList<TemplateType>();

	/* serial version uid, if class changed */
	private static final long serialVersionUID = 31L;

	/** Der Dateiname fuer die Template Datei */
	public static final String DEFAULT_FILENAME = "template.xml";

	/**
	 * Returns the number of elements in this list.
	 * 
	 * @return the number of items stored in this list.
	 */
	public int size() {
		return templateList.size();
	}

	/**
	 * Fügt einen neuen Tempalte vom Typ TemplateType ein. Diese muss vom Typ
	 * Template oder MopacTemplate sein.
	 * 
	 * @param template
	 *            ein template vom Typ Template oder MopacTemplate.
	 */
	public void addTemplate(TemplateType template) {
		// No type check is done, so any TemplateType is accepted.
		templateList.add(template);
	}

	/**
	 * Fügt einen neuen Tempalte vom Typ TemplateType hinzu. Diese muss vom Typ
	 * Template oder MopacTemplate sein.
	 * 
	 * @param pos
	 *            Index an dieser Stelle wird der template eingefügt, das bisher
	 *            an dieser Stelle vorhandene und alle folgenden verschieben sich
	 *            um Eins.
	 * @param template ein template vom Typ Template oder MopacTemplate.
	 */
	public void addTemplate(int pos, TemplateType template) {
		templateList.add(pos, template);
	}

	/**
	 * Removes a template from this list.
	 * 
	 * @param template
	 *            the template to delete.
	 */
	public void removeTemplate(TemplateType template) {
		// Removes the first equal element. Template defines no equals, so for it this means the
		// same instance.
		templateList.remove(template);
	}

	/**
	 * Removes the template at the specified position in this list. Shifts any
	 * subsequent elements to the left (subtracts one from their indices).
	 * 
	 * @param i
	 *            the index of the element to be deleted.
	 * @exception IndexOutOfBoundsException
	 *                on wrong index.
	 */
	public void remove(int i) {
		templateList.remove(i);
	}

	/**
	 * reset TemplateList to an empty state.
	 */
	public void clear() {
		templateList.clear();
	}

	/**
	 * Returns the template at the specified position.
	 * 
	 * @param i
	 *            index of element to return.
	 * @exception IndexOutOfBoundsException
	 *                wrong index.
	 */
	public TemplateType get(int i) {
		return templateList.get(i);
	}

	/**
	 * Returns the index in this list of the first occurrence of the specified
	 * element, or -1 if this List does not contain this element.
	 * 
	 * @param template
	 *            die Stelle von diesem Template wird gesucht
	 * @return Die Position des Templates innerhalb der Liste.
	 */
	public int indexOf(TemplateType template) {
		return templateList.indexOf(template);
	}

	/**
	 * Diese Funktion liefert den i. Job-Tempalte
	 * 
	 * @param i
	 *            der i. Eintrag unter den Jobs.
	 * @return gibt den Job zurück oder null wenn es ihn nicht gibt.
	 */
	public TemplateType getJobTemplate(int i) {
		// i counts only Template entries, and other types are skipped. For example, in [Mopac, T0,
		// T1], i = 1 gives T1. A negative or too large i gives null.
		int jobCounter = 0;
		TemplateType theOne = null;
		for (TemplateType one : templateList) {
			if (!(one instanceof Template)) {
				continue;
			}
			if (jobCounter == i) {
				theOne = one;
				break;
			} else {
				jobCounter++;
			}
		}
		return theOne;
	}

	/**
	 * Die Funltion liefert den MOpacTemplate Eintrag.
	 * 
	 * @return Nullwenn kein MoPAc-Eintrag, MopacTemplate wenn er in der
	 *         Projektliste ist.
	 */
	public TemplateType getMopacTemplate() {
		// The first MopacTemplate in list order, or null if there is none.
		TemplateType theOne = null;
		for (TemplateType one : templateList) {
			if (one instanceof MopacTemplate) {
				theOne = one;
				break;
			}
		}
		return theOne;
	}

	/**
	 * @return Die Anzahl an mopac Templates die in der Liste enthalten sind.
	 */
	public int getCountMopacTemplates() {
		int mopacCounter = 0;
		for (TemplateType one : templateList) {
			if (one instanceof MopacTemplate) {
				mopacCounter++;
			}
		}
		return mopacCounter;
	}

	/**
	 * Liefert die Anzahl an Templates wodie von diesem Typ Template sind.
	 * 
	 * @return die Anzahl an Templates wodie von diesem Typ Template sind.
	 */
	public int getCountJobTemplates() {
		int jobCounter = 0;
		for (TemplateType one : templateList) {
			if (one instanceof Template) {
				jobCounter++;
			}
		}
		return jobCounter;
	}

	@Override
	public TemplateList clone() {
		try {
			// The list is rebuilt with a clone of each entry. Entries that are neither Template
			// nor MopacTemplate are dropped from the copy.
			final TemplateList clonedTemplateList = (TemplateList)super.clone();
			clonedTemplateList.templateList = new ArrayList<TemplateType>();
			if (templateList != null && templateList.size() > 0) {
				for (TemplateType templateType : templateList) {
					if (templateType instanceof Template) {
						clonedTemplateList.templateList.add(templateType.clone());
					} else if (templateType instanceof MopacTemplate) {
						clonedTemplateList.templateList.add(templateType.clone());
					}
				}
			}
			return clonedTemplateList;
		} catch (CloneNotSupportedException ce) {
			CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
			throw new InternalError();
		}
	}

	/**
	 * True when any Template is a geometry job with COSMO and cosmo_isorad both on. An empty list
	 * gives false.
	 */
	public boolean hasCOSMOFineOpt() {
		boolean hasCOSMOFineGeo = false;
		if (templateList != null && templateList.size() > 0) {
			for (TemplateType templateType : templateList) {
				if (templateType instanceof Template && ((Template) templateType).getJobType().isGeo() && ((Template) templateType).isCosmo() && ((Template) templateType).isCosmo_isorad()) { 
					hasCOSMOFineGeo = true;
				}
			}
		}
		return hasCOSMOFineGeo;
	}
	
	/**
	 * Prueft ob irgendein Template eine cell opt durchfuehrt
	 * @return moegliche optimierung der Elementarzelle
	 */
	public boolean hasCellOpt() {
		boolean hasCellOpt = false;
		if (templateList != null && templateList.size() > 0) {
			for (TemplateType templateType : templateList) {
				// Level 11 counts only when cell optimization is also on.
				if (templateType instanceof Template && ((Template) templateType).getJobType().getLevel() == JobType.DFT_PERIODIC && ((Template) templateType).getJobType().isOptimizeCell()) { 
					hasCellOpt = true;
				}
			}
		}
		return hasCellOpt;
	}

	public boolean hasIRCosmo() {
		boolean hasIRosmo = false;
		if (templateList != null && templateList.size() > 0) {
			for (TemplateType templateType : templateList) {
				// Any Template with COSMO on and method 6.
				if (templateType instanceof Template && ((Template) templateType).isCosmo() && ((Template) templateType).getJobType().getMethod() == JobType.FREQ) { 
					hasIRosmo = true;
				}
			}
		}
		return hasIRosmo;
	}

	/**
	 * Prueft ob in irgendeinem template diese bestimmte method verwendet wird.
	 * @param method die Methode, welche es zu pruefen gilt.
	 * @return true wenn die Methode irgendwo vorhanden ist.
	 */
	public boolean hasMethod(final int method) {
		boolean hasMethod = false;
		if (templateList != null && templateList.size() > 0) {
			for (TemplateType templateType : templateList) {
				if (templateType instanceof Template && ((Template) templateType).getJobType().getMethod() == method) { 
					hasMethod = true;
				}
			}
		}
		return hasMethod;
	}

	/**
	 * Prueft ob in irgendeinem template diese Keyword aktiviert ist.
	 * @param keyword das Keyword, welches es hier auf Aktivitaet zu pruefen gilt.
	 * @return true wenn das Keyword irgendwo vorhanden und aktiviert ist.
	 */
	public boolean hasKeyword(final String keyword)	{
		boolean hasKeyword = false;
		if (templateList != null && templateList.size() > 0) {
			for (TemplateType templateType : templateList) {
				// Templates whose job type has no control data are skipped.
				if (templateType instanceof Template && ((Template) templateType).getJobType().getControlData() != null && ((Template) templateType).getJobType().getControlData().getControlField(keyword).isActive()) { 
					hasKeyword = true;
				}
			}
		}
		return hasKeyword;
	}

	/**
	 * Prueft ob in irgendeinem template diese bestimmte Level verwendet wird.
	 * @param level das Level welches Es hier zu suchen gilt.
	 * @return true wenn das Level irgendwo vorhanden ist.
	 */
	public boolean hasLevel(final int level) {
		boolean hasLevel = false;
		if (templateList != null && templateList.size() > 0) {
			for (TemplateType templateType : templateList) {
				// Level 0 is never matched, so hasLevel(0) is always false.
				if (templateType instanceof Template && ((Template) templateType).getJobType().getLevel() != 0 && ((Template) templateType).getJobType().getLevel() == level) { 
					hasLevel = true;
				}
			}
		}
		return hasLevel;
	}

	/**
	 * Prueft, ob irgendein Template eine dft-d Berechnung verwendet.
	 * @return true wenn es neben ri irgendwo auch dftd verwendet wird.
	 */
	public boolean dftDisp4RiCheck() {
		boolean hasDFT4Ri = false;
		if (templateList != null && templateList.size() > 0) {
			for (TemplateType templateType : templateList) {
				// Needs level 5 with RI and an active disp4 field in the same template.
				if (templateType instanceof Template 
						&& ((Template) templateType).getJobType().getLevel() == JobType.DFT_DISP 
						&& ((Template) templateType).getJobType().isRi() 
						&& ((Template) templateType).getJobType().getControlData() != null
						&& ((Template) templateType).getJobType().getControlData().getControlField("disp4").isActive()) {
					hasDFT4Ri = true;
				}
			}
		}
		return hasDFT4Ri;
	}
}

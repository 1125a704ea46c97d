package de.zenrinia.cosmobasics.chemistry;

/**
 * An implementation of this should be used, if you work on an {@link Bond} from plugin. It has the same functionality of an {@link Bond}, but use it as base
 */
public abstract class ExtendedBond extends BasicBond {

	/**
	 * The reference is stored as given, so the wrapper and its creator share one bond object.
	 */
	protected BasicBond bond;
	
	public ExtendedBond(BasicBond bond) {
		this.bond = bond;
	}
	
	public BasicBond getBond() {
		return bond;
	}
	
	
	public void setBond(BasicBond bond) {
		this.bond = bond;
	}
	
}

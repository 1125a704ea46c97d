/*
 * Wraps a molecule with a periodic unit cell and builds translated copies of it. updateUnityCell
 * builds the cell from the molecule's periodicity once and takes the replication ranges from it;
 * both constructors and setMolecule call it. createPeriodicMoleculeList then repeats the atoms
 * over the replication ranges, as one molecule per cell or as one combined molecule, and stores
 * the result in the periodic list. Rendering draws the base molecule and the cell, but not the
 * copies.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.Replication;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.UnityCell;
import de.zenrinia.cosmovis.util.Selectable;

import java.util.ArrayList;

public class PeriodicBoundaryCondition implements Renderable, Selectable {

	private EditableMolecule molecule;
	/**
	 * Copies built by createPeriodicMoleculeList; created lazily and cleared on each rebuild.
	 */
	private ArrayList<EditableMolecule> arrlPeriodicMolecule;
	private UnityCell unityCell;
	private Replication replication;
	protected boolean selected;

	public PeriodicBoundaryCondition(EditableMolecule molecule) {
		this.molecule = molecule;
		updateUnityCell();
	}

	public PeriodicBoundaryCondition(EditableMolecule molecule, UnityCell unityCell) {
		this.molecule = molecule;
		this.unityCell = unityCell;
		updateUnityCell();
	}

	public void updateUnityCell() {
		// A cell is built only when none exists, so a cell passed to the constructor is kept;
		// replication is refreshed whenever periodicity is present.
		if (molecule.getPeriodicity() != null) {

			if (unityCell == null) {
				unityCell = new UnityCell(molecule.getPeriodicity().getDimension(), molecule.getPeriodicity()
						.getLengthOfA().doubleValue(), molecule.getPeriodicity().getLengthOfB().doubleValue(), molecule
						.getPeriodicity().getLengthOfC().doubleValue(), molecule.getPeriodicity().getAngleAlpha(),
						molecule.getPeriodicity().getAngleBeta(), molecule.getPeriodicity().getAngleGamma());
			}
			replication = molecule.getPeriodicity().getReplication();
		}
		// An existing cell is re-set from the current periodicity, which is null when the molecule
		// has none.
		if (unityCell != null) {
			unityCell.setUnityCell(molecule.getPeriodicity());
		}
	}

	public EditableMolecule getMolecule() {
		return molecule;
	}

	public void setMolecule(EditableMolecule molecule) {
		this.molecule = molecule;
		updateUnityCell();
	}

	public ArrayList<EditableMolecule> getPeriodicMoleculeList() {
		if (arrlPeriodicMolecule == null) {
			arrlPeriodicMolecule = new ArrayList<EditableMolecule>();
		}
		return arrlPeriodicMolecule;
	}

	public UnityCell getUnityCell() {
		return unityCell;
	}

	/**
	 * Falls back to a fresh Replication rather than returning null.
	 */
	public Replication getReplication() {
		if (replication == null) {
			replication = new Replication();
		}
		return replication;
	}

	public void setReplication(Replication replication) {
		this.replication = replication;
	}

	public String toString() {
		return CbConfiguration.getResBString("LAB_PERIODIC_BOUNDARY");
	}

	public void createPeriodicMoleculeList(boolean createBigMolecule) {
		// Reads the field directly, so replication must already be set by updateUnityCell or
		// setReplication; when isRepro is false nothing happens.
		if (replication.isRepro()) {
			if (arrlPeriodicMolecule == null) {
				arrlPeriodicMolecule = new ArrayList<EditableMolecule>();
			} else {
				arrlPeriodicMolecule.clear();
			}

			EditableMolecule periodicMolecule = new EditableMolecule();
			
			// Axes beyond the periodicity dimension keep the range 0 to 0, so their loops run
			// once; dimension 1 with A from -1 to 1 gives three cells.
			int minA = 0, maxA = 0, minB = 0, maxB = 0, minC = 0, maxC = 0;

			switch (molecule.getPeriodicity().getDimension()) {

				case 1:
					minA = replication.getMinA();
					maxA = replication.getMaxA();
					break;
				case 2:
					minA = replication.getMinA();
					maxA = replication.getMaxA();
					minB = replication.getMinB();
					maxB = replication.getMaxB();
					break;
				case 3:
					minA = replication.getMinA();
					maxA = replication.getMaxA();
					minB = replication.getMinB();
					maxB = replication.getMaxB();
					minC = replication.getMinC();
					maxC = replication.getMaxC();
					break;
				default:
					break;

			}
			for (int ci = minC; ci <= maxC; ci++) {
				for (int bi = minB; bi <= maxB; bi++) {
					for (int ai = minA; ai <= maxA; ai++) {
						// The origin cell copies positions unchanged; it is reached only when
						// every range includes zero.
						if (ai == 0 && bi == 0 && ci == 0) {
							// With createBigMolecule false, each cell gets its own molecule and
							// its own bond guess.
							if (!createBigMolecule) {
								periodicMolecule = new EditableMolecule();
							}
							for (int aai = 0; aai < molecule.getAtomCount(); aai++) {
								Atom atom = new Atom(molecule.getAtom(aai).getElement().getSymbol(), molecule
										.getAtom(aai).getPosition()[0],
										molecule.getAtom(aai).getPosition()[1],
										molecule.getAtom(aai).getPosition()[2]);
								periodicMolecule.addAtom(atom);
							}
							if (!createBigMolecule) {
								periodicMolecule.guessBonds();
								arrlPeriodicMolecule.add(periodicMolecule);
							}
						} else {
							if (!createBigMolecule) {
								periodicMolecule = new EditableMolecule();
							}
							for (int aai = 0; aai < molecule.getAtomCount(); aai++) {
								// Other cells shift each atom by ai times A plus bi times B plus
								// ci times C, using the cell's points; ai 1 with the others 0 adds
								// A's x, y and z.
								Atom atom = new Atom(molecule.getAtom(aai).getElement().getSymbol(),

								molecule.getAtom(aai).getPosition()[0]
										+ (unityCell.getPointA().getX() * ai)
										+ (unityCell.getPointB().getX() * bi)
										+ (unityCell.getPointC().getX() * ci),
								molecule.getAtom(aai).getPosition()[1]
										+ (unityCell.getPointA().getY() * ai)
										+ (unityCell.getPointB().getY() * bi)
										+ (unityCell.getPointC().getY() * ci),
								molecule.getAtom(aai).getPosition()[2]
										+ (unityCell.getPointA().getZ() * ai)
										+ (unityCell.getPointB().getZ() * bi)
										+ (unityCell.getPointC().getZ() * ci));
								
								periodicMolecule.addAtom(atom);
							}
							if (!createBigMolecule) {
								periodicMolecule.guessBonds();
								arrlPeriodicMolecule.add(periodicMolecule);
							}
						}
					}
				}
			}
			// In combined mode all cells' atoms went into one molecule, so bonds are guessed once
			// over all of them and the list holds a single entry.
			if (createBigMolecule) {
				periodicMolecule.guessBonds();
				arrlPeriodicMolecule.add(periodicMolecule);
			}

		}
	}

	/**
	 * Only the base molecule and the cell are drawn, not the periodic copies.
	 */
	public void render(final GL2 gl) {
		molecule.render(gl);
		if (unityCell != null) {
			unityCell.render(gl);
		}
	}

	public void update(final GL2 gl, long lIntervall) {
		molecule.update(gl, lIntervall);
	}

	public BoundingBox getBoundingBox() {
		return molecule.getBoundingBox();
	}

	public void init(final GL2 gl) {
		molecule.init(gl);
	}

	/**
	 * Releases nothing; the molecule's GL resources are not deleted here.
	 */
	public void delete(final GL2 gl) {
	}

	public void setSelected(boolean fSelected) {
		this.selected = fSelected;
	}

	public boolean isSelected() {
		return selected;
	}
}

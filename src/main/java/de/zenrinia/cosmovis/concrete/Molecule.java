/*
 * Wraps a basic molecule as an object that can be drawn with OpenGL and moved in space, delegating
 * atom, bond and constraint storage to the inherited `molecule` field. init turns stored atoms and
 * bonds into renderable Atom and Bond objects and guesses bonds from interatomic distances when
 * none are supplied. Static helpers walk the bond graph (flood fills, paths, rings) and compute
 * centroids, bond angles, torsions and distances. The static isGroFile and BOND_DISTANCE_FACTOR
 * values are shared by every instance and steer bond guessing, rendering and updating. Mutators
 * set m_fDoHBondCheck so the next update reruns the hydrogen-bond check once, and init(GL2) must
 * run before render.
 */
package de.zenrinia.cosmovis.concrete;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicConstraint;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.ExtendedAtom;
import de.zenrinia.cosmobasics.chemistry.ExtendedBond;
import de.zenrinia.cosmobasics.chemistry.ExtendedMolecule;
import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.Transformable;
import de.zenrinia.cosmovis.geo.Transformation;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Every list accessor reads from the delegate `molecule`, so atoms and bonds added or removed
 * through the delegate are what render, the transforms and calculateBB see. Most instance methods
 * cast the stored atoms and bonds to Atom and Bond, so they rely on init having converted them.
 */
public class Molecule extends ExtendedMolecule implements Renderable, Transformable {
	/* TODO: Possibly, we should calculate with squared distances, because
	multiplication is faster than sqrt. */
	public static float BOND_DISTANCE_FACTOR = 1.1f;

	/**
	 * Values accepted by setRenderStyle; STYLE_GLOBAL removes per-atom and per-bond custom styles
	 * instead of setting new ones.
	 */
	public final static int STYLE_GLOBAL = 0;
	public final static int STYLE_BALLSNSTICKS = 1;
	public final static int STYLE_LIQUORICE = 2;
	public final static int STYLE_WIREFRAME = 3;

	/**
	 * Global hydrogen switch that render uses for every molecule whose renderHAtomsCustomer is
	 * false.
	 */
	public static boolean RENDER_HIDROGENS = true;
	// variable is used for calculation of right direction in selected fragments
	public static boolean IS_FRAGMENT_WITH_RIGHT_DIRECTION = false;

	/**
	 * When true, render draws the AIM data through renderAIM instead of the normal atoms, bonds
	 * and hydrogen-bond overlay.
	 */
	protected boolean isAim = false;
	protected AIM aim;

	protected HashMap<String, Integer> moleculeShortcutList = new HashMap<String, Integer>();

	/**
	 * Factor used by the last instance-level bond guess. It is NaN when bonds were supplied; NaN
	 * never equals a float, so a later guessBonds() call still runs.
	 */
	protected float m_flBondingDistanceFactor;
	/**
	 * When true, getCharge sums the atom charges; setManualCharge clears it.
	 */
	protected boolean m_fAutoCharge;
	/**
	 * Last value passed to setRenderStyle, STYLE_GLOBAL after init.
	 */
	protected int m_iRenderStyle;

	/**
	 * Depth-first flood fill that gathers every atom and bond reachable from atom into the two
	 * sets the caller supplies. Bonds already in visitedBonds are never crossed, so a caller can
	 * seed that set to cut the graph, as checkIfRingAndSort does. Recursion depth grows with the
	 * length of the chain walked.
	 */
	public static void traverse(Atom atom,
								Set<BasicAtom> visitedAtoms, Set<BasicBond> visitedBonds,
								boolean fSkipInactive, boolean fSkipNotConnected)
	{
		// The atom is recorded before the activity check, so an inactive atom counts as reached
		// but nothing is explored beyond it.
		visitedAtoms.add(atom);

		if (fSkipInactive && !atom.isActive())
			return;

		for (int i = 0; i < atom.getBondCount(); i++) {
			// A bond already crossed, including the one that led here, is not followed a second
			// time.
			if (visitedBonds.contains(atom.getBond(i)))
				continue;

			// Forbidden bonds go into visitedBonds so they are reported but never walked, and the
			// far end's copy of the same bond is skipped quickly.
			if (fSkipNotConnected && atom.getBond(i).getType() == BasicBond.TYPE_FORBIDDEN) {
				visitedBonds.add(atom.getBond(i));
				continue;
			}

			// Picks the end of the bond that is not this atom. A bond whose two ends are both this
			// atom matches neither branch and is ignored.
			if (atom.getBond(i).getAtom0() != atom) {
				visitedBonds.add(atom.getBond(i));

				// The bond is marked even when its far atom was already reached, so ring-closing
				// bonds also appear in visitedBonds.
				if (!visitedAtoms.contains(atom.getBond(i).getAtom0()))
					traverse((Atom) atom.getBond(i).getAtom0(),
							visitedAtoms, visitedBonds,
							fSkipInactive, fSkipNotConnected);
			}
			else if (atom.getBond(i).getAtom1() != atom) {
				visitedBonds.add(atom.getBond(i));

				if (!visitedAtoms.contains(atom.getBond(i).getAtom1()))
					traverse((Atom) atom.getBond(i).getAtom1(),
							visitedAtoms, visitedBonds,
							fSkipInactive, fSkipNotConnected);
			}
		}
	}

	/**
	 * Same flood fill as the four-argument traverse, but only crosses bonds whose two atoms both
	 * lie in visibleAtomsOnCanvas, so the result stays within what the canvas shows.
	 */
	public static void traverse(Atom atom, HashSet<BasicAtom> visibleAtomsOnCanvas, Set<BasicAtom> visitedAtoms,
								Set<BasicBond> visitedBonds,
								boolean fSkipInactive, boolean fSkipNotConnected)
	{
		visitedAtoms.add(atom);

		if (fSkipInactive && !atom.isActive())
			return;
		for (int i = 0; i < atom.getBondCount(); i++) {
			// Hidden bonds are skipped before the visited check, so they are never added to
			// visitedBonds.
			if (!visibleAtomsOnCanvas.contains(atom.getBond(i).getAtom0()) ||
					!visibleAtomsOnCanvas.contains(atom.getBond(i).getAtom1()))
				continue;

			if (visitedBonds.contains(atom.getBond(i)))
				continue;

			if (fSkipNotConnected && atom.getBond(i).getType() == BasicBond.TYPE_FORBIDDEN) {
				visitedBonds.add(atom.getBond(i));
				continue;
			}

			if (atom.getBond(i).getAtom0() != atom) {
				visitedBonds.add(atom.getBond(i));

				if (!visitedAtoms.contains(atom.getBond(i).getAtom0()))
					traverse((Atom) atom.getBond(i).getAtom0(),
							visibleAtomsOnCanvas, visitedAtoms, visitedBonds,
							fSkipInactive, fSkipNotConnected);
			}
			else if (atom.getBond(i).getAtom1() != atom) {
				visitedBonds.add(atom.getBond(i));

				if (!visitedAtoms.contains(atom.getBond(i).getAtom1()))
					traverse((Atom) atom.getBond(i).getAtom1(),
							visibleAtomsOnCanvas, visitedAtoms, visitedBonds,
							fSkipInactive, fSkipNotConnected);
			}
		}
	}

	/**
	 * Starts the fill from the caller's selected bonds rather than from the bonds of atom; from
	 * each selected bond's other end it continues with the visibility-limited traverse, not with
	 * this method. If a selected bond does not touch atom, its atom0 end is the one followed.
	 */
	public static void traverseDirection(Atom atom, HashSet<BasicAtom> visibleAtomsOnCanvas, Set<BasicAtom> visitedAtoms,
										 Set<BasicBond> visitedBonds, Set<BasicBond> selectedBonds,
										 boolean fSkipInactive, boolean fSkipNotConnected)
	{
		visitedAtoms.add(atom);
		if (fSkipInactive && !atom.isActive())
			return;

		// Copies the set into an array so the loop sees a fixed order that recursive calls cannot
		// change.
		BasicBond selBonds[] = new BasicBond[selectedBonds.size()];
		Iterator iter = selectedBonds.iterator();
		int k = 0;
		while (iter.hasNext()) {
			selBonds[k] = (BasicBond) iter.next();
			k++;
		}
		for (int i = 0; i < selBonds.length; i++) {
			if (!visibleAtomsOnCanvas.contains(selBonds[i].getAtom0()) ||
				!visibleAtomsOnCanvas.contains(selBonds[i].getAtom1()))
				continue;

			if (visitedBonds.contains(selBonds[i]))
				continue;

			if (fSkipNotConnected && selBonds[i].getType() == BasicBond.TYPE_FORBIDDEN) {
				visitedBonds.add(selBonds[i]);
				continue;
			}

			if (selBonds[i].getAtom0() != atom) {
				visitedBonds.add(selBonds[i]);

				if (!visitedAtoms.contains(selBonds[i].getAtom0()))
					traverse((Atom) selBonds[i].getAtom0(),
							visibleAtomsOnCanvas, visitedAtoms, visitedBonds,
							fSkipInactive, fSkipNotConnected);
			}
			else if (selBonds[i].getAtom1() != atom) {
				visitedBonds.add(selBonds[i]);

				if (!visitedAtoms.contains(selBonds[i].getAtom1()))
					traverse((Atom) selBonds[i].getAtom1(),
							visibleAtomsOnCanvas, visitedAtoms, visitedBonds,
							fSkipInactive, fSkipNotConnected);
			}
		}
	}

	/**
	 * Visibility-limited fill that stops at two marker bonds taken from selectedBonds, which must
	 * hold at least two entries or indexing fails. The set's iteration order decides which entry
	 * is selBonds[0] and which is selBonds[1]. Recursion uses this method, so both markers stay
	 * blocked at every depth.
	 */
	public static void traverseFromTo(Atom atom, HashSet<BasicAtom> visibleAtomsOnCanvas, Set<BasicAtom> visitedAtoms,
									  Set<BasicBond> visitedBonds, Set<BasicBond> selectedBonds,
									  boolean fSkipInactive, boolean fSkipNotConnected)
	{
		visitedAtoms.add(atom);
		if (fSkipInactive && !atom.isActive())
			return;

		BasicBond selBonds[] = new BasicBond[selectedBonds.size()];
		Iterator iter = selectedBonds.iterator();
		boolean bondsAreEqual = false;
		int k = 0;
		while (iter.hasNext()) {
			selBonds[k] = (BasicBond) iter.next();
			k++;
		}
		// Markers match by atom IDs in the same orientation only; the same bond with atom0 and
		// atom1 reversed does not match and is walked normally.
		for (int i = 0; i < atom.getBondCount(); i++) {
			if (!visibleAtomsOnCanvas.contains(atom.getBond(i).getAtom0()) ||
					!visibleAtomsOnCanvas.contains(atom.getBond(i).getAtom1()))
				continue;
			// this treats that the bond for fragments calculation are not equal to the main bond
			if (atom.getBond(i).getAtom0().getID() == selBonds[0].getAtom0().getID() &&
					atom.getBond(i).getAtom1().getID() == selBonds[0].getAtom1().getID())
				continue;
			// this sets special flag if bonds are going in the right direction
			if (atom.getBond(i).getAtom0().getID() == selBonds[1].getAtom0().getID() &&
					atom.getBond(i).getAtom1().getID() == selBonds[1].getAtom1().getID()) {
				// The flag is only ever set to true here, so a caller that wants a fresh answer
				// must set it false before calling.
				bondsAreEqual = true;
				IS_FRAGMENT_WITH_RIGHT_DIRECTION = true;
			}
			else
				bondsAreEqual = false;

			// A non-marker bond falls through to the usual visited, forbidden and far-end
			// handling; a bond matching selBonds[1] is neither marked nor crossed.
			if (!bondsAreEqual) {
				if (visitedBonds.contains(atom.getBond(i)))
					continue;

				if (fSkipNotConnected && atom.getBond(i).getType() == BasicBond.TYPE_FORBIDDEN) {
					visitedBonds.add(atom.getBond(i));
					continue;
				}
				if (atom.getBond(i).getAtom0() != atom) {
					visitedBonds.add(atom.getBond(i));

					if (!visitedAtoms.contains(atom.getBond(i).getAtom0()))
						traverseFromTo((Atom) atom.getBond(i).getAtom0(),
								visibleAtomsOnCanvas, visitedAtoms, visitedBonds, selectedBonds,
								fSkipInactive, fSkipNotConnected);
				} else if (atom.getBond(i).getAtom1() != atom) {
					visitedBonds.add(atom.getBond(i));

					if (!visitedAtoms.contains(atom.getBond(i).getAtom1()))
						traverseFromTo((Atom) atom.getBond(i).getAtom1(),
								visibleAtomsOnCanvas, visitedAtoms, visitedBonds, selectedBonds,
								fSkipInactive, fSkipNotConnected);
				}
			} else { // not interested in bounds itself
				continue;
			}
		}
	}

	/**
	 * Shallow copy from super.clone with a separate name string and a new constraints list. Each
	 * existing constraint is cloned only when the first entry is a BasicConstraint; instanceof is
	 * false for null.
	 */
	@Override
	public Molecule clone() throws CloneNotSupportedException {
		try {
			Molecule molecule = (Molecule) super.clone();
			molecule.name = String.valueOf(getName());

			/* Atoms and bonds are shared between clone and original */

			molecule.constraints = new ArrayList<BasicConstraint>();
			/* Clone the constraints */
			if (getConstraints() != null && getConstraintCount() > 0 && getConstraint(0) instanceof BasicConstraint) {
				int i = 0;
				for (BasicConstraint constraint : getConstraints()) {
					molecule.getConstraints().add(constraint.clone());
					i++;
				}
			}

			return molecule;
		} catch (CloneNotSupportedException ce) {
			CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
			throw new InternalError();
		}
	}

	/**
	 * Unbounded variant: Integer.MAX_VALUE means the stack size never reaches the limit.
	 */
	public static boolean findPath(Atom atom0, Atom atom1, Stack<Atom> path, Set<Bond> forbiddenBonds,
								   boolean fSkipInactive, boolean fSkipNotConnected) {
		return findPath(atom0, atom1, path, forbiddenBonds, fSkipInactive, fSkipNotConnected, Integer.MAX_VALUE);
	}

	/**
	 * Backtracking depth-first search. On success path holds every atom from atom0 to atom1
	 * inclusive; on failure it is left as it was on entry. Neighbours are expanded only while
	 * path.size() < max, so with max = 3 a found path has at most three atoms. Atoms already on
	 * path are skipped, which prevents cycles.
	 */
	public static boolean findPath(Atom atom0, Atom atom1, Stack<Atom> path, Set<Bond> forbiddenBonds,
								   boolean fSkipInactive, boolean fSkipNotConnected, int max)
	{
		path.push(atom0);

		if (atom0 == atom1)
			return true;

		if (path.size() < max) {
			for (int i = 0; i < atom0.getBondCount(); i++) {
				if (forbiddenBonds.contains(atom0.getBond(i)))
					continue;

				if (path.contains(atom0.getBoundAtom(i)))
					continue;

				// A bond is crossed when the neighbour is active and the bond not forbidden; an
				// inactive neighbour only when fSkipInactive is false; a forbidden bond to an
				// active neighbour only when fSkipNotConnected is false. An inactive neighbour
				// over a forbidden bond passes whenever fSkipInactive is false.
				if (!((Atom) atom0.getBoundAtom(i)).isActive() && !fSkipInactive ||
						(atom0.getBond(i).getType() == BasicBond.TYPE_FORBIDDEN) && !fSkipNotConnected ||
						(((Atom) atom0.getBoundAtom(i)).isActive() && atom0.getBond(i).getType() != BasicBond.TYPE_FORBIDDEN)) {
					if (findPath((Atom) atom0.getBoundAtom(i), atom1, path, forbiddenBonds, fSkipInactive, fSkipNotConnected, max))
						return true;
				}
			}
		}

		// Popping on failure keeps the stack balanced for the caller's next branch.
		path.pop();
		return false;
	}

	/**
	 * For each bond of atom, that bond is forbidden and a path is searched between its two ends;
	 * the shortest path found is the smallest ring through that bond. The returned atoms start at
	 * the bond's atom0, not necessarily at atom. Ties keep the first found, rings longer than max
	 * atoms are missed, and no ring gives an empty array.
	 */
	public static Atom[] findRing(Atom atom, boolean fSkipInactive, boolean fSkipNotConnected, int max) {
		Stack<Atom> finalAtoms = null;

		for (int i = 0; i < atom.getBondCount(); i++) {
			Stack<Atom> atoms = new Stack<Atom>();
			Set<Bond> forbidden = new HashSet<Bond>();

			forbidden.add(atom.getBond(i));

			if (findPath((Atom) atom.getBond(i).getAtom0(),
					(Atom) atom.getBond(i).getAtom1(),
					atoms, forbidden, fSkipInactive, fSkipNotConnected, max)) {
				if (finalAtoms == null || finalAtoms.size() > atoms.size())
					finalAtoms = atoms;
			}
		}
		return finalAtoms == null ? new Atom[0] : finalAtoms.toArray(new Atom[finalAtoms.size()]);
	}

	/**
	 * Builds bonds from distances alone. In GRO mode the factor is 1.2, GRO radii are used and any
	 * pair involving hydrogen is never bonded. Otherwise BOND_DISTANCE_FACTOR and normal radii
	 * apply. With two or more fragments each atom is compared only with atoms of its own residue;
	 * otherwise all pairs are compared.
	 */
	public static ArrayList<Bond> guessBonds(ArrayList<BasicAtom> atoms,
											 TreeMap<Integer, BasicMolecule> fragments) {
		float bondDistanceFactor;
		if (isGroFile) {
			bondDistanceFactor = 1.2f;
		} else {
			bondDistanceFactor = BOND_DISTANCE_FACTOR;
		}
		float flPos0[] = new float[3];
		float flPos1[] = new float[3];
		ArrayList<Bond> bonds = new ArrayList<Bond>();
		// Fragment mode needs every atom's residue sequence number to be a key in fragments, and
		// atom IDs to equal 1-based positions in atoms, because partners are fetched with getID()
		// - 1.
		if (fragments != null && fragments.size() > 1) {
			for (int i = 0; i < atoms.size(); i++) {
				BasicMolecule molecule = fragments.get(atoms.get(i).getResidueSequenceNumber());
				for (int j = 0; j < molecule.getAtomCount(); j++) {
					// Positions are narrowed to float before the distance test, so borderline
					// pairs are judged at float precision.
					flPos0[0] = (float) atoms.get(i).getPosition()[0];
					flPos0[1] = (float) atoms.get(i).getPosition()[1];
					flPos0[2] = (float) atoms.get(i).getPosition()[2];

					if (atoms.get(i).equals(molecule.getAtom(j)))
						continue;

					flPos1[0] = (float) molecule.getAtom(j).getPosition()[0];
					flPos1[1] = (float) molecule.getAtom(j).getPosition()[1];
					flPos1[2] = (float) molecule.getAtom(j).getPosition()[2];
					// An empty branch is how hydrogen pairs are dropped in GRO mode.
					if (isGroFile) {
// 				Hydrogen atoms are ignored here
						if (atoms.get(i).getElement().getSymbol().toLowerCase().equals("h") ||
								molecule.getAtom(j).getElement().getSymbol().toLowerCase().equals("h")) {
						} else if (Math
								.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0])
										+ (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1])
										+ (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <= (atoms.get(
								i).getElement().getRadiusGRO() + molecule.getAtom(j).getElement().getRadiusGRO()) * bondDistanceFactor) {
							// Each pair is seen from both sides in fragment mode; keeping only the
							// side with the smaller ID stores each bond once.
							if (atoms.get(i).getID() < molecule.getAtom(j).getID()) {

								Bond bond = new Bond(atoms.get(i),
										atoms.get(molecule.getAtom(j).getID() - 1), true);

								// GRO bonds get a thin solid size and also switch the global Bond
								// default style, which then applies to all bonds that use it.
								bond.getUsedRenderStyle().solidSize = 0.005f;
								Bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR);

								bonds.add(bond);
							}
						}
					} else {
						if (Math
								.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0])
										+ (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1])
										+ (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <= (atoms.get(
								i).getElement().getRadius() + molecule.getAtom(j).getElement().getRadius()) * bondDistanceFactor) {
							Bond bond = new Bond(atoms.get(i),
									atoms.get(molecule.getAtom(j).getID() - 1));
							// A style still carrying the GRO size 0.005 is raised to 0.1 for
							// normal bonds.
							if (bond.getUsedRenderStyle().solidSize == 0.005f)
								bond.getUsedRenderStyle().solidSize = 0.1f;

							if (atoms.get(i).getID() < molecule.getAtom(j).getID())
								bonds.add(bond);
						}
					}
				}
			}
		}
		else {
			for (int i = 0; i < atoms.size(); i++) {
				// Starting j at i + 1 visits each unordered pair once, so no duplicate check is
				// needed here.
				for (int j = i + 1; j < atoms.size(); j++) {
					flPos0[0] = (float) atoms.get(i).getPosition()[0];
					flPos0[1] = (float) atoms.get(i).getPosition()[1];
					flPos0[2] = (float) atoms.get(i).getPosition()[2];

					flPos1[0] = (float) atoms.get(j).getPosition()[0];
					flPos1[1] = (float) atoms.get(j).getPosition()[1];
					flPos1[2] = (float) atoms.get(j).getPosition()[2];
					if (isGroFile) {
						// 				Hydrogen atoms are ignored here
						if (atoms.get(i).getElement().getSymbol().toLowerCase().equals("h") ||
								atoms.get(j).getElement().getSymbol().toLowerCase().equals("h")) {
						} else if (Math
								.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0])
										+ (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1])
										+ (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <= (atoms.get(
								i).getElement().getRadiusGRO() + atoms.get(j).getElement().getRadiusGRO()) * bondDistanceFactor) {
							Bond bond = new Bond(atoms.get(i), atoms.get(j),
									true);

							bond.getUsedRenderStyle().solidSize = 0.005f;
							Bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR);

							bonds.add(bond);
						}
					} else {
						if (Math
								.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0])
										+ (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1])
										+ (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <= (atoms.get(
								i).getElement().getRadius() + atoms.get(j).getElement().getRadius()) * bondDistanceFactor) {
							Bond bond = new Bond(atoms.get(i), atoms.get(j));
							if (bond.getUsedRenderStyle().solidSize == 0.005f)
								bond.getUsedRenderStyle().solidSize = 0.1f;
							bonds.add(bond);
						}
					}
				}
			}
		}
		return bonds;
	}

	/**
	 * Applies the same radius-sum distance rule as guessBonds to one pair, with the caller's
	 * factor.
	 */
	private void checkDistance(BasicAtom atom1, BasicAtom atom2, float bondDistanceFactor) {
		float flPos0[] = new float[3];
		float flPos1[] = new float[3];

		flPos0[0] = (float) atom1.getPosition()[0];
		flPos0[1] = (float) atom1.getPosition()[1];
		flPos0[2] = (float) atom1.getPosition()[2];

		flPos1[0] = (float) atom2.getPosition()[0];
		flPos1[1] = (float) atom2.getPosition()[1];
		flPos1[2] = (float) atom2.getPosition()[2];
		if (isGroFile) {
// 				Hydrogen atoms are ignored here
			if (atom1.getElement().getSymbol().toLowerCase().equals("h") ||
					atom2.getElement().getSymbol().toLowerCase().equals("h")) {
			} else if (Math
					.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0])
							+ (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1])
							+ (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <= (atom1
					.getElement().getRadiusGRO() + atom2.getElement().getRadiusGRO()) * bondDistanceFactor) {
				Bond bond = new Bond(atom1, atom2, true);

				bond.getUsedRenderStyle().solidSize = 0.005f;
				Bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR);

				bonds.add(bond);
			}
		} else {
			if (Math
					.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0])
							+ (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1])
							+ (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <= (atom1.getElement()
					.getRadius() + atom2.getElement().getRadius()) * bondDistanceFactor) {
				Bond bond = new Bond(atom1, atom2);
				if (bond.getUsedRenderStyle().solidSize == 0.005f)
					bond.getUsedRenderStyle().solidSize = 0.1f;
				getBonds().add(bond);
			}
		}
	}

	/**
	 * Unweighted arithmetic mean of the positions, summed in float. For positions (0,0,0) and
	 * (2,4,0) it returns (1,2,0); an empty list gives 0/0, so every component is NaN.
	 */
	public static float[] getCOM(ArrayList<BasicAtom> atoms) {
		float center[] = new float[3];

		for (int i = 0; i < atoms.size(); i++) {
			center[0] += (atoms.get(i).getPosition()[0]);
			center[1] += (atoms.get(i).getPosition()[1]);
			center[2] += (atoms.get(i).getPosition()[2]);
		}

		center[0] /= (float) atoms.size();
		center[1] /= (float) atoms.size();
		center[2] /= (float) atoms.size();

		return center;
	}

	/**
	 * Compares atoms by identity and returns null when the bonds share no atom. Two bonds with the
	 * same ends return atom0 of the first.
	 */
	public static BasicAtom getSharedAtom(Bond bond0, Bond bond1) {
		BasicAtom atom00 = bond0.getAtom0();
		BasicAtom atom01 = bond0.getAtom1();

		BasicAtom atom10 = bond1.getAtom0();
		BasicAtom atom11 = bond1.getAtom1();

		if (atom00 == atom10 || atom00 == atom11)
			return atom00;
		else if (atom01 == atom10 || atom01 == atom11)
			return atom01;
		else
			return null;
	}

	/**
	 * Angle in radians, in the range 0 to π, taken from element 3 of the array.
	 */
	public static float getBondAngle(Bond bond0, Bond bond1) {
		return getBondAngleWithDirection(bond0, bond1)[3];
	}

	/**
	 * Returns the rotation axis in elements 0 to 2 and the angle in element 3.
	 */
	public static float[] getBondAngleWithDirection(Bond bond0, Bond bond1) {
		float[] direction0 = bond0.getDirection();
		float[] direction1 = bond1.getDirection();
		float[] direction = new float[4];

		// The sign flips once for each bond whose atom0 is the shared atom, so it is -1 exactly
		// when one bond starts at the shared atom and the other does not, which orients both
		// vectors the same way relative to that atom.
		int iSignum = 1;
		Atom atom = (Atom) getSharedAtom(bond0, bond1);
		if (atom == bond0.getAtom0())
			iSignum *= -1;
		if (atom == bond1.getAtom0())
			iSignum *= -1;

		// Cross product of the 2 direction vectors
		direction[0] = iSignum * (direction0[1] * direction1[2] - direction1[1] * direction0[2]);
		direction[1] = iSignum * (direction0[2] * direction1[0] - direction1[2] * direction0[0]);
		direction[2] = iSignum * (direction0[0] * direction1[1] - direction1[0] * direction0[1]);

		// Parallel or antiparallel bonds give a near-zero cross product, so a fallback axis
		// perpendicular to direction0 is chosen instead.
		if (Math.abs(direction[0]) < 0.0001 &&
				Math.abs(direction[1]) < 0.0001 &&
				Math.abs(direction[2]) < 0.0001)
		{
			// If direction0 has no x part, the x axis is already perpendicular to it; the y and z
			// cases follow the same idea.
			if (Math.abs(direction0[0]) < 0.0001) {
				direction[0] = 1;
				direction[1] = 0;
				direction[2] = 0;
			} else if (Math.abs(direction0[1]) < 0.0001) {
				direction[0] = 0;
				direction[1] = 1;
				direction[2] = 0;
			} else if (Math.abs(direction0[2]) < 0.0001) {
				direction[0] = 0;
				direction[1] = 0;
				direction[2] = 1;
			} else {
				// With every component non-zero, (1, -x/y, 0) normalised is perpendicular to
				// direction0. For direction0 = (1,2,2) the ratio is 0.5, giving (0.894, -0.447,
				// 0), and the dot product with (1,2,2) is 0.
				direction[0] = 1.0f / (float) Math
						.sqrt(1.0f + (direction0[0] / direction0[1]) * (direction0[0] / direction0[1]));
				direction[1] = -(direction0[0] / direction0[1]) / (float) Math
						.sqrt(1.0f + (direction0[0] / direction0[1]) * (direction0[0] / direction0[1]));
				direction[2] = 0.0f;
			}
		}

		// Calculate angle between 2 direction vector
		direction[3] = (float) Math.acos(iSignum * Math.max(-1.0f, Math.min(1.0f, direction0[0] * direction1[0] +
				direction0[1] * direction1[1] + direction0[2] * direction1[2])));

		return direction;
	}

	/**
	 * Reorders three bonds in place so bond[1] is the middle of a chain. Exactly two of the three
	 * pairs must touch; three touching pairs (a triangle or a shared atom) or fewer than two
	 * return false without changing the array.
	 */
	public static boolean sortBondsContiguously(Bond bond[]) {
		boolean f0to1 = bond[0].getAtom0() == bond[1].getAtom0() || bond[0].getAtom0() == bond[1].getAtom1() ||
				bond[0].getAtom1() == bond[1].getAtom0() || bond[0].getAtom1() == bond[1].getAtom1();
		boolean f1to2 = bond[1].getAtom0() == bond[2].getAtom0() || bond[1].getAtom0() == bond[2].getAtom1() ||
				bond[1].getAtom1() == bond[2].getAtom0() || bond[1].getAtom1() == bond[2].getAtom1();
		boolean f2to0 = bond[2].getAtom0() == bond[0].getAtom0() || bond[2].getAtom0() == bond[0].getAtom1() ||
				bond[2].getAtom1() == bond[0].getAtom0() || bond[2].getAtom1() == bond[0].getAtom1();

		// Only 0–1 and 1–2 touch, so bond[1] is already in the middle.
		if (f0to1 && f1to2 && !f2to0) {
			// Nothing to do here, right ordering
		} else if (f0to1 && f2to0 && !f1to2) {
			Bond swap = bond[0];
			bond[0] = bond[1];
			bond[1] = swap;
		} else if (f1to2 && f2to0 && !f0to1) {
			Bond swap = bond[1];
			bond[1] = bond[2];
			bond[2] = swap;
		} else {
			// Not valid bonds
			return false;
		}

		// swap bond[0] and bond[2]?
		if (bond[1].getAtom1() == bond[2].getAtom0() || bond[1].getAtom1() == bond[2].getAtom1()) {
			Bond swap = bond[2];
			bond[2] = bond[0];
			bond[0] = swap;
		}
		return true;
	}

	/**
	 * Returns the atoms ordered around a simple ring, or an empty array when they do not form one.
	 * An empty input is returned unchanged.
	 */
	public static Atom[] checkIfRingAndSort(Atom atoms[],
											boolean fSkipInactive, boolean fSkipNotConnected) {
		if (atoms.length == 0)
			return atoms;

		ArrayList<Atom> sortedAtoms = new ArrayList<Atom>();

		// Traverse the atoms contiguously
		int iCurrentAtom = 0;
		// Each pass adds one atom, so the walk ends after atoms.length steps unless a check fails
		// first.
		while (sortedAtoms.size() < atoms.length) {
			int iConnectedAtoms = 0;
			int iNextAtom = -1;
			for (int i = 0; i < atoms.length; i++) {
				// hasBondTo only counts partners inside the given array, so bonds to atoms outside
				// the ring do not affect the count of two.
				if (atoms[iCurrentAtom].hasBondTo(atoms[i])) {
					// The last qualifying index wins, so from the first atom the walk heads to its
					// higher-index neighbour. On the final step the only allowed target is the
					// start atom, which closes the ring.
					if (!sortedAtoms.contains(atoms[i]) ||
							(sortedAtoms.size() == atoms.length - 1 && atoms[i] == sortedAtoms.get(0)))
						iNextAtom = i;

					iConnectedAtoms++;
				}
			}
			if (iConnectedAtoms != 2) // not contiguously connected
				return new Atom[0];

			if (iNextAtom == -1) // next atom not found
				return new Atom[0];

			sortedAtoms.add(atoms[iCurrentAtom]);
			iCurrentAtom = iNextAtom;
		}

		// Make sure that there is no branch
		for (int i = 0; i < sortedAtoms.size(); i++) {
			HashSet<BasicAtom> a = new HashSet<BasicAtom>();
			HashSet<BasicBond> b = new HashSet<BasicBond>();
			b.add(sortedAtoms.get(i).getBondTo(sortedAtoms.get(i > 0 ? i - 1 : sortedAtoms.size() - 1)));
			b.add(sortedAtoms.get(i).getBondTo(sortedAtoms.get(i < sortedAtoms.size() - 1 ? i + 1 : 0)));
			traverse(sortedAtoms.get(i), a, b, fSkipInactive, fSkipNotConnected);

			for (int j = 0; j < sortedAtoms.size(); j++) {
				if (a.contains(sortedAtoms.get(j)) && sortedAtoms.get(j) != sortedAtoms.get(i))
					return new Atom[0]; // branch detected
			}
		}
		return sortedAtoms.toArray(new Atom[sortedAtoms.size()]);
	}

	/**
	 * Dihedral angle in radians, from 0 to 2π, of three bonds already ordered by
	 * sortBondsContiguously.
	 */
	public static float getTorsion(Bond[] bond) {
		return getTorsionWithDirection(bond)[3];
	}

	/**
	 * Returns the middle bond's direction in elements 0 to 2 and the dihedral angle in element 3.
	 */
	public static float[] getTorsionWithDirection(Bond[] bond) {
		float[] direction0;
		// direction0 becomes the outer bond attached at the atom0 end of the middle bond and
		// direction2 the one at its atom1 end, whichever array slot each holds.
		if (getSharedAtom(bond[0], bond[1]) != bond[1].getAtom0()) {
			direction0 = bond[2].getDirection().clone();
		} else {
			direction0 = bond[0].getDirection().clone();
		}
		float[] direction1 = bond[1].getDirection().clone();
		float[] direction2;
		if (getSharedAtom(bond[0], bond[1]) == bond[1].getAtom0()) {
			direction2 = bond[2].getDirection().clone();
		} else {
			direction2 = bond[0].getDirection().clone();
		}
		// f is the direction of the middle bond (normal of the projection plane),
		// h is the cross product of the projected direction0 and f.
		float f[] = new float[4];
		float h[] = new float[4];

		float flInnerProduct = direction1[0] * direction0[0] + direction1[1] * direction0[1] + direction1[2] *
				direction0[2];

		// Project direction0 and direction2 onto the plane perpendicular to direction1
		direction0[0] -= flInnerProduct * direction1[0];
		direction0[1] -= flInnerProduct * direction1[1];
		direction0[2] -= flInnerProduct * direction1[2];

		flInnerProduct = direction1[0] * direction2[0] + direction1[1] * direction2[1] + direction1[2] * direction2[2];

		direction2[0] -= flInnerProduct * direction1[0];
		direction2[1] -= flInnerProduct * direction1[1];
		direction2[2] -= flInnerProduct * direction1[2];

		// If an outer bond is parallel to the middle bond, its projection has length zero and this
		// division yields NaN, which the NaN check below turns into an angle of 0.
		float flMagnitude = (float) Math.sqrt(direction0[0] * direction0[0] + direction0[1] *
				direction0[1] + direction0[2] * direction0[2]);

		direction0[0] /= flMagnitude;
		direction0[1] /= flMagnitude;
		direction0[2] /= flMagnitude;

		flMagnitude = (float) Math.sqrt(direction2[0] * direction2[0] + direction2[1] *
				direction2[1] + direction2[2] * direction2[2]);

		direction2[0] /= flMagnitude;
		direction2[1] /= flMagnitude;
		direction2[2] /= flMagnitude;

		// Flips an outer vector so it points away from the atom it shares with the middle bond,
		// giving both outer vectors the same orientation.
		if (getSharedAtom(bond[0], bond[1]) == bond[0].getAtom0()) {
			direction0[0] *= -1;
			direction0[1] *= -1;
			direction0[2] *= -1;
		}

		if (getSharedAtom(bond[1], bond[2]) == bond[2].getAtom0()) {
			direction2[0] *= -1;
			direction2[1] *= -1;
			direction2[2] *= -1;
		}

		f[0] = direction1[0];
		f[1] = direction1[1];
		f[2] = direction1[2];

		// h = direction0 x f
		h[0] = direction0[1] * f[2] - f[1] * direction0[2];
		h[1] = direction0[2] * f[0] - f[2] * direction0[0];
		h[2] = direction0[0] * f[1] - f[0] * direction0[1];

		// Angle between the normalized projections
		f[3] = (float) Math
				.acos(Math.max(-1.0f, Math.min(1.0f, direction0[0] * direction2[0] + direction0[1] * direction2[1] +
						direction0[2] * direction2[2])));

		// A NaN angle becomes 0; the reflex test below then compares NaN with 0, which is false,
		// so the result stays 0.
		if (Float.isNaN(f[3]))
			f[3] = 0.0f;

		// If h points away from the projected direction2, take the reflex angle
		if (h[0] * direction2[0] + h[1] * direction2[1] + h[2] * direction2[2] <= 0.0f)
			f[3] = 2.0f * (float) Math.PI - f[3];
		return f;
	}

	/**
	 * Euclidean distance computed in double and narrowed to float.
	 */
	public static float getDistance(Atom atom0, Atom atom1) {
		return (float) Math
				.sqrt((atom0.getPosition()[0] - atom1.getPosition()[0]) * (atom0.getPosition()[0] - atom1.getPosition()[0])
						+ (atom0.getPosition()[1] - atom1.getPosition()[1]) * (atom0.getPosition()[1] - atom1.getPosition()[1])
						+ (atom0.getPosition()[2] - atom1.getPosition()[2]) * (atom0.getPosition()[2] - atom1.getPosition()[2]));
	}

	public static float getBondDistanceFactor() {
		return Float.valueOf(BOND_DISTANCE_FACTOR);
	}

	/**
	 * The factor is static, so a new value affects every molecule; the next instance guessBonds()
	 * call reruns because its stored factor no longer matches.
	 */
	public static void setBondDistanceFactor(float value) {
		BOND_DISTANCE_FACTOR = value;
	}

	/**
	 * Per-molecule hydrogen switch, read by render only when renderHAtomsCustomer is true.
	 */
	protected boolean renderHAtoms = true;
	protected boolean renderHAtomsCustomer = false;
	/**
	 * Static and overwritten by the two-argument constructor, so building one molecule in GRO mode
	 * also switches atom conversion, bond guessing, render and update for every other instance.
	 */
	protected static boolean isGroFile = false;
	/**
	 * Kept current by translate, scale and center, which move the box itself, and by rotate,
	 * addAtom and resetMolecule, which rebuild it from the atoms.
	 */
	protected BoundingBox m_boundingBox;
	protected HBondChecker m_hbondChecker;
	/**
	 * Change flag consumed by update, which runs the hydrogen-bond check once and then clears it.
	 */
	protected boolean m_fDoHBondCheck;

	/**
	 * Builds a basic molecule from the lists and wraps it; the name is set again after init.
	 */
	public Molecule(String strName, ArrayList<BasicAtom> atoms, ArrayList<BasicBond> bonds) {
		this(new de.zenrinia.cosmobasics.chemistry.Molecule(strName, atoms, bonds));
		name = strName;
	}

	public Molecule(de.zenrinia.cosmobasics.chemistry.BasicMolecule molecule, boolean isGroFile) {
		super(molecule);
		// The static flag is set before init so atom conversion and bond guessing already use GRO
		// mode.
		Molecule.isGroFile = isGroFile;
		init(molecule);
	}

	public Molecule(de.zenrinia.cosmobasics.chemistry.BasicMolecule molecule) {
		super(molecule);
		init(molecule);
	}

	/**
	 * Does not call init, so the bounding box and hydrogen-bond checker stay null and the atoms
	 * are not converted.
	 */
	public Molecule(BasicMolecule molecule, int iIndex) {
		super(molecule);
	}

	/**
	 * The order matters: atoms are converted first, bonds are then rebuilt on the new atoms,
	 * residues are rewired, the bounding box is computed, and bonds are guessed last.
	 */
	private void init(BasicMolecule molecule) {
		this.molecule = molecule;

		m_fAutoCharge = true;

		m_boundingBox = new BoundingBox();
		boolean changeAtomtype = false;
		// Only the first atom is tested, so a list that already starts with an Atom is left as it
		// is. set replaces elements without changing the list's size, so the for-each loop does
		// not fail; indexOf finds the first equal element.
		if (getAtoms() != null && getAtomCount() > 0 && !(getAtom(0) instanceof Atom)) {
			for (BasicAtom atom : getAtoms()) {
				if (isGroFile)
					getAtoms().set(getAtoms().indexOf(atom), new Atom(atom, isGroFile));
				else
					getAtoms()
							.set(getAtoms().indexOf(atom), new Atom(atom));
			}
			changeAtomtype = true;
		}
		// Bond ends are looked up by getID() - 1, so atom IDs must be 1-based positions in the
		// atom list, and this step must follow the atom conversion.
		if (getBonds() != null && getBondCount() > 0 && !(getBond(0) instanceof Bond)) {
			for (BasicBond bond : getBonds()) {
				getBonds()
						.set(getBonds()
										.indexOf(bond),
								new Bond(bond, (Atom) getAtoms().get(bond.getAtom0().getID() - 1),
										(Atom) getAtoms().get(bond.getAtom1().getID() - 1)));
			}
		}
		m_hbondChecker = new HBondChecker(this);
		m_fDoHBondCheck = true;
		// Residue atom lists are pointed at the new Atom objects by ID, so residue lookups in
		// guessBonds return the same objects as getAtoms().
		if (getResidues() != null && getResidues().size() > 0 && changeAtomtype) {
			Iterator<Integer> iter = getResidues().keySet().iterator();
			while (iter.hasNext()) {
				BasicMolecule aMolecule = getResidues().get(iter.next());
				for (int i = 0; i < aMolecule.getAtomCount(); i++) {
					aMolecule.getAtoms().set(i, getAtoms().get((aMolecule.getAtoms().get(i).getID() - 1)));
				}
			}
		}

		// calculateBB casts every atom to Atom, which the conversion above ensures.
		if (getAtoms() != null)
			calculateBB();
		else
			setAtoms(new ArrayList<BasicAtom>());

// 		If there is bonds in molecule ignore guess bonds
		if (getBonds() != null && getBonds().size() != 0) {
			m_flBondingDistanceFactor = Float.NaN;
		} else {
			// The factor field starts at 0, so unless BOND_DISTANCE_FACTOR is 0 the comparison in
			// guessBonds() differs and bonds are computed.
			setBonds(new ArrayList<BasicBond>());
			guessBonds();
		}

		m_iRenderStyle = STYLE_GLOBAL;
	}

	/**
	 * Returns the delegate that every list accessor of this class reads from.
	 */
	public BasicMolecule getMolecule() {
		for (BasicAtom atom : getAtoms()) {
			if (atom instanceof ExtendedAtom)
				atom = ((ExtendedAtom) atom).getAtom();
		}
		for (BasicBond bond : getBonds()) {
			if (bond instanceof ExtendedBond)
				bond = ((ExtendedBond) bond).getBond();
		}
		return molecule;
	}

	public int getAtomCount() {
		return molecule.getAtomCount();
	}

	public BasicAtom getAtom(int iAtom) {
		return molecule.getAtom(iAtom);
	}

	/**
	 * Unwraps ExtendedAtom layers until an Atom appears. If none is found, a new Atom wrapper is
	 * built on each call and not stored, so changes made to it are not kept by the molecule.
	 */
	public Atom getRenderableAtom(int iAtom) {
		BasicAtom atom = getAtom(iAtom);
		while (!(atom instanceof de.zenrinia.cosmovis.concrete.Atom)) {
			if (atom instanceof de.zenrinia.cosmobasics.chemistry.ExtendedAtom) {
				atom = ((de.zenrinia.cosmobasics.chemistry.ExtendedAtom) atom).getAtom();
			} else {
				break;
			}
		}
		if (!(atom instanceof Atom))
			return new Atom(atom);
		else
			return (Atom) atom;
	}

	/**
	 * Linear search that returns null when no atom has the ID; a match that is not an Atom fails
	 * the cast.
	 */
	public Atom getAtomById(int id) {
		Atom retAtom = null;
		for (BasicAtom atom : getAtoms()) {
			if (atom.getID() == id) {
				retAtom = (de.zenrinia.cosmovis.concrete.Atom)atom;
				break;
			}
		}
		return retAtom;
	}

	public boolean hasAtom(Atom atom) {
		return getAtoms().contains(atom);
	}

	/**
	 * Rebuilding the box casts each atom, so the added atom must be an Atom.
	 */
	public void addAtom(BasicAtom atom) {
		molecule.addAtom(atom);
		calculateBB();
		m_fDoHBondCheck = true;
	}

	public void removeAtom(BasicAtom atom) {
		removeAtom(atom, true);
	}

	/**
	 * With resetMolecule false neither the box nor the hydrogen-bond flag is refreshed, which lets
	 * a caller remove many atoms and then call resetMolecule once.
	 */
	public void removeAtom(BasicAtom atom, boolean resetMolecule) {
		if (atom == null)
			return;
		molecule.removeAtom(atom, resetMolecule);
		if (resetMolecule)
			resetMolecule(false);
	}

	public void resetMolecule(boolean doInternalMolecule) {
		if (doInternalMolecule)
			molecule.resetMolecule(doInternalMolecule);
		calculateBB();
		m_fDoHBondCheck = true;
	}

	public int indexOf(BasicAtom atom) {
		return molecule.getAtoms().indexOf(atom);
	}

	public void setAtoms(ArrayList<BasicAtom> atoms) {
		molecule.setAtoms(atoms);
		m_fDoHBondCheck = true;
	}

	public ArrayList<BasicAtom> getAtoms() {
		return molecule.getAtoms();
	}

	public int getBondCount() {
		return molecule.getBondCount();
	}

	public BasicBond getBond(int iBond) {
		return molecule.getBond(iBond);
	}

	/**
	 * Matches either orientation by identity. When no bond exists one is created, and that can
	 * still return null when addBond rejects atoms outside this molecule.
	 */
	public BasicBond getBond(Atom atom0, Atom atom1) {
		BasicBond basicBond = null;
		for (int i = 0; i < getBondCount(); i++) {
			if ((getBond(i).getAtom0() == atom0 && getBond(i).getAtom1() == atom1) ||
					(getBond(i).getAtom0() == atom1 && getBond(i).getAtom1() == atom0)) {
				basicBond = getBond(i);
				break;
			}
		}
		if (basicBond == null)
			basicBond = addBond(atom0, atom1);
		return basicBond;
	}

	public boolean hasBond(Atom atom0, Atom atom1) {
		boolean hasBond = false;
		for (int i = 0; i < getBondCount(); i++) {
			if ((getBond(i).getAtom0() == atom0 && getBond(i).getAtom1() == atom1) ||
					(getBond(i).getAtom0() == atom1 && getBond(i).getAtom1() == atom0)) {
				hasBond = true;
				break;
			}
		}
		return hasBond;
	}

	public boolean containsBond(Bond bond) {
		return molecule.getBonds().contains(bond);
	}

	public void addBond(BasicBond bond) {
		if (bond != null) {
			molecule.addBond(bond);
			m_fDoHBondCheck = true;
		}
	}

	/**
	 * Detaches the bond from both atoms and from the static Bond.s_bonds registry before removing
	 * it from the delegate; the ends must be Atom objects and the bond a Bond.
	 */
	public void removeBond(BasicBond bond) {
		((Atom) bond.getAtom0()).removeBond((Bond) bond);
		((Atom) bond.getAtom1()).removeBond((Bond) bond);

		Bond.s_bonds.remove((Bond) bond);
		molecule.removeBond(bond);
		m_fDoHBondCheck = true;
	}

	/**
	 * Returns null when either atom is not in this molecule or when a bond already joins them in
	 * either orientation.
	 */
	public Bond addBond(Atom atom0, Atom atom1) {
		if (hasAtom(atom0) && hasAtom(atom1)) {
			for (int i = 0; i < getBondCount(); i++) {
				if ((getBonds().get(i).getAtom0() == atom0 && getBond(i).getAtom1() == atom1) ||
						(getBond(i).getAtom0() == atom1 && getBond(i).getAtom1() == atom0)) {
					return null;
				}
			}
			Bond b = new Bond(atom0, atom1);
			addBond(b);
			m_fDoHBondCheck = true;
			return b;
		}
		return null;
	}

	/**
	 * Returns the removed Bond, or null when the atoms are not bonded; the atoms drop each other
	 * and the bond leaves Bond.s_bonds before it is removed from the list.
	 */
	public Bond removeBond(Atom atom0, Atom atom1) {
		// find bond
		for (int i = 0; i < getBondCount(); i++) {
			if ((getBond(i).getAtom0() == atom0 && getBond(i).getAtom1() == atom1) ||
					(getBond(i).getAtom0() == atom1 && getBond(i).getAtom1() == atom0)) {
				((Atom) getBond(i).getAtom0()).removeBond(atom1);
				((Atom) getBond(i).getAtom1()).removeBond(atom0);

				Bond.s_bonds.remove((Bond) getBond(i));
				return (Bond) getBonds().remove(i);
			}
		}
		m_fDoHBondCheck = true;
		return null;
	}

	public int indexOf(BasicBond bond) {
		return molecule.indexOf(bond);
	}

	public ArrayList<BasicBond> getBonds() {
		return molecule.getBonds();
	}

	public void setBonds(ArrayList<BasicBond> bonds) {
		molecule.setBonds(bonds);
		m_fDoHBondCheck = true;
	}

	public void addConstraint(BasicConstraint c) {
		molecule.addConstraint(c);
	}

	public void removeConstraint(BasicConstraint c) {
		molecule.removeConstraint(c);
	}

	public BasicConstraint getConstraint(int iConstraint) {
		return molecule.getConstraint(iConstraint);
	}

	public int getConstraintCount() {
		return molecule.getConstraintCount();
	}

	public ArrayList<BasicConstraint> getConstraints() {
		return molecule.getConstraints();
	}

	public void setConstraints(ArrayList<BasicConstraint> constraints) {
		molecule.setConstraints(constraints);
	}

	public boolean hasScan() {
		return molecule.hasScan();
	}

	/**
	 * Stores the charge on the delegate and turns off automatic charge, so getCharge then returns
	 * this value.
	 */
	public void setManualCharge(float flCharge) {
		molecule.setCharge(flCharge);
		setAutoCharge(false);
	}

	public void setAutoCharge(boolean fAutoCharge) {
		m_fAutoCharge = fAutoCharge;
	}

	public boolean isAutoCharge() {
		return m_fAutoCharge;
	}

	/**
	 * Sum of the atom charges; charges +0.4, -0.4 and -1.0 give -1.0.
	 */
	public float getAutoCharge() {
		float flCharge = 0;
		for (int i = 0; i < molecule.getAtomCount(); i++)
			flCharge += molecule.getAtom(i).getCharge();
		return flCharge;
	}

	public float getManualCharge() {
		return molecule.getCharge();
	}

	public float getCharge() {
		if (m_fAutoCharge)
			return getAutoCharge();
		else
			return molecule.getCharge();
	}

	public void setCharge(float charge) {
		this.charge = charge;
	}

	/**
	 * A null name is stored as an empty string.
	 */
	public void setName(String strName) {
		if (strName == null)
			molecule.setName("");
		else
			molecule.setName(strName);
	}

	public void deselectAtoms() {
		for (int i = 0; i < molecule.getAtomCount(); i++)
			(molecule.getAtom(i)).setSelected(false);
	}

	public String getName() {
		return molecule.getName();
	}

	/**
	 * Reruns only when the global factor differs from the one used last time: the first call with
	 * 1.1 stores it, a second call returns at once, and after setBondDistanceFactor(1.3) it
	 * rebuilds. Old bonds are released with remove() before the list is cleared and refilled,
	 * using residues as fragments.
	 */
	public void guessBonds() {
		if (m_flBondingDistanceFactor == BOND_DISTANCE_FACTOR)
			return;
		m_flBondingDistanceFactor = BOND_DISTANCE_FACTOR;
		for (int i = 0; i < getBondCount(); i++)
			((Bond) getBond(i)).remove();
		getBonds().clear();
		getBonds().addAll(guessBonds(getAtoms(), this.getResidues()));
		m_fDoHBondCheck = true;
	}

	public float getBondingDistanceFactor() {
		return m_flBondingDistanceFactor;
	}

	// moves molecule to origin
	public float[] center() {
		float x = 0.0f;
		float y = 0.0f;
		float z = 0.0f;

		for (int i = 0; i < getAtomCount(); i++) {
			x += getAtom(i).getPosition()[0];
			y += getAtom(i).getPosition()[1];
			z += getAtom(i).getPosition()[2];
		}

		x /= getAtomCount();
		y /= getAtomCount();
		z /= getAtomCount();

		for (int i = 0; i < getAtomCount(); i++) {
			float xa = (float) getAtom(i).getPosition()[0];
			float ya = (float) getAtom(i).getPosition()[1];
			float za = (float) getAtom(i).getPosition()[2];

			getAtom(i).setPosition(xa - x, ya - y, za - z);
		}

		m_boundingBox.translate(-x, -y, -z);

		return new float[]{x, y, z};
	}

	/**
	 * Sets a custom style on every atom and bond, with casts that need converted objects. An
	 * unknown value changes nothing but is still stored.
	 */
	public void setRenderStyle(int iRenderStyle) {
		switch (iRenderStyle) {
			case STYLE_GLOBAL:
				for (int i = 0; i < getAtomCount(); i++)
					((Atom) getAtom(i)).setUseCustomRenderStyle(false);
				for (int i = 0; i < getBondCount(); i++)
					((Bond) getBond(i)).setUseCustomRenderStyle(false);
				break;
			case STYLE_BALLSNSTICKS:
				for (int i = 0; i < getAtomCount(); i++) {
					((Atom) getAtom(i)).setUseCustomRenderStyle(true);
					((Atom) getAtom(i)).setRenderStyle(AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE);
					((Atom) getAtom(i)).setSpecular(true);
					((Atom) getAtom(i)).setRelativeSize(0.2f);
					((Atom) getAtom(i)).setFixedSize(0.5f);
				}
				for (int i = 0; i < getBondCount(); i++) {
					((Bond) getBond(i)).setUseCustomRenderStyle(true);
					((Bond) getBond(i)).setRenderStyle(BondRenderStyle.RENDER_SOLID);
					((Bond) getBond(i)).setLineSize(1);
					((Bond) getBond(i)).setSolidSize(0.1f);
					((Bond) getBond(i)).setSpecular(true);
				}
				break;
			case STYLE_LIQUORICE:
				for (int i = 0; i < getAtomCount(); i++) {
					((Atom) getAtom(i)).setUseCustomRenderStyle(true);
					((Atom) getAtom(i)).setRenderStyle(AtomRenderStyle.RENDER_FIXED_SIZE);
					((Atom) getAtom(i)).setSpecular(true);
					((Atom) getAtom(i)).setRelativeSize(0.2f);
					((Atom) getAtom(i)).setFixedSize(0.1f);
				}
				for (int i = 0; i < getBondCount(); i++) {
					((Bond) getBond(i)).setUseCustomRenderStyle(true);
					((Bond) getBond(i)).setRenderStyle(BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE);
					((Bond) getBond(i)).setLineSize(1);
					((Bond) getBond(i)).setSolidSize(0.1f);
					((Bond) getBond(i)).setSpecular(true);
				}
				break;
			case STYLE_WIREFRAME:
				for (int i = 0; i < getAtomCount(); i++) {
					// In wireframe, bonded atoms are hidden because their bond lines show them,
					// while isolated atoms stay visible as small fixed-size spheres.
					if (((Atom) getAtom(i)).getBondCount() > 0) {
						((Atom) getAtom(i)).setUseCustomRenderStyle(true);
						((Atom) getAtom(i)).setRenderStyle(AtomRenderStyle.RENDER_INVISIBLE);
						((Atom) getAtom(i)).setSpecular(true);
						((Atom) getAtom(i)).setRelativeSize(0.2f);
						((Atom) getAtom(i)).setFixedSize(0.5f);
					} else {
						((Atom) getAtom(i)).setUseCustomRenderStyle(true);
						((Atom) getAtom(i)).setRenderStyle(AtomRenderStyle.RENDER_FIXED_SIZE);
						((Atom) getAtom(i)).setSpecular(true);
						((Atom) getAtom(i)).setRelativeSize(0.05f);
						((Atom) getAtom(i)).setFixedSize(0.01f);
					}
				}
				for (int i = 0; i < getBondCount(); i++) {
					((Bond) getBond(i)).setUseCustomRenderStyle(true);
					((Bond) getBond(i)).setRenderStyle(BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE);
					((Bond) getBond(i)).setLineSize(1);
					((Bond) getBond(i)).setSolidSize(0.1f);
					((Bond) getBond(i)).setSpecular(true);
				}
				break;
		}
		m_iRenderStyle = iRenderStyle;
	}

	public int getRenderStyle() {
		return m_iRenderStyle;
	}

	public boolean isRenderHAtoms() {
		return renderHAtoms;
	}

	/**
	 * Pushes the setting to every bond and marks each bond as customised; the molecule's own
	 * renderHAtomsCustomer flag is not changed.
	 */
	public void setRenderHAtoms(boolean renderHAtoms) {
		this.renderHAtoms = renderHAtoms;
		for (int i = 0; i < getBondCount(); i++) {
			((Bond) getBond(i)).setRenderHAtoms(renderHAtoms);
			((Bond) getBond(i)).setRenderHAtomsCustomer(true);
		}
	}

	/**
	 * Hands the molecule to the transformation, which applies itself through the Transformable
	 * methods.
	 */
	@Override
	public Molecule transform(Transformation transformation) {
		transformation.apply(this);
		return this;
	}

	@Override
	public Molecule scale(float flFactor) {
		return scale(flFactor, flFactor, flFactor);
	}

	@Override
	public Molecule translate(float flX, float flY, float flZ) {
		return translate((double) flX, (double) flY, (double) flZ);
	}

	public de.zenrinia.cosmovis.concrete.Molecule translate(double dblX, double dblY, double dblZ) {
		for (int i = 0; i < getAtomCount(); i++) {
			double[] adblPos = getAtom(i).getPosition();
			getAtom(i).setPosition(adblPos[0] + dblX, adblPos[1] + dblY, adblPos[2] + dblZ);
		}
		m_boundingBox.translate((float) dblX, (float) dblY, (float) dblZ);
		return this;
	}

	/**
	 * Distances change when scaling, so the hydrogen-bond check is flagged; translation and
	 * rotation keep distances and do not set the flag.
	 */
	@Override
	public de.zenrinia.cosmovis.concrete.Molecule scale(float flX, float flY, float flZ) {
		for (int i = 0; i < getAtomCount(); i++) {
			double aflPos[] = molecule.getAtom(i).getPosition();
			getAtom(i).setPosition(aflPos[0] * flX, aflPos[1] * flY, aflPos[2] * flZ);
		}
		m_boundingBox.scale(flX, flY, flZ);
		m_fDoHBondCheck = true;
		return this;
	}

	/**
	 * Rotates every atom about the origin, applying pitch about x first, then yaw about y, then
	 * roll about z, all in radians. The box is rebuilt because a rotated axis-aligned box no
	 * longer fits.
	 */
	@Override
	public de.zenrinia.cosmovis.concrete.Molecule rotate(float flPitch, float flYaw, float flRoll) {
		/*pitch is rotation about x aixs, pitch > 0 corresponds to head up,
		yaw is rotation about y axis, yawf>0 corresponds to head left,
		roll is rotation about z axis, roll>0  corresponds to head lean*/

		float flPitchSin = (float) Math.sin(flPitch);
		float flPitchCos = (float) Math.cos(flPitch);
		float flYawSin = (float) Math.sin(flYaw);
		float flYawCos = (float) Math.cos(flYaw);
		float flRollSin = (float) Math.sin(flRoll);
		float flRollCos = (float) Math.cos(flRoll);

		for (int i = 0; i < getAtomCount(); i++) {
			double aflPos[] = getAtom(i).getPosition();
			getAtom(i).setPosition(flRollSin *
					(aflPos[1] * flPitchCos + aflPos[2] * flPitchSin) -
					flRollCos *
							(flYawSin * (aflPos[2] * flPitchCos - aflPos[1] * flPitchSin) - aflPos[0] *
									flYawCos),
					flRollCos * (aflPos[1] * flPitchCos + aflPos[2] * flPitchSin) +
							flRollSin * (flYawSin * (aflPos[2] * flPitchCos - aflPos[1] * flPitchSin) - aflPos[0] *
									flYawCos),
					flYawCos * (aflPos[2] * flPitchCos - aflPos[1] * flPitchSin) + aflPos[0] *
							flYawSin);
		}
		calculateBB();
		return this;
	}

	/**
	 * Axis-angle rotation about the origin by the rotation matrix built from a normalised axis.
	 * For axis (0,0,2) and angle π/2 the axis becomes (0,0,1), and the point (1,0,0) moves to
	 * (0,1,0).
	 */
	@Override
	public de.zenrinia.cosmovis.concrete.Molecule rotate(float flAX, float flAY, float flAZ, float flAngle) {
		// A zero axis would divide by zero when normalised, and a zero angle changes nothing, so
		// both return early.
		if ((flAX == 0.0f && flAY == 0.0f && flAZ == 0.0f) || flAngle == 0.0f)
			return this;

		float flSin = (float) Math.sin(flAngle);
		float flCos = (float) Math.cos(flAngle);

		float flMagnitudeInv = 1.0f / (float) Math.sqrt(flAX * flAX + flAY * flAY + flAZ * flAZ);

		flAX *= flMagnitudeInv;
		flAY *= flMagnitudeInv;
		flAZ *= flMagnitudeInv;

		for (int i = 0; i < getAtomCount(); i++) {
			double aflPos[] = getAtom(i).getPosition();
			getAtom(i).setPosition(aflPos[0] * (flCos + flAX * flAX * (1.0f - flCos)) +
							aflPos[1] *
									(flAX * flAY * (1.0f - flCos) - flAZ * flSin) +
							aflPos[2] * (flAX * flAZ * (1.0f - flCos) + flAY * flSin),

					aflPos[0] * (flAY * flAX * (1.0f - flCos) + flAZ * flSin) +
							aflPos[1] *
									(flCos + flAY * flAY * (1.0f - flCos)) +
							aflPos[2] * (flAY * flAZ * (1.0f - flCos) - flAX * flSin),

					aflPos[0] * (flAZ * flAX * (1.0f - flCos) - flAY * flSin) +
							aflPos[1] *
									(flAZ * flAY * (1.0f - flCos) + flAX * flSin) +
							aflPos[2] * (flCos + flAZ * flAZ * (1.0f - flCos)));
		}
		calculateBB();
		return this;
	}

	/**
	 * The buffer holds six floats per atom, so each atom's box must supply no more than six vertex
	 * values. rewind sets the read position back to 0 before the box reads it.
	 */
	public void calculateBB() {
		FloatBuffer vertices = Buffers.newDirectFloatBuffer(6 * getAtomCount());
		for (BasicAtom atom : getAtoms())
			vertices.put(((Atom) atom).getBoundingBox().getVertices());

		m_boundingBox.calculate(vertices.rewind());
	}

	/**
	 * Outside AIM mode atoms are drawn first, then bonds, then the hydrogen-bond overlay. GRO mode
	 * draws every atom, including hydrogens, and skips the overlay.
	 */
	@Override
	public void render(GL2 gl) {
		if (!isAim()) {
			if (!isGroFile) {
				for (int i = 0; i < getAtomCount(); i++) {
					// A molecule-level hydrogen setting overrides the global RENDER_HIDROGENS
					// switch; the symbol test ignores case.
					if (renderHAtomsCustomer) {
						if (renderHAtoms || !((Atom) getAtom(i)).getElement().getSymbol().equalsIgnoreCase("h"))
							((Atom) getAtom(i)).render(gl);
					} else {
						if (RENDER_HIDROGENS ||
								!((Atom) getAtom(i)).getElement().getSymbol().equalsIgnoreCase("h"))
							((Atom) getAtom(i)).render(gl);
					}
				}
			} else {
				for (int i = 0; i < getAtomCount(); i++) {
					((Atom) getAtom(i)).render(gl);
				}
			}
			if (!isGroFile) {
				for (int i = 0; i < getBondCount(); i++)
					((Bond) getBond(i)).render(gl);

				if (m_hbondChecker != null)
					m_hbondChecker.render(gl);
			} else {
				for (int i = 0; i < getBondCount(); i++)
					((Bond) getBond(i)).render(gl);
			}
		} else {
			renderAIM(gl);
		}
	}

	/**
	 * Blending is off while the AIM renderer draws, then standard alpha blending is turned on for
	 * each atom's AIM pass. A new renderer is built on every frame.
	 */
	private void renderAIM(GL2 gl) {
		gl.glDisable(GL2.GL_BLEND);
		AIMRenderer aimRenderer = new AIMRenderer(getAim());
		aimRenderer.renderAIM(gl);
		gl.glEnable(GL2.GL_BLEND);
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
		for (int i = 0; i < getAtomCount(); i++) {
			((Atom) getAtom(i)).renderAIM(gl);
		}
	}

	/**
	 * In GRO mode atoms whose symbol is exactly "H" are not updated; this test is case-sensitive,
	 * unlike render's.
	 */
	@Override
	public void update(GL2 gl, long lIntervall) {
		for (int i = 0; i < getAtomCount(); i++) {
			if (isGroFile) {
				if (!getAtom(i).getElement().getSymbol().equals("H"))
					((Atom) getAtom(i)).update(gl, lIntervall);
			} else
				((Atom) getAtom(i)).update(gl, lIntervall);
		}
		for (int i = 0; i < getBondCount(); i++)
			((Bond) getBond(i)).update(gl, lIntervall);

		// The check runs once per change and the flag is then cleared, so frames with no edits do
		// not repeat it.
		if (m_fDoHBondCheck) {
			m_hbondChecker.update(gl, 2000L);
			m_fDoHBondCheck = false;
		}
	}

	public HBondChecker getHbondChecker() {
		return m_hbondChecker;
	}

	public void setHbondChecker(HBondChecker m_hbondChecker) {
		this.m_hbondChecker = m_hbondChecker;
	}

	@Override
	public BoundingBox getBoundingBox() {
		return m_boundingBox;
	}

	/**
	 * With depth testing and LEQUAL, fragments at equal depth still pass. Must run before render
	 * because it initialises the box and the checker.
	 */
	@Override
	public void init(GL2 gl) {
		gl.glEnable(GL2.GL_DEPTH_TEST);
		gl.glDepthFunc(GL2.GL_LEQUAL);
		m_boundingBox.init(gl);
		m_hbondChecker.init(gl);
	}

	@Override
	public void delete(GL2 gl) {
		for (int i = 0; i < getAtomCount(); i++) {
			// Entries that were never converted get a temporary Atom wrapper so their resources
			// can still be freed.
			if (!(getAtom(i) instanceof Atom)) {
				new Atom(getAtom(i)).delete(gl);
			} else
				((Atom) getAtom(i)).delete(gl);
		}

		for (int i = 0; i < getBondCount(); i++) {
			if (!(getBond(i) instanceof Bond)) {
				new Bond(getBond(i)).delete(gl);
			} else
				((Bond) getBond(i)).delete(gl);
		}

		m_boundingBox.delete(gl);
		m_hbondChecker.delete(gl);
	}

	public boolean isAim() {
		return isAim;
	}

	public void setIsAim(boolean isAim) {
		this.isAim = isAim;
	}

	public AIM getAim() {
		return aim;
	}

	public void setAim(AIM aim) {
		this.aim = aim;
	}

	@Override
	public String toString() {
		return molecule.toString();
	}

	/**
	 * Removes this molecule's atoms, bonds and checker from the static registries Atom.s_atoms,
	 * Bond.s_bonds and HBondChecker.s_checkers after cleaning each one.
	 */
	public void clean() {
		for (int i = 0; i < getAtoms().size(); i++) {
			if (getAtom(i) instanceof Atom) {
				((Atom) getAtom(i)).clean();

				Atom.s_atoms.remove((Atom) getAtom(i));
			}
		}

		for (int i = 0; i < getBonds().size(); i++) {
			if (getBond(i) instanceof Bond) {
				((Bond) getBond(i)).clean();

				Bond.s_bonds.remove((Bond) getBond(i));
			}
		}
		HBondChecker.s_checkers.remove(m_hbondChecker);
	}

	/**
	 * Builds the renderable molecule from the SMILES string, then unwraps every atom and bond down
	 * to its innermost base object, so the result contains no Extended wrappers.
	 */
	public static de.zenrinia.cosmobasics.chemistry.Molecule getBasicMolecule(String smiles, String nameOfMolecule)
			throws Exception {
		de.zenrinia.cosmobasics.chemistry.Molecule basicmolecule = new de.zenrinia.cosmobasics.chemistry.Molecule();
		Molecule molecule = de.zenrinia.cosmovis.concrete.Molecule.getMolecule(smiles, nameOfMolecule);
		for (int i = 0; i < molecule.getAtomCount(); i++) {
			BasicAtom atom = molecule.getAtom(i);
			while (atom instanceof ExtendedAtom) {
				atom = ((ExtendedAtom) atom).getAtom();
			}
			basicmolecule.addAtom(atom);
		}
		for (int i = 0; i < molecule.getBondCount(); i++) {
			BasicBond bond = molecule.getBond(i);
			while (bond instanceof ExtendedBond) {
				bond = ((ExtendedBond) bond).getBond();
			}
			basicmolecule.addBond(bond);
		}
		basicmolecule.setName(molecule.getName());
		return basicmolecule;
	}

	/**
	 * Parses the SMILES into one or more molecules, keeps the first as the base and appends the
	 * rest; returns null when parsing yields none, and uses the name "molecule" when none is
	 * given.
	 */
	public static Molecule getMolecule(String smiles, String nameOfMolecule) throws Exception {
		Molecule molecule = null;
		if (nameOfMolecule == null || nameOfMolecule.isEmpty())
			nameOfMolecule = "molecule";
		ArrayList<de.zenrinia.cosmobasics.chemistry.Molecule> molecules =
				de.zenrinia.cosmobasics.chemistry.Molecule.getBasicMolecules(smiles, nameOfMolecule);
		if (molecules.size() > 0) {
			molecule = new Molecule(molecules.get(0));
			for (int imol = 1; imol < molecules.size(); imol++) {
				Molecule geoMolecule = new Molecule(molecules.get(imol));
				// When enabled and the boxes overlap, the added molecule is shifted along x so its
				// box component 0 equals the base's component 3. For example, base 5 and added 2
				// give a shift of 3.
				if (CbPreferences.TRANSLATE_ADDED_MOLECULE &&
						geoMolecule.getBoundingBox().getVertices()[0] < molecule.getBoundingBox().getVertices()[3]) {
					geoMolecule.translate(
							molecule.getBoundingBox().getVertices()[3] -
									geoMolecule.getBoundingBox().getVertices()[0], 0, 0);
				}
				// Appended bonds start at this index, so entry i + oldBondCount is replaced by a
				// Bond bound to the base molecule's Atom objects.
				int oldBondCount = molecule.getBondCount();
				for (int i = 0; i < geoMolecule.getAtomCount(); i++) {
					molecule.addAtom(geoMolecule.getAtom(i));
					// IDs become 1-based positions in the combined list, which the getID() - 1
					// lookups in the bond loop rely on.
					molecule.getAtom(molecule.getAtomCount() - 1).setID(molecule.getAtomCount());
				}

				for (int i = 0; i < geoMolecule.getBondCount(); i++) {
					if (geoMolecule.getBond(i) != null) {
						molecule.addBond(geoMolecule.getBond(i));
						molecule.getBonds().set(i + oldBondCount, new Bond(
								geoMolecule.getBond(i),
								(Atom) molecule.getAtoms().get(geoMolecule.getBond(i).getAtom0().getID() - 1),
								(Atom) molecule.getAtoms().get(geoMolecule.getBond(i).getAtom1().getID() - 1)));
					}
				}
			}
			molecule.setName(nameOfMolecule);
		}
		return molecule;
	}
}

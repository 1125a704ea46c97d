package de.zenrinia.tmolex.util;

import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.tmolex.TmoleXMolecule;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3d;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.renderer.AtomContainerRenderer;
import org.openscience.cdk.renderer.font.AWTFontManager;
import org.openscience.cdk.renderer.generators.BasicAtomGenerator;
import org.openscience.cdk.renderer.generators.BasicBondGenerator;
import org.openscience.cdk.renderer.generators.BasicSceneGenerator;
import org.openscience.cdk.renderer.generators.IGenerator;
import org.openscience.cdk.renderer.visitor.AWTDrawVisitor;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

/**
 * This class is not to be used to print the molecules 2D or to the printer. It
 * generates an <code>{@linkplain Image}</code> of a <b>2D</b> structural formula of the given
 * molecule from a {@linkplain TmoleXMolecule} object.
 */
public class Printer2D {

	private static int LWIDTH = 1; // initial minimal size, replaced by the last diagram size
	private static int LHEIGHT = 1; // initial minimal size, replaced by the last diagram size
	/**
	 * Defines the way hydrogens should be handled.
	 * Possible values are:
	 * <ul>
	 * <li>{@value #DEFAULT} -> <b>Default</b> (removes H if there are more than six atoms)</li>
	 * <li>{@value #WITH_H} -> <b>Hydrogens always shown</b></li> 
	 * <li>{@value #WITHOUT_H} -> <b>Hydrogens never shown</b></li>
	 * </ul>
	 */
	public static int WITH_HYDROGEN = 0; // default option

	/**
	 * Default: Hydrogens shown only if there are at most 6 atoms
	 */
	public static final int DEFAULT = 0;
	/**
	 * Always show hydrogens
	 */
	public static final int WITH_H = 1;
	/**
	 * Never show hydrogens
	 */
	public static final int WITHOUT_H = 2;

	/**
	 * Generates an image of a <b>2D</b> projection of the given molecule.
	 * <p>
	 * Uses the CDK library.
	 * 
	 * @see IAtomContainer
	 * @throws Exception
	 */
	public static Image print(TmoleXMolecule molecule) throws Exception {
		Image image = null;
		IAtomContainer m = DefaultChemObjectBuilder
				.getInstance().newInstance(IAtomContainer.class);
		// Atoms are added in the same order as in the molecule, so index i in m matches index i
		// there; the bond loop relies on this when it looks atoms up by index.
		for (int i = 0; i < molecule.getAtomCount(); ++i) {
			// positions are converted from Bohr to Angstroem
			IAtom atom = DefaultChemObjectBuilder.getInstance()
					.newInstance(
							IAtom.class,
							molecule.getAtom(i).getElement().getSymbol(),
							new Point3d(
									molecule.getAtom(i).getPosition()[0] * CbPhysicalConstants.BOHR,
									molecule.getAtom(i).getPosition()[1] * CbPhysicalConstants.BOHR,
									molecule.getAtom(i).getPosition()[2] * CbPhysicalConstants.BOHR));
			atom.setCharge((double) molecule.getAtom(i).getCharge());
			m.addAtom(atom);
		}
		for (int i = 0; i < molecule.getBondCount(); ++i) {
			// Only a bond of TYPE_DOUBLE becomes a double bond; every other type is drawn as a single bond.
			IBond bond = DefaultChemObjectBuilder
					.getInstance()
					.newInstance(
							IBond.class,
							m.getAtom(molecule.indexOf(molecule.getBond(i).getAtom0())),
							m.getAtom(molecule.indexOf(molecule.getBond(i).getAtom1())),
							molecule.getBond(i).getType() == BasicBond.TYPE_DOUBLE ? IBond.Order.DOUBLE
									: IBond.Order.SINGLE, IBond.Stereo.NONE);
			m.addBond(bond);
		}

		// The 3D positions are replaced by a computed 2D layout; hydrogens are still present at
		// this point, so the layout includes them.
		StructureDiagramGenerator sdg = new StructureDiagramGenerator();
		sdg.setMolecule(m);
		sdg.generateCoordinates();
		m = sdg.getMolecule();

		List<IGenerator<IAtomContainer>> generators = new ArrayList<IGenerator<IAtomContainer>>();
		generators.add(new BasicSceneGenerator());
		BasicBondGenerator bBondG = new BasicBondGenerator();
		generators.add(bBondG);
		BasicAtomGenerator bAtomG = new BasicAtomGenerator();
		generators.add(bAtomG);

		AtomContainerRenderer renderer = new AtomContainerRenderer(generators,
				new AWTFontManager());
		/*
		 * Rendering:
		 */

		if ((WITH_HYDROGEN == DEFAULT && m.getAtomCount() > 6)
				|| WITH_HYDROGEN == WITHOUT_H) {
			// Hydrogens are collected first and removed afterwards, since removing inside the
			// index loop would shift later atoms down and skip some. The atom count tested above
			// still includes the hydrogens.
			Vector ra=new Vector();
			for (int i=0;i<m.getAtomCount();i++){
				if (m.getAtom(i).getSymbol().equals("H")) ra.add(m.getAtom(i));
			}
			for (int i=0;i<ra.size();i++) m.removeAtomAndConnectedElectronContainers((IAtom) ra.get(i));
			// remove the hydrogen atoms
		}
		// The previous call's diagram size is the starting draw area; the first call starts at 1 x
		// 1.
		Rectangle drawArea = new Rectangle(LWIDTH, LHEIGHT);
		renderer.setup(m, drawArea);
		Rectangle diagramRectangle = renderer.calculateDiagramBounds(m);
		// The bounds are moved to the origin so the diagram is painted inside the image.
		diagramRectangle.x=0;
		diagramRectangle.y=0;
		LHEIGHT = (int) diagramRectangle.getHeight();
		LWIDTH = (int) diagramRectangle.getWidth();
		
		// A width or height of zero makes this constructor throw IllegalArgumentException.
		image = new BufferedImage(LWIDTH, LHEIGHT,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D) image.getGraphics();
		// TYPE_INT_RGB pixels start black, so the background is filled white before painting.
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, LWIDTH, LHEIGHT);
		
		renderer.paint(m, new AWTDrawVisitor(g2), diagramRectangle, true);

		return image;

	}

}

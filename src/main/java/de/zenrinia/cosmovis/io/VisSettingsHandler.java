/*
 * Keeps an ordered registry, built once in the constructor, that maps each XML tag to a read
 * callback, which applies a node's text to a static field or setter, and a write callback, which
 * puts the current value back into a node. parseDocument runs the read callback for each known
 * child of the root, and writeDoc runs every write callback, creating elements that are absent.
 * Both override PSESettingsHandler and work on its xmlDoc. readOnly narrows reads to the style
 * tags while readStyle runs.
 */
package de.zenrinia.cosmovis.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.PSESettingsHandler;
import de.zenrinia.cosmovis.MultiFramePanel;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.HBondChecker;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.geo.MeshFactory;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the viewer settings XML (<code>FN_VIEWER_SETTINGS_XML</code>): the values of
 * {@link VisualSettingsDialog}, of the atom, bond and sigma surface defaults it edits and of
 * {@link BuilderSettings}. Each setting is one element below the root, e.g.
 * <pre>
 * &lt;ViewerSettings&gt;
 *    &lt;background&gt;128,128,128,255&lt;/background&gt;
 *    &lt;atomFixedSize&gt;0.5&lt;/atomFixedSize&gt;
 * &lt;/ViewerSettings&gt;
 * </pre>
 * Colours are "red,green,blue,alpha" in 0..255. A setting missing from the file keeps its value;
 * writing adds it.
 */
public class VisSettingsHandler extends PSESettingsHandler {

	private static final String ELEM_ROOT = "ViewerSettings";
	/** The family names of the font types of VisualSettingsDialog, in the same order. */
	private static final String[] FONT_FAMILIES = { "Tahoma", "Dialog", "SansSerif", "Serif" };

	/** How a setting's node is applied, and how it is filled. */
	private static class Setting {
		/**
		 * read applies the text of a setting's element; write overwrites that element's text with
		 * the current value.
		 */
		final Consumer<Node> read;
		final Consumer<Node> write;

		Setting(Consumer<Node> read, Consumer<Node> write) {
			this.read = read;
			this.write = write;
		}
	}

	/**
	 * LinkedHashMap keeps registration order, so writeDoc creates missing elements in constructor
	 * order; registering a tag twice would replace the first entry.
	 */
	private final Map<String, Setting> settings = new LinkedHashMap<String, Setting>();
	/** The atom and bond style settings: how they are drawn and their sizes. */
	private static final List<String> STYLE = Arrays.asList("atomRenderStyle", "atomFixedSize", "atomRelativeSize",
			"bondRenderStyle", "bondLineSize", "bondSolidSize");
	/** While not null, reading applies only these settings. */
	private List<String> readOnly;

	public VisSettingsHandler(String fileName) {
		super();
		// fileName becomes both settingsFileName and xmlFile; getDefaultXMLSettings may later
		// repoint xmlFile at the installation default.
		settingsFileName = fileName;
		xmlFile = new File(settingsFileName);

		// general
		add("oneWindow", () -> VisualSettingsDialog.ONLY_ONE_MULTIFRAME, v -> VisualSettingsDialog.ONLY_ONE_MULTIFRAME = Boolean.parseBoolean(v));
		// The file holds the negation: hideHydrogens true means RENDER_HIDROGENS false, on read
		// and on write alike.
		add("hideHydrogens", () -> !Molecule.RENDER_HIDROGENS, v -> Molecule.RENDER_HIDROGENS = !Boolean.parseBoolean(v));
		add("windowSizeX", () -> VisualSettingsDialog.WINDOW_SIZE_X, v -> VisualSettingsDialog.WINDOW_SIZE_X = Integer.parseInt(v));
		add("windowSizeY", () -> VisualSettingsDialog.WINDOW_SIZE_Y, v -> VisualSettingsDialog.WINDOW_SIZE_Y = Integer.parseInt(v));
		addColor("background", () -> VisualSettingsDialog.WINDOW_BACKGROUND, c -> VisualSettingsDialog.WINDOW_BACKGROUND = c);
		// Method references work as suppliers here; the int they return is boxed and turned into
		// text by String.valueOf.
		add("discTesselation", MeshFactory::getTesselationDisk, v -> MeshFactory.setTesselationDisk(Integer.parseInt(v)));
		add("fsaa", () -> VisualSettingsDialog.FSAA, v -> VisualSettingsDialog.FSAA = Integer.parseInt(v));
		add("fontType", () -> VisualSettingsDialog.FONT_TYPE, v -> VisualSettingsDialog.FONT_TYPE = v);
		add("fontSize", () -> VisualSettingsDialog.FONT_SIZE, v -> VisualSettingsDialog.FONT_SIZE = v);
		add("rotationStepsize", () -> MultiFramePanel.AXIS_ROTATION_STEPSIZE, v -> MultiFramePanel.AXIS_ROTATION_STEPSIZE = Integer.parseInt(v));
		add("aimLineSize", VisualSettingsDialog::getAimLineSize, v -> VisualSettingsDialog.setAimLineSize(Float.parseFloat(v)));
		// atoms
		add("atomRenderStyle", Atom::getRenderStyleDefault, v -> Atom.setRenderStyleDefault(Integer.parseInt(v)));
		add("atomFixedSize", Atom::getFixedSizeDefault, v -> Atom.setFixedSizeDefault(Float.parseFloat(v)));
		add("atomRelativeSize", Atom::getRelativeSizeDefault, v -> Atom.setRelativeSizeDefault(Float.parseFloat(v)));
		add("atomSpecular", Atom::getSpecularDefault, v -> Atom.setSpecularDefault(Boolean.parseBoolean(v)));
		add("atomLabel", Atom::getLabelDefault, v -> Atom.setLabelDefault(Integer.parseInt(v)));
		add("atomLabelBackground", Atom::getLabelBackgroundDefault, v -> Atom.setLabelBackgroundDefault(Boolean.parseBoolean(v)));
		// addRGBA has no setter: reading writes into the array the getter returns, so it changes
		// the default only if that is the stored array and not a copy.
		addRGBA("atomLabelColorFG", Atom::getLabelColorFGDefault);
		addRGBA("atomLabelColorBG", Atom::getLabelColorBGDefault);
		// Each sphere tag replaces one component and keeps the other from the current value, so
		// the two can be read in either order or alone.
		add("sphereTesselationU", () -> MeshFactory.getTesselationSphere()[0],
				v -> MeshFactory.setTesselationSphere(Integer.parseInt(v), MeshFactory.getTesselationSphere()[1]));
		add("sphereTesselationV", () -> MeshFactory.getTesselationSphere()[1],
				v -> MeshFactory.setTesselationSphere(MeshFactory.getTesselationSphere()[0], Integer.parseInt(v)));
		// bonds
		add("bondRenderStyle", Bond::getRenderStyleDefault, v -> Bond.setRenderStyleDefault(Integer.parseInt(v)));
		add("bondLineSize", Bond::getLineSizeDefault, v -> Bond.setLineSizeDefault(Integer.parseInt(v)));
		add("bondSolidSize", Bond::getFixedSizeDefault, v -> Bond.setSolidSizeDefault(Float.parseFloat(v)));
		add("bondDistanceFactor", () -> Molecule.BOND_DISTANCE_FACTOR, v -> Molecule.BOND_DISTANCE_FACTOR = Float.parseFloat(v));
		add("bondSpecular", Bond::getSpecularDefault, v -> Bond.setSpecularDefault(Boolean.parseBoolean(v)));
		add("bondLabel", Bond::getLabelDefault, v -> Bond.setLabelDefault(Integer.parseInt(v)));
		add("bondLabelBackground", Bond::getLabelBackgroundDefault, v -> Bond.setLabelBackgroundDefault(Boolean.parseBoolean(v)));
		addRGBA("bondLabelColorFG", Bond::getLabelColorFGDefault);
		addRGBA("bondLabelColorBG", Bond::getLabelColorBGDefault);
		add("cylinderTesselation", MeshFactory::getTesselationCylinder, v -> MeshFactory.setTesselationCylinder(Integer.parseInt(v)));
		add("hBonds", HBondChecker::isEnabled, v -> HBondChecker.setEnabled(Boolean.parseBoolean(v)));
		add("hBondDistFactor", HBondChecker::getDistFactor, v -> HBondChecker.setDistFactor(Float.parseFloat(v)));
		add("hBondCosAngle", HBondChecker::getCosAng, v -> HBondChecker.setCosAng(Float.parseFloat(v)));
		addColor("hBondColor", HBondChecker::getColorHBond, HBondChecker::setColorHBond);
		// sigma surfaces
		add("sigmaSegments", SigmaSurface::isDisplaySegments, v -> SigmaSurface.setDisplaySegments(Boolean.parseBoolean(v)));
		add("sigmaAtomSegments", SigmaSurface::isDisplayAtomSegments, v -> SigmaSurface.setDisplayAtomSegments(Boolean.parseBoolean(v)));
		add("sigmaRingSegments", SigmaSurface::isDisplayRingSegments, v -> SigmaSurface.setDisplayRingSegments(Boolean.parseBoolean(v)));
		add("sigmaAtomColors", SigmaSurface::isDisplayAtomColors, v -> SigmaSurface.setDisplayAtomColors(Boolean.parseBoolean(v)));
		add("sigmaAlpha", SigmaSurface::getAlpha, v -> SigmaSurface.setAlpha(Float.parseFloat(v)));
		add("sigmaResolution", SigmaSurfaceReader::getRESOLUTION, v -> SigmaSurfaceReader.setRESOLUTION(Float.parseFloat(v)));
		// builder
		add("isRetina", () -> BuilderSettings.IS_RETINA, v -> BuilderSettings.IS_RETINA = Boolean.parseBoolean(v));
		// Strings are written as they are, but reading trims them, so a path with leading or
		// trailing spaces loses those spaces.
		add("fragmentPath", () -> BuilderSettings.FRAGMENT_PATH, v -> BuilderSettings.FRAGMENT_PATH = v);
		add("fragmentPathDepth", () -> BuilderSettings.FRAGMENT_PATH_DEPTH, v -> BuilderSettings.FRAGMENT_PATH_DEPTH = Integer.parseInt(v));
		add("axes", () -> BuilderSettings.AXES_ENABLED, v -> BuilderSettings.AXES_ENABLED = Boolean.parseBoolean(v));
		add("grid", () -> BuilderSettings.GRID_ENABLED, v -> BuilderSettings.GRID_ENABLED = Boolean.parseBoolean(v));
		add("centerOfMass", () -> BuilderSettings.CENTER_OF_MASS_ENABLED, v -> BuilderSettings.CENTER_OF_MASS_ENABLED = Boolean.parseBoolean(v));
		add("gridSizeX", () -> BuilderSettings.GRID_SIZE_X, v -> BuilderSettings.GRID_SIZE_X = Float.parseFloat(v));
		add("gridSizeZ", () -> BuilderSettings.GRID_SIZE_Z, v -> BuilderSettings.GRID_SIZE_Z = Float.parseFloat(v));
		add("gridResolution", () -> BuilderSettings.GRID_RESOLUTION, v -> BuilderSettings.GRID_RESOLUTION = Integer.parseInt(v));
		// GRID_COLOR is filled in place; if it were null, getRGBComponents would return a fresh
		// array that is dropped.
		addRGBA("gridColor", () -> BuilderSettings.GRID_COLOR);
		add("defaultBond", () -> BuilderSettings.DEFAULT_BOND, v -> BuilderSettings.DEFAULT_BOND = v);
		add("calculationBond", () -> BuilderSettings.CALCULATION_BOND, v -> BuilderSettings.CALCULATION_BOND = v);
		add("angleAccuracy", () -> BuilderSettings.ANGLE_ACCURACY, v -> BuilderSettings.ANGLE_ACCURACY = Integer.parseInt(v));
		add("iterations", () -> BuilderSettings.ITERATIONS, v -> BuilderSettings.ITERATIONS = Integer.parseInt(v));
		add("moleculePositionTranslation", () -> BuilderSettings.MOLE_POSITION_TRANSLATION, v -> BuilderSettings.MOLE_POSITION_TRANSLATION = Boolean.parseBoolean(v));
		add("didYouKnow", () -> BuilderSettings.DIDYOUKNOW, v -> BuilderSettings.DIDYOUKNOW = Boolean.parseBoolean(v));
		add("lastUsedExportPath", () -> BuilderSettings.LAST_USED_EXPORT_PATH, v -> BuilderSettings.LAST_USED_EXPORT_PATH = v);
		add("infoPeriodic", () -> BuilderSettings.INFO_PERIODIC, v -> BuilderSettings.INFO_PERIODIC = Integer.parseInt(v));
		add("infoBuildingBlockLibrary", () -> BuilderSettings.INFO_BUILDING_BLOCK_LIBRARY, v -> BuilderSettings.INFO_BUILDING_BLOCK_LIBRARY = Integer.parseInt(v));
		add("infoCombinatorialTool", () -> BuilderSettings.INFO_COMBINATORIAL_TOOL, v -> BuilderSettings.INFO_COMBINATORIAL_TOOL = Integer.parseInt(v));
		add("infoConformersTool", () -> BuilderSettings.INFO_CONFORMERS_TOOL, v -> BuilderSettings.INFO_CONFORMERS_TOOL = Integer.parseInt(v));
	}

	private void add(String tag, Supplier<Object> get, Consumer<String> set) {
		// Reading trims the element text before parsing; writing uses String.valueOf, so booleans
		// become true or false and a float 0.5f becomes 0.5.
		settings.put(tag, new Setting(n -> set.accept(n.getTextContent().trim()), n -> n.setTextContent(String.valueOf(get.get()))));
	}

	private void addColor(String tag, Supplier<Color> get, Consumer<Color> set) {
		// Writing converts the colour with getRGBComponents(null), a new four-float array with
		// values in 0..1, and passes it to the inherited setColor.
		settings.put(tag, new Setting(n -> set.accept(getColor(n)), n -> setColor(n, get.get().getRGBComponents(null))));
	}

	/** A colour held as a float array (red, green, blue, alpha in 0..1), read into that array. */
	private void addRGBA(String tag, Supplier<float[]> array) {
		// getRGBComponents(array) stores the parsed colour in the given array; the returned
		// reference is not needed.
		settings.put(tag, new Setting(n -> getColor(n).getRGBComponents(array.get()), n -> setColor(n, array.get())));
	}

	/** Applies only the atom and bond style of the settings file, the user's own style. */
	public void readStyle() {
		// The filter is raised just for this read and lowered after it, so later reads apply every
		// registered setting.
		readOnly = STYLE;
		readSettingsXML(false);
		readOnly = null;
	}

	/** Points <code>xmlFile</code> at the default viewer settings of the installation. */
	@Override
	protected void getDefaultXMLSettings() {
		// The config path and the dialog's file name are joined by plain concatenation, with no
		// separator added here.
		xmlFile = new File(CbConfiguration.getProgConfigPath() + VisualSettingsDialog.VIEWER_SETTINGS_XML);
	}

	@Override
	protected void parseDocument() {
		// Only direct children of the root count; text nodes between elements are named #text,
		// match no setting and are skipped.
		NodeList nodes = xmlDoc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Setting setting = settings.get(nodes.item(i).getNodeName());
			// Unknown tags and, while readStyle runs, tags outside STYLE are skipped; a tag that
			// appears twice is applied twice, so the last one wins.
			if (setting == null || (readOnly != null && !readOnly.contains(nodes.item(i).getNodeName()))) continue;
			try {
				setting.read.accept(nodes.item(i));
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, nodes.item(i).getNodeName() + ": " + e.getMessage(), e);
			}
		}
	}

	@Override
	protected void writeDoc() {
		Node root = xmlDoc.getDocumentElement();
		// A root with another name is renamed, keeping its children; renameNode may return a
		// different node, hence the reassignment.
		if (!ELEM_ROOT.equals(root.getNodeName())) {
			root = xmlDoc.renameNode(root, null, ELEM_ROOT);
		}
		for (Map.Entry<String, Setting> setting : settings.entrySet()) {
			Node node = null;
			NodeList nodes = root.getChildNodes();
			// Stops at the first child with this tag; later duplicates keep their old text, e.g. a
			// second background element is not updated.
			for (int i = 0; i < nodes.getLength() && node == null; i++) {
				if (nodes.item(i).getNodeName().equals(setting.getKey())) node = nodes.item(i);
			}
			// appendChild returns the new element, which then gets the value.
			if (node == null) node = root.appendChild(xmlDoc.createElement(setting.getKey()));
			// Every registered setting is written on each save, whether or not the file had it.
			setting.getValue().write.accept(node);
		}
	}

	/**
	 * Sets the application font from FONT_TYPE (one of the font types of the settings dialog) and
	 * FONT_SIZE of {@link VisualSettingsDialog}.
	 */
	public void activateFontType() {
		// The four localized names are compared with FONT_TYPE; position i selects
		// FONT_FAMILIES[i], so both arrays must keep the same length and order.
		String[] types = { CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_DEFAULT"),
				CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_SYSTEM"),
				CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_SYSTEM_SANS_SERIF"),
				CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_SYSTEM_SERIF") };
		for (int i = 0; i < types.length; i++) {
			// equals is exact and case-sensitive; without a match the font stays as it was.
			if (types[i].equals(VisualSettingsDialog.FONT_TYPE)) {
				// FONT_SIZE is text; parseInt throws NumberFormatException if it is not a whole
				// number, and nothing here catches it.
				SyntheticaLookAndFeel.setFont(FONT_FAMILIES[i], Integer.parseInt(VisualSettingsDialog.FONT_SIZE));
				GraphicsEnvironment.getLocalGraphicsEnvironment().preferLocaleFonts();
			}
		}
	}
}

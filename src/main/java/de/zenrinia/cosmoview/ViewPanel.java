/*
 * Shows one or more COSMO cavities, each a molecule with an optional sigma surface, in the OpenGL
 * view inherited from MultiFramePanel. A toolbar toggles the surface, the molecule, segments or
 * wireframe, a charge-density picker, stereo information and an info overlay. The load overloads
 * read files by type, or take ready cavities or molecules. They fill m_cavities and end in
 * setActiveCavity, which syncs each toggle and the overlay to the active cavity held in
 * m_cosmoCavity. Files holding several structures put the first one here and hand the rest to the
 * COSMOmultiview parent as new panels. The save and off-screen screenshot methods export the view
 * as PNG, animated GIF, POV scene or geometry file, and the panel also takes GL core color
 * requests and file drops.
 */
package de.zenrinia.cosmoview;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.compounds.CbToggleButton;
import de.zenrinia.cosmobasics.compounds.CosmoCursor;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.MultiCOSMOFileReader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmoview.concrete.Cell;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.CosmoCavityAnimation;
import de.zenrinia.cosmoview.concrete.CosmoCavityOnlyMolecule;
import de.zenrinia.cosmoview.concrete.MDMovie;
import de.zenrinia.cosmoview.concrete.WeightedSet;
import de.zenrinia.cosmoview.gui.AuxPanel;
import de.zenrinia.cosmovis.MultiFrame;
import de.zenrinia.cosmovis.MultiFramePanel;
import de.zenrinia.cosmovis.NavigatableFrame;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.AtomLabelStyle;
import de.zenrinia.cosmovis.concrete.AtomRenderStyle;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.BondLabelStyle;
import de.zenrinia.cosmovis.concrete.BondRenderStyle;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.core.GLCoreRequestListener;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.core.Renderable2D;
import de.zenrinia.cosmovis.flat.Image2D;
import de.zenrinia.cosmovis.flat.Text2D;
import de.zenrinia.cosmovis.geo.UnityCell;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.DefaultSigmaGradient;
import de.zenrinia.cosmovis.util.Function1to4;
import de.zenrinia.cosmovis.util.Function3to1;
import de.zenrinia.cosmovis.util.GifAnimator;
import de.zenrinia.cosmovis.util.GradientFunction;
import de.zenrinia.cosmovis.util.InvertedDefaultSigmaGradient;
import de.zenrinia.cosmovis.util.InvertedGradientFunction;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ViewPanel extends MultiFramePanel implements GLCoreRequestListener {

    /**
     * Dialog texts, tooltips, file extension keys and default file names used by this panel are
     * looked up in this bundle by key.
     */
    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics; //contains  loacale info
    /**
     * Toolbar toggles whose selected state mirrors the active cavity; setActiveCavity sets them,
     * and actionPerformed routes their clicks to the matching setter.
     */
    protected CbToggleButton m_togglebuttonMolecule;          protected CbToggleButton m_togglebuttonSigma;
    protected CbToggleButton m_togglebuttonSegments;
    protected CbToggleButton m_togglebuttonPicker;
    protected CbToggleButton m_togglebuttonInfo;              private CbToggleButton m_togglebuttonStereoRS_info;
    /**
     * Vertical color bar on the right, visible only while the picker is on; it paints the sigma
     * gradient from 3 in row 0 down to -3 in the last row.
     */
    private JPanel m_panelGradient;                             private Text2D m_chargeText;
    /**
     * Text overlays that setInfo has added to the GL core: one per info line plus a final line
     * with file names. They are kept so the next setInfo can remove them first.
     */
    private Text2D[] m_infoText;
    /**
     * Arrow marking the picked sigma value next to the gradient bar; with m_chargeText it is added
     * only in picker mode and only when an inverse gradient exists. m_legend is loaded and placed
     * at 10,10 in init.
     */
    private Image2D m_chargeArrow;                              private Image2D m_legend;
    /**
     * Picker state; setPicker compares against it, so repeated calls with the same value do
     * nothing.
     */
    protected boolean m_fPicker;
    /**
     * Active cavity; setActiveCavity only receives cavities taken from m_cavities or added to it
     * just before, and most actions and the save methods work on it.
     */
    protected CosmoCavity m_cosmoCavity;
    /**
     * Name used by save only when there is no active cavity; starts empty.
     */
    private String m_fileName;
    /**
     * Cavities rendered together in this view; the load methods clear it, unless the parent's
     * keep-molecule mode is on and the active cavity has a molecule.
     */
    protected ArrayList<CosmoCavity> m_cavities; //Liste aller geladenen Cavities
    protected ArrayList<Molecule> m_oldMolecules;
    /**
     * Maps a sigma value to a color array whose first three entries the gradient bar uses as RGB;
     * it is also handed to the readers through the sigmagradient option.
     */
    private Function1to4 m_sigmaGradient;
    /**
     * Inverse of the gradient, mapping an RGB color back to sigma for the picker readout; it stays
     * null when the loaded gradient cannot be inverted, which turns the readout off. m_auxpanel
     * shows the active cavity below the view.
     */
    private Function3to1 m_invertedSigmaGradient; private AuxPanel m_auxpanel;
    /**
     * Default label styles saved when picker mode hides labels and restored when it ends; both
     * start at 0.
     */
    private int actLabelStyleBond = 0; private int actLabelStyleAtom = 0;

    public ViewPanel(MultiFrame parent) {
        super(parent);
        // The gradient file sits in the configuration directory under a name from the bundle. An
        // IOException while reading it falls back to the built-in default gradient and its
        // matching inverse.
        try {   //load sigma gradient
            File ct09gra = new File(CbConfiguration.getConfigPath() + File.separator + resBCbasics.getString("FN_CT09_GRA"));
            m_sigmaGradient = (Function1to4) ((GradientFunction) ReaderFactory.getReaderFor(ct09gra, GradientFunction.class).read(null).getContents());
            try {
                // Only the inverse can fail here on its own. Then an error dialog appears and
                // m_invertedSigmaGradient stays null, so picker mode still shows the surface and
                // the gradient bar but no charge value.
                m_invertedSigmaGradient = new InvertedGradientFunction((GradientFunction) m_sigmaGradient);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, resBCbasics.getString("MESS_GRADIENT_NOT_INVERTIBLE"), resBCbasics.getString("DT_ERROR"),
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException e) { //gradient file could not be read, use defaults
            JOptionPane.showMessageDialog(null, resBCbasics.getString("MESS_UNABLE_TO_LOAD"), resBCbasics.getString("DT_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            m_sigmaGradient = new DefaultSigmaGradient();
            m_invertedSigmaGradient = new InvertedDefaultSigmaGradient();
        }
        // init uses the inherited m_glCore, m_toolbar and m_glCanvas, and the gradient chosen
        // above, which the gradient bar paints from.
        init();
    }

    private void init() {
        // The toggles made here, except the stereo one, are disabled below until setActiveCavity
        // enables those that fit the loaded cavity.
        m_togglebuttonInfo = new CbToggleButton();
        m_togglebuttonSigma = new CbToggleButton();
        m_togglebuttonMolecule = new CbToggleButton();
        m_togglebuttonSegments = new CbToggleButton();
        m_togglebuttonPicker = new CbToggleButton();                m_togglebuttonStereoRS_info = new CbToggleButton();
        // Starts with no overlays and no cavities, so setInfo and the cavity loops have nothing to
        // remove on first use.
        m_infoText = new Text2D[0];
        m_fileName = "";
        m_oldMolecules = new ArrayList<>();
        m_cavities = new ArrayList<>();
        // Registers this panel as the GL request listener that receives gotColor and the gotPick
        // callbacks.
        m_glCore.addGLRequestListener(this);
        m_togglebuttonInfo.setIcon(Resources.ICON_INFO_24);
        m_togglebuttonInfo.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonInfo.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonInfo.setSelected(false);
        m_togglebuttonInfo.addActionListener(this);
        m_togglebuttonInfo.setEnabled(false);
        m_togglebuttonInfo.setToolTipText(resBCbasics.getString("TT_DISPLAY_INFORMATION"));
        m_togglebuttonSigma.setIcon(new ImageIcon(NavigatableFrame.class.getResource("resources/sigma.jpg")));
        m_togglebuttonSigma.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonSigma.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonSigma.setSelected(true);
        m_togglebuttonSigma.addActionListener(this);
        m_togglebuttonSigma.setEnabled(false);
        m_togglebuttonSigma.setToolTipText(resBCbasics.getString("TT_DISPLAY_SIGMA_SURFACE"));
        m_togglebuttonMolecule.setIcon(new ImageIcon(NavigatableFrame.class.getResource("resources/molecule.jpg")));
        m_togglebuttonMolecule.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonMolecule.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonMolecule.setSelected(true);
        m_togglebuttonMolecule.addActionListener(this);
        m_togglebuttonMolecule.setEnabled(false);
        m_togglebuttonMolecule.setToolTipText(resBCbasics.getString("TT_DISPLAY_MOLECULE"));
        m_togglebuttonSegments.setIcon(new ImageIcon(NavigatableFrame.class.getResource("resources/wireframe.jpg")));
        m_togglebuttonSegments.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonSegments.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonSegments.addActionListener(this);
        m_togglebuttonSegments.setEnabled(false);
        m_togglebuttonSegments.setToolTipText(resBCbasics.getString("TT_DISPLAY_SEGMENTS"));
        m_togglebuttonPicker.setIcon(Resources.ICON_PIPETTE_24);
        m_togglebuttonPicker.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonPicker.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonPicker.addActionListener(this);
        m_togglebuttonPicker.setEnabled(false);
        m_togglebuttonPicker.setToolTipText(resBCbasics.getString("TT_USE_CHARGE_DENSITY_PICKER"));
        m_togglebuttonStereoRS_info.setIcon(Resources.ICON_RS_24);
        m_togglebuttonStereoRS_info.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonStereoRS_info.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonStereoRS_info.addActionListener(this);
        m_togglebuttonStereoRS_info.setToolTipText(resBCbasics.getString("TT_STEREO_RS_INFO_VIEWER"));
        m_togglebuttonStereoRS_info.setSelected(false);
        m_toolbar.addSeparator(); // toolbar component
        m_toolbar.add(m_togglebuttonSigma);// toolbar component
        m_toolbar.add(m_togglebuttonMolecule);// toolbar component
        m_toolbar.add(m_togglebuttonSegments);// toolbar component
        m_toolbar.add(m_togglebuttonPicker);// toolbar component        
        m_toolbar.add(m_togglebuttonStereoRS_info);// toolbar component
        m_toolbar.add(m_togglebuttonInfo); // toolbar component        
        
        m_panelGradient = new JPanel() {  // gradient panel

            @Override
            public void paint(Graphics g) {
                // Row y gets sigma = 3 - 6*y/height. For a 600 pixel high panel, row 0 is 3, row
                // 300 is 0 and row 599 is about -2.99. If the gradient call throws, the row is
                // painted black.
                for (int y = 0; y < getHeight(); y++) {
                    float[] color;
                    try {
                        color = m_sigmaGradient.function(-(float) y / getHeight() * 6 + 3);
                    } catch (Exception e) {
                        color = new float[3];
                    }
                    g.setColor(new Color(color[0], color[1], color[2]));
                    g.drawLine(0, y, getWidth(), y);
                }
            }
        };
        // Hidden until setPicker(true) shows it.
        m_panelGradient.setVisible(false);
        add(m_panelGradient, BorderLayout.EAST);
        // Placeholder text; setPicker and gotColor set the real value and position.
        m_chargeText = new Text2D("0.0e/nm^2", Text2D.TEXT2D_SMALL);
        // A missing image only logs a warning, and the image fields then stay null.
        try {
            m_chargeArrow = new Image2D(NavigatableFrame.class.getResource("resources/arrow.png"));
            m_legend = new Image2D(NavigatableFrame.class.getResource("resources/legend.png"));
            m_legend.setPosition(10, 10, 0);
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        m_auxpanel = new AuxPanel(this);//auxiliary panel below the view
        add(m_auxpanel, BorderLayout.SOUTH);
        // Background color from the visual settings, scaled from 0..255 to the 0..1 floats the GL
        // core takes; setPicker(false) restores the same value after picker mode.
        m_glCore.setBackgroundColor(VisualSettingsDialog.WINDOW_BACKGROUND.getRed() / 255f, VisualSettingsDialog.WINDOW_BACKGROUND.getGreen() / 255f, VisualSettingsDialog.WINDOW_BACKGROUND.getBlue() / 255f);
        // Makes the whole panel a drop target; MyDragDropListener loads the dropped files.
        new DropTarget(this, new MyDragDropListener());
    }

    /**
     * Returns the canvas's focus request result, which as Swing defines it only tells whether
     * focus is likely to be granted.
     */
    public boolean requestInFocus() {
        return m_glCanvas.requestFocusInWindow();
    }

    /**
     * Shortcut with no override molecule, surface printed and no weight string.
     */
    public void load(File file) throws IOException {
        load(file, null, true);
    }

    public void load(File file, String strWeight) throws IOException {
        load(file, null, true, strWeight);
    }

    public void load(File file, File overrideMolecule, boolean printSurface) throws IOException {
        load(file, overrideMolecule, printSurface, null);
    }
    
    /**
     * Dispatches on file type: MIC archives, cell files, weighted sets, and otherwise single
     * cavity files. The stereo toggle is cleared first because labels from earlier content no
     * longer apply. Each branch that returns normally ends by enabling the stereo toggle.
     */
    public void load(File file, File overrideMolecule, boolean printSurface, String strWeight) throws IOException {
        m_togglebuttonStereoRS_info.setSelected(false);
        // MIC files are read only when printSurface is false; with printSurface true this branch
        // loads nothing.
        if (file.getName().endsWith(resBCbasics.getString("EXT_MIC"))) { // if file is a MIC file
            if (!printSurface) { //only if no surface is to be printed
                MultiCOSMOFileReader reader = new MultiCOSMOFileReader(file);
                // Raw casts: the reader yields molecules keyed by name and an info map that is
                // expected to hold an entry for every molecule name.
                TreeMap<String, de.zenrinia.cosmobasics.chemistry.Molecule> molecules = (TreeMap) reader.read(null).getContents();
                TreeMap<String, StringBuffer> infoList = (TreeMap) reader.get(MultiCOSMOFileReader.PROPERTY_INFO);
                if (molecules.size() > 0) {                     //if no. of molecule in .mic file is greater than zero
                    Iterator<String> iter = molecules.keySet().iterator(); //all molecules are get in iterator
                    // center is recomputed for each molecule and passed into its cavity.
                    float[] center = new float[]{0, 0, 0};
                    boolean first = true;               //first molecule set true
                    while (iter.hasNext()) {
                        String moleculeName = iter.next();                //molecule name is fetched one by one
                        Molecule molecule = new Molecule(molecules.get(moleculeName));   //molecule object and geometry is created using basicmolecule
                        center = molecule.center();                         //center of molecule is given
                        // The first name in TreeMap key order goes into this panel through
                        // load(CosmoCavity, String), which may clear earlier cavities. Each later
                        // molecule becomes a new panel of the parent.
                        if (first) {
                            load(new CosmoCavity(molecule, null, infoList.get(moleculeName).toString(), center), moleculeName);   //first molecule is shown in this panel
                            setTitle(file.getName() + " - " + moleculeName); //set title
                            ((COSMOmultiview) m_parent).refreshTitle();     //refresh title of the parent frame
                            // The parent's static panel count grows by the extra molecules and the
                            // raster box is resized to it. For example, with a count of 1 and a
                            // MIC file of 4 molecules, the count becomes 3 + 1 = 4.
                            if (molecules.size() > 1) {                     // if more than one molecule, reset raster box
                                int molecules_amount = molecules.size() - 1 + COSMOmultiview.MOLECULES_AMOUNT;
                                COSMOmultiview.MOLECULES_AMOUNT = molecules_amount;
                                MultiFrame.setRasterBox(molecules_amount);
                            }
                            first = false;
                        } else {//further molecules get their own panels
                            ((COSMOmultiview) m_parent).addPanel(new CosmoCavity(molecule, null, infoList.get(moleculeName).toString(), center), moleculeName);
                        }
                    }
                }
            }

        } else if (ReaderFactory.getExtensions(Cell.class).contains("*" + file.getName().toLowerCase().substring(file.getName().contains(".") ? file.getName().lastIndexOf(".") : 0))) {
            // The extension test above lowercases the name from its last dot and prefixes an
            // asterisk, so Foo.CELL is checked as *.cell; a name without a dot is used whole. A
            // cell needs a loaded cavity to attach to, hence the error when there is none.
            if (m_cosmoCavity == null) {
                throw new IOException(resBCbasics.getString("MESS_STRUTCTURE_FIRST"));
            }
            // Rotation is requested only when the active cavity has no molecule; the aux panel is
            // refreshed to show the new cell.
            m_cosmoCavity.setCell((Cell) ReaderFactory.getReaderFor(file, Cell.class).set("rotate", m_cosmoCavity.getMolecule() == null).read(m_parent).getContents());
            m_auxpanel.setObject(m_cosmoCavity);
        } else if (ReaderFactory.getExtensions(WeightedSet.class).contains("*" + file.getName().toLowerCase().substring(file.getName().contains(".") ? file.getName().lastIndexOf(".") : 0))) {
            try {
                boolean isMcosFile = false;
                // One read gives parallel arrays of molecules, sigma surfaces, info strings and
                // file names, indexed together, and the number of surfaces is taken as the number
                // of structures.
                WeightedSet weightedSet = (WeightedSet) ReaderFactory.getReaderFor(file, WeightedSet.class).set("sigmagradient", m_sigmaGradient).set("fileoverridemolecule", overrideMolecule).set("printSurface", printSurface).read(m_parent).getContents();
                float[] center = new float[]{0, 0, 0};
                if (weightedSet.sigmaSurfaces.length > 0) {
                    center = weightedSet.molecules[0].center();
                    // A path containing .mcos blanks the info string of the first structure here
                    // and of each later one in the loop below.
                    if (file.getAbsolutePath().indexOf(".mcos") != -1) {
                        weightedSet.infostrings[0] = "";
                        isMcosFile = true;
                    }
                    if (printSurface) {
                        // Each surface is shifted by minus its molecule's center before its cavity
                        // is built. A center of (1,2,0) moves a surface point (3,2,1) to (2,0,1).
                        // Without printSurface the cavity gets the molecule only.
                        weightedSet.sigmaSurfaces[0].translate(-center[0], -center[1], -center[2]);
                        load(new CosmoCavity(weightedSet.molecules[0], weightedSet.sigmaSurfaces[0], weightedSet.infostrings[0], center), weightedSet.fileNames[0]);
                    } else {
                        load(new CosmoCavity(weightedSet.molecules[0], null, weightedSet.infostrings[0], center), weightedSet.fileNames[0]);
                    }
                    setTitle(file.getName() + " - " + weightedSet.fileNames[0]);
                    ((COSMOmultiview) m_parent).refreshTitle();
                    // As in the MIC branch, the count and raster box grow by the structures that
                    // get their own panels.
                    if (weightedSet.sigmaSurfaces.length > 1) {
                        int molecules_amount = weightedSet.sigmaSurfaces.length - 1 + COSMOmultiview.MOLECULES_AMOUNT;
                        COSMOmultiview.MOLECULES_AMOUNT = molecules_amount;
                        MultiFrame.setRasterBox(molecules_amount);
                    }
                    for (int i = 1; i < weightedSet.sigmaSurfaces.length; i++) {
                        center = weightedSet.molecules[i].center();
                        if (isMcosFile) {
                            weightedSet.infostrings[i] = "";
                        }
                        if (printSurface) {
                            weightedSet.sigmaSurfaces[i].translate(-center[0], -center[1], -center[2]);
                            ((COSMOmultiview) m_parent).addPanel(new CosmoCavity(weightedSet.molecules[i], weightedSet.sigmaSurfaces[i], weightedSet.infostrings[i], center), weightedSet.fileNames[i]);
                        } else {
                            ((COSMOmultiview) m_parent).addPanel(new CosmoCavity(weightedSet.molecules[i], null, weightedSet.infostrings[i], center), weightedSet.fileNames[i]);
                        }
                    }
                }
            } catch (IOException ioe) {
                // IO errors reach the caller. Any other failure is only logged and the load stops,
                // possibly after some panels were already created.
                throw ioe;
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        } else {
            // Picker mode is ended on the current cavity before it may be removed, which restores
            // background, lighting and labels.
            setPicker(false);

            // Earlier cavities are dropped unless the parent keeps molecules and the active cavity
            // has a molecule. Kept cavities stay on screen, and the new one is shown with them.
            if (!((COSMOmultiview) m_parent).isKeepMolecule() || (m_cosmoCavity == null || m_cosmoCavity.getMolecule() == null)) {
                for (int i = 0; i < m_cavities.size(); i++) {
                    m_glCore.deleteRenderable(m_cavities.get(i));
                    ((COSMOmultiview) m_parent).getMultiAuxPanel().removeObject(m_cavities.get(i));
                }
                m_cavities.clear();
            }
            CosmoCavity cosmoCavity;
            try {
                // Reader chain: a name ending in ccf without printSurface reads only the molecule.
                // Otherwise a full cavity is tried, then molecule only, then an animation, and
                // only the last attempt's IOException reaches the caller.
                if (file.getName().endsWith("ccf") && !printSurface) {
                    cosmoCavity = (CosmoCavity) ReaderFactory.getReaderFor(file, CosmoCavityOnlyMolecule.class).set("sigmagradient", m_sigmaGradient).set("fileoverridemolecule", overrideMolecule).set("printSurface", printSurface).set("weightstring", strWeight).read(m_parent).getContents();
                } else {
                    cosmoCavity = (CosmoCavity) ReaderFactory.getReaderFor(file, CosmoCavity.class).set("sigmagradient", m_sigmaGradient).set("fileoverridemolecule", overrideMolecule).set("printSurface", printSurface).set("weightstring", strWeight).read(m_parent).getContents();
                }
            } catch (IOException e) {
                try {
                    cosmoCavity = (CosmoCavity) ReaderFactory.getReaderFor(file, CosmoCavityOnlyMolecule.class).set("sigmagradient", m_sigmaGradient).set("fileoverridemolecule", overrideMolecule).set("printSurface", printSurface).set("weightstring", strWeight).read(m_parent).getContents();
                } catch (IOException ioe) {
                    cosmoCavity = (CosmoCavity) ReaderFactory.getReaderFor(file, CosmoCavityAnimation.class).set("sigmagradient", m_sigmaGradient).set("fileoverridemolecule", overrideMolecule).set("printSurface", printSurface).set("weightstring", strWeight).read(m_parent).getContents();
                }
            }
            // Above 500 atoms the user may switch to a light rendering: atoms set to
            // RENDER_INVISIBLE and bonds to RENDER_LINE_ATOMCOLOR_RELATIVE. Answering no keeps the
            // normal style.
            if (cosmoCavity.getMolecule() != null && cosmoCavity.getMolecule().getAtomCount() > 500) {
                if (JOptionPane.showConfirmDialog(m_parent, file.getName() + " " + resBCbasics.getString("MESS_MOLECULE_SIZE_1") + " " + 500 + " " + resBCbasics.getString("MESS_MOLECULE_SIZE_2"),
                        resBCbasics.getString("MESS_MOLECULE_SIZE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    for (int i = 0; i < cosmoCavity.getMolecule().getAtomCount(); i++) {
                        ((Atom) cosmoCavity.getMolecule().getAtom(i)).setUseCustomRenderStyle(true);
                        ((Atom) cosmoCavity.getMolecule().getAtom(i)).setRenderStyle(AtomRenderStyle.RENDER_INVISIBLE);
                    }
                    for (int i = 0; i < cosmoCavity.getMolecule().getBondCount(); i++) {
                        ((Bond) cosmoCavity.getMolecule().getBond(i)).setUseCustomRenderStyle(true);
                        ((Bond) cosmoCavity.getMolecule().getBond(i)).setRenderStyle(BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE);
                    }
                }
            }
            cosmoCavity.setFilename(file.getName());
            // The renderable list is rebuilt from scratch. Kept cavities take the new cavity's
            // offset so that all line up, and the new cavity is added last and made active.
            m_glCore.clearRenderables();
            for (int i = 0; i < m_cavities.size(); i++) {
                m_cavities.get(i).setOffset(cosmoCavity.getOffset());
                m_glCore.addRenderable(m_cavities.get(i));
            }
            m_glCore.addRenderable(cosmoCavity);
            m_cavities.add(cosmoCavity);
            setActiveCavity(cosmoCavity);

            // A companion cell file is looked for with the last extension replaced by .cell, so
            // /data/h2o.cosmo gives /data/h2o.cell. If present, it is attached to the new active
            // cavity as in the cell branch.
            File cellFile = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().contains(".") ? file.getAbsolutePath().lastIndexOf(".") : file.getAbsolutePath().length()) + ".cell");
            if (cellFile.exists()) {
                m_cosmoCavity.setCell((Cell) ReaderFactory.getReaderFor(cellFile, Cell.class).set("rotate", m_cosmoCavity.getMolecule() == null).read(m_parent).getContents());
                m_auxpanel.setObject(m_cosmoCavity);
            }
            ((COSMOmultiview) m_parent).getMultiAuxPanel().addObject(m_cosmoCavity); //active cavity is added to the aux panel of the parent
        }
        // Reached after each branch that returns normally.
        checkStereoButtonActivity();
    }

    public void load(CosmoCavity cosmoCavity) throws IOException {
        load(cosmoCavity, "");
    }

    public void load(CosmoCavity cosmoCavity, String name) throws IOException {
        load(cosmoCavity, name, false, true);
    }

    /**
     * Installs a ready cavity under the given name. With noMessageChooseWireframe true, the size
     * dialog is skipped and wireframe stands in for the answer. The clearing and rebuild rules
     * match those for single cavity files.
     */
    public void load(CosmoCavity cosmoCavity, String name, boolean noMessageChooseWireframe, boolean wireframe) throws IOException {
        setPicker(false);
        if (!((COSMOmultiview) m_parent).isKeepMolecule() || (m_cosmoCavity == null || m_cosmoCavity.getMolecule() == null)) {
            for (int i = 0; i < m_cavities.size(); i++) {
                m_glCore.deleteRenderable(m_cavities.get(i));
                ((COSMOmultiview) m_parent).getMultiAuxPanel().removeObject(m_cavities.get(i));
            }
            m_cavities.clear();
        }
        if (cosmoCavity.getMolecule() != null && cosmoCavity.getMolecule().getAtomCount() > 500) {
            int retValue;
            if (noMessageChooseWireframe) {
                if (wireframe) {
                    retValue = JOptionPane.YES_OPTION;
                } else {
                    retValue = JOptionPane.NO_OPTION;
                }
            } else {
                retValue = JOptionPane.showConfirmDialog(m_parent, name + " " + resBCbasics.getString("MESS_MOLECULE_SIZE_1") + " " + 500 + " " + resBCbasics.getString("MESS_MOLECULE_SIZE_2"),
                        resBCbasics.getString("MESS_MOLECULE_SIZE"), JOptionPane.YES_NO_OPTION);
            }
            if (retValue == JOptionPane.YES_OPTION) {
                for (int i = 0; i < cosmoCavity.getMolecule().getAtomCount(); i++) {
                    ((Atom) cosmoCavity.getMolecule().getAtom(i)).setUseCustomRenderStyle(true);
                    ((Atom) cosmoCavity.getMolecule().getAtom(i)).setRenderStyle(AtomRenderStyle.RENDER_INVISIBLE);
                }
                for (int i = 0; i < cosmoCavity.getMolecule().getBondCount(); i++) {
                    ((Bond) cosmoCavity.getMolecule().getBond(i)).setUseCustomRenderStyle(true);
                    ((Bond) cosmoCavity.getMolecule().getBond(i)).setRenderStyle(BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE);
                }
            }
        }

        cosmoCavity.setFilename(name);
        m_glCore.clearRenderables();
        for (int i = 0; i < m_cavities.size(); i++) {
            m_cavities.get(i).setOffset(cosmoCavity.getOffset());
            m_glCore.addRenderable(m_cavities.get(i));
        }
        m_glCore.addRenderable(cosmoCavity);
        m_cavities.add(cosmoCavity);
        setActiveCavity(cosmoCavity);
        ((COSMOmultiview) m_parent).getMultiAuxPanel().addObject(m_cosmoCavity);
        checkStereoButtonActivity();
    }

    public void load(Molecule molecule) {
        load(molecule, null);
    }

    public void load(Molecule molecule, String filename) {
        load(molecule, filename, null);
    }

    public void load(Molecule molecule, String filename, UnityCell unityCell) {
        load(molecule, filename, unityCell, false);
    }

    /**
     * Wraps a bare molecule in a cavity with no surface or info, centered at 0,0,0. Unlike the
     * other loads, every earlier cavity is removed whatever the keep-molecule mode.
     * dontAskForWireframe true applies the light rendering to large molecules without a dialog.
     */
    public void load(Molecule molecule, String filename, UnityCell unityCell, boolean dontAskForWireframe) {
        for (int i = 0; i < m_cavities.size(); i++) {
            m_glCore.deleteRenderable(m_cavities.get(i));
            ((COSMOmultiview) m_parent).getMultiAuxPanel().removeObject(m_cavities.get(i));
        }
        m_cavities.clear();
        m_glCore.clearRenderables();
        CosmoCavity cosmoCavity = new CosmoCavity(molecule, null, null, new float[]{0, 0, 0});
        if (cosmoCavity.getMolecule() != null && cosmoCavity.getMolecule().getAtomCount() > 500) {
            if (dontAskForWireframe || JOptionPane.showConfirmDialog(m_parent, molecule.getName() + " " + resBCbasics.getString("MESS_MOLECULE_SIZE_1") + " " + 500 + " " + resBCbasics.getString("MESS_MOLECULE_SIZE_2"),
                    resBCbasics.getString("MESS_MOLECULE_SIZE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                for (int i = 0; i < cosmoCavity.getMolecule().getAtomCount(); i++) {
                    ((Atom) cosmoCavity.getMolecule().getAtom(i)).setUseCustomRenderStyle(true);
                    ((Atom) cosmoCavity.getMolecule().getAtom(i)).setRenderStyle(AtomRenderStyle.RENDER_INVISIBLE);
                }
                for (int i = 0; i < cosmoCavity.getMolecule().getBondCount(); i++) {
                    ((Bond) cosmoCavity.getMolecule().getBond(i)).setUseCustomRenderStyle(true);
                    ((Bond) cosmoCavity.getMolecule().getBond(i)).setRenderStyle(BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE);
                }
            }
        }

        // An optional unit cell is added as its own renderable, before the cavity, and is not
        // tracked in m_cavities.
        if (unityCell != null) {
            m_glCore.addRenderable(unityCell);
        }
        for (int i = 0; i < m_cavities.size(); i++) {
            m_cavities.get(i).setOffset(cosmoCavity.getOffset());
            m_glCore.addRenderable(m_cavities.get(i));
        }
        m_glCore.addRenderable(cosmoCavity);
        m_cavities.add(cosmoCavity);
        // Without a file name, the molecule's name labels the cavity in the info overlay.
        if (filename == null) {
            cosmoCavity.setFilename(molecule.getName());
        } else {
            cosmoCavity.setFilename(filename);
        }
        setActiveCavity(cosmoCavity);
        ((COSMOmultiview) m_parent).getMultiAuxPanel().addObject(m_cosmoCavity);
        checkStereoButtonActivity();
    }

    /**
     * Enables the stereo toggle with no condition; checkStereoInfo itself handles a missing active
     * cavity.
     */
    private void checkStereoButtonActivity() {
        m_togglebuttonStereoRS_info.setEnabled(true);
    }

    /**
     * Makes the cavity active and syncs the toolbar to it. The sigma and molecule toggles are
     * enabled only when both parts exist, so neither can be hidden while it is the only content.
     * The info overlay is switched on and rebuilt, and a movie gets this panel as its parent.
     */
    private void setActiveCavity(CosmoCavity cosmoCavity) {
        m_cosmoCavity = cosmoCavity; //new cavity is active cavity
        m_togglebuttonMolecule.setSelected(m_cosmoCavity.isMoleculeVisible());
        m_togglebuttonSigma.setSelected(m_cosmoCavity.isSigmaVisible());
        m_togglebuttonSegments.setSelected(m_cosmoCavity.isRenderSegments());
        m_togglebuttonInfo.setSelected(true);
        m_togglebuttonSigma.setEnabled(m_cosmoCavity.hasMolecule() && m_cosmoCavity.hasSigma());
        m_togglebuttonMolecule.setEnabled(m_cosmoCavity.hasMolecule() && m_cosmoCavity.hasSigma());
        // In segment mode the toggle needs both a pseudo-density and a segments surface; in
        // wireframe mode it is always usable, and the tooltip changes with the mode.
        if (SigmaSurface.isDisplaySegments()) {
            m_togglebuttonSegments.setToolTipText(resBCbasics.getString("TT_DISPLAY_SEGMENTS"));
            m_togglebuttonSegments.setEnabled(m_cosmoCavity.hasPseudoDensSigma() && m_cosmoCavity.hasSegmentsSigma());
        } else {
            m_togglebuttonSegments.setToolTipText(resBCbasics.getString("TT_DISPLAY_WIREFRAME"));
            m_togglebuttonSegments.setEnabled(true);
        }
        m_togglebuttonPicker.setEnabled(m_cosmoCavity.hasSigma());
        m_togglebuttonInfo.setEnabled(true);
        setInfo(true);
        m_auxpanel.setObject(m_cosmoCavity);
        if (m_cosmoCavity.hasMovie()) {
            ((MDMovie) m_cosmoCavity.getAnimation()).setParent(this);
        }
    }

    public CosmoCavity getActiveCavity() {
        return m_cosmoCavity;
    }

    /**
     * Creates the folder and any missing parents. On failure it shows a dialog and returns false.
     */
    private boolean createProcessFolder(String myFolder) {
        File myDirectory = new File(myFolder);
        if (!myDirectory.exists()) {
            if (!myDirectory.mkdirs()) {
                JOptionPane.showMessageDialog(null, "Cannot create '" + myFolder + "' directory!");
                return false;
            }
        }
        return true;
    }

    /**
     * Saves to a chosen file or folder. An unknown type is taken from the file name's extension,
     * with PNG passed as the default. In save-all mode with more than one visible viewer window,
     * every panel of every visible viewer is saved with a running number; otherwise only this
     * panel is saved.
     */
    public void save(File file, int type) throws IOException {

        if (type == MultiFramePanel.FILETYPE_UNKOWN) {
            type = MultiFramePanel.getTypeOfSelectedExtension(null, file.getName(), MultiFramePanel.PNG);
        }

        if (((COSMOmultiview) m_parent).isSaveAllOpenedViewer()) {
            // Counts visible COSMOmultiview windows among the ownerless windows; hidden viewers
            // are ignored.
            int visibleViewerCount = 0;
            Window[] windows = JFrame.getOwnerlessWindows();
            for (int i = 0; i < windows.length; i++) {
                Window window = windows[i];
                if (window instanceof COSMOmultiview) {
                    if (window.isVisible()) {
                        visibleViewerCount++;
                    }
                }
            }
            if (visibleViewerCount > 1) {
                // iCounter numbers panels across all viewers, so two viewers with 2 and 1 panels
                // save as numbers 1, 2 and 3. With strFile null, each panel picks its own name and
                // appends _ and its number.
                int iCounter = 0;
                boolean isFile = true;
                for (int i = 0; i < windows.length; i++) {
                    Window window = windows[i];
                    if (window instanceof COSMOmultiview) {
                        if (window.isVisible()) {
                            for (int iPanel = 0; iPanel < ((COSMOmultiview) window).getPanels().size(); iPanel++) {
                                iCounter++;
                                // The folder-or-file choice is fixed at the first panel: a folder
                                // target is used directly, otherwise the chosen file's parent
                                // folder is used.
                                if (iCounter == 1) {
                                    if (file.isDirectory()) {
                                        isFile = false;
                                    }
                                }
                                if (file.isDirectory() && !isFile) {
                                    ((COSMOmultiview) window).getPanels().get(iPanel).save(type, file, ((COSMOmultiview) m_parent).isSaveTransparent(), null, iCounter);
                                } else {
                                    ((COSMOmultiview) window).getPanels().get(iPanel).save(type, file.getParentFile(), ((COSMOmultiview) m_parent).isSaveTransparent(), null, iCounter);
                                }
                            }
                        }
                    }
                }
            } else {
                // For a folder target the base name is the title cut at its last dot, so the title
                // water.cosmo gives folder/water; a title without a dot is used whole. For a file
                // target its full path is passed on.
                if (file.isDirectory()) {
                    if (getTitle().indexOf(".") != -1) {
                        save(type, file, ((COSMOmultiview) m_parent).isSaveTransparent(), file.getAbsolutePath() + File.separator + getTitle().substring(0, getTitle().lastIndexOf(".")), 1);
                    } else {
                        save(type, file, ((COSMOmultiview) m_parent).isSaveTransparent(), file.getAbsolutePath() + File.separator + getTitle(), 1);
                    }
                } else {
                    save(type, file.getParentFile(), ((COSMOmultiview) m_parent).isSaveTransparent(), file.getAbsolutePath(), 1);
                }
            }
        } else {
            if (file.isDirectory()) {
                if (getTitle().indexOf(".") != -1) {
                    save(type, file, ((COSMOmultiview) m_parent).isSaveTransparent(), file.getAbsolutePath() + File.separator + getTitle().substring(0, getTitle().lastIndexOf(".")), 1);
                } else {
                    save(type, file, ((COSMOmultiview) m_parent).isSaveTransparent(), file.getAbsolutePath() + File.separator + getTitle(), 1);
                }
            } else {
                save(type, file.getParentFile(), ((COSMOmultiview) m_parent).isSaveTransparent(), file.getAbsolutePath(), 1);
            }
        }
    }

    @Override
    public void save(int type, File directory, boolean isSavetransparent, String strFile, int no) throws IOException {
        // Name priority is strFile, then the active molecule's name, then the cavity file name
        // without extension, then m_fileName, and otherwise the default name from the bundle.
        // Without strFile (save all viewer) "_" and the panel number follow. The extension is
        // appended below.
        String outputFile = directory.getAbsolutePath() + File.separator + resBCbasics.getString("DEF_FILENAME_MOLECULE");
        if (strFile != null) {
            File fStrFile = new File(strFile);
            // If the helper finds no name without extension, strFile is used as given. Otherwise
            // the parent folder is joined with the bare name, so the extension added below
            // replaces the chosen one.
            String fileName = JHelper.getFileNameWithoutExtension(fStrFile);
            if (fileName == null) {
                outputFile = strFile;
            } else {
                outputFile = fStrFile.getParentFile().getAbsolutePath() + File.separator + fileName;
            }
        } else if (getActiveCavity() != null && getActiveCavity().getMolecule() != null) {
            outputFile = directory.getAbsolutePath() + File.separator + getActiveCavity().getMolecule().getName();
        } else if (getActiveCavity() != null) {
            if (getActiveCavity().getFilename() != null && getActiveCavity().getFilename().lastIndexOf(".") != -1) {
                outputFile = directory.getAbsolutePath() + File.separator + getActiveCavity().getFilename().substring(0, getActiveCavity().getFilename().lastIndexOf("."));
            } else if (getActiveCavity().getFilename() != null) {
                outputFile = directory.getAbsolutePath() + File.separator + getActiveCavity().getFilename();
            }
        } else if (getM_fileName() != null && getM_fileName().lastIndexOf(".") != -1) {
            outputFile = directory.getAbsolutePath() + File.separator + getM_fileName().substring(0, getM_fileName().lastIndexOf("."));
        } else if (getM_fileName() != null) {
            outputFile = directory.getAbsolutePath() + File.separator + getM_fileName();
        }
        if (strFile == null) {
            outputFile += "_" + no;
        }
        if (type == MultiFramePanel.PNG) { //screenshot
            outputFile += MultiFramePanel.getDefaultExtForType(type);
        } else if (type == MultiFramePanel.ANIMATED_GIF) { // animated gif
            outputFile += MultiFramePanel.getDefaultExtForType(type);
        } else if (type == MultiFramePanel.POV) { // cavity file
            outputFile += MultiFramePanel.getDefaultExtForType(type);
        } else if (type == MultiFramePanel.FILETYPE_GEOMETRY) { //molecule file
            // A geometry save keeps strFile's extension when it has one, so the written format
            // follows the chosen file name; only without one does the type's default apply.
            String ext = strFile == null ? null : JHelper.getExtension(strFile);
            if (ext == null) {
                ext = MultiFramePanel.getDefaultExtForType(type);
            }
            outputFile += ext;
        }
        // The info overlay is hidden for a transparent PNG and shown otherwise, then reset to the
        // info toggle state.
        if (type == MultiFramePanel.PNG) { //screenshot
            setInfo(!isSavetransparent);
            m_glCore.writeScreenshot(new File(outputFile), isSavetransparent);
            setInfo(m_togglebuttonInfo.isSelected());
        } else if (type == MultiFramePanel.ANIMATED_GIF) { // animated gif
            // The frame folder is the output path without its last four characters, so out_1.gif
            // gives out_1. The animator is stopped so that only the explicit rotations below move
            // the camera.
            String rootFrameDir = outputFile.substring(0, outputFile.length() - 4);
            createProcessFolder(rootFrameDir);            //creating a folder
            m_animator.stop();
            // Each of the 36 frames is followed by a rotation of AXIS_ROTATION_STEPSIZE degrees,
            // converted to radians, passed as the middle angle; with a step of 10 the frames cover
            // a full turn. The PNGs are written first and read back below to build the GIF.
            for (int i = 0; i < 36; i++) {
                File frameFile = new File(rootFrameDir + File.separator + "frame_" + i + ".png");
                m_glCore.writeScreenshot(frameFile, isSavetransparent);
                m_parent.dispatchCameraRotation(getMfPanel(), 0, 2 * (float) Math.PI * AXIS_ROTATION_STEPSIZE / 360, 0, false);
            }
            setInfo(!isSavetransparent);
            GifAnimator gifAnimator = new GifAnimator();
            gifAnimator.start(outputFile);
            // With transparency, GifAnimator is given black as its transparent color.
            gifAnimator.setDelay(50);
            gifAnimator.setRepeat(0);
            if (isSavetransparent) {
                gifAnimator.setTransparent(Color.BLACK);
            }
            for (int i = 0; i < 36; i++) {
                File frameFile = new File(rootFrameDir + File.separator + "frame_" + i + ".png");
                gifAnimator.addFrame(ImageIO.read(frameFile));
            }
            // After the GIF is finished the overlay is reset and the view redrawn; the frame PNGs
            // stay in their folder.
            gifAnimator.finish();
            setInfo(m_togglebuttonInfo.isSelected());
            m_glCanvas.display();
        } else if (type == MultiFramePanel.POV) { //cavity file
            // Writes the active cavity with the current camera, aspect ratio, field of view and
            // the three visibility toggles, so the scene matches the view.
            File file = new File(outputFile);
            Writer writer = WriterFactory.getWriterFor(file, CosmoCavity.class);
            writer.set("camera", m_glCore.getCamera());
            writer.set("aspect_ratio", m_glCore.getAspectRatio());
            writer.set("fov", m_glCore.getFOV());
            writer.set("segments", m_togglebuttonSegments.isSelected());
            writer.set("sigma", m_togglebuttonSigma.isSelected());
            writer.set("molecule", m_togglebuttonMolecule.isSelected());
            writer.write(m_cosmoCavity, m_parent);
        } else if (type == MultiFramePanel.FILETYPE_GEOMETRY) { //molecule file
            // Geometry export writes only the active cavity's molecule.
            File file = new File(outputFile);
            Writer writer = WriterFactory.getWriterFor(file, BasicMolecule.class);
            writer.write(m_cosmoCavity.getMolecule(), m_parent);
        }
    }

    /**
     * Fits the camera to the active cavity when there is one; the canvas is redrawn either way.
     */
    public void fitCamera() {
        if (m_cosmoCavity != null) {
            m_glCore.getCamera().fit(m_cosmoCavity, m_glCore.getFOV(), m_glCore.getAspectRatio());
        }
        m_glCanvas.display();
    }

    @Override
    public boolean isAnimated() {
        return m_cosmoCavity != null && m_cosmoCavity.isAnimated();
    }

    /**
     * Acts only when the active cavity has a surface and the visibility actually changes; stereo
     * information is then recomputed if its toggle is on.
     */
    public void setSigma(boolean fSigma) {
        if (m_cosmoCavity != null && m_cosmoCavity.hasSigma() && m_cosmoCavity.isSigmaVisible() != fSigma) {
            m_cosmoCavity.setSigmaVisible(fSigma);
            m_togglebuttonSigma.setSelected(fSigma);
            m_glCanvas.display();
            resetStereoInfo();
        }
    }

    public void setMolecule(boolean fMolecule) {
        if (m_cosmoCavity != null && m_cosmoCavity.hasMolecule() && m_cosmoCavity.isMoleculeVisible() != fMolecule) {
            m_cosmoCavity.setMoleculeVisible(fMolecule);
            m_togglebuttonMolecule.setSelected(fMolecule);
            m_glCanvas.display();
        }
    }

    /**
     * In segment mode it needs a segments surface and a real change. In wireframe mode it always
     * runs, setting both the surface's and the GL core's wireframe flag.
     */
    public void setSegments(boolean fSegments) {
        if (m_cosmoCavity != null && (!SigmaSurface.isDisplaySegments() || m_cosmoCavity.hasSegmentsSigma()) && (!SigmaSurface.isDisplaySegments() || m_cosmoCavity.isRenderSegments() != fSegments)) {
            if (SigmaSurface.isDisplaySegments()) {
                m_cosmoCavity.setRenderSegments(fSegments);
                m_togglebuttonSegments.setSelected(fSegments);
            } else {
                if (m_cosmoCavity.getSigmaSurface() != null) {
                    m_cosmoCavity.getSigmaSurface().setWireframe(fSegments);
                }
                m_togglebuttonSegments.setSelected(fSegments);
                m_glCore.setWireframe(fSegments);
            }
            m_glCanvas.display();
        }
    }

    /**
     * Acts only with a surface and a change of state. Turning the picker on forces the surface
     * visible and locks the sigma toggle. The view becomes black, unlit and unblended, so the
     * colors read back are the plain gradient colors that the inverse gradient maps to sigma.
     */
    public void setPicker(boolean fPicker) {
        if (m_cosmoCavity != null && m_cosmoCavity.hasSigma() && fPicker != m_fPicker) {
            m_fPicker = fPicker;
            if (fPicker) {
                m_cosmoCavity.setSigmaVisible(true);
            }
            m_togglebuttonSigma.setSelected(m_cosmoCavity.isSigmaVisible());
            m_togglebuttonSigma.setEnabled(!fPicker);
            if (fPicker) { //picker
                m_glCore.setBackgroundColor(0, 0, 0);
                m_glCore.setBlending(false);
                m_glCore.setLighting(false);
                m_glCanvas.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                m_panelGradient.setVisible(true);
                boolean message = false;
                if (m_cosmoCavity != null && m_cosmoCavity.getMolecule() != null) {
                    // Atoms and bonds without a custom label style cause the current global
                    // default to be recorded for later restoring; message is set when a custom
                    // style still shows labels.
                    for (int i = 0; i < m_cosmoCavity.getMolecule().getAtomCount(); i++) {
                        if (((Atom) m_cosmoCavity.getMolecule().getAtom(i)).isUseCustomLabelStyle() && ((Atom) m_cosmoCavity.getMolecule().getAtom(i)).getUsedLabelStyle().style != AtomLabelStyle.LABEL_NONE) {
                            message = true;
                        } else if (!((Atom) m_cosmoCavity.getMolecule().getAtom(i)).isUseCustomLabelStyle()) {
                            actLabelStyleAtom = Atom.getDefaultLabelStyle().style;
                        }
                    }
                    for (int i = 0; i < m_cosmoCavity.getMolecule().getBondCount(); i++) {
                        if (((Bond) m_cosmoCavity.getMolecule().getBond(i)).isUseCustomLabelStyle() && ((Bond) m_cosmoCavity.getMolecule().getBond(i)).getUsedLabelStyle().style != BondLabelStyle.LABEL_NONE) {
                            message = true;
                        } else if (!((Bond) m_cosmoCavity.getMolecule().getBond(i)).isUseCustomLabelStyle()) {
                            actLabelStyleBond = Atom.getDefaultLabelStyle().style;
                        }
                    }
                }
                // Setting the global defaults to LABEL_NONE hides labels on every atom and bond
                // without a custom style; the camera is then refit to the cavity.
                Atom.setLabelDefault(AtomLabelStyle.LABEL_NONE);
                Bond.setLabelDefault(BondLabelStyle.LABEL_NONE);
                m_glCore.getCamera().fit(m_cosmoCavity, m_glCore.getFOV(), m_glCore.getAspectRatio());
                // The readout starts at 0.000 at half the canvas height, text 72 and arrow 77
                // pixels from the right edge; gotColor moves both.
                m_chargeText.setText(String.format("%.3fe/nm^2", 0f));
                m_chargeText.setPosition(m_glCanvas.getWidth() - 72, m_glCanvas.getHeight() * 0.5f - 3, 0);
                m_chargeArrow.setPosition(m_glCanvas.getWidth() - 77, m_glCanvas.getHeight() * 0.5f - 10, 0);
                if (m_invertedSigmaGradient != null) {
                    m_glCore.addRenderable((Renderable2D) m_chargeArrow);
                    m_glCore.addRenderable((Renderable2D) m_chargeText);
                }
            } else {
                m_glCore.setBackgroundColor(VisualSettingsDialog.WINDOW_BACKGROUND.getRed() / 255f, VisualSettingsDialog.WINDOW_BACKGROUND.getGreen() / 255f, VisualSettingsDialog.WINDOW_BACKGROUND.getBlue() / 255f);
                // Saved styles are restored only when they are not LABEL_NONE. Then the orange
                // cursor and lit, blended rendering return and the readout is removed.
                if (actLabelStyleAtom != AtomLabelStyle.LABEL_NONE) {
                    Atom.setLabelDefault(actLabelStyleAtom);
                }
                if (actLabelStyleBond != BondLabelStyle.LABEL_NONE) {
                    Bond.setLabelDefault(actLabelStyleBond);
                }
                m_glCore.setBlending(true);
                m_glCore.setLighting(true);
                m_glCanvas.setCursor(new CosmoCursor().getOrangeCursor());
                m_panelGradient.setVisible(false);
                m_glCore.removeRenderable((Renderable2D) m_chargeText);
                m_glCore.removeRenderable((Renderable2D) m_chargeArrow);
            }
            m_glCanvas.display();
        }
    }

    /**
     * Rebuilds the text overlay. The old texts are always removed, and with fInfo and an active
     * cavity one text per info line is added plus a last line of file names. Lines are split on
     * Writer.ls and placed at y = 5 + 10*(count - i), so three info lines sit at 35, 25 and 15 and
     * the file names at 5. Empty or blank info gives only the file name line.
     */
    public void setInfo(boolean fInfo) {
        for (int i = 0; i < m_infoText.length; i++) {
            m_glCore.removeRenderable((Renderable2D) m_infoText[i]);
        }
        if (fInfo && m_cosmoCavity != null) {
            String[] lines = (m_cosmoCavity.getInfo() != null && m_cosmoCavity.getInfo().trim().length() != 0) ? m_cosmoCavity.getInfo().split(Writer.ls) : new String[0];
            m_infoText = new Text2D[lines.length + 1];
            SolidColor color = new SolidColor(1f, 1f, 1f, 1);
            for (int i = 0; i < lines.length; i++) {
                m_infoText[i] = new Text2D(color, lines[i], Text2D.TEXT2D_SMALL, 5, 5 + 10 * (lines.length - i), 0);
                m_glCore.addRenderable((Renderable2D) m_infoText[i]);
            }
            String filenames = m_cosmoCavity.getFilename();
            // With several cavities the active file name comes first and the others follow in
            // parentheses, as in a.cosmo ( b.cosmo c.cosmo ).
            if (m_cavities.size() > 1) {
                filenames += " ( ";
                for (int i = 0; i < m_cavities.size(); i++) {
                    if (m_cavities.get(i) != m_cosmoCavity) {
                        filenames += m_cavities.get(i).getFilename() + " ";
                    }
                }
                filenames += ")";
            }
            m_infoText[m_infoText.length - 1] = new Text2D(color, filenames, Text2D.TEXT2D_SMALL, 5, 5, 0);
            m_glCore.addRenderable((Renderable2D) m_infoText[m_infoText.length - 1]);
            m_glCanvas.display();
        } else {
            m_glCanvas.display();
        }
    }

    public int getCavityCount() {
        return m_cavities.size();
    }

    /**
     * Cycles forward through m_cavities with wraparound, so index 2 of 3 goes to 0; needs at least
     * one cavity.
     */
    public void nextCavity() {
        setActiveCavity(m_cavities.get((m_cavities.indexOf(m_cosmoCavity) + 1) % m_cavities.size()));
    }

    /**
     * Adding the size before the modulo keeps the index non-negative, so index 0 of 3 gives (0 - 1
     * + 3) % 3 = 2.
     */
    public void previousCavity() {
        setActiveCavity(m_cavities.get((m_cavities.indexOf(m_cosmoCavity) - 1 + m_cavities.size()) % m_cavities.size()));
    }

    /**
     * Removes the active cavity from the view, the parent's aux panel and the list, then activates
     * the first remaining one; the last cavity is never removed.
     */
    public void removeCavity() {
        if (m_cosmoCavity != null && m_cavities.size() > 1) {
            m_glCore.removeRenderable(m_cosmoCavity);
            m_glCore.deleteRenderable(m_cosmoCavity);
            ((COSMOmultiview) m_parent).getMultiAuxPanel().removeObject(m_cosmoCavity);
            m_cavities.remove(m_cosmoCavity);
            setActiveCavity(m_cavities.get(0));
        }
    }

    /**
     * Routes toolbar toggles to their setters and then redraws; other sources go to the superclass
     * without an extra redraw here.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        boolean bDisplay = true;
        if (e.getSource() == m_togglebuttonInfo) {
            setInfo(m_togglebuttonInfo.isSelected());
        } else if (e.getSource() == m_togglebuttonSigma) {
            setSigma(m_togglebuttonSigma.isSelected());
        } else if (e.getSource() == m_togglebuttonMolecule) {
            setMolecule(m_togglebuttonMolecule.isSelected());
        } else if (e.getSource() == m_togglebuttonPicker) {
            setPicker(m_togglebuttonPicker.isSelected());
        } else if (e.getSource() == m_togglebuttonStereoRS_info) {
            checkStereoInfo(m_togglebuttonStereoRS_info.isSelected());
        } else if (e.getSource() == m_togglebuttonSegments) {
            setSegments(m_togglebuttonSegments.isSelected());
        } else {
            bDisplay = false;
            super.actionPerformed(e);
        }
        if (bDisplay) {
            m_glCanvas.display();
        }
    }

    /**
     * Turns a picked color into a sigma readout. Each channel is rounded to one decimal and
     * clamped to 0..1 before inversion, so 0.86 becomes 0.9 and 1.04 becomes 1.0. Failures are
     * logged and NaN results ignored, which leaves the old readout in place.
     */
    public void gotColor(float flR, float flG, float flB) {
        if (m_invertedSigmaGradient != null) {
            float flSigma;
            try {
                flSigma = m_invertedSigmaGradient.function((float) Math.min(1.0, Math.max(0, Math.round(flR * 10) / 10.0)), (float) Math.min(1.0, Math.max(0, Math.round(flG * 10) / 10.0)), (float) Math.min(1.0, Math.max(0, Math.round(flB * 10) / 10.0)));
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                return;
            }
            if (Float.isNaN(flSigma)) {
                return;
            }
            m_chargeText.setText(String.format("%.3fe/nm^2", flSigma));
            // The marker height follows height*(sigma+3)/6, the same -3..3 range as the gradient
            // bar. At height 600, sigma 1.5 gives 450, with the text 3 and the arrow 10 below
            // that.
            m_chargeText.setPosition(m_glCanvas.getWidth() - 72, m_glCanvas.getHeight() * (flSigma + 3) / 6 - 3, 0);
            m_chargeArrow.setPosition(m_glCanvas.getWidth() - 77, m_glCanvas.getHeight() * (flSigma + 3) / 6 - 10, 0);
        }
    }

    /**
     * In picker mode each mouse move asks the GL core for the color under the cursor and redraws;
     * the superclass handler runs in every case.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        if (m_fPicker && m_invertedSigmaGradient != null) {
            m_glCore.requestColor(e.getX(), e.getY());
            m_glCanvas.display();
        }
        super.mouseMoved(e);
    }

    public void gotPick(Renderable renderable) {
    }

    public void gotRangePick(Renderable[] renderables) {
    }

    public void gotPick(Renderable2D renderable) {
    }

    /**
     * Sets the fallback name used by save and rebuilds the info overlay.
     */
    public void setM_fileName(String m_fileName) {
        this.m_fileName = m_fileName;
        setInfo(true);
    }

    public String getM_fileName() {
        return m_fileName;
    }

    public void paintNew() {
        m_glCanvas.display();
    }

    /**
     * Refreshes the segments toggle after the inherited redraw, since the SigmaSurface display
     * mode is static and can change outside this panel.
     */
    @Override
    protected void redrawGL() {
        super.redrawGL();
        if (SigmaSurface.isDisplaySegments()) {
            m_togglebuttonSegments.setToolTipText(resBCbasics.getString("TT_DISPLAY_SEGMENTS"));
            if (m_cosmoCavity != null) {
                m_togglebuttonSegments.setEnabled(m_cosmoCavity.hasPseudoDensSigma() && m_cosmoCavity.hasSegmentsSigma());
            }
        } else {
            m_togglebuttonSegments.setToolTipText(resBCbasics.getString("TT_DISPLAY_WIREFRAME"));
            m_togglebuttonSegments.setEnabled(true);
        }
    }

    /**
     * Renders the scene off screen into a BufferedImage. The image is square with side iWidth, or
     * the GL core's size when iWidth is 0, and any size still 0 becomes 100; 0 with an 800x600
     * view gives 800x600, and 300 gives 300x300. It returns null when rendering fails, and being
     * synchronized, calls on one panel run one at a time.
     */
    public synchronized BufferedImage writeOffSreenScreenshot(int iWidth) throws IOException {
        int width = iWidth;
        int height = iWidth;
        if (m_glCore != null) {
            if (width == 0) {
                height = m_glCore.getHeight();
                width = m_glCore.getWidth();
            }
        }
        if (height == 0) {
            height = 100;
        }
        if (width == 0) {
            width = 100;
        }

        BufferedImage image = null;
        // Single-buffered off-screen capabilities with 8 bits for each color channel, for alpha
        // and for stencil.
        GLProfile glProfile = GLProfile.getDefault(GLProfile.getDefaultDevice());
        GLCapabilities caps = new GLCapabilities(glProfile);
        caps.setHardwareAccelerated(true);
        caps.setDoubleBuffered(false);
        caps.setAlphaBits(8);
        caps.setRedBits(8);
        caps.setBlueBits(8);
        caps.setGreenBits(8);
        caps.setStencilBits(8);
        caps.setOnscreen(false);
        try {
            GLOffscreenAutoDrawable offscreenDrawable = GLDrawableFactory.getFactory(glProfile).createOffscreenAutoDrawable(GLProfile.getDefaultDevice(), caps, null, width, height);
            // The panel's GL core draws into the off-screen drawable on display. The context must
            // be current for the pixel read and is released before the drawable is destroyed; the
            // true flag asks JOGL for AWT row order, top row first.
            offscreenDrawable.addGLEventListener(m_glCore);
            offscreenDrawable.display();
            offscreenDrawable.getContext().makeCurrent();
            AWTGLReadBufferUtil glReaderBufferUtil = new AWTGLReadBufferUtil(offscreenDrawable.getGLProfile(), false);
            image = glReaderBufferUtil.readPixelsToBufferedImage(offscreenDrawable.getGL(), true);
            offscreenDrawable.getContext().release();
            offscreenDrawable.destroy();
        } catch (Exception e) {
            // Any failure only logs a warning, and the method then returns null.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }

        return image;
    }

    /**
     * Writes the off-screen image as PNG. With fTransparent, pixels equal to the current
     * background color become transparent; nothing is written when rendering failed.
     */
    public void writeOffSreenScreenshotFile(File file, boolean fTransparent, int iWidth) throws IOException {
        BufferedImage image = writeOffSreenScreenshot(iWidth);
        if (image != null && fTransparent) {
            int color = new Color(m_glCore.getBackgroundColor()[0], m_glCore.getBackgroundColor()[1], m_glCore.getBackgroundColor()[2]).getRGB();
            Image onlyImage = makeColorTransparent(image, new Color(color));
            BufferedImage transparent = imageToBufferedImage(onlyImage);
            ImageIO.write(transparent, "png", file);
        } else if (image != null) {
            ImageIO.write(image, "png", file);
        }
    }

    public BufferedImage writeOffSreenScreenshot() {
        try {
            return writeOffSreenScreenshot(100);
        } catch (IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        }
        return null;
    }

    /**
     * Filter that clears the alpha of pixels whose RGB equals color, ignoring alpha in the
     * comparison. With color 0x333333, pixel 0xFF333333 becomes 0x00333333, and all other pixels
     * pass unchanged; only exact matches are affected.
     */
    public static Image makeColorTransparent(BufferedImage im, final Color color) {
        ImageFilter filter = new RGBImageFilter() {
            public int markerRGB = color.getRGB() | 0xFF000000;

            @Override
            public final int filterRGB(int x, int y, int rgb) {
                if ((rgb | 0xFF000000) == markerRGB) {
                    // Mark the alpha bits as zero - transparent
                    return 0x00FFFFFF & rgb;
                } else {
                    // nothing to do
                    return rgb;
                }
            }
        };
        ImageProducer ip = new FilteredImageSource(im.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(ip);
    }

    /**
     * Draws the filtered image into an ARGB buffer so that the cleared alpha survives to ImageIO.
     */
    private static BufferedImage imageToBufferedImage(Image image) {

        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bufferedImage.createGraphics();
        g2.drawImage(image, 0, 0, null);
        g2.dispose();

        return bufferedImage;

    }

    /**
     * Transparent PNG, 100 pixels square.
     */
    public void writeOffSreenScreenshotFile(File file) throws Exception {
        writeOffSreenScreenshotFile(file, true, 100);
    }

    /**
     * Writes the active molecule with the writer WriterFactory picks for the file name, and needs
     * an active cavity. Write errors show a dialog instead of propagating.
     */
    public void saveTempXYZ(String filename) {
        try {
            WriterFactory.getWriterFor(new File(filename), BasicMolecule.class).write(getActiveCavity().getMolecule(), null);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Save temporary file", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Handles the stereo toggle, and without an active cavity it just unselects it. When selected,
     * the active molecule is written to the temporary file first and the cavity guesses stereo
     * information from it. If none is found, doClick unselects the toggle, and actionPerformed
     * then calls this method again with false.
     */
    private void checkStereoInfo(boolean selected) {
        if (getActiveCavity() == null) {
            m_togglebuttonStereoRS_info.setSelected(false);
            return;
        }

        // Temporary file in the application directory, named by the bundle.
        String tmpFilename = CbConfiguration.getApplDirectory() + File.separator + CbConfiguration.resBCbasics.getString("FN_DEF_TEMP_MOLECULE");

        if (m_togglebuttonStereoRS_info.isSelected()) {
            saveTempXYZ(tmpFilename);
        }

        m_cosmoCavity.guessStereoInformation(selected, tmpFilename);
        // no stereo information found: untoggle the stereo button again
        if (selected && !m_cosmoCavity.isHasStereoInfo()) {
            getM_togglebuttonStereoRS_info().doClick();
        }
        m_glCanvas.display();
    }

    /**
     * Recomputes stereo information while the toggle is on, and unselects the toggle again when
     * none is found.
     */
    private void resetStereoInfo() {
        if (m_togglebuttonStereoRS_info.isSelected()) {
            String tmpFilename = CbConfiguration.getApplDirectory() + File.separator + CbConfiguration.resBCbasics.getString("FN_DEF_TEMP_MOLECULE");
            saveTempXYZ(tmpFilename);
            m_cosmoCavity.guessStereoInformation(true, tmpFilename);
            if (!m_cosmoCavity.isHasStereoInfo()) {
                getM_togglebuttonStereoRS_info().doClick();
            }
            m_glCanvas.display();
            
        }
    }
    
    public CbToggleButton getM_togglebuttonStereoRS_info() {
        return m_togglebuttonStereoRS_info;
    }

    public void setM_togglebuttonStereoRS_info(CbToggleButton m_togglebuttonStereoRS_info) {
        this.m_togglebuttonStereoRS_info = m_togglebuttonStereoRS_info;
    }

    /**
     * Drop handler; only drop acts, the drag callbacks do nothing.
     */
    class MyDragDropListener implements DropTargetListener {

        @Override
        public void dragEnter(DropTargetDragEvent event) {
        }

        @Override
        public void dragExit(DropTargetEvent event) {
        }

        @Override
        public void dragOver(DropTargetDragEvent event) {
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent event) {
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            // Copy drops are accepted at once. For each file-list flavor the first file replaces
            // this panel's content through load, and the rest open as new parent panels. Errors
            // are logged per flavor, and the drop is reported complete in any case.
            event.acceptDrop(DnDConstants.ACTION_COPY);
            Transferable transferable = event.getTransferable();
            DataFlavor[] flavors = transferable.getTransferDataFlavors();
            for (DataFlavor flavor : flavors) {
                try {
                    if (flavor.isFlavorJavaFileListType()) {
                        List files = (List) transferable.getTransferData(flavor);
                        int i = 0;
                        for (Object file : files) {
                            if (i == 0) {
                                load((File) file);

                            } else {
                                ((COSMOmultiview) m_parent).addPanel((File) file);
                            }
                            i++;
                        }
                    }
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
            event.dropComplete(true);
        }
    }
}

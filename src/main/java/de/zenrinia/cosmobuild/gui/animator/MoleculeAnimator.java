/*
 * Shows an animation's molecule in a 3D canvas, centers it from a popup menu, saves the animation
 * or its molecule to files, and exports screenshots, animated GIFs and MP4 videos. A GIF or video
 * export does not finish in one call: actionSaveScreenshot hands off to handleWriteFileInit, which
 * creates a frame folder, jumps to the last frame, sets recordFrames and presses play. Each
 * animationChanged call then writes one PNG until the last frame, fires
 * EVENT_WRITING_OF_FRAMES_DONE, and internalEvent builds the output before writingFileDone cleans
 * up. Fields carry state between these steps: rootFrameDir, frameNumberFormat, the progress bar
 * and its frame, the two make flags and oldDimension.
 */
package de.zenrinia.cosmobuild.gui.animator;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.SaveFileChooser;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Animatable;
import de.zenrinia.cosmobuild.concrete.Animation;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.AnimationToolbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.geo.Point3Df;
import de.zenrinia.cosmovis.geo.UnityCell;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;

/**
 * Holds the animation in the inherited m_animatable field and casts it to Animation wherever the
 * molecule or steps are needed.
 */
public class MoleculeAnimator extends Animator3D {
    // <editor-fold desc="Attributes">
    
    private final JFileChooser m_filechooserSave;
    /**
     * Set by saveAs to the chosen file, after the extension rule there has been applied.
     */
    protected File m_fileSave;
    private final JPopupMenu m_popupmenuMolecule;
    private final JMenuItem m_menuitemMolecule_center;
    /**
     * True only while a GIF or video export is capturing frames; animationChanged writes a PNG
     * only when it is set.
     */
    private boolean recordFrames;
    /**
     * Canvas size returned by prepareSaveScreenshot; kept in a field because a GIF or video export
     * restores it later, from writingFileDone.
     */
    private Dimension oldDimension;
    /**
     * Replaced on each export from the frame count; with the default, frame 7 is written as
     * frame_007.
     */
    private String frameNumberFormat = "%03d";

    /**
     * Selected export path without its extension, used as the folder for frame PNGs; null after a
     * failed folder creation, which makes writeFrametoPNG, makeVideo and makeAnimatedGif skip
     * their work.
     */
    private String rootFrameDir;
    private JFrame progressFrame;

    private JProgressBar gifProgressBar;
    /**
     * Set by writeVideo and writeAnimatedGif; internalEvent reads them to decide which output to
     * build and clears them first.
     */
    private boolean makeVideo;
    private boolean makeAnimatedGif;

    // </editor-fold>
    
    // <editor-fold desc="Public methods">

    @SuppressWarnings({"LeakingThisInConstructor", "OverridableMethodCallInConstructor"})
    public MoleculeAnimator(Animation animation) {
        super(animation);
        // Constraint rendering is turned off only when the molecule is an EditableMolecule; other
        // molecules are left as they are.
        if(animation.getMolecule() instanceof EditableMolecule) {
            ((EditableMolecule) animation.getMolecule()).renderConstraints(false);
        }
        m_filechooserSave = new SaveFileChooser(Animatable.class, "Animation");
        m_popupmenuMolecule = new JPopupMenu("Molecule");
        m_menuitemMolecule_center = new JMenuItem("Center molecule");
        // actionPerformed tells this item apart by comparing the event source with it.
        m_menuitemMolecule_center.addActionListener(this);
        m_popupmenuMolecule.add(m_menuitemMolecule_center);
        setMolecule(animation);
    }
    
    public void forceRedraw() {
        m_glCanvas.display();
    }
    
    @Override
    public void fitCamera() {
        // An empty molecule with no atoms and no bonds leaves the camera unchanged instead of
        // fitting to nothing.
        if(((Animation)m_animatable).getMolecule().getAtomCount()>0 || ((Animation)m_animatable).getMolecule().getBondCount()>0) {
            super.fitCamera();
        }
    }
    
    @Override
    public Selectable[] getSelected() {
        // The animation is the only selectable thing reported; when it is not Selectable the
        // result is null, not an empty array, so callers must check for null.
        if(m_animatable instanceof Selectable) {
            return new Selectable[] { (Selectable)m_animatable };
        }
        return null;
    }
    
    @Override
    public void initPopupMenu(int iX, int iY) {
        super.initPopupMenu(iX, iY);
        Selectable[] selected = m_selectionManager.getSelected();
        // The superclass builds its popup first; the molecule menu appears only when nothing is
        // selected.
        if(selected.length==0) {
            m_popupmenuMolecule.show(m_glCanvas, iX, iY);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);

        if (e.getSource() == m_menuitemMolecule_center) {
            // Every EditableGroup among the selectables has its bounding box moved by the negated
            // result of center(); for pos (1, 2, 3) that is translate(-1, -2, -3). The camera is
            // refitted afterwards.
            float[] pos = m_animatable.getMolecule().center();
            for (int i = 0; i < m_selectionManager.getSelectables().length; i++) {
                if (m_selectionManager.getSelectables()[i] instanceof EditableGroup) {
                    ((EditableGroup) m_selectionManager.getSelectables()[i]).getBoundingBox().translate(-pos[0], -pos[1], -pos[2]);
                }
            }
            fitCamera();
        }
    }
    
    @Override
    public void save() {
        // Saving always asks for a file, since no target is kept between saves.
        saveAs();
    }
    
    @Override
    public void saveAs() {
        if (m_filechooserSave.showSaveDialog(COSMObuild.getCOSMOBuild()) == JFileChooser.APPROVE_OPTION) {
            m_fileSave = m_filechooserSave.getSelectedFile();
            // The extension check ignores case, so "run.PDB" is kept while "run.txt" becomes
            // "run.txt.xyz".
            if (!m_fileSave.getName().toLowerCase().endsWith(".sdf")
                    && !m_fileSave.getName().toLowerCase().endsWith(".xyz")
                    && !m_fileSave.getName().toLowerCase().endsWith(".pdb")) {
                m_fileSave = new File(m_fileSave.getAbsolutePath() + ".xyz");
            }
            try {
                // WriterFactory picks the writer from the file and the Animatable type; an
                // IOException is logged and shown, and m_fileSave keeps the chosen path.
                WriterFactory.getWriterFor(m_fileSave, Animatable.class).write(m_animatable, null);
            } catch (IOException ioe) {
                CbLog.getLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                JOptionPane.showMessageDialog(this, ioe.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
        
    @Override
    public void saveCopy(File file) {
        try {
            // Writes only the current molecule, not the animation, to the given file without
            // asking.
            WriterFactory.getWriterFor(file, Molecule.class).write(((Animation)m_animatable).getMolecule(), null);
        } catch (IOException ioe) {
            CbLog.getLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            JOptionPane.showMessageDialog(this, ioe.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    @Override
    public EditableMolecule getMolecule() {
        // Throws ClassCastException when the animation holds a molecule that is not an
        // EditableMolecule.
        return (EditableMolecule)m_animatable.getMolecule();
    }

    public final void setMolecule(Animation animation) {
        // The previous animation is removed first. Each atom and bond is then passed to addObject
        // and afterwards taken off m_glCore's renderable list.
        removeObject(m_animatable);
        m_animatable = animation;
        for (int i = 0; i < animation.getMolecule().getAtomCount(); i++) {
            addObject((Atom) ((Animation) m_animatable).getMolecule().getAtom(i));
            m_glCore.removeRenderable((Atom) ((Animation) m_animatable).getMolecule().getAtom(i));
        }
        for (int i = 0; i < animation.getMolecule().getBondCount(); i++) {
            addObject((Bond) ((Animation) m_animatable).getMolecule().getBond(i));
            m_glCore.removeRenderable((Bond) ((Animation) m_animatable).getMolecule().getBond(i));
        }
        addObject(m_animatable);
        // A unit cell is built only for periodic molecules; because unityCell is set just before,
        // updateUnityCell only copies the periodicity into it.
        if (((Animation) m_animatable).getMolecule() != null && ((Animation) m_animatable).getMolecule().getPeriodicity() != null) {
            unityCell = new UnityCell();
            updateUnityCell(((Animation) m_animatable).getMolecule());
            addObject(unityCell);
        }
    }
    
    public UnityCell getUnityCell() {
        return unityCell;
    }
    
    public void setUnityCell(UnityCell unityCell) {
        // addObject is called only when no cell was set before; the field is replaced in both
        // cases.
        if(this.unityCell==null) {
            addObject(unityCell);
        }
        this.unityCell = unityCell;
    }
    
    public void updateUnityCell(Molecule molecule, Point3Df pointA, Point3Df pointB, Point3Df pointC) {
        // Creates the cell from the three points only when none exists and the molecule is
        // periodic.
        if (unityCell == null && molecule.getPeriodicity() != null) {
            unityCell = new UnityCell(molecule.getPeriodicity().getDimension(), pointA, pointB, pointC);
            addObject(unityCell);
        }
        // Points are applied only if the animation has at least one step and the first step
        // carries cell coordinates.
        if (unityCell != null && molecule.getPeriodicity() != null && ((Animation) m_animatable).getSteps().length > 0 && ((Animation) m_animatable).getSteps()[0].getCellCoords()!=null) {
            unityCell.setUnityCellPoints(pointA, pointB, pointC);
        }
    }
    
    public void updateUnityCell(Molecule molecule) {
        // Without a cell, one is built from the periodicity's three lengths and three angles.
        if(unityCell==null && molecule.getPeriodicity()!=null) {
            unityCell = new UnityCell(molecule.getPeriodicity().getDimension(),
                    molecule.getPeriodicity().getLengthOfA().doubleValue(),
                    molecule.getPeriodicity().getLengthOfB().doubleValue(),
                    molecule.getPeriodicity().getLengthOfC().doubleValue(),
                    molecule.getPeriodicity().getAngleAlpha(),
                    molecule.getPeriodicity().getAngleBeta(),
                    molecule.getPeriodicity().getAngleGamma());
                addObject(unityCell);
        }
        // Every call copies the current periodicity into the cell, including one just created.
        if(unityCell!=null && molecule.getPeriodicity()!=null) {
            unityCell.setUnityCell(molecule.getPeriodicity());
        }
    }

    public void updateMoleculeBonds(Animation animation) {
        // Clears all renderables, pickables and canvas children before registering again, so
        // nothing from the old animation remains.
        m_glCore.clearRenderables();
        m_glCore.clearPickables();
        m_glCanvas.removeAll();
        removeObject(m_animatable);
        removeObject(unityCell);
        m_animatable = animation;
        for (int i = 0; i < animation.getMolecule().getAtomCount(); i++) {
            addObject((Atom) ((Animation) m_animatable).getMolecule().getAtom(i));
            m_glCore.removeRenderable((Atom) ((Animation) m_animatable).getMolecule().getAtom(i));
            // Unlike setMolecule, atoms and bonds are also made pickable here.
            m_glCore.addPickable((Atom) ((Animation) m_animatable).getMolecule().getAtom(i));
        }
        for (int i = 0; i < animation.getMolecule().getBondCount(); i++) {
            addObject((Bond) ((Animation) m_animatable).getMolecule().getBond(i));
            m_glCore.removeRenderable((Bond) ((Animation) m_animatable).getMolecule().getBond(i));
            m_glCore.addPickable((Bond) ((Animation) m_animatable).getMolecule().getBond(i));
        }
        addObject(m_animatable);
        // The existing unit cell is registered again, not rebuilt from the new animation.
        addObject(unityCell);
    }
    
    // </editor-fold>

    @Override
    public void moleculeChanged() {}

    @Override
    public void saveTempXYZ(String filename) {
        try {
            // This local variable hides the field, so the path chosen in saveAs is left untouched.
            File m_fileSave = new File(filename);
            WriterFactory.getWriterFor(m_fileSave, EditableMolecule.class).
                    write(m_animatable.getMolecule(), null);
            m_fileSave = null;
        } catch (IOException ex) {
            CbLog.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), COSMObuild.resBCbasics.getString("DT_SAVE_TEMPORARY_FILE"), JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    @Deprecated
    protected void actionSaveScreenshot(Molecule molecule) {
        // The molecule argument is ignored; the current animation is exported.
        actionSaveScreenshot();
    }

    @Override
    protected void actionSaveScreenshot() {
        // Stays true unless a GIF or video export starts, because those finish later in
        // writingFileDone; cleaning up here would restore the canvas size while frames are still
        // being captured.
        boolean writingFileDone = true;
        oldDimension = prepareSaveScreenshot();
        // A cancelled dialog still runs the cleanup at the end, since the flag stays true.
        int m_filechooserScreenshotReturnedState = m_filechooserScreenshot.showSaveDialog(this);
        if (m_filechooserScreenshotReturnedState == JFileChooser.APPROVE_OPTION) {
            memorizeUserInput();
            addMissingFileExtentionToFilechooserScreenshot();
            if (checkUserInputIsValid()) {
                memorizeDimensionAndPrepareM_GlCanvas();
                // The format is chosen by whether the selected filter's description contains the
                // localized GIF or MP4 description; any other filter writes a PNG.
                if (m_filechooserScreenshot.getFileFilter().getDescription().contains(COSMObuild.resBCbasics.getString("EXT_ANIMATED_GIF_DESC"))) {
                    writeAnimatedGif();
                    writingFileDone = false;
                } else if (m_filechooserScreenshot.getFileFilter().getDescription().contains(COSMObuild.resBCbasics.getString("EXT_MP4_DESC"))) {
                    writeVideo();
                    writingFileDone = false;
                } else {
                    writePNG();
                    writingFileDone = true;
                }
                if(writingFileDone) {
                    memorizeExportInfo();
                }
            }
        }
        if(writingFileDone) {
            cleanUpSaveScreenshot(oldDimension);
        }
    }

    /**
     * Starts recording the animation as a video.
     */
    @Override
    protected void writeVideo() {
            // The flag is true only when the frame folder could be created; internalEvent reads it
            // later.
            makeVideo = handleWriteFileInit(COSMObuild.resBCbasics.getString("EXT_MP4"),
                    COSMObuild.resBCbasics.getString("DT_SAVE_VIDEO_PROGRESS"));
    }

    /**
     * Starts recording the animation as an animated GIF.
     */
    @Override
    protected void writeAnimatedGif() {
        makeAnimatedGif = handleWriteFileInit(COSMObuild.resBCbasics.getString("EXT_GIF"),
                COSMObuild.resBCbasics.getString("DT_SAVE_ANIMATED_GIF_PROGRESS"));
    }

    /**
     * Returns true when frame recording has started and false when the folder could not be
     * created, in which case the export is already finished here.
     */
    private boolean handleWriteFileInit(String fileExtention, String progressBarTitle) throws HeadlessException {
        addMissingFileExtention(fileExtention);

        String selectedFileAbsolutePath = m_filechooserScreenshot.getSelectedFile().getAbsolutePath();
        // Removes as many trailing characters as the extension has; with ".gif", "/out/run.gif"
        // gives "/out/run".
        rootFrameDir = selectedFileAbsolutePath.substring(0, selectedFileAbsolutePath.length() - fileExtention.length());

        // Subscribe before anything else: EVENT_WRITING_OF_FRAMES_DONE ends a started recording, and internalEvent
        // unsubscribes again.
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WRITING_OF_FRAMES_DONE);

        frameNumberFormat = makeFrameNumberFormatString(m_animatable.getFrames());
        boolean result;
        if (createProcessFolder(rootFrameDir)) {
            // The range is twice the frame count: capture fills it up to the frame count, and the
            // GIF or video build gets the rest of the bar.
            gifProgressBar = new JProgressBar(0, m_animatable.getFrames() * 2);
            progressFrame = initProgressBar(progressBarTitle, gifProgressBar);

            // Playback is stopped, moved to the last frame and redrawn before recordFrames is set,
            // so animationChanged calls made during this positioning write nothing.
            WorkingPane.getWorkingPane().getActivePanel().toolbarButtonPressed(AnimationToolbar.ID_ANIMATOR_STOP);
            int lastFrame = m_animatable.getFrames() - 1;
            // With zero frames the index is held at 0 rather than -1.
            if (lastFrame < 0) {
                lastFrame = 0;
            }
            m_animatable.setFrame(lastFrame);
            m_glCanvas.display();
            
            recordFrames = true; // starts recording in the animationChanged method
            
            result = true;
            WorkingPane.getWorkingPane().getActivePanel().toolbarButtonPressed(AnimationToolbar.ID_ANIMATOR_PLAY);
        } else {
            rootFrameDir = null;
            result = false;
            // no recording was started; finish the export here
            InternalEventDispatcher.getInternalEventDispatcher().unsubscribe(this, InternalEventDispatcher.EVENT_WRITING_OF_FRAMES_DONE);
            // actionSaveScreenshot skipped its cleanup for this format, so it has to happen here.
            writingFileDone();
        }
        return result;
    }
    
    /**
     * Last step of every GIF or video export, whether or not a file was built; it restores the
     * canvas to oldDimension and drops the progress window.
     */
    private void writingFileDone() {
        memorizeExportInfo();
        cleanUpSaveScreenshot(oldDimension);
        if (progressFrame != null) {
            progressFrame.setVisible(false);
            gifProgressBar = null;
            progressFrame = null;
        }
        m_glCanvas.display();
    }

    @Override
    public void animationChanged() {
        if (recordFrames) {
            writeFrametoPNG(gifProgressBar);
            // Capture ends once the frame index reaches the last one; with 50 frames, index 49
            // writes frame_050 and stops.
            if (m_animatable.getFrame() >= m_animatable.getFrames() - 1) {
                m_glCanvas.display();
                recordingFinishedWritingOfFramesDone();
            }
        }
        // The superclass handles the change after the frame has been captured.
        super.animationChanged();
    }

    private void recordingFinishedWritingOfFramesDone() {
        // Cleared before stopping, so frame changes caused by the stop do not write more frames.
        recordFrames = false;
        WorkingPane.getWorkingPane().getActivePanel().toolbarButtonPressed(AnimationToolbar.ID_ANIMATOR_STOP);
        // all frames are written; let internalEvent build the output file
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_WRITING_OF_FRAMES_DONE);
    }

    private void writeFrametoPNG(JProgressBar gifProgressBar) {
        if (rootFrameDir != null) {
            // The bar is painted directly so it updates during capture rather than waiting for a
            // later repaint.
            gifProgressBar.setValue(m_animatable.getFrame() + 1);
            gifProgressBar.paint(gifProgressBar.getGraphics());
            // Frame files are numbered from 1: index 0 with "%03d" becomes frame_001.png.
            String frameNumber = String.format(frameNumberFormat, m_animatable.getFrame() + 1);
            File tmpFrameFiles = new File(rootFrameDir + File.separator + "frame_" + frameNumber + ".png");
            // The transparency checkbox of the screenshot dialog also applies to every frame.
            m_glCore.writeScreenshot(tmpFrameFiles, m_checkboxScreenshot_transparent.isSelected());
        }
    }

    @Override
    public void internalEvent(Object source, int iType) {
        // Only this animator's own EVENT_WRITING_OF_FRAMES_DONE finishes an export. Flags are cleared before building
        // so a repeated event cannot build the file twice.
        if (InternalEventDispatcher.EVENT_WRITING_OF_FRAMES_DONE == iType && source == this) {
            // Unsubscribing first means a later event of this type reaches the superclass instead
            // of starting a second build.
            InternalEventDispatcher.getInternalEventDispatcher().unsubscribe(this, InternalEventDispatcher.EVENT_WRITING_OF_FRAMES_DONE);
            if (makeVideo) {
                makeVideo = false;
                makeVideo();
            }
            if (makeAnimatedGif) {
                makeAnimatedGif = false;
                makeAnimatedGif();
            }
        } else {
            super.internalEvent(source, iType);
        }
    }

    private void makeVideo() {
        if (rootFrameDir != null) {
            List<String> commands = commandListForBuildVideo(24, rootFrameDir, frameNumberFormat, m_filechooserScreenshot.getSelectedFile().getAbsolutePath());
            int proBarCnt = m_animatable.getFrames();
            // The progress count passed is one and a half times the frame count; 50 frames give
            // 75.
            buildVideo(commands, gifProgressBar, proBarCnt + proBarCnt / 2);
        }
        // Runs even without a frame folder, so the canvas and progress window are always restored.
        writingFileDone();
    }

    private void makeAnimatedGif() {
        // The GIF is built only if the progress bar still exists, which writingFileDone clears.
        if (rootFrameDir != null && gifProgressBar != null) {
            int totalFrames = m_animatable.getFrames();
            buildAnimatedGif(m_filechooserScreenshot.getSelectedFile().getAbsolutePath(), totalFrames, gifProgressBar, m_animatable.getFrames(), rootFrameDir);
        }
        writingFileDone();
    }

}

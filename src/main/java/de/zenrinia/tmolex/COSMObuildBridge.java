/*
 * Connects TmoleX jobs to the shared COSMObuild window. It keeps one editor, one orbital viewer
 * dialog and one population property dialog per job, in static maps keyed by Job. showCOSMObuild
 * opens the builder, tidies its owned windows and passes in the stored open and save directories
 * and file format. The private window listener writes those values back and clears the editor map
 * when the builder closes. All state is static, so every caller shares the same maps.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.DidYouKnow;
import de.zenrinia.cosmobuild.util.AboutDialog;
import de.zenrinia.cosmobuild.util.BuildVisualSettingsDialog;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.tmolex.dialogs.MopacDialog;
import de.zenrinia.tmolex.dialogs.OrbitalViewerDialog;
import de.zenrinia.tmolex.dialogs.PopulationPropertyDialog;
import de.zenrinia.tmolex.dialogs.UFFDialog;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDialog;

public class COSMObuildBridge
{
	protected static HashMap<Job, TmoleXEditor> m_mapEditors;
	protected static HashMap<Job, OrbitalViewerDialog> m_mapOrbitalViewerDialog;
	protected static HashMap<Job, PopulationPropertyDialog> m_mapPopulationPropertyDialog;

	protected static COSMObuildWindowListener m_windowListener;

	protected static String program;
	
	/**
	 * Runs once at class load. The COSMObuild instance is requested before any map exists, and the
	 * single listener made here is the one that showCOSMObuild attaches.
	 */
	static
	{
		COSMObuild.getCOSMOBuild(false);
		m_mapEditors = new HashMap<Job, TmoleXEditor>();
		m_mapOrbitalViewerDialog = new HashMap<Job, OrbitalViewerDialog>();
		m_mapPopulationPropertyDialog = new HashMap<Job, PopulationPropertyDialog>();

		m_windowListener = new COSMObuildWindowListener();
	}

	/**
	 * Empfaengt Actionevents
	 *
	 * @param ae
	 */
	public void actionPerformed(ActionEvent ae)
	{
	}

	/**
	 * Uses the program name stored by setProgram; until that is called, the name passed on is
	 * null.
	 */
	public static void showCOSMObuild(Component component)
	{
		showCOSMObuild(component, program);
	}

	/**
	 * Zeigt COSMObuild fuer das angegebene Programm an.
	 *
	 * @param component Bezugskomponente
	 * @param program Programmname
	 */
	public static void showCOSMObuild(Component component, String program)
	{
	  COSMObuild cosmobuild = COSMObuild.getCOSMOBuild(false, program);
	  cosmobuild.setVisible(true, component);

	  // The listener is added only while the window has fewer than two listeners, so repeated
	  // calls stop adding copies once that count is reached.
	  if (cosmobuild.getWindowListeners().length < 2)
	  {
		  cosmobuild.addWindowListener(m_windowListener);
	  }

	    // Owned MopacDialogs whose optimization exists and is neither ready nor stopped are shown
	    // again, and other MopacDialogs are left as they are. Every other owned window, including
	    // the UFF, about, visual settings and saturate dialogs, is hidden.
	    for (int i = 0; i < cosmobuild.getOwnedWindows().length; ++i)
	    {
		    if (cosmobuild.getOwnedWindows()[i] instanceof MopacDialog)
		    {
		      if (((MopacDialog)cosmobuild.getOwnedWindows()[i]).getMopacOptimization() != null)
		      {
		        if (!((MopacDialog)cosmobuild.getOwnedWindows()[i]).getMopacOptimization().isReady() &&
		            !((MopacDialog)cosmobuild.getOwnedWindows()[i]).getMopacOptimization().isStopped())
		        {
		          cosmobuild.getOwnedWindows()[i].setVisible(true);
		        }
		      }
		    }
		    else if (cosmobuild.getOwnedWindows()[i] instanceof UFFDialog)
		    {
		      cosmobuild.getOwnedWindows()[i].setVisible(false);
		    }
		    else if ((cosmobuild.getOwnedWindows()[i] instanceof AboutDialog) ||
		             (cosmobuild.getOwnedWindows()[i] instanceof BuildVisualSettingsDialog))
		    {
		      cosmobuild.getOwnedWindows()[i].setVisible(false);
		    }
		    else if ((cosmobuild.getOwnedWindows()[i] instanceof JDialog) &&
		    		 ((JDialog)cosmobuild.getOwnedWindows()[i]).getTitle().equals(COSMObuild.resBCbuild.getString("DT_SATURATE")))
		    {
		      cosmobuild.getOwnedWindows()[i].setVisible(false);
		    }
		    else
		    {
		      cosmobuild.getOwnedWindows()[i].setVisible(false);
		    }
	    }

	  // Null paths and paths of one character or none, such as "/", are skipped, which leaves the
	  // builder's current last file unchanged.
	  if (TmoleXRessources.getWorkingDirectoryPath() != null &&
	      TmoleXRessources.getWorkingDirectoryPath().length() > 1)
	  {
	    COSMObuild.setLastSavedFile(new File(TmoleXRessources.getWorkingDirectoryPath()));
	  }

	  if (TmoleXRessources.getOpenDirectory() != null &&
	      TmoleXRessources.getOpenDirectory().length() > 1)
	  {
	    COSMObuild.setLastOpenedFile(new File(TmoleXRessources.getOpenDirectory()));
	  }

	  COSMObuild.setLastExtension(TmoleXRessources.getUsedFileFormat());

	  // The tip dialog is built and shown here only when the tips setting is on and the platform
	  // is Mac.
	  if (BuilderSettings.DIDYOUKNOW && CbConfiguration.ISMAC)
	  {
	    DidYouKnow didYouKnow = new DidYouKnow(cosmobuild);
	    didYouKnow.setLocationRelativeTo(COSMObuild.getCOSMOBuild(true));
	    didYouKnow.toFront();
	    didYouKnow.requestFocusInWindow();
	    didYouKnow.setVisible(true);
	    didYouKnow.repaint();
	  }
	}

  /**
   * Returns the cached editor for the job, or creates and caches one. parent is used only on that
   * first creation, so later calls with another parent get the existing editor.
   */
  public static TmoleXEditor getTmoleXEditor(Job job, Component parent)
  {
    TmoleXEditor tmolexEditor = null;

    if (m_mapEditors.containsKey(job))
    {
      tmolexEditor = m_mapEditors.get(job);
    }
    else
    {
      TmoleXEditor e = new TmoleXEditor(job, parent);
      m_mapEditors.put(job, e);
      tmolexEditor = e;
    }

    return tmolexEditor;
  }

  public static TmoleXEditor getTmoleXEditor(Job job, Component parent, EditableMolecule aimMolecule)
  {
    TmoleXEditor tmolexEditor = null;

    if (m_mapEditors.containsKey(job))
    {
      tmolexEditor = m_mapEditors.get(job);
    }
    else
    {
      TmoleXEditor e = new TmoleXEditor(job, parent);
      m_mapEditors.put(job, e);
      tmolexEditor = e;
    }

    return tmolexEditor;
  }

  /**
   * Fragt, ob ein TmoleXEditor zu diesem Job vorhanden ist.
   *
   * @param job der Job
   * @return boolean
   */
  public static boolean hasTmoleXEditor(Job job)
  {
    if (m_mapEditors.containsKey(job))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Scans all cached editors and returns the first whose molecule is the same object as the
   * argument, compared by identity rather than equals. With several matches, the one returned
   * depends on HashMap order; null means no match.
   */
  public static TmoleXEditor getTmoleXEditorForMolecule(EditableMolecule molecule)
  {
    TmoleXEditor tmolexEditor = null;

    for (Iterator<Job> iter = m_mapEditors.keySet().iterator(); iter.hasNext(); )
    {
      tmolexEditor = m_mapEditors.get(iter.next());
      if (tmolexEditor.getMoleculeFromEditor() == molecule)
      {
        return tmolexEditor;
      }
    }

    return null;
  }

  /**
   * Returns the removed editor, or null when the job had none.
   */
  public static TmoleXEditor removeTmoleXEditorForJob(Job job)
  {
    return m_mapEditors.remove(job);
  }

  /**
   * Moves the molecule shown in the old job's editor to the new job. The old editor gets a fresh
   * EditableMolecule cloned from its job's control data, while the new job's control data and
   * editor take the moved molecule. An editor missing for either job is created with a null
   * parent.
   */
  public static void changeMolecules(Job oldJob, Job newJob)
  {
	// Read before the old editor's molecule is replaced below; reading it afterwards would return
	// the new clone instead.
	EditableMolecule molecule = getTmoleXEditor(oldJob, null).getMoleculeFromEditor();

    EditableMolecule oldJobNewMolecule = new EditableMolecule(oldJob.getControlData().getMolecule().clone());
    TmoleXEditor oldJobEditor = getTmoleXEditor(oldJob, null);
    oldJobEditor.setMoleculeInEditor(oldJobNewMolecule, false);

    // The cast requires the wrapped molecule to be a TmoleXMolecule and throws ClassCastException
    // otherwise.
    newJob.getControlData().setMolecule((TmoleXMolecule)molecule.getMolecule());
    getTmoleXEditor(newJob, null).setMoleculeInEditor(molecule, false);
  }

  /**
   * A cached dialog rereads its viewer property list first. New or cached, the dialog is always
   * made visible, scrolled to the HOMO/LUMO point and brought to the front.
   */
  public static OrbitalViewerDialog getOrbitalViewerDialog(Job job, Frame owner)
  {
    OrbitalViewerDialog ovd;

    if (m_mapOrbitalViewerDialog.containsKey(job))
    {
      ovd = m_mapOrbitalViewerDialog.get(job);
      ovd.readViewerPropertyList();
    }
    else
    {
      ovd = new OrbitalViewerDialog(job, owner);
      m_mapOrbitalViewerDialog.put(job, ovd);
    }

    ovd.setVisible(true);
    ovd.moveScrollBarToHomoLumoChangePoint();
    ovd.toFront();

    return ovd;
  }

  /**
   * Unlike the orbital viewer, this returns the cached or new dialog without showing or refreshing
   * it; owner matters only on first creation.
   */
  public static PopulationPropertyDialog getPopulationPropertyDialog(Job job, Frame owner)
  {
    if (m_mapPopulationPropertyDialog.containsKey(job))
    {
      return m_mapPopulationPropertyDialog.get(job);
    }
    else
    {
      PopulationPropertyDialog ovd = new PopulationPropertyDialog(job, owner);
      m_mapPopulationPropertyDialog.put(job, ovd);
      return ovd;
    }

  }

  private static class COSMObuildWindowListener extends WindowAdapter
  {
    public COSMObuildWindowListener()
    {
    }

    /**
     * Clears all cached editors and copies the builder's last opened file, last saved file and
     * extension back into TmoleXRessources. windowClosed runs the same steps, so both events
     * repeat them.
     */
    public void windowClosing(WindowEvent ae)
    {
      m_mapEditors.clear();

      TmoleXRessources.setOpenDirectory(COSMObuild.getLastOpenedFile().getAbsolutePath());
      TmoleXRessources.setWorkingDirectoryPath(COSMObuild.getLastSavedFile().getAbsolutePath());
      TmoleXRessources.setUsedFileFormat(COSMObuild.getLastExtension());
      Runtime.getRuntime().gc();
    }

    public void windowClosed(WindowEvent ae)
    {
      m_mapEditors.clear();

      TmoleXRessources.setOpenDirectory(COSMObuild.getLastOpenedFile().getAbsolutePath());
      TmoleXRessources.setWorkingDirectoryPath(COSMObuild.getLastSavedFile().getAbsolutePath());
      TmoleXRessources.setUsedFileFormat(COSMObuild.getLastExtension());
      Runtime.getRuntime().gc();
    }
  }

  public static void setProgram(String program)
  {
	COSMObuildBridge.program = program;
  }

}

/*
 * Base Swing window that shows a grid of viewer panels above a status bar and loads files into
 * free panels, growing the grid when all panels are occupied. Subclasses supply the panels and the
 * file choosers. setPanels keeps the row-major panel list at columns times rows and reuses panels
 * by that index when it rebuilds the grid. A load runs addPanel, then getFreePanelIndex,
 * createNewPanel, setMultiframeRaster (which writes the static raster and molecule count shared by
 * all frames) and finally setPanels. Camera events from one panel go to every panel, and the
 * ProgressListener methods drive the status label and bar; resetPanels and dispose shrink the grid
 * back to one emptied panel.
 */
package de.zenrinia.cosmovis;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.util.GraphicsHelper;
import de.zenrinia.cosmovis.camera.Camera;
import de.zenrinia.cosmovis.io.GradientReader;
import de.zenrinia.cosmovis.io.GradientWriter;
import de.zenrinia.cosmovis.io.POVWriter;
import de.zenrinia.cosmovis.io.SigmaSurfaceReader;
import de.zenrinia.cosmovis.io.VRMLReader;
import de.zenrinia.cosmovis.util.RangePopup;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public abstract class MultiFrame extends JFrame implements ActionListener, ProgressListener
{
    // Daten
    protected ArrayList<MultiFramePanel> m_panels;
    /**
     * Current grid columns and rows. Panel (x, y) sits at index y * m_iPanelsX + x, and setPanels
     * compares against these values to skip unchanged layouts.
     */
    private int                     m_iPanelsX,
                                    m_iPanelsY;
    protected String          m_strTitle;

    // Interface
    protected JPanel      m_panelPanels     = new JPanel();
    protected JPanel      m_panelStatusbar  = new JPanel();
    private final JLabel             m_labelStatus     = new JLabel("Ready.");
    private final JProgressBar       m_progressbarStatus = new JProgressBar();
    private final JButton            m_buttonPanels      = new JButton();
    private final JPopupMenu         m_popupPanels       = new RangePopup(4, 4, this);

    protected File                 lastUserDir          = null;
    
    public static int               rasterBoxMoleculeCntForSingleView = 0;
    /**
     * Number of molecules the grid is sized for, starting at 1 and shared by all frames. A value
     * of -1 makes setRasterBoxForSingleView start over from its argument, and getFreePanelIndex
     * raises it when no free panel appears.
     */
    public static int               amountMoleculesForMultiframeView = 1; 
    /**
     * rasterX and rasterY hold the column and row counts last computed by setMultiframeRaster;
     * createNewPanel reads them right after computing them.
     */
    public static int rasterX = 1;
    public static int rasterY = 1;

    /**
     * Registers the extra readers and writers with the shared factories once, when the class is
     * first initialized, so they are available before any frame is built.
     */
    static
    {
        ReaderFactory.addReader(GradientReader.class);
        WriterFactory.addWriter(GradientWriter.class);
        ReaderFactory.addReader(VRMLReader.class);
        ReaderFactory.addReader(SigmaSurfaceReader.class);
        WriterFactory.addWriter(POVWriter.class);
    }

    /**
     * Berechnet das Raster fuer die angegebene Anzahl Molekuele
     * @param length
     */
    public static void setRasterBox(final int length)
    {
        // Delegates to setMultiframeRaster, which also stores length as the molecule count.
        MultiFrame.setMultiframeRaster(length);
    }
    
    
    public static void setRasterBoxForSingleView(final int length)
    {
        // Adds length to the current count unless the count is -1, then recomputes the raster; for
        // example, a count of 2 and a length of 3 give 5 molecules.
        int amountMolecules = 0;
        if (amountMoleculesForMultiframeView == -1)
        {
            amountMolecules = length;
        }
        else 
        {
            amountMolecules = amountMoleculesForMultiframeView + length;
        }
        amountMoleculesForMultiframeView = amountMolecules;
        MultiFrame.setMultiframeRaster(amountMolecules);
    }

    public void resetPanels()
    {
    	// number counts down alongside i and reaches 0 exactly at i == 0, so the loop removes
    	// every panel except the first.
    	int size = this.m_panels.size();
    	int number = size - 1;
    	
        if (0 < size)
        {
        	// Every panel is emptied first, including the one that stays.
        	for(MultiFramePanel mfp : this.m_panels)
        	{
        		mfp.deleteAllContent();
        	}
        	
        	for (int i = size -1; 0 <= i; i--)
        	{
        		if(0 == number)
        		{
        			// wir lassen einen Panel stehen.
        		}
        		else
        		{
        			// Each removed panel has its camera rotation and animator stopped before it
        			// leaves the list.
        			this.m_panels.get(i).stopCameraRotation();
        			this.m_panels.get(i).stopAnimator();
        			this.m_panels.remove(this.m_panels.get(i));
        		}
        		number--;
        	}
        	this.redrawGL();
        	if (1 == this.m_panels.size())
            {
                this.m_panels.get(0).deleteAllContent();
                this.m_panels.get(0).setTitle("");
            }
        	// With the list down to one panel, setPanels(1, 1) rebuilds the grid around index 0;
        	// if the grid is already 1x1, it returns at once and leaves the layout as it is.
        	this.setPanels(1, 1);
        	this.m_iPanelsX = 1;
            this.m_iPanelsY = 1;
        }
    }
    
    /**
     * Berechnet rasterX und rasterY fuer die angegebene Anzahl Molekuele
     * anhand der maximal sichtbaren Panels.
     * @param amount
     */
    private static void setMultiframeRaster(final int amount)
    {
        int maxVisibleX = 1;
        int maxVisibleY = 1;
        int columns = 1;
        int rows = 1;

        // Limits come from NavigatableFrame. When amount fits in one row, the grid is amount x 1,
        // so an amount of 0 yields rasterX 0.
        maxVisibleX = NavigatableFrame.countMaxVisibleX();
        maxVisibleY = NavigatableFrame.countMaxVisibleY();

        amountMoleculesForMultiframeView = amount;

        if (amount <= maxVisibleX)
        {
            MultiFrame.rasterX = amount;
            MultiFrame.rasterY = 1;
        }
        else
        {
            // Adds a column while below maxVisibleX, otherwise a row while below maxVisibleY,
            // otherwise grows the smaller side; i also advances inside the body, so each pass
            // counts two or more cells. With maxVisibleX 3, maxVisibleY 2 and amount 5, the passes
            // end at i 2, 4 and 6 with 2 columns, then 3 columns, then 2 rows, giving 3x2.
            for (int i = 0; i < amount; i++)
            {
                if (columns < maxVisibleX)
                {
                    columns++; i++;
                }
                else
                {
                    if (rows < maxVisibleY)
                    {
                        rows++; i++;
                    }
                    else
                    {
                        if (columns > rows)
                        {
                            rows++; i += columns;
                        }
                        else
                        {
                            if (columns == maxVisibleX)
                            {
                                rows++; i += columns;
                            }
                            else
                            {
                                columns++; i++;
                            }
                        }
                    }
                }
            }

            // Corrects the loop's result: the last column is dropped when amount fits without it,
            // and a row is added when amount exceeds the grid. With the limits above, amount 4
            // leaves the loop at 3x1, and since 4 > 3 the rows become 2. Amount 6 gives 3x2, fills
            // it exactly, and neither branch changes it.
            int amountBlocks = columns * rows;
            int amountBlocksSmaller = (columns - 1) * rows;

            if ((amount > amountBlocksSmaller) && (amount < amountBlocks))
            {
                // Raster passt bereits
            }
            else
            {
                if (amount <= amountBlocksSmaller)
                {
                    columns--;
                }
                else
                {
                    if (amount > amountBlocks)
                    {
                        rows++;
                    }
                }
            }
            MultiFrame.rasterX = columns;
            MultiFrame.rasterY = rows;
        }
    }

    public MultiFrame(String strTitle)
    {
        GridBagConstraints c = new GridBagConstraints();

        m_strTitle = strTitle;

        // deriveFont with a float argument sets the point size, here 9.
        m_labelStatus.setFont(m_labelStatus.getFont().deriveFont(9f));

        m_progressbarStatus.setBorderPainted(false);

        m_buttonPanels.setSize(new Dimension(20, 20));
        m_buttonPanels.addActionListener(this);
        m_buttonPanels.setPreferredSize(new Dimension(15, 15));

        m_panelStatusbar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        m_panelStatusbar.setLayout(new GridBagLayout());
        // c is reused, so fill stays HORIZONTAL for all three status-bar components, while weightx
        // 1 lets only the label take the extra width.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        m_panelStatusbar.add(m_labelStatus, c);
        c.weightx = 0.0;
        m_panelStatusbar.add(m_progressbarStatus, c);
        m_panelStatusbar.add(m_buttonPanels, c);

        // Calls the abstract factory during construction, so a subclass implementation runs before
        // the subclass's own field initializers and constructor body.
        m_panels = new ArrayList<MultiFramePanel>();
        m_panels.add(this.newMultiFramePanel(this));
        m_panelPanels.setLayout(new GridLayout(1, 1));
        m_panelPanels.add(m_panels.get(0));
        m_iPanelsX = 1;
        m_iPanelsY = 1;

        setLayout(new BorderLayout());
        this.add(m_panelPanels, BorderLayout.CENTER);
        this.add(m_panelStatusbar, BorderLayout.SOUTH);

        // Fenster mit Standardgroesse anzeigen
        if (!VisualSettingsDialog.ONLY_ONE_MULTIFRAME || (this.getSize().width == 0 || this.getSize().height == 0))
        {
            // Under ONLY_ONE_MULTIFRAME an already nonzero size is kept; otherwise the size from
            // the settings is applied.
            this.setSize(VisualSettingsDialog.WINDOW_SIZE_X, VisualSettingsDialog.WINDOW_SIZE_Y);
        }
        this.setTitle(m_strTitle);
    }

    public abstract JFileChooser getFileChooserOpen();

    public abstract JFileChooser getFileChooserSave();

    /**
     * Every grid cell comes from this factory, including the first one made in the constructor.
     */
    public abstract MultiFramePanel newMultiFramePanel(MultiFrame owner);

    /**
     * Wird aufgerufen, wenn Panelanzahl veraendert werden soll und setzt Panels
     * entsprechend.
     */
    public void setPanels(int iX, int iY)
    {
        // Nur ausfuehren wenn sich mindestens eine Komponente der Panelanzahl
        // veraendert hat
        if (iX < 1 || iY < 1 || (iX == m_iPanelsX && iY == m_iPanelsY))
        {
            // Returns for non-positive counts or an unchanged layout, so a 0 from
            // setMultiframeRaster never empties the grid.
            return;
        }

        // Animation und Rotation stoppen
        for (int i = 0; i < m_panels.size(); i++)
        {
            // All current panels are stopped here, but at the end only the panels kept in the new
            // grid are resumed.
            m_panels.get(i).stopCameraRotation();
            m_panels.get(i).stopAnimator();
        }
        // Neue Framegroesse anhand des Groessenverhaeltnisses und der
        // vorherigen Framegroesse ermitteln
        int iWidth = (int) Math.min(GraphicsHelper
                .getMaximumBounds().getWidth(), getWidth() * iX / m_iPanelsX),
        iHeight = (int) Math.min(GraphicsHelper.getMaximumBounds().getHeight(), getHeight() * iY / m_iPanelsY);

        //Frame veraendern
        if (VisualSettingsDialog.ONLY_ONE_MULTIFRAME)       
        {
            //TODO  keine einstellung über gui
            if (iY == 1)
            {
                // Width and height scale by the ratio of new to old cells and are capped at the
                // maximum screen bounds; for example, 800 px wide going from 1 to 2 columns
                // becomes 1600 before the cap. Under ONLY_ONE_MULTIFRAME the height ignores the
                // scaled value and depends only on the row count: 400 for one row, 750 for two,
                // 850 for more.
                iHeight = 400;
            }
            if (iY == 2)
            {
                iHeight = 750;
            }
            if (iY > 2)
            {
                iHeight = 850;
            }
            super.setSize(iWidth, iHeight);
            super.setPreferredSize(new Dimension(iWidth, iHeight));
        }
        setSize(iWidth, iHeight);

        //Layout invalidieren
        m_panelPanels.removeAll();
        // GridLayout fills cells row by row, matching the row-major order of the panel list.
        m_panelPanels.setLayout(new GridLayout(iY, iX));

        //Neues ArrayList mit bereits bestehenden Panels fuellen
        ArrayList<MultiFramePanel> panels = new ArrayList<MultiFramePanel>();
        for (int y = 0; y < iY; y++)
        {
            for (int x = 0; x < iX; x++)
            {
                // Cells inside the old grid reuse the panel at y * oldColumns + x, which requires
                // m_panels to hold exactly m_iPanelsX * m_iPanelsY panels. Cells outside get a new
                // panel with a clone of panel 0's camera.
                if (x < m_iPanelsX && y < m_iPanelsY)
                {
                    m_panelPanels.add(m_panels.get(y * m_iPanelsX + x));
                    panels.add(m_panels.get(y * m_iPanelsX + x));
                }
                else
                {
                    MultiFramePanel p = newMultiFramePanel(this);
                    p.setCamera(m_panels.get(0).getCamera().clone());
                    m_panelPanels.add(p);
                    panels.add(p);
                }
            }
        }

        // When the grid shrinks, panels outside the new grid are dropped here, still stopped.
        m_panels = panels;
        m_iPanelsX = iX;
        m_iPanelsY = iY;

        //Animation und Rotation wieder starten
        for (int i = 0; i < m_panels.size(); i++)
        {
            m_panels.get(i).resumeAnimator();
        }

        this.refreshTitle();
    }

    /**
     * sucht den ersten freien panel. gibt es keine mehr, wird ein neuer
     * angelegt. klappt das auch nicht, wird amountMoleculesForMultiframeView
     * erhoeht und nochmals ein neuer panel angelegt.
     * @return index des freien panels oder -1
     */
    public int getFreePanelIndex()
    {
        // Makes up to two attempts to grow: first with the current count, then with the count
        // raised by one, or reset to 1 if it is below 1. Example: a full 2x1 grid with a count of
        // 2 and maxVisibleX 3; the first attempt yields a 2x1 raster and changes nothing, while
        // the second raises the count to 3, and setPanels(3, 1) adds a new panel at index 2. The
        // result stays -1 if both attempts fail.
        int freePanel = this.getFirstFreePanel();
        if (-1 == freePanel)
        {
            this.createNewPanel();
            freePanel = this.getFirstFreePanel();
        }
        // wenn es keinen freien gibt, setzen wir amountMoleculesForMultiframeView hoch und schauen nochmals.
        if (-1 == freePanel)
        {
            if (1 > MultiFrame.amountMoleculesForMultiframeView)
            {
                MultiFrame.amountMoleculesForMultiframeView = 1;
            }
            else 
            {
                MultiFrame.amountMoleculesForMultiframeView++;
            }
            this.createNewPanel();
            freePanel = this.getFirstFreePanel();
        }
        return freePanel;
    }
    
    /**
     * Laedt Datei in einen neuen Panel
     */
    public void addPanel(File file) throws IOException
    {
        int iFreePanelIndex = this.getFreePanelIndex();

        // fitCamera runs after load so it works on the new content; animation is switched on only
        // when the panel reports animated content.
        m_panels.get(iFreePanelIndex).load(file);
        
        m_panels.get(iFreePanelIndex).fitCamera();
        
        m_panels.get(iFreePanelIndex).setTitle(file.getName());
        
        if (m_panels.get(iFreePanelIndex).isAnimated())
        {
            m_panels.get(iFreePanelIndex).setAnimating(true);
        }

        // Rebuilds the frame title from all panel titles so the new file name appears.
        this.refreshTitle();
        
    }

    /**
     * erstellt einen neuen Panel. ueber setPanels
     */
    private void createNewPanel()
    {
        // Taking the maximum with the panel count and with the current grid size means this call
        // never shrinks the grid.
        MultiFrame.setMultiframeRaster(Math.max(MultiFrame.amountMoleculesForMultiframeView, this.m_panels.size()));
        this.setPanels(Math.max(MultiFrame.rasterX, this.m_iPanelsX), Math.max(MultiFrame.rasterY, this.m_iPanelsY));
    }

    /**
     * sucht den ersten freien panel. wenn keiner gefunden wird, dann -1.
     * @return index
     */
    private int getFirstFreePanel()
    {
        int i = 0;
        int freePanel = -1;
        for (MultiFramePanel mfp2 : this.m_panels)
        {
            if (!mfp2.hasContent() && (!mfp2.hasSthToPaint()))
            {
               // A panel is free when it has no content and nothing to paint; indexOf gives the
               // position of this first match.
               freePanel = this.m_panels.indexOf(mfp2);
               break;
            }
            i++;
        }
        return freePanel;
    }
    
    /**
     * Liefert die GlPanels zurueck
     * 
     * @return Alle GlPanels
     */
    public ArrayList<MultiFramePanel> getPanels()
    {
        return m_panels;
    }

    public boolean hasOnlyOneFrame()
    {
        // True for a 1x1 grid, whatever the panel holds.
        return (m_iPanelsX == 1 && m_iPanelsY == 1);
    }

    /**
     * Wird bei Panelclick aufgerufen, da das Panel eine Taste gedrueckt hat -
     * zeigt ein Popup-Menu zur Anzahlwahl der GLPanels an
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_buttonPanels)
        {
            // Places the popup so its right edge meets the frame's right edge, at a height of the
            // frame height minus the status-bar height, in frame coordinates.
            m_popupPanels.show(this, getWidth() - m_popupPanels.getWidth(), getHeight() - m_panelStatusbar.getHeight());
        }
    }

    /**
     * Event-Dispatcher, der ein CameraMovement-UpdateEvent an alle Panels
     * verteilt
     * 
     */
    protected void dispatchCameraMovement(MultiFramePanel source, float flX, float flY, float flZ)
    {
        for (int i = 0; i < m_panels.size(); i++)
        {
            // Every panel receives the event, the source included, and each is handed the source
            // panel.
            m_panels.get(i).cameraMovement(source, flX, flY, flZ);
        }
    }

    /**
     * Event-Dispatcher, der ein CameraRotation-Event an alle Panels
     * verteilt
     * 
     */
    public void dispatchCameraRotation(MultiFramePanel source, float flX, float flY, float flZ, boolean autorotation)
    {
        for (int i = 0; i < m_panels.size(); i++)
        {
            m_panels.get(i).cameraRotation(source, flX, flY, flZ, autorotation);
        }
    }

    /**
     * Event-Dispatcher, der ein CameraFit-Event an alle Panels
     * verteilt
     * 
     */
    protected void dispatchCameraFit(MultiFramePanel source, Camera camera)
    {
        for (int i = 0; i < m_panels.size(); i++)
        {
            m_panels.get(i).cameraFit(source, camera);
        }
    }

    /**
     * Implementation des ProgressListeners, zeigt Auschriften in der Statusbar
     * 
     */
    public void progress(String strStatus, int iPercent)
    {
        // A null status clears the label. The bar changes only while it is visible, and any value
        // of -1 or below switches it to indeterminate mode.
        m_labelStatus.setText((strStatus != null ? strStatus : ""));
        
        if (m_progressbarStatus.isVisible())
        {
            if (iPercent <= -1)
            {
                m_progressbarStatus.setIndeterminate(true);
            }
            else
            {
                m_progressbarStatus.setIndeterminate(false);
                m_progressbarStatus.setValue(iPercent);
            }
        }
    }

    /**
     * Zeigt Auschriften in der Statusbar
     * 
     */
    public void progress(String strStatus, final int iPercent, final int iPercentDefault)
    {
        if (null != this.m_progressbarStatus && null != this.m_labelStatus)
        {
            m_labelStatus.setText((strStatus != null ? strStatus : ""));
            
            if (m_progressbarStatus.isVisible())
            {
            	// NullPointerExceptions raised by the progress bar's UI are caught and ignored, so
            	// the caller does not see them.
            	try
            	{
            		if (iPercent <= -1)
            		{
            			m_progressbarStatus.setIndeterminate(true);
            		}
            		else
            		{
            			m_progressbarStatus.setIndeterminate(false);
            			m_progressbarStatus.setValue(iPercent);
            		}
            	}
            	catch (NullPointerException exception)
            	{
            		// Fehler der UI werden hier ignoriert.
            	}
            }
        }
    }

    /**
     * @param file the file to set
     */
    public void setWorkingDirectory(File file)
    {
        // A non-directory leaves the previous directory in place; file must not be null, since
        // isDirectory is called on it.
        if(!file.isDirectory()) //ensure that file is a directory
        {
            return;
        }
        this.lastUserDir = file;
    }

    /**
     * @return the file
     */
    public File getWorkingDirectory()
    {
        if(null == this.lastUserDir)
        {
            // Falls back to the user home from CbConfiguration on first use and keeps it.
            this.lastUserDir = new File(CbConfiguration.getUserHome());
        }
        return this.lastUserDir;
    }
    
    /**
     * Aktualisiert den Titel
     * 
     */
    public void refreshTitle()
    {
        // Example: base "Viewer" with panel titles "a.vrml", "" and " b.grd " gives "Viewer -
        // a.vrml b.grd " with a trailing space. A blank base title drops the separator.
        String strResult = m_strTitle + (m_strTitle.trim().length() > 0 ? " - " : "");
        for (int i = 0; i < m_panels.size(); i++)
        {
            if(m_panels.get(i).getTitle().trim().length() > 0)
            {
                strResult += m_panels.get(i).getTitle().trim() + " ";
            }
        }
        this.setTitle(strResult);
    }

    /**
     * Loescht Titel
     * 
     */
    protected void clearTitle()
    {
        // Only the stored base title changes; the window title updates on the next refreshTitle.
        m_strTitle = "";
    }

    /**
     * Setzt Fenstergroesse nach aktuellem Settings
     */
    public void setWindowSizeFromSettings()
    {
        setSize(VisualSettingsDialog.WINDOW_SIZE_X, VisualSettingsDialog.WINDOW_SIZE_Y);
    }

    /**
     * Zeichnet die GLPanels neu
     */
    public void display()
    {
        for (int i = 0; i < m_panels.size(); i++)
        {
            m_panels.get(i).display();
        }
    }

    /**
     * Zeichnet die GLPanels neu
     */
    public void redrawGL()
    {
        for (int i = 0; i < m_panels.size(); i++)
        {
            m_panels.get(i).redrawGL();
        }
    }
    
    /**
     * Aktualisiert die UI nach geaenderten Schrifteinstellungen
     */
    public void changeFontSettings()
    {
        // Re-applies the look and feel to the whole component tree under the root window, so
        // changed fonts reach every component.
        SwingUtilities.updateComponentTreeUI(SwingUtilities.getRoot(this));
    }

    @Override
    /**
     * Zerstoert alle Daten (ruft dispose von AWT auf -> kann nicht mehr
     *verwendet werden)
     */
    public void dispose()
    {
        if (0 < this.m_panels.size())
        {
        	for(MultiFramePanel mfp : this.m_panels)
        	{
        		// Empties each panel with deleteContent, then trims the list to its first panel
        		// with the same countdown as resetPanels.
        		mfp.deleteContent();
        	}
        	
            int size = this.m_panels.size();
        	int number = size - 1;

        	for (int i = size -1; 0 <= i; i--)
        	{
        		if(0 == number)
        		{
        			// wir lassen einen Panel stehen.
        		}
        		else
        		{
        			this.m_panels.remove(this.m_panels.get(i));
        		}
        		number--;
        	}
        	// setPanels stops every panel and resumes only the one left in the 1x1 grid.
        	this.setPanels(1, 1);
        
        }
        this.redrawGL();
        // Clears the remaining panel's content and title only when exactly one panel is left; then
        // JFrame.dispose releases the window.
        if (1 == this.m_panels.size())
        {
            this.m_panels.get(0).deleteAllContent();
            this.m_panels.get(0).setTitle("");
        }
        super.dispose();
    }
}

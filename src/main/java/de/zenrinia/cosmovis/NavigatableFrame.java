/*
 * Provides the shared window base for the 3D viewers: a toolbar, an OpenGL canvas driven by the GL
 * core, and a status bar with a progress bar. Mouse events on the canvas are turned into camera
 * rotation, auto-rotation and panning. Toolbar actions call the subclass's load, save and
 * fitCamera hooks; loading runs on its own thread and reports through setStatus. Static helpers
 * gather every visible viewer window into one shared list, which tiling and placement rebuild
 * before they compute a grid from the screen bounds. The animator runs only while the window is
 * active.
 */
package de.zenrinia.cosmovis;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.FPSAnimator;

import de.zenrinia.cosmobasics.compounds.CbButtonTT;
import de.zenrinia.cosmobasics.compounds.CosmoCursor;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.util.GraphicsHelper;
import de.zenrinia.cosmovis.camera.CameraChemist;
import de.zenrinia.cosmovis.core.GLCore;
import de.zenrinia.cosmovis.io.GradientReader;
import de.zenrinia.cosmovis.io.GradientWriter;
import de.zenrinia.cosmovis.io.POVWriter;
import de.zenrinia.cosmovis.io.SigmaSurfaceReader;
import de.zenrinia.cosmovis.io.VRMLReader;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * NavigatableFrame is the base class for all windows. It contains most standard functionality
 * like mouse navigation and toolbar.
 */
public abstract class NavigatableFrame extends JFrame implements WindowListener, MouseListener, MouseMotionListener, MouseWheelListener, ActionListener, ItemListener, ComponentListener, ProgressListener
{
	/**
	 * Non-floatable bar holding the five common buttons; it also gets this frame as a mouse
	 * listener so leaving it clears the status hint.
	 */
	protected JToolBar				m_toolbar;
	protected JFileChooser			m_filechooserOpen;
	protected JFileChooser			m_filechooserSave;
	protected CbButtonTT m_buttonCommon_open;
	protected CbButtonTT m_buttonCommon_save;
	protected CbButtonTT m_buttonCommon_cameraReset;
	protected CbButtonTT m_buttonCommon_backgroundColor;
	protected CbButtonTT m_buttonCommon_arrangeViewer;
	
	protected JPanel				m_panelStatusbar;
	protected JLabel				m_labelStatusbar_status;
	protected JProgressBar			m_progressbarStatusbar_progress;
	
	/**
	 * Renders the scene and owns the camera; the camera is set once at the end of the constructor
	 * and read by every navigation handler.
	 */
	protected GLCore				m_glCore;
	protected GLCanvas				m_glCanvas;
	/**
	 * Title prefix; a successful load sets the title to this plus the file name.
	 */
	protected String				m_strName;
	/**
	 * Redraws the canvas 30 times a second, but only between windowActivated and
	 * windowDeactivated.
	 */
	protected FPSAnimator			m_animator;	
	/**
	 * Last pointer position in canvas pixels, updated on every move and drag so each drag event
	 * yields only the step since the previous event.
	 */
	protected int					m_iMouseX;
	protected int					m_iMouseY;
	
	protected static ArrayList<Window> viewerWindows;
	protected static int border_viewer_window=20;
	/**
	 * Gap in pixels between tiled windows and between the tiles and the screen edge.
	 */
	protected final static int BORDERSIZE=20;
	/**
	 * Snapshot of visible viewer windows; fillAllVisibleViewer replaces it with a new list on each
	 * call, so read it only after a fill.
	 */
	protected static ArrayList<Window> m_viewerWindows;
	
	/**
	 * Registers the file formats once, when the class loads, so the reader and writer factories
	 * know them before any frame exists.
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
	* Create and initialize the window and all necessary stuff.
	*/
	public NavigatableFrame()
	{
		// A 16-bit depth buffer is requested; multisampling is enabled only for an FSAA setting
		// above 1, e.g. FSAA 4 asks for 4 samples per pixel.
		GLCapabilities cap = new GLCapabilities(GLProfile.getDefault());
		cap.setDepthBits(16);
		if(VisualSettingsDialog.FSAA > 1)
		{
			cap.setSampleBuffers(true);
			cap.setNumSamples(VisualSettingsDialog.FSAA);
		}
		
		m_glCore					= new GLCore(CbConfiguration.resBCbasics.getString("INSTANCE_OF_CLASS_VIEWER"));
		m_glCanvas				= new GLCanvas(cap);
		// Created stopped; windowActivated starts it.
		m_animator				= new FPSAnimator(m_glCanvas, 30);

		m_toolbar						= new JToolBar("Common");
		m_panelStatusbar				= new JPanel();
		
		m_buttonCommon_open				= new CbButtonTT();
		m_buttonCommon_save				= new CbButtonTT();
		m_buttonCommon_cameraReset		= new CbButtonTT();
		m_buttonCommon_backgroundColor	= new CbButtonTT();
		m_buttonCommon_arrangeViewer	= new CbButtonTT();
		
		m_labelStatusbar_status			= new JLabel(" COSMOVis 1.0");
		m_progressbarStatusbar_progress	= new JProgressBar();
		
		m_filechooserOpen					= new JFileChooser();
		m_filechooserSave					= new JFileChooser();

		//These Listener get the neccessary mouse events for scaling, rotating and stuff like that
		
		m_glCanvas.addGLEventListener(m_glCore);
		// The canvas receives its own mouse events here; the drag, wheel and move handlers below
		// turn them into camera changes.
		m_glCanvas.addMouseMotionListener(this);
		m_glCanvas.addMouseWheelListener(this);
		m_glCanvas.addMouseListener(this);
		m_glCanvas.setCursor(new CosmoCursor().getOrangeCursor());
		
		m_buttonCommon_open.setIcon(Resources.ICON_OPEN_24);
		m_buttonCommon_open.setPreferredSize(new Dimension(32, 32));
		m_buttonCommon_open.setMargin(new Insets(0, 0, 1, 1));
		m_buttonCommon_open.setMnemonic(KeyEvent.VK_O);
		// Each button gets both listeners: the mouse listener shows a hover hint in the status
		// bar, the action listener runs the command.
		m_buttonCommon_open.addMouseListener(this);
		m_buttonCommon_open.addActionListener(this);
		m_buttonCommon_open.setToolTipText("Open...");
		
		m_buttonCommon_save.setIcon(Resources.ICON_SAVE_24);
		m_buttonCommon_save.setPreferredSize(new Dimension(32, 32));
		m_buttonCommon_save.setMargin(new Insets(0, 0, 1, 1));
		m_buttonCommon_save.setMnemonic(KeyEvent.VK_S);
		m_buttonCommon_save.addMouseListener(this);
		m_buttonCommon_save.addActionListener(this);
		m_buttonCommon_save.setToolTipText("Save...");
		
		m_buttonCommon_cameraReset.setIcon(Resources.ICON_HOUSE_24);
		m_buttonCommon_cameraReset.setPreferredSize(new Dimension(32, 32));
		m_buttonCommon_cameraReset.setMargin(new Insets(0, 0, 1, 1));
		m_buttonCommon_cameraReset.setMnemonic(KeyEvent.VK_H);
		m_buttonCommon_cameraReset.addMouseListener(this);
		m_buttonCommon_cameraReset.addActionListener(this);
		m_buttonCommon_cameraReset.setToolTipText("Reset camera");
		
		m_buttonCommon_backgroundColor.setIcon(Resources.ICON_TOOLS_24);
		m_buttonCommon_backgroundColor.setPreferredSize(new Dimension(32, 32));
		m_buttonCommon_backgroundColor.setMargin(new Insets(0, 0, 1, 1));		
		m_buttonCommon_backgroundColor.addMouseListener(this);
		m_buttonCommon_backgroundColor.addActionListener(this);
		m_buttonCommon_backgroundColor.setToolTipText("Viewer settings");
		
		m_buttonCommon_arrangeViewer.setIcon(new ImageIcon(NavigatableFrame.class.getResource("resources/arrange.jpg")));
		m_buttonCommon_arrangeViewer.setPreferredSize(new Dimension(32, 32));
		m_buttonCommon_arrangeViewer.setMargin(new Insets(0, 0, 1, 1));		
		m_buttonCommon_arrangeViewer.addMouseListener(this);
		m_buttonCommon_arrangeViewer.addActionListener(this);
		m_buttonCommon_arrangeViewer.setToolTipText("Arrange all windows");

		
		m_toolbar.setFloatable(false);
		m_toolbar.addMouseListener(this);
		m_toolbar.add(m_buttonCommon_open);
		m_toolbar.add(m_buttonCommon_save);
		m_toolbar.add(m_buttonCommon_cameraReset);
		m_toolbar.add(m_buttonCommon_backgroundColor);
		m_toolbar.add(m_buttonCommon_arrangeViewer);
		
		m_progressbarStatusbar_progress.setBorderPainted(false);
		m_labelStatusbar_status.setFont(m_labelStatusbar_status.getFont().deriveFont(9.0f));
		
		m_panelStatusbar.setLayout(new GridLayout(1, 2));
		m_panelStatusbar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		m_panelStatusbar.add(m_labelStatusbar_status);
		m_panelStatusbar.add(m_progressbarStatusbar_progress);

		// Closing is handled in windowClosing, which frees the renderables before disposing.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("COSMOvis");
		setSize(new Dimension(VisualSettingsDialog.WINDOW_SIZE_X,VisualSettingsDialog.WINDOW_SIZE_Y));
		setLayout(new BorderLayout());
		addWindowListener(this);
		addComponentListener(this);
		
		getContentPane().add(m_toolbar, BorderLayout.NORTH);
		getContentPane().add(m_glCanvas, BorderLayout.CENTER);
		getContentPane().add(m_panelStatusbar, BorderLayout.SOUTH);
		m_strName = "COSMOvis";
		
		// Must come after the core is built; wheel and drag handlers call getCamera on it.
		m_glCore.setCamera(new CameraChemist());
	}
	
	/**
	* 
	* Set the working directory for all FileChoosers.
	* 
	* @param file The directory to set.
	*/
	public void setWorkingDirectory(File file)
	{
		// A plain file or missing path is ignored and both choosers keep their folder; a null
		// argument throws NullPointerException.
		if(!file.isDirectory())
			return;
		m_filechooserOpen.setCurrentDirectory(file);
		m_filechooserSave.setCurrentDirectory(file);
	}

	/**
	* 
	* Set the text in the statusbar.
	* 
	* @param strStatus The new text.
	*/
	public void setStatus(String strStatus)
	{
		// Null leaves the current text; the leading space pads the text off the bevel border.
		if(strStatus != null)
		{
			m_labelStatusbar_status.setText(" " + strStatus);
		}
	}
	
	/**
	* 
	* Set the text and percenage in the statusbar.
	* 
	* @param strStatus The new text.
	* @param iPercent The new percentage. 0-100 = %, -1 = indeterminate
	*/
	public void setStatus(String strStatus, int iPercent)
	{
		if(strStatus != null)
		{
			m_labelStatusbar_status.setText(" " + strStatus);
		}
		// Any negative percent, not only -1, switches to indeterminate mode and leaves the old
		// value; 0 or more sets the bar value, e.g. 45 fills it to 45 percent of the default
		// 0..100 range.
		if(iPercent < 0)
		{
			m_progressbarStatusbar_progress.setIndeterminate(true);
		}
		else
		{
			m_progressbarStatusbar_progress.setIndeterminate(false);
			m_progressbarStatusbar_progress.setValue(iPercent);
		}
	}	

	/**
	* Returns the currently used GLCore.
	* 
	* 
	* @return The GLCore currently used.
	*/
	public GLCore getGLCore()
	{
		return m_glCore;
	}
	
	/**
	* Returns the currently used GLCanvas.
	* 
	* @return The GLCAnvas currently used.
	*/
	public GLCanvas getGLCanvas()
	{
		return m_glCanvas;
	}
		
	/**
	* Set the string to show in the window title.
	* 
	* @param strName The string to show.
	*/
	protected void setWindowName(String strName)
	{
		// Only stores the prefix; the title itself changes on the next successful load.
		if(strName == null)
			m_strName = "COSMOvis";
		else
			m_strName = strName;
	}
	
	/**
	 * Throwing an IOException whose message is exactly "newwindow" is treated as success: status
	 * becomes "Done" without error dialog, title change or fitCamera.
	 */
	protected abstract void load(File fileOpen) throws IOException;
	protected abstract void save(File fileSave) throws IOException;
	
	/**
	 * Called after each successful load and by the camera reset button.
	 */
	protected abstract void fitCamera();
	
	/**
	 * Starts the 30 fps loop when the window gains focus; display forces one immediate repaint.
	 */
	public void windowActivated(WindowEvent e)		{m_animator.start(); m_glCanvas.display();}
	public void windowClosed(WindowEvent e)			{}
	/**
	 * Purges 2D and 3D renderables before dispose, the only close path given DO_NOTHING_ON_CLOSE.
	 */
	public void windowClosing(WindowEvent e)		{m_glCore.purgeRenderable2Ds();m_glCore.purgeRenderables();dispose();}
	/**
	 * Stops the loop so inactive windows do not render continuously; one final display keeps the
	 * last frame drawn.
	 */
	public void windowDeactivated(WindowEvent e)	{ m_animator.stop();m_glCanvas.display();}
	public void windowDeiconified(WindowEvent e)	{}
	public void windowIconified(WindowEvent e)		{}
	public void windowOpened(WindowEvent e)			{}
	
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == m_buttonCommon_open)
		{
			if(m_filechooserOpen.showDialog(this, "Open") == JFileChooser.APPROVE_OPTION)
			{
				// Loading runs on a new thread so the event thread keeps painting while the status
				// bar shows an indeterminate progress bar.
				new Thread(new Runnable()
				{
					public void run()
					{
						setStatus("Loading " + m_filechooserOpen.getSelectedFile().getName(), -1);
		
						try
						{
							// The selected file is read from the chooser again at each step, so a
							// second open during a long load can change which name later steps
							// use.
							NavigatableFrame.this.load(m_filechooserOpen.getSelectedFile());
						}
						catch(IOException x)
						{
							if("newwindow".equals(x.getMessage()))
							{
								setStatus("Done", 0);
							}
							else
							{
								setStatus("Failed", 0);
								CbLog.getErrorLogger().log(Level.WARNING, x.getMessage(), x);
								JOptionPane.showMessageDialog(null, x.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
							
							// Every failure path stops here, before the title change and
							// fitCamera.
							return;
						}
		
						NavigatableFrame.this.setTitle(m_strName + " - " + m_filechooserOpen.getSelectedFile().getName());
						setStatus("Done", 0);
						fitCamera();
					}
				}).start();
			}
		}
		else if(e.getSource() == m_buttonCommon_save)
		{
			if(m_filechooserSave.showDialog(this, "Save") == JFileChooser.APPROVE_OPTION)
			{
				// Saving runs on the event thread; a failure is logged and shown only as "Failed"
				// in the status bar, with no dialog.
				try
				{
					save(m_filechooserSave.getSelectedFile());
				}
				catch(IOException x)
				{
					CbLog.getErrorLogger().log(Level.WARNING, x.getMessage(), x);
					setStatus("Failed");
					return;
				}
		
				setStatus("Saved to " + m_filechooserSave.getSelectedFile().getName());
			}
		}
		else if(e.getSource() == m_buttonCommon_cameraReset)
		{
			fitCamera();
			setStatus("Camera reset");
		}
		else if(e.getSource() == m_buttonCommon_backgroundColor)
		{
			VisualSettingsDialog.show(this);
			// Converts the 0..255 colour channels into the 0..1 floats the core takes, e.g. red
			// 128 becomes about 0.502.
			m_glCore.setBackgroundColor(VisualSettingsDialog.WINDOW_BACKGROUND.getRed() / 255.0f, VisualSettingsDialog.WINDOW_BACKGROUND.getGreen() / 255.0f, VisualSettingsDialog.WINDOW_BACKGROUND.getBlue() / 255.0f);
		}
		else if(e.getSource() == m_buttonCommon_arrangeViewer)
		{
			// Tiles every visible viewer, not only this one.
			arrangeAllViewerWindows();
		}
	}
	
	public void componentShown(ComponentEvent e)
	{
		// Repaints on show, hide and resize so the canvas is current even while the animator is
		// stopped.
		m_glCanvas.display();
	}
	
	public void componentHidden(ComponentEvent e)
	{
		m_glCanvas.display();
	}
	
	public void componentMoved(ComponentEvent e)
	{
		
	}
	
	/**
	 * Set the size of the windows due to the settings in the <code>VisualSettingsDialog</code>
	 */
	public void setWindowSizeFromSettings()
	{
		setSize(VisualSettingsDialog.WINDOW_SIZE_X,VisualSettingsDialog.WINDOW_SIZE_Y);
	}
	
	/**
	 * Redraw all GL related items e.g. after change some settings for jogl.
	 */
	public void redrawGL()
	{
		// Builds a fresh canvas with the current FSAA setting, since JOGL fixes a canvas's
		// capabilities when it is created.
		GLCapabilities cap = new GLCapabilities(GLProfile.getDefault());
		if(VisualSettingsDialog.FSAA > 1)
		{
			cap.setSampleBuffers(true);
			cap.setNumSamples(VisualSettingsDialog.FSAA);
		}
		// Teardown order: leave the animator, dispose the core's GL resources and remove it as
		// listener, drop the input listeners, then take the canvas out of the frame.
		m_animator.remove(m_glCanvas);
		m_glCanvas.disposeGLEventListener(m_glCore, true);
		m_glCanvas.removeMouseMotionListener(this);
		m_glCanvas.removeMouseWheelListener(this);
		remove(m_glCanvas);
		m_glCanvas = new GLCanvas(cap);

		m_glCanvas.addGLEventListener(m_glCore);
		m_glCanvas.addMouseMotionListener(this);
		m_glCanvas.addMouseWheelListener(this);
		
		m_glCanvas.setCursor(new CosmoCursor().getOrangeCursor());
		
		add(m_glCanvas, BorderLayout.CENTER);
		// The new canvas joins the animator and gets the background colour again, because its GL
		// context is new.
		m_animator.add(m_glCanvas);
		m_glCore.setBackgroundColor(VisualSettingsDialog.WINDOW_BACKGROUND.getRed() / 255.0f, VisualSettingsDialog.WINDOW_BACKGROUND.getGreen() / 255.0f, VisualSettingsDialog.WINDOW_BACKGROUND.getBlue() / 255.0f);
		// Lays out the frame again so the new canvas gets a size before it is displayed.
		validate();
		m_glCanvas.display();
	}
	
	public void componentResized(ComponentEvent e)
	{
		m_glCanvas.display();
	}
	
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Each wheel notch moves the camera one unit along z; getWheelRotation sets the sign and
		// the notch count.
		m_glCore.getCamera().move(0.0f, 0.0f, e.getWheelRotation());
	}
	
	public void mouseDragged(MouseEvent e)
	{
		// Equality means the button alone: holding Shift or Ctrl adds mask bits, so no branch
		// matches and only the stored position updates.
		if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
		{
			// Vertical motion rotates about the first axis, horizontal about the second, at 0.01
			// per pixel, e.g. a 50 px drag to the right gives 0.5.
			m_glCore.getCamera().rotate(((e.getY() - m_iMouseY) * 0.01f), ((e.getX() - m_iMouseX) * 0.01f), 0.0f);
			// A horizontal step under 5 px stops the spin; a larger one sets it to 0.0001 per
			// pixel, e.g. a 20 px flick spins at 0.002.
			if(Math.abs(e.getX()-m_iMouseX)<5)
				m_glCore.getCamera().autoRotate(0.0f,0.0f,0.0f);
			else
				m_glCore.getCamera().autoRotate(0.0f, (e.getX()-m_iMouseX)*0.0001f, 0.0f);
		}
		else if(e.getModifiers() == MouseEvent.BUTTON3_MASK)
			m_glCore.getCamera().move(((e.getX() - m_iMouseX) * 0.3f), 0.0f, ((e.getY() - m_iMouseY) * 0.3f));
		else if(e.getModifiers() == MouseEvent.BUTTON2_MASK)
			m_glCore.getCamera().move(((e.getX() - m_iMouseX) * -0.3f), ((e.getY() - m_iMouseY) * 0.3f), 0.0f);
		
		m_iMouseX = e.getX();
		m_iMouseY = e.getY();
	}
	
	/**
	 * Keeps the reference point fresh so the first drag event measures from where the pointer was,
	 * not from an old drag.
	 */
	public void mouseMoved(MouseEvent e)
	{
		m_iMouseX = e.getX();
		m_iMouseY = e.getY();
	}
	
	public void mouseClicked(MouseEvent e)
	{
		
	}
	
	public void mouseEntered(MouseEvent e)
	{
		// The hints repeat the Alt mnemonics set in the constructor; entering the canvas or the
		// toolbar itself shows nothing.
		if(e.getComponent() == m_buttonCommon_open)
			setStatus("Open... (ALT+O)");
		else if(e.getComponent() == m_buttonCommon_save)
			setStatus("Save... (ALT+S)");
		else if(e.getComponent() == m_buttonCommon_cameraReset)
			setStatus("Reset camera (ALT+H)");
		else if(e.getComponent() == m_buttonCommon_backgroundColor)
			setStatus("Set viewer settings");
		else if(e.getComponent() == m_buttonCommon_arrangeViewer)
			setStatus("Arrange all windows");
	}
	
	public void mouseExited(MouseEvent e)
	{
		// Clears on leaving the toolbar or any button of that class, which also wipes a loading
		// message still shown.
		if(e.getSource() == m_toolbar || e.getSource() instanceof CbButtonTT)
			setStatus("");
	}
	
	public void mousePressed(MouseEvent e)
	{
		
	}
	
	public void mouseReleased(MouseEvent e)
	{
		
	}
	
	/**
	 * Progress reports from readers and writers end up here, under the same rule that a negative
	 * percent means indeterminate.
	 */
	public void progress(String strStatus, int iPercent)
	{
		setStatus(strStatus, iPercent);
	}
	
	/**
	 * Returns the Position to draw a Viewerwindow
	 * @return the position for the next Viewerwindow
	 */
	public static Point getPositionForScreen()
	{
		// Uses the visible viewer count as the slot index, so the next window lands in the first
		// free cell of the settings-sized grid.
		fillAllVisibleViewer();
		return getPositionForScreen(VisualSettingsDialog.WINDOW_SIZE_X,VisualSettingsDialog.WINDOW_SIZE_Y,m_viewerWindows.size());
	}
	
	/**
	 * Returns the Position to draw a Viewerwindow depending on X-Size, Y-Size and the Viewerwindow Count
	 * @param x_size		The X-Size of the next Window to Draw
	 * @param y_size		The Y-Size of the next Window to Draw
	 * @param cv			The current Viewer Window Count
	 * @return				The Position to draw the next Window
	 */
	protected static Point getPositionForScreen(int x_size,int y_size,int cv)
	{
		// Cells are filled row by row; once the rows run out, a new layer starts back at the top
		// left, shifted by BORDERSIZE per layer.
		int iScreenResX = GraphicsHelper.getMaximumBounds().width;
		int iScreenResY = GraphicsHelper.getMaximumBounds().height;
		
		int x_pos,y_pos,z_pos=0;
		int max_view_for_x,max_view_for_y;
		
		// Cells per row and per column, clamped to at least 1 so windows bigger than the screen
		// still get a position.
		max_view_for_x=((iScreenResX-BORDERSIZE*2)/x_size);
		max_view_for_y=((iScreenResY-BORDERSIZE*2)/y_size);
		
		if (max_view_for_x==0) max_view_for_x=1;
		if (max_view_for_y==0) max_view_for_y=1;
		
		y_pos=(cv/max_view_for_x);
		x_pos=(cv-y_pos*max_view_for_x);
		
		// E.g. screen 1920x1080, size 400x400, cv 9: 4 columns and 2 rows, so y_pos 2 overflows
		// into layer 1, y_pos becomes (9-8)/4 = 0 and x_pos is 1.
		if ((max_view_for_y != 0) && (y_pos>=max_view_for_y))
		{
			z_pos=(y_pos/max_view_for_y);
			y_pos=((cv-z_pos*max_view_for_x*max_view_for_y)/max_view_for_x);
		}
		
		// Continuing the example: x = 400 + 20 + 20 = 440 and y = 0 + 0 + 20 = 20.
		x_pos=x_pos*x_size+x_pos*BORDERSIZE+z_pos*BORDERSIZE;
		y_pos=y_pos*y_size+y_pos*BORDERSIZE+z_pos*BORDERSIZE;
		
		return new Point(x_pos,y_pos);
	}
	
	/**
	 * Arrange all visible Viewerwindows to fill the screen.
	 */
	public static void arrangeAllViewerWindows()
	{
		int iScreenResX = GraphicsHelper.getMaximumBounds().width;
		int iScreenResY = GraphicsHelper.getMaximumBounds().height;
		
		fillAllVisibleViewer();
		
		// Starts with one square window as tall as the screen minus the border; e.g. 1920x1080
		// gives size 1060 and room for 1900/1060 = 1 window.
		int iMaxWindowSize=iScreenResY-BORDERSIZE;
		int iMaxWindowCount=((iScreenResX-BORDERSIZE)/(iMaxWindowSize));
		
		int rows=1;
		int new_rows=1;
		int cell=1;
		int new_cell=1;
		int new_size_x=0;
		int new_size_y=0;

		// Each pass adds a column when cells would be wider than tall, else a row, and recomputes
		// the square size until cell times rows holds every visible viewer.
		while ((iMaxWindowCount)<m_viewerWindows.size())
		{
			new_size_x=((iScreenResX-(cell+1)*BORDERSIZE)/(cell));
			new_size_y=((iScreenResY-(rows+1)*BORDERSIZE)/(rows));
			
			if (new_size_x>new_size_y)
			{
				cell++;
				iMaxWindowSize=((iScreenResX-(cell+1)*BORDERSIZE)/(cell));
				new_rows=(iScreenResY-BORDERSIZE)/(iMaxWindowSize+BORDERSIZE);
				if (iMaxWindowCount>(cell*new_rows))
				{
					iMaxWindowSize=((iScreenResY-(rows+1)*BORDERSIZE)/(rows));
					new_cell=(iScreenResX-BORDERSIZE)/(iMaxWindowSize+BORDERSIZE);
				
					if (new_cell>cell)
					{
						cell=new_cell;
					}
					else
					{
						iMaxWindowSize=((iScreenResX-(cell+1)*BORDERSIZE)/(cell));
					}
				}
				
			}
			else
			{
				rows++;
				iMaxWindowSize=((iScreenResY-(rows+1)*BORDERSIZE)/(rows));
				new_cell=(iScreenResX-BORDERSIZE)/(iMaxWindowSize+BORDERSIZE);
				
				if (iMaxWindowCount>(new_cell*rows))
				{
					iMaxWindowSize=((iScreenResX-(cell+1)*BORDERSIZE)/(cell));
					new_rows=(iScreenResY-BORDERSIZE)/(iMaxWindowSize+BORDERSIZE);
					
					if (new_rows>rows)
					{
						rows=new_rows;
					}
					else
					{
						iMaxWindowSize=((iScreenResY-(rows+1)*BORDERSIZE)/(rows));
					}
				}
			}
			
			// E.g. 1920x1080 with 3 viewers: pass one gives 2 columns by 1 row (size 930); pass
			// two adds a row, making size 510 and room for 4, which ends the loop.
			iMaxWindowCount=cell*rows;
			if (iMaxWindowCount>m_viewerWindows.size())
			{
				new_size_x=((iScreenResX-(cell+1)*BORDERSIZE)/(cell));
				new_size_y=((iScreenResY-(rows+1)*BORDERSIZE)/(rows));
	
				// Shrinks the square to the other axis's size when the chosen size would overflow
				// the screen width or height.
				if ((iMaxWindowSize*cell+BORDERSIZE*cell)>(iScreenResX-BORDERSIZE))
				{
					iMaxWindowSize=new_size_y;
				}
				else
				if ((iMaxWindowSize*rows+BORDERSIZE*rows)>(iScreenResY-BORDERSIZE))
				{
					iMaxWindowSize=new_size_x;
				}
			}
		}

		// Takes a fresh snapshot before moving windows; with no visible viewers neither loop does
		// anything.
		fillAllVisibleViewer();
		
		int i=0;
		while (i<m_viewerWindows.size())
		{
			// Each window becomes a square and goes to slot i; in the example, 510 px squares at x
			// 0, 530 and 1060 on the top row.
			m_viewerWindows.get(i).setSize(iMaxWindowSize,iMaxWindowSize);
			m_viewerWindows.get(i).setLocation(getPositionForScreen(iMaxWindowSize,iMaxWindowSize,i));
			i++;
		}
	}
	
	/**
	 * Fill the List of Viewerwindows.
	 * Every Window which is a NavigatableFrame or MultiFrame will be added if visible.
	 */
	protected static void fillAllVisibleViewer()
	{		
		// Only ownerless windows are scanned, so dialogs owned by a frame are never tiled; hidden
		// frames are skipped.
		m_viewerWindows=new ArrayList<Window>();
		Window[] w=Window.getOwnerlessWindows();
		for(int i=0;i<w.length;i++)
		{
			if(w[i] instanceof NavigatableFrame || w[i] instanceof MultiFrame)
			{
				if(w[i].isVisible())
				{
					m_viewerWindows.add(w[i]);
				}  
			}
		}
	}
	
	/**
	 * Returns the ArrayList with all visible Viewerwindow
	 * @return all visible Viewerwindow
	 */
	public static ArrayList<Window> getAllVisibleViewer()
	{
		// Returns the new list itself; later refreshes replace the field, so this list stays a
		// snapshot.
		fillAllVisibleViewer();
		return m_viewerWindows;
	}

	/**
	 * Returns the maximum fittable  visible Viewerframes at the Screen at the moment.
	 * @return the Count of fittable visible Viewerframes
	 */
	protected static int countMaxVisibleViewerFrames()
	{
		// Same grid as getPositionForScreen, but without the clamp to 1, so windows larger than
		// the screen give 0.
		return (countMaxVisibleX()*countMaxVisibleY());
	}
	
	/**
	 * Returns the Count of fittable Viewerframes on X-Direction
	 * @return		fittable Viewerframes on X
	 */
	protected static int countMaxVisibleX()
	{
		int x_size=VisualSettingsDialog.WINDOW_SIZE_X;
		int iScreenResX = GraphicsHelper.getMaximumBounds().width;
		
		int max_view_for_x;
		// E.g. a 1920 px wide screen with width 400 fits (1920-40)/400 = 4 columns.
		max_view_for_x=((iScreenResX-BORDERSIZE*2)/x_size);
		
		return max_view_for_x;
	}

	/**
	 * Returns the Count of fittable Viewerframes on Y-Direction
	 * @return		fittable Viewerframes on Y
	 */
	protected static int countMaxVisibleY()
	{
		int y_size=VisualSettingsDialog.WINDOW_SIZE_Y;
		int iScreenResY = GraphicsHelper.getMaximumBounds().height;
		int max_view_for_y;
		max_view_for_y=((iScreenResY-BORDERSIZE*2)/y_size);
		
		return max_view_for_y;
	}
	
	/**
	 * Returns the count of fittable but not visible Viewerwindows.
	 * @return number of fittable but not existing Viewerwindows
	 */
	public static int countMaxVisibleViewerFramesToDraw()
	{
		fillAllVisibleViewer();
		// Negative when more viewers are open than fit the grid, e.g. 10 visible in a 4 by 2 grid
		// gives -2.
		return (countMaxVisibleViewerFrames()-m_viewerWindows.size());
	}
	
	public void changeFontSettings()
	{
		// Re-applies the look-and-feel to the whole component tree from the root so changed font
		// settings reach every component.
		SwingUtilities.updateComponentTreeUI(SwingUtilities.getRoot(this));
	}
	
}

/*
 * An abstract Swing panel that shows a JOGL canvas drawn by a GLCore, with a toolbar to open,
 * save, reset the camera, link cameras, arrange windows and change settings. Mouse drags, the
 * wheel and keys on the canvas become camera rotations or moves. While the link toggle is
 * selected, these go to the parent MultiFrame's dispatch methods; otherwise they are applied to
 * this panel through cameraMovement and cameraRotation. Subclasses supply load, save, fitCamera
 * and isAnimated. A 30 fps animator is stopped and started around loads and auto-rotation, and
 * redrawGL swaps in a new canvas built with the current FSAA setting.
 */
package de.zenrinia.cosmovis;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.FPSAnimator;

import de.zenrinia.cosmobasics.compounds.CbButtonTT;
import de.zenrinia.cosmobasics.compounds.CbToggleButton;
import de.zenrinia.cosmobasics.compounds.CosmoCursor;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmovis.camera.Camera;
import de.zenrinia.cosmovis.camera.CameraChemist;
import de.zenrinia.cosmovis.core.GLCore;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Mouse button presses are not handled, so the drag anchor comes only from mouseMoved and
 * mouseDragged.
 */
public abstract class MultiFramePanel extends JPanel implements ActionListener,MouseMotionListener,MouseWheelListener,KeyListener
{
	/**
	 * Assigned at the end of the constructor; file choosers, progress output and every dispatch
	 * call go through it.
	 */
	protected MultiFrame m_parent;
	
	protected MultiFramePanel mfPanel;
	
	protected JToolBar m_toolbar;
	protected JButton m_buttonOpen,m_buttonSave,m_buttonResetCamera,m_buttonArrange,m_buttonSettings;
	protected CbToggleButton m_togglebuttonLinkCamera;
	private String m_title;
	
	/**
	 * redrawGL replaces this with a new instance and moves the animator and listeners onto it, so
	 * references to the old canvas go stale.
	 */
	protected GLCanvas m_glCanvas;
	protected GLCore m_glCore;
	
	/**
	 * Last pointer position seen by mouseMoved or mouseDragged; drag deltas are measured from it.
	 */
	private int m_iMouseX,m_iMouseY;
	
	/**
	 * Created stopped; it runs only when animated content, setAnimating or auto-rotation starts
	 * it.
	 */
	protected FPSAnimator m_animator;
	
	/**
	 * Degrees per arrow-key rotation; keyReleased converts it to radians, e.g. 10 gives 2π·10/360
	 * ≈ 0.1745.
	 */
	public static int AXIS_ROTATION_STEPSIZE = 10;
	
	/**
	 * Type codes returned by getTypeOfSelectedExtension and mapped to extensions by
	 * getDefaultExtForType.
	 */
	public static final int FILETYPE_UNKOWN = -1;
	public static final int PNG = 0;
	public static final int ANIMATED_GIF = 1;
	public static final int POV = 2;
	
	/**
	 * Returned for any non-empty filter description that matches none of the image or POV types;
	 * its default extension is the XYZ one.
	 */
	public static final int FILETYPE_GEOMETRY = 3;
	
	/**
	 * Set on Ctrl press and cleared on Ctrl release; while it is set, the arrow keys move the
	 * camera instead of rotating it.
	 */
	protected boolean controlPressed=false;
	
	
	protected float move_X=0f;
	protected float move_Y=0f;
	protected float move_Z=0f;
	protected float defaultMoveStep = 0.3f;
	

	
	/**
	 * m_parent is assigned only near the end, so no step before it may use the parent.
	 */
	public MultiFramePanel(MultiFrame parent)
	{
		//samples buffers
		GLCapabilities cap = new GLCapabilities(GLProfile.getDefault());
		// An FSAA of 0 or 1 keeps the default capabilities without sample buffers; 4 would request
		// four samples per pixel.
		if(VisualSettingsDialog.FSAA>1)
		{
			cap.setSampleBuffers(true);
			cap.setNumSamples(VisualSettingsDialog.FSAA);
		}
		//GUI stuff
		m_toolbar = new JToolBar();
		
		m_buttonOpen = new CbButtonTT();
		m_buttonSave = new CbButtonTT();
		m_buttonResetCamera = new CbButtonTT();
		m_buttonArrange = new CbButtonTT();
		m_buttonSettings = new CbButtonTT();
		
		m_togglebuttonLinkCamera = new CbToggleButton();

		m_glCore = new GLCore(CbConfiguration.resBCbasics.getString("INSTANCE_OF_CLASS_VIEWER"));

		
		m_glCanvas = new GLCanvas(cap);
		
		m_animator = new FPSAnimator(m_glCanvas,30);
		
		m_title = "";
		
		m_buttonOpen.setIcon(Resources.ICON_OPEN_24);
		m_buttonOpen.setPreferredSize(new Dimension(32,32));
		m_buttonOpen.setMargin(new Insets(0,0,1,1));
		m_buttonOpen.addActionListener(this);
		m_buttonOpen.setToolTipText("Open...");
		
		m_buttonSave.setIcon(Resources.ICON_SAVE_24);
		m_buttonSave.setPreferredSize(new Dimension(32,32));
		m_buttonSave.setMargin(new Insets(0,0,1,1));
		m_buttonSave.addActionListener(this);
		m_buttonSave.setToolTipText("Save...");
		
		m_buttonResetCamera.setIcon(Resources.ICON_RESET_TO_CECENTER_24);
		m_buttonResetCamera.setPreferredSize(new Dimension(32,32));
		m_buttonResetCamera.setMargin(new Insets(0,0,1,1));
		m_buttonResetCamera.addActionListener(this);
		m_buttonResetCamera.setToolTipText("Reset camera");
		
		m_buttonArrange.setIcon(Resources.ICON_WINDOWS_24);
		m_buttonArrange.setPreferredSize(new Dimension(32,32));
		m_buttonArrange.setMargin(new Insets(0,0,1,1));
		m_buttonArrange.addActionListener(this);
		m_buttonArrange.setToolTipText("Arrange all windows");
		
		m_buttonSettings.setIcon(Resources.ICON_TOOLS_24);
		m_buttonSettings.setPreferredSize(new Dimension(32,32));
		m_buttonSettings.setMargin(new Insets(0,0,1,1));
		m_buttonSettings.addActionListener(this);
		m_buttonSettings.setToolTipText("Settings");
		
		m_togglebuttonLinkCamera.setIcon(Resources.ICON_LINK_CAMERA_24);
		m_togglebuttonLinkCamera.setPreferredSize(new Dimension(32,32));
		m_togglebuttonLinkCamera.setMargin(new Insets(0,0,1,1));
		m_togglebuttonLinkCamera.addActionListener(this);
		m_togglebuttonLinkCamera.setToolTipText("Link camera");
		// Linking starts on, so by default camera input goes through the parent's dispatch
		// methods.
		m_togglebuttonLinkCamera.setSelected(true);
		
		// m_glCore draws the canvas while this panel takes its input events.
		m_glCanvas.addGLEventListener(m_glCore);
		m_glCanvas.addMouseMotionListener(this);
		m_glCanvas.addMouseWheelListener(this);
		m_glCanvas.addKeyListener(this);
		m_glCanvas.setCursor(new CosmoCursor().getOrangeCursor());
		
		m_toolbar.setFloatable(false);
		m_toolbar.add(m_buttonOpen);
		m_toolbar.add(m_buttonSave);
		m_toolbar.addSeparator();
		m_toolbar.add(m_buttonResetCamera);
		m_toolbar.add(m_togglebuttonLinkCamera);
		m_toolbar.addSeparator();
		m_toolbar.add(m_buttonArrange);
		m_toolbar.add(m_buttonSettings);
		
		this.setLayout(new BorderLayout());
		this.add(m_toolbar,BorderLayout.NORTH);
		this.add(m_glCanvas,BorderLayout.CENTER);
		this.setBorder(BorderFactory.createEtchedBorder());
		
		m_parent=parent;
		
		m_glCore.setCamera(new CameraChemist());
	}
	
	/**
	 * Picks the action by comparing the event source with each button; the link toggle matches
	 * none of the branches, and its state is only read elsewhere.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		
		if(e.getSource()==m_buttonOpen)
		{
			m_parent.getFileChooserOpen().setCurrentDirectory(m_parent.getWorkingDirectory());
			if(m_parent.getFileChooserOpen().showDialog(this, "Open")== JFileChooser.APPROVE_OPTION)
			{
				// Loading runs on a new thread and reads the chooser's selection anew on each
				// iteration, so a selection changed in the meantime is what gets loaded.
				new Thread(()->{
					//arrange frames
					if(!CbPreferences.KEEP_OLD_MOLECULE && m_parent.getFileChooserOpen().getSelectedFiles().length>1)
						MultiFrame.setRasterBoxForSingleView(m_parent.getFileChooserOpen().getSelectedFiles().length);
					
					for(int i=0;i<m_parent.getFileChooserOpen().getSelectedFiles().length;i++)
					{
						m_parent.progress("Loading "+m_parent.getFileChooserOpen().getSelectedFiles()[i].getName(), -1);
						
						try
						{
							// With KEEP_OLD_MOLECULE off and several files selected, every file,
							// the first included, goes to a new panel via addPanel. A single file,
							// or keep-old mode, loads into this panel.
							if((i>0 || m_parent.getFileChooserOpen().getSelectedFiles().length>1) && !CbPreferences.KEEP_OLD_MOLECULE)
							{
								//multi selection
								//create new instances
								m_parent.addPanel(m_parent.getFileChooserOpen().getSelectedFiles()[i]);
							}
							else
							{
								// The animator is stopped for the load and restarted afterwards
								// only if the panel then reports animated content.
								if(isAnimated())
									m_animator.stop();
								
								load(m_parent.getFileChooserOpen().getSelectedFiles()[i]);
								// The title and the "Opened" message use the chooser's primary
								// selected file, not file i.
								m_title = m_parent.getFileChooserOpen().getSelectedFile().getName();
								
								
								m_parent.progress("Opened "+ m_parent.getFileChooserOpen().getSelectedFile().getName() ,i,1);
								//refresh title
								m_parent.refreshTitle();
								
								
								// In keep-old mode the camera stays where it was.
								if(!CbPreferences.KEEP_OLD_MOLECULE)
								{
									//move camera to center
									fitCamera();
								}
								
								// A linked panel hands its fitted camera to the parent's
								// dispatchCameraFit.
								if(m_togglebuttonLinkCamera.isSelected())
									m_parent.dispatchCameraFit(this, m_glCore.getCamera());
								
								if(isAnimated())
									m_animator.start();
							}
							
							// The working directory follows the last file handled without an
							// error.
							m_parent.setWorkingDirectory(m_parent.getFileChooserOpen().getSelectedFiles()[i].getParentFile());
							
						}
						catch (IOException ex)
						{
							m_parent.progress("Failed", 0);
							CbLog.getErrorLogger().log(Level.WARNING,ex.getMessage(), ex);
							JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							// The return ends the whole loop, so files after the failing one are
							// not loaded.
							return;
						}
					}
				}).start();
				
				
			}
		}
		
		else if(e.getSource()==m_buttonSave)
		{
			// The suggested name is the title without its last extension, e.g. "a.b.mol" suggests
			// "a.b" in the working directory.
			m_parent.getFileChooserSave().setCurrentDirectory(m_parent.getWorkingDirectory());
			m_parent.getFileChooserSave().setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			
			
			if(getTitle()!=null && getTitle().length()>0)
			{
				
				if(getTitle().indexOf(".")!=-1)
					m_parent.getFileChooserSave().setSelectedFile(new File(m_parent.getWorkingDirectory()+File.separator + getTitle().substring(0, getTitle().lastIndexOf("."))));
				else
					m_parent.getFileChooserSave().setSelectedFile(new File(m_parent.getWorkingDirectory()+File.separator +  getTitle()));	
			}
			
			if(m_parent.getFileChooserSave().showDialog(this, "Save") == JFileChooser.APPROVE_OPTION)
			{
				
				// The type comes from the chosen filter's description; a null or empty description
				// leaves FILETYPE_GEOMETRY.
				int type = getTypeOfSelectedExtension(m_parent.getFileChooserSave().getFileFilter().getDescription(), null, FILETYPE_GEOMETRY);
				
				File selFile = m_parent.getFileChooserSave().getSelectedFile();
				
				try
				{
					String ext="";
					// A CbFileFilter supplies its own extension; any other filter falls back to
					// the default extension of the derived type.
					if((Object)m_parent.getFileChooserSave().getFileFilter() instanceof CbFileFilter)
						ext = ((CbFileFilter)(Object)m_parent.getFileChooserSave().getFileFilter()).getExtension();
					else
						ext = getDefaultExtForType(type);

					// selFile becomes the path JHelper builds from the selection, the extension
					// and the title, and the later "Saved to" message shows this final name.
					selFile = JHelper.createPathToSave(selFile, ext,getTitle());
				
					save(selFile,type);
				
					m_parent.setWorkingDirectory(selFile.getParentFile());
				
				}
				catch (IOException ex)
				{
					// On failure the error is logged and shown only in the progress output, with
					// no dialog, unlike the open path.
					CbLog.getErrorLogger().log(Level.WARNING,ex.getMessage(), ex);
					
					m_parent.progress("Failed", 0);
					return;
				}
				
				m_parent.progress("Saved to "+selFile.getName(), 0);
			}
			
		}
		
		else if(e.getSource()==m_buttonResetCamera)
		{
			// Fits this panel first, then, if linked, passes the result on.
			fitCamera();
			
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraFit(this, m_glCore.getCamera());
			
			m_parent.progress("Camera reset", 0);
		}
		
		else if(e.getSource()== m_buttonArrange)
		{
			NavigatableFrame.arrangeAllViewerWindows();
		}
		
		else if(e.getSource()== m_buttonSettings)
		{
			VisualSettingsDialog.show(m_parent);
		}
		
	}
	
	/**
	 * Substrings are tested in a fixed order, POV-Ray, then the animated GIF description, then the
	 * PNG description, and the first match wins. Any other non-empty description gives
	 * FILETYPE_GEOMETRY. With a null or empty description the result is defaultValue whatever
	 * fileName holds.
	 */
	public static int getTypeOfSelectedExtension(String selDescription, String fileName, int defaultValue) 
	{
		int type=defaultValue;
		//determine write type
		if(selDescription!= null && !selDescription.isEmpty())
		{
			if(  selDescription.indexOf("POV-Ray")!= -1)
			{ 
				type =POV;
					
			}
			else if(  selDescription.indexOf(CbConfiguration.resBCbasics.getString("EXT_ANIMATED_GIF_DESC"))!= -1)
			{ 
				type =ANIMATED_GIF;
					
			}
			else if(  selDescription.indexOf(CbConfiguration.resBCbasics.getString("EXT_PNG_DESC"))!= -1)
			{
				type =PNG;
				
			}
			else
				type= FILETYPE_GEOMETRY;
		}
		else if(fileName!=null && !fileName.isEmpty())
		{
			
		}
	
		return type;
	}
	
	/**
	 * FILETYPE_UNKOWN and any unlisted value give an empty extension.
	 */
	public static String getDefaultExtForType(int selType)
	{
		String ext ="";
		
		switch (selType)
		{
			case PNG:
				ext = CbConfiguration.resBCbasics.getString("EXT_PNG");
				break;
			case ANIMATED_GIF:
				ext = CbConfiguration.resBCbasics.getString("EXT_GIF");
				break;
			case POV:
				ext = CbConfiguration.resBCbasics.getString("EXT_POV");
				break;
			case FILETYPE_GEOMETRY:
				ext = CbConfiguration.resBCbasics.getString("EXT_XYZ");
				break;
			
		}
		
		return ext;
		
	}
	
	public boolean hasContent()
	{
		return m_glCore.hasRenderables();
	}
	
	public boolean hasSthToPaint()
	{
		return m_glCore.hasSthToPaint();
	}
	
	/**
	 * Removes the 2D renderables before the other renderables.
	 */
	public void deleteContent()
	{
		m_glCore.purgeRenderable2Ds();
		m_glCore.purgeRenderables();
	}
	
	public void deleteAllContent()
	{
		m_glCore.deleteRest();
	}
	
	public String getTitle()
	{
		return m_title;
	}
	
	public void setTitle(String title)
	{
		m_title = title;
	}
	
	//mouse wheel
	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Each wheel notch moves the camera one unit along Z.
		if(m_togglebuttonLinkCamera.isSelected())
			m_parent.dispatchCameraMovement(this, 0, 0, e.getWheelRotation());
		else
			cameraMovement(this, 0, 0, e.getWheelRotation());
	}
	
	//mouse dragg camera movement
	@Override
	public void mouseDragged(MouseEvent e)
	{
		// getModifiers must equal the mask exactly, so pressing two buttons at once or holding a
		// modifier key matches no branch. A left drag rotates by 0.01 rad per pixel: vertical
		// motion about X, horizontal about Y. A 20 px move to the right gives 0.2, which is above
		// the 0.15 auto-rotation threshold.
		if(e.getModifiers()==MouseEvent.BUTTON1_MASK)
		{
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraRotation(this,(e.getY()-m_iMouseY)*0.01f, (e.getX()-m_iMouseX)*0.01f, 0f,true);
			else
				cameraRotation(this,(e.getY()-m_iMouseY)*0.01f, (e.getX()-m_iMouseX)*0.01f, 0f,true);
		}
		else if(e.getModifiers()==MouseEvent.BUTTON3_MASK)
		{
			// A right drag moves the camera 0.3 units along Z per pixel of vertical motion.
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraMovement(this, 0f, 0f, (e.getY()-m_iMouseY)*0.3f);
			else
				cameraMovement(this, 0f, 0f, (e.getY()-m_iMouseY)*0.3f);
		}



		else if(e.getModifiers()==MouseEvent.BUTTON2_MASK)
		{
			// A middle drag pans by 0.3 units per pixel, with the horizontal delta negated.
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraMovement(this, (e.getX()-m_iMouseX)*-0.3f, (e.getY()-m_iMouseY)*0.3f, 0f);
			else
				cameraMovement(this, (e.getX()-m_iMouseX)*-0.3f, (e.getY()-m_iMouseY)*0.3f, 0f);
		}
		
		//set old coord
		m_iMouseX=e.getX();
		m_iMouseY=e.getY();
	}
	
	public void display()
	{
		m_glCanvas.display();
	}
	
	@Override
	public void mouseMoved(MouseEvent e)
	{
		m_iMouseX=e.getX();
		m_iMouseY=e.getY();
	}
	
	/**
	 * The move is applied only if this panel is linked or is the source, but the canvas is redrawn
	 * either way.
	 */
	protected void cameraMovement(MultiFramePanel source, float flX, float flY, float flZ)
	{
		if(m_togglebuttonLinkCamera.isSelected() || source == this)
			m_glCore.getCamera().move(flX, flY, flZ);
		m_glCanvas.display();
	}
	
	/**
	 * A fast horizontal step (|flY| > 0.15) with only one frame open and autorotation true starts
	 * continuous rotation at 1% of the step, e.g. flY 0.2 sets 0.002. Anything else clears
	 * auto-rotation. The animator is started or stopped here only for non-animated content, so
	 * animated panels keep running. Key rotations pass false, so they always clear auto-rotation.
	 */
	protected void cameraRotation(MultiFramePanel source, float flX, float flY, float flZ, boolean autorotation )
	{
		if(m_togglebuttonLinkCamera.isSelected() || source == this)
		{
			m_glCore.getCamera().rotate(flX, flY, flZ);
			
			if(m_parent.hasOnlyOneFrame() && Math.abs(flY)>0.15f && autorotation)
			{
				m_glCore.getCamera().autoRotate(0, flY*0.01f, 0);
				
				if(!isAnimated())
					m_animator.start();
			}
			else
			{
				m_glCore.getCamera().autoRotate(0, 0, 0);
				
				if(!isAnimated())
					m_animator.stop();
			}
		}
		m_glCanvas.display();
	}

	/**
	 * Clears auto-rotation in the same way as the else branch of cameraRotation.
	 */
	protected void stopCameraRotation()
	{
		m_glCore.getCamera().autoRotate(0, 0, 0);
		
		if(!isAnimated())
			m_animator.stop();
	}
	
	/**
	 * When linked or when it is the source, the panel installs camera.clone() instead of the
	 * passed instance.
	 */
	protected void cameraFit(MultiFramePanel source, Camera camera)
	{
		if(m_togglebuttonLinkCamera.isSelected() || source == this)
			setCamera(camera.clone());
	}
	
	/**
	 * Only Ctrl is tracked on press; every camera action happens on release.
	 */
	@Override
	public void keyPressed(KeyEvent ke)
	{
		if(ke.getKeyCode()== KeyEvent.VK_CONTROL )
		{
			controlPressed= true;
		}
	}

	@Override
	public void keyReleased(KeyEvent ke)
	{
		//camera rotation by a fixed step
		if(ke.getKeyCode()== KeyEvent.VK_DOWN & !isControlPressed())
		{
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraRotation(this, (float) (2 * Math.PI) * AXIS_ROTATION_STEPSIZE/360f, 0,0,false);
			else
				cameraRotation(this, (float) (2 * Math.PI) * AXIS_ROTATION_STEPSIZE/360f, 0,0,false);
		}
		else if(ke.getKeyCode()==KeyEvent.VK_UP&& !isControlPressed())
		{				
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraRotation(this, -(float) (2 * Math.PI) * AXIS_ROTATION_STEPSIZE/360f, 0,0,false);
			else
				cameraRotation(this, -(float) (2 * Math.PI) * AXIS_ROTATION_STEPSIZE/360f, 0,0,false);
		}
		else if(ke.getKeyCode()==KeyEvent.VK_RIGHT&& !isControlPressed())
		{
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraRotation(this, 0, (float) (2 * Math.PI) * AXIS_ROTATION_STEPSIZE/360f, 0,false);
			else
				cameraRotation(this, 0, (float) (2 * Math.PI) * AXIS_ROTATION_STEPSIZE/360f, 0,false);
		}
		else if(ke.getKeyCode()==KeyEvent.VK_LEFT && !isControlPressed())
		{
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraRotation(this, 0, -(float) (2 * Math.PI) * AXIS_ROTATION_STEPSIZE/360f, 0,false);
			else
				cameraRotation(this, 0, -(float) (2 * Math.PI) * AXIS_ROTATION_STEPSIZE/360f, 0,false);
		}



		else if(ke.getKeyCode()==KeyEvent.VK_C)
		{
			fitCamera();
		}
		//camera movement
		else if(ke.getKeyCode()== KeyEvent.VK_DOWN && isControlPressed())
		{
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraMovement(this, 0, 1,0);
			else
				cameraMovement(this, 0, 1,0);
		}
		else if(ke.getKeyCode()==KeyEvent.VK_UP&& isControlPressed())
		{				
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraMovement(this, 0, -1,0);
			else
				cameraMovement(this, 0, -1,0);
		}
		else if(ke.getKeyCode()==KeyEvent.VK_RIGHT&& isControlPressed())
		{
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraMovement(this, -1,0,0);
			else
				cameraMovement(this, -1,0,0);
		}
		else if(ke.getKeyCode()==KeyEvent.VK_LEFT && isControlPressed())
		{
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraMovement(this, 1,0, 0);
			else
				cameraMovement(this, 1,0, 0);
		}
		else if(ke.getKeyCode()==KeyEvent.VK_SUBTRACT)
		{
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraMovement(this, 0,0, 1);
			else
				cameraMovement(this, 0,0, 1);
		}
		else if(ke.getKeyCode()==KeyEvent.VK_ADD)
		{
			if(m_togglebuttonLinkCamera.isSelected())
				m_parent.dispatchCameraMovement(this, 0,0, -1);
			else
				cameraMovement(this, 0,0, -1);
		}
		else if(ke.getKeyCode()== KeyEvent.VK_CONTROL)
		{
			controlPressed= false;
		}
	}

	@Override
	public void keyTyped(KeyEvent ke)
	{
	}
	
	public void stopAnimator()
	{
		m_animator.stop();
	}
	
	/**
	 * Restarts only for animated content, so auto-rotation halted by stopAnimator is not resumed
	 * here.
	 */
	public void resumeAnimator()
	{
		if(isAnimated())
			m_animator.start();
	}
	
	protected Camera getCamera()
	{
		return m_glCore.getCamera();
	}
	
	protected void setCamera(Camera camera)
	{
		m_glCore.setCamera(camera);
	}
	
	/**
	 * Canvas capabilities are fixed when the canvas is created, so applying a new FSAA value needs
	 * a fresh canvas. The GLCore is disposed from the old canvas and removed from it, the input
	 * listeners and the animator are moved over, and any exception from detaching the animator is
	 * ignored.
	 */
	protected void redrawGL()
	{
		//samples buffers
		GLCapabilities cap = new GLCapabilities(GLProfile.getDefault());
		if(VisualSettingsDialog.FSAA>1)
		{
			cap.setSampleBuffers(true);
			cap.setNumSamples(VisualSettingsDialog.FSAA);
		}
		
		try{ m_animator.remove(m_glCanvas);} catch (Exception e){}
			
		m_glCanvas.disposeGLEventListener(m_glCore, true);
	
		
		m_glCanvas.removeMouseMotionListener(this);
		m_glCanvas.removeMouseWheelListener(this);
		m_glCanvas.removeKeyListener(this);
		this.remove(m_glCanvas);
		m_glCanvas = new GLCanvas(cap);
		
		m_glCanvas.addGLEventListener(m_glCore);
		m_glCanvas.addMouseMotionListener(this);
		m_glCanvas.addMouseWheelListener(this);
		m_glCanvas.addKeyListener(this);
		m_glCanvas.setCursor(new CosmoCursor().getOrangeCursor());
		this.add(m_glCanvas,BorderLayout.CENTER);
		
		m_animator.add(m_glCanvas);
		
		// Converts the 0–255 settings colour to GL's 0–1 range, e.g. 128 becomes about 0.502.
		m_glCore.setBackgroundColor(VisualSettingsDialog.WINDOW_BACKGROUND.getRed()/255f, VisualSettingsDialog.WINDOW_BACKGROUND.getGreen()/255f, VisualSettingsDialog.WINDOW_BACKGROUND.getBlue()/255f);
		// Laying out again before display sizes the new canvas inside the BorderLayout centre.
		this.validate();

 		m_glCanvas.display();
		
	}
	
	/**
	 * Starts or stops the animator directly, without checking isAnimated.
	 */
	public void setAnimating(boolean fAnimating)
	{
		if(fAnimating)
			m_animator.start();
		else
			m_animator.stop();
	}
	
	public MultiFramePanel getMfPanel()
	{
		return this;
	}
	
	/**
	 * Called on the open worker thread, not on the Swing event thread.
	 */
	protected abstract void load(File molFile)throws IOException;
	public abstract void save(File molFile, int iFiletype)throws IOException;
	public abstract void save(int iImageType, File selFile, boolean fAppend,String strDesc,int fSetAnimFrameDelay)throws IOException;
	/**
	 * Called after a load unless keep-old mode is on, by the reset button and by the C key.
	 */
	protected abstract void fitCamera();

	/**
	 * Decides whether the animator is restarted after a load or resume and whether camera rotation
	 * may start or stop it.
	 */
	public abstract boolean isAnimated();

	public boolean isControlPressed()
	{
		return controlPressed;
	}

	public void setControlPressed(boolean controlPressed)
	{
		this.controlPressed = controlPressed;
	}
	
}

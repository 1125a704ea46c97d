/*
 * Abstract base for an application's main frame that also holds process-wide state in static
 * fields: window size limits, the preferences handler, the shared instance and the index of the
 * main window within Window.getWindows(). Subclasses set that index in setMainAppWindow, which the
 * constructor calls, and they supply error handling and closing. setPosition takes the saved
 * position from the preferences and the saved size and maximized/iconified flags from CbPathList,
 * checks them against every screen configuration, and then applies a size and location.
 * MainWinAdapter writes those flags back to CbPathList as the window changes state. Static helpers
 * place dialogs relative to the main window.
 */
package de.zenrinia.cosmobasics.errors;

import de.zenrinia.cosmobasics.io.xml.CbPreferencesHandler;
import de.zenrinia.cosmobasics.model.CbPathList;
import de.zenrinia.cosmobasics.util.GraphicsHelper;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.RootPaneContainer;

public abstract class ErrorInformationFrame extends JFrame {

	private boolean dimManipulated = false;
	/**
	 * Share of the screen size taken away for the iconified and maximized start sizes; see
	 * getPercent.
	 */
	private final double currentPercent = 20;    //percent

	private double xSizePercent;
	private double ySizePercent;
	protected File errFile;
	protected ErrorPrintStream errStream;
	public static int WINDOW_SIZE_X;
	public static int WINDOW_SIZE_Y;
	/**
	 * Copied from CbPathList in setPosition: a positive MAX_SIZE starts maximized, and a positive
	 * MIN_SIZE means the window was iconified.
	 */
	public static int MAIN_FRAME_MAX_SIZE = 0;
	public static int MAIN_FRAME_MIN_SIZE = 0;
	public static int MAIN_FRAME_WIDTH = 0;
	public static int MAIN_FRAME_HEIGHT = 0;
	public static int MAIN_FRAME_MIN_DEFAULT_WIDTH = 800;
	public static int MAIN_FRAME_MIN_DEFAULT_HEIGHT = 600;
	public static boolean DELETE_ZENRINIA_APP_DATA = false;
	public static int CPUS_TO_USE                 = 1;
	public static int CPUS_TO_USE_PER_JOB = 1;
	public static boolean START_WITH_EMPTY_PROJECTLIST = false;
	public static int WINDOW_STYLE = 1;
	protected static String errLogFileName  = "systemError.log";
	protected static CbPreferencesHandler preferencesHandler;
	protected static ErrorInformationFrame errorInformationFrame;
	protected static int mainAppWindowIndex = 0;
	protected final static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmss");
	
	/**
	 * Empty listener added while the wait cursor shows and removed again by setDefaultCursor.
	 */
	private final MouseAdapter mouseAdapter = new MouseAdapter() {};
	
	/**
	 * setMainAppWindow runs before subclass field initializers, so an override must not rely on
	 * subclass instance fields.
	 */
	protected ErrorInformationFrame() {
		setMainAppWindow();
	}
	
    /**
     * Returns the static errorInformationFrame, which is null until it is assigned.
     */
    public static ErrorInformationFrame getInstance(File errFile, ErrorPrintStream errStream) 
    {
    	if (errorInformationFrame != null) return errorInformationFrame; else return null;
    }
    
    public static ErrorInformationFrame getInstance() 
    {
    	if (errorInformationFrame != null) return errorInformationFrame; else return null;
    }
    
    public void setWaitCursor() {
    	// The adapter is added only when the frame has no mouse listeners at all; removing it
    	// later when it was never added does nothing.
    	if (this.getMouseListeners().length == 0) {
    		this.addMouseListener(mouseAdapter);
    	}
        // The top-level ancestor's glass pane covers the whole window, so the cursor shows over
        // every child component.
        RootPaneContainer root = (RootPaneContainer) getRootPane().getTopLevelAncestor();
        root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        root.getGlassPane().setVisible(true);
    }
    
    public void setDefaultCursor() {
        RootPaneContainer root = (RootPaneContainer) getRootPane().getTopLevelAncestor();
        root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        root.getGlassPane().setVisible(false);
        this.removeMouseListener(mouseAdapter);
    }

	public File getErrFile(){ return errFile;}

	public ErrorPrintStream getErrStream(){return errStream;}

	public abstract void systemErrorEvent();
	public abstract void systemErrorCopyFile();
	public abstract void close();
	public abstract void setBtnErrorStatusVisible(boolean visible);
	public abstract void useOptionNetbook();
	
	public static CbPreferencesHandler getPreferencesHandler() {
		if (preferencesHandler != null) return preferencesHandler; else return null;
	}
    
	/**
	 * Sucht nach dem Fenster, welches den Aufruf start() hatte<br>
	 * Bsible: QMview: JFrame-Instanz des ersten Programstarts<br>
	 * COOL  : JFrame-Instanz des ersten Programstarts<br>
	 * PACS  : TmViewApp-Instanz<br>
	 * ...<br>
	 */
	protected abstract void setMainAppWindow();
	
	/**
	 * Liefert das Fenster zurueck, welches den Aufruf start() hatte<br>
	 * Bsible: QMview: JFrame-Instanz des ersten Programstarts<br>
	 * COOL  : JFrame-Instanz des ersten Programstarts<br>
	 * PACS  : TmViewApp-Instanz<br>
	 * ...<br>
	 * @return {@link Window}
	 */
	public static Window getMainAppWindow() {
    	// Throws ArrayIndexOutOfBoundsException if mainAppWindowIndex is not below the number of
    	// windows currently listed.
    	return Window.getWindows()[ErrorInformationFrame.mainAppWindowIndex];
    }
    
    public static Point getMainFrameLocation (int xOff, int yOff) {
    	Point p = ErrorInformationFrame.getMainAppWindow().getLocation();
    	p.x+=xOff;
    	p.y+=yOff;
    	return p;
    }
    
    /**
     * Centres the dialog on the main window. Example: main 1000x800 and dialog 400x300 give
     * offsets 300 and 250, added to the main window's location. A zero size, or one not smaller
     * than the main window, keeps the offset of 10 on that axis.
     */
    public static Point getLocationToDisplayDialog (Dimension dim) {
    	int x = 10;
    	int y = 10;
    	Dimension dimMain = ErrorInformationFrame.getMainAppWindow().getSize();
    	if (dim.width>0 && dimMain.width>dim.width) x=(dimMain.width-dim.width)/2;
    	if (dim.height>0 && dimMain.height>dim.height) y = (dimMain.height-dim.height)/2;
    	return getMainFrameLocation(x, y);
    }
    
	/**
	 * Records iconified and maximized state in CbPathList so that the next setPosition can restore
	 * it.
	 */
	public class MainWinAdapter extends WindowAdapter {
    	public void windowActivated(WindowEvent e)
        {
          try
          {
            repaint();
          }
          catch (Exception ex)
          {
            CbLog.getErrorLogger().log(Level.WARNING,ex.getMessage(),ex);
          }
        }
        public void windowIconified(WindowEvent e) {
        	CbPathList.setMainFrameMinSize(1);
        }    	
        public void windowDeiconified(WindowEvent e) {
        	CbPathList.setMainFrameMinSize(0);
        }
        
    	public void windowOpened(WindowEvent e) {
    		CbPathList.setMainFrameMaxSize(0);
    		CbPathList.setMainFrameMinSize(0);
    	}
        
        /**
         * Stores whether the frame was maximized before handing over to the subclass close().
         */
        public void windowClosing(WindowEvent we) {
        	if (ErrorInformationFrame.this.getExtendedState() == JFrame.MAXIMIZED_BOTH) {
        		CbPathList.setMainFrameMaxSize(1);
        	} else {
        		CbPathList.setMainFrameMaxSize(0);
        	}
        	ErrorInformationFrame.this.close();
        }
    }
    
	/**
	 * Hier wird die Position des aktuellen Fensters angepasst.<br>
	 */    
	public final void setPosition() {
		// preferencesHandler must already be non-null; its user preferences supply the saved
		// position.
		boolean
			useAllSettingsIsPossible = false,
			usePositionIsPossible    = false,
			useSizeIsPossible        = false;
		
		int
			posX = preferencesHandler.getUserPreferences().getMainFramePosX(),
			posY = preferencesHandler.getUserPreferences().getMainFramePosY();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs    = ge.getScreenDevices();
		// Every raster-screen configuration is checked. The flags are only ever set to true, so
		// one match is enough, and WINDOW_SIZE_X/Y keep the bounds of the last match. The position
		// test compares only the top-left corner of the bounds against the saved point.
		for (int j = 0; j < gs.length; j++) {
			GraphicsDevice gd          = gs[j];
			GraphicsConfiguration[] gc = gd.getConfigurations();
			for (int i=0; i < gc.length; i++) {
				if (gs[j].getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
				{
					Rectangle gcBounds = gc[i].getBounds();
					if (gcBounds.width >= CbPathList.getMainFrameWidth() && gcBounds.height >= CbPathList.getMainFrameHeight()
							&& gcBounds.x <= posX && gcBounds.y <= posY) {
						useAllSettingsIsPossible = true;
						WINDOW_SIZE_X = gcBounds.width;
						WINDOW_SIZE_Y = gcBounds.height;
					}
					else if (gcBounds.x <= posX && gcBounds.y <= posY) {
						usePositionIsPossible = true;
					}
					else if (gcBounds.width >= CbPathList.getMainFrameWidth() && gcBounds.height >= CbPathList.getMainFrameHeight()) {
						useSizeIsPossible = true;
						WINDOW_SIZE_X = gcBounds.width;
						WINDOW_SIZE_Y = gcBounds.height;
					}

				}
			}
		}
		// With no screen that accepts the saved position, the frame is placed at (0,0).
		if (!usePositionIsPossible && !useAllSettingsIsPossible) {
			posX = 0;
			posY = 0;
		}
		// Falls back to GraphicsHelper's maximum bounds. Non-positive values are replaced by fixed
		// sizes, and dimManipulated then makes an iconified start use the full fallback size
		// instead of a reduced one.
		if (!useSizeIsPossible && !useAllSettingsIsPossible) {
			Rectangle rect = GraphicsHelper.getMaximumBounds();
			WINDOW_SIZE_X = rect.width;
			WINDOW_SIZE_Y = rect.height;
			if (WINDOW_SIZE_X <= 0) {
				WINDOW_SIZE_X = 950;
				dimManipulated = true;
			}
			if (WINDOW_SIZE_Y <= 0) {
				WINDOW_SIZE_Y = 650;
				dimManipulated = true;
			}
		}
		//Hier werden nun die Werte auf globale Variablen zugwiesen;
		//die Groesse wird auf die Bildschirmaufloesung begrenzt
		MAIN_FRAME_WIDTH           = CbPathList.getMainFrameWidth() < 0 ? MAIN_FRAME_WIDTH : CbPathList.getMainFrameWidth();
		MAIN_FRAME_HEIGHT          = CbPathList.getMainFrameHeight() < 0 ? MAIN_FRAME_HEIGHT : CbPathList.getMainFrameHeight();
		// Negative saved values keep the previous static value. The size is raised to the 800x600
		// minimum first and capped at the screen size afterwards, so the cap wins: saved 700 on a
		// 1280 screen gives 800, 2000 gives 1280, and a 640 screen gives 640.
		MAIN_FRAME_WIDTH           = (MAIN_FRAME_WIDTH < MAIN_FRAME_MIN_DEFAULT_WIDTH) ? MAIN_FRAME_MIN_DEFAULT_WIDTH : MAIN_FRAME_WIDTH;
		MAIN_FRAME_HEIGHT          = (MAIN_FRAME_HEIGHT < MAIN_FRAME_MIN_DEFAULT_HEIGHT) ? MAIN_FRAME_MIN_DEFAULT_HEIGHT : MAIN_FRAME_HEIGHT;
		MAIN_FRAME_WIDTH           = (MAIN_FRAME_WIDTH > WINDOW_SIZE_X) ? WINDOW_SIZE_X : MAIN_FRAME_WIDTH; 
		MAIN_FRAME_HEIGHT          = (MAIN_FRAME_HEIGHT > WINDOW_SIZE_Y) ? WINDOW_SIZE_Y : MAIN_FRAME_HEIGHT; 
		MAIN_FRAME_MAX_SIZE        = CbPathList.getMainFrameMaxSize() < 0 ? MAIN_FRAME_MAX_SIZE : CbPathList.getMainFrameMaxSize();
		MAIN_FRAME_MIN_SIZE        = CbPathList.getMainFrameMinSize() < 0 ? MAIN_FRAME_MIN_SIZE : CbPathList.getMainFrameMinSize();
		// The iconified flag is checked first, so it takes precedence over maximized.
		if (MAIN_FRAME_MIN_SIZE > 0){ //Window is Iconified
			if (dimManipulated) {
				setSize(WINDOW_SIZE_X, WINDOW_SIZE_Y);//initial  ->   depending of Screen-Resolution
			} else {
				// A screen of 1920x1080 at 20 percent gives 1536x864.
				xSizePercent = getPercent(WINDOW_SIZE_X, currentPercent);
				ySizePercent = getPercent(WINDOW_SIZE_Y, currentPercent);
				setSize((int)xSizePercent, (int)ySizePercent);//initial  ->   depending of Screen-Resolution
			}
		} else if (MAIN_FRAME_MAX_SIZE > 0) {       //  Window is Maximized
			xSizePercent = getPercent(WINDOW_SIZE_X, currentPercent);
			ySizePercent = getPercent(WINDOW_SIZE_Y, currentPercent);
			setSize((int)xSizePercent, (int)ySizePercent);//initial  ->   depending of Screen-Resolution
			/* HINT
			 * 1. JFRAME_MAXIMIZED_BOTH vor setLocation() -> Referenzpunkt (0,0) des aktiven Monitors
			 * 2. JFRAME_MAXIMIZED_BOTH nach setLocation() -> Referenzpunkt (0,0) des Primaerbildschirm, 
			 *                                                das heisst, die Bildschirmkonturen sind nicht sichtbar (im Vergleich zu 2.)
			 */
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		} else {
			setSize(MAIN_FRAME_WIDTH, MAIN_FRAME_HEIGHT);
		}
		setLocation(posX, posY);
	}

	//Liefert basis, vermindert um percent Prozent
	private double getPercent(double basis, double percent)
	{
		// Example: basis 1920 and percent 20 give 1920 - 384 = 1536.
		return basis-(((basis*percent)/100));
	}    
}

/*
 * Displays a model read from a string or a file in a panel and lets the mouse turn, zoom and move
 * it. The constructors only open the input stream. init must follow: it parses the stream into a
 * Model3D, computes the fit scale xfac and closes the stream, and reset reopens the stream and
 * runs init again. Mouse drags fold small matrix steps into the accumulated matrix amat, and a
 * right-button press opens a menu whose check items switch model display flags. paint rebuilds the
 * model matrix from amat, draws into an off-screen image and copies that image to the screen.
 */
package jp.co.cyroro.cosmo.mDGViewer;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

////////////////////////////////////////////////////////////////////////////
//Show binodal and spinodal curve with unary(1D), binary(2D) or ternary(3D) 
//system
////////////////////////////////////////////////////////////////////////////
public class ThreeD extends JPanel implements MouseListener, MouseMotionListener {
	/**
	 * Null when opening or parsing failed; paint then shows message instead of a model.
	 */
	Model3D md;
	/**
	 * init reads this stream once and closes it, so a second init needs a new stream, which reset
	 * provides.
	 */
	InputStream is = null;
	String modelData = null;
	File file = null;
	/**
	 * Set true after each finished paint; drag and click handlers ask for a repaint only while it
	 * is true and clear it, so a new frame is requested only after the last one was drawn.
	 */
	boolean painted = true;

	/**
	 * Screen scale set by init so that the largest model extent spans 80 percent of the smaller
	 * panel side.
	 */
	float xfac;
	/**
	 * Mouse position of the last press or drag step; each drag delta is measured from it.
	 */
	int prevx;
	int prevy;
	float xtheta;
	float ytheta;
	float scalefudge = 1.0f;
	/**
	 * Accumulated view transform built from every mouse step; tmat below is reused as the single
	 * step that is multiplied in.
	 */
	Matrix3D amat = new Matrix3D();
	Matrix3D tmat = new Matrix3D();
	String mdname = null;
	String message = null;
	/**
	 * Off-screen image that paint draws into before copying it to the screen; it is recreated on
	 * resize.
	 */
	Image buf;
	Graphics ct;
	/**
	 * Default labels handed to the model in init; setLABELS only changes this field, so it must be
	 * called before init or reset to take effect.
	 */
	private String[] LABELS = { "(1)","(2)","(3)","(4)" };

	public ThreeD(String modelData) {
		// The string is encoded as US-ASCII bytes, so characters outside ASCII become replacement
		// bytes.
		this.modelData = modelData;
		is = new ByteArrayInputStream(modelData.getBytes(StandardCharsets.US_ASCII));
	}

	public ThreeD(File file) {
		this.file = file;
		// For a missing file the stream stays null and the error text is kept for paint.
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			md = null;
			message = e.toString();
		}
	}

	public void reset() {
		// Drops all rotation, zoom and shift applied so far.
		amat = new Matrix3D();
		// init has read and closed the stream, so it is opened again from the model data or file.
		if (file == null) {
			is = new ByteArrayInputStream(modelData.getBytes(StandardCharsets.US_ASCII));
		} else {
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				md = null;
				message = e.toString();
			}
		}
		init();
	}

	public void destroy() {
		 this.removeMouseListener(this);
		 this.removeMouseMotionListener(this);
	}

	private void panelComponentResized(ComponentEvent evt) {
		// The back buffer must match the new size; otherwise paint would fill and draw into an
		// image of the old size.
		buf = createImage(this.getSize().width, this.getSize().height);
		if (md!=null)
			md.setWidth(this.getWidth());
		
	}

	public void init() {

		// Listeners are registered here rather than in the constructors, so mouse handling starts
		// only with init; destroy removes them.
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				panelComponentResized(evt);
			}
		});

		// These four menu items start checked; vapor and spLine are not set here.
		liquid.setState(true);
		legend.setState(true);
		line.setState(true);
		grid.setState(true);

		// A panel not yet laid out gets a default size of 960 by 495, so the scale below is not
		// computed from a zero size.
		if (this.getSize().width == 0 && getSize().height == 0) {
			setSize(960, 495);
		}

		try {

			this.setBackground(new Color(255, 255, 255));
			Model3D m = new Model3D(is);
			md = m;
			m.setLABELS(LABELS);

			m.setWidth(this.getSize().width);
			m.findBB();
			m.compress();
			m.scompress();

			// The largest of the three bounding-box extents decides the scale, so the model fits
			// in every direction.
			float xw = m.xmax - m.xmin, yw = m.ymax - m.ymin, zw = m.zmax - m.zmin;

			if (yw > xw)
				xw = yw;
			if (zw > xw)
				xw = zw;

			float f1 = this.getSize().width / xw;
			float f2 = this.getSize().height / xw;

			// Example: on a 960 by 495 panel with a largest extent of 2.0, f1 is 480 and f2 is
			// 247.5, so xfac is 0.8 * 247.5 = 198 when scalefudge is 1.
			this.xfac = .8f * (f1 < f2 ? f1 : f2) * scalefudge;

		} catch (Exception e) {
			md = null;
			message = e.toString();
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		// The stream is closed whether parsing succeeded or not; a failure to close is only
		// logged.
		try {
			if (is != null)
				is.close();
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}

		this.buf = createImage(this.getSize().width, this.getSize().height);

		repaint();

	}

	/**
	 * True after a right-button press, which makes later drags do nothing until a press with
	 * another button clears it.
	 */
	boolean popup = false;

	JCheckBoxMenuItem tieline = new JCheckBoxMenuItem();
	JCheckBoxMenuItem line = new JCheckBoxMenuItem();
	JCheckBoxMenuItem grid = new JCheckBoxMenuItem();
	JCheckBoxMenuItem spLine = new JCheckBoxMenuItem();
	JCheckBoxMenuItem legend = new JCheckBoxMenuItem();
	JCheckBoxMenuItem vapor = new JCheckBoxMenuItem();
	JCheckBoxMenuItem liquid = new JCheckBoxMenuItem();

	public void mousePressed(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			popup = true;
			if (md == null)
				return;

			JPopupMenu popupMenu = new JPopupMenu();

			// The tie line, line and grid items are set from the model's current flags before the
			// menu shows.
			if (md.getTieLine()) {
				tieline.setState(true);
			} else {
				tieline.setState(false);
			}
			tieline.setLabel("Tie line");
			tieline.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					tielineItemChanged(evt);
				}
			});

			if (md.getLine()) {
				line.setState(true);
			} else {
				line.setState(false);
			}
			line.setLabel("Line");
			line.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					lineItemChanged(evt);
				}
			});

			if (md.getGrid()) {
				grid.setState(true);
			} else {
				grid.setState(false);
			}
			grid.setLabel("Grid");
			grid.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					gridItemChanged(evt);
				}
			});

			spLine.setLabel("Spline");
			spLine.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					spLineItemChanged(evt);
				}
			});

			legend.setLabel("Legend");
			legend.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					legendItemChanged(evt);
				}
			});

			vapor.setLabel("Vapor");
			vapor.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					vaporItemChanged(evt);
				}
			});

			liquid.setLabel("Liquid");
			liquid.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					liquidItemChanged(evt);
				}
			});

			popupMenu.add(liquid);
			popupMenu.add(vapor);
			popupMenu.addSeparator();

			popupMenu.add(line);
			popupMenu.add(spLine);
			popupMenu.add(tieline);
			popupMenu.addSeparator();
			popupMenu.add(grid);
			popupMenu.add(legend);

			this.add(popupMenu);

			enableEvents(AWTEvent.MOUSE_EVENT_MASK);

			// The menu appears 5 pixels to the right of and below the press point.
			popupMenu.show(e.getComponent(), e.getX() + 5, e.getY() + 5);

			// Copies the line and tie line item states back into the model after the menu is
			// shown.
			if (line.getState()) {
				md.setLine(true);
			} else {
				md.setLine(false);
			}
			if (tieline.getState()) {
				md.setTieLine(true);
			} else {
				md.setTieLine(false);
			}

		} else {
			popup = false;
			// Any other button records the start point for the drag that follows.
			prevx = e.getX();
			prevy = e.getY();
			e.consume();
		}
	}

	/**
	 * Each item handler copies its check state into the matching model flag and repaints. The
	 * handlers are reached only through the menu, which is built only when a model exists.
	 */
	private void tielineItemChanged(ItemEvent evt) {
		if (tieline.getState()) {
			md.setTieLine(true);
			repaint();
		} else {
			md.setTieLine(false);
			repaint();
		}

	}

	private void lineItemChanged(ItemEvent evt) {
		if (line.getState()) {
			md.setLine(true);
			repaint();
		} else {
			md.setLine(false);
			repaint();
		}

	}

	private void spLineItemChanged(ItemEvent evt) {
		if (spLine.getState()) {
			md.setSpLine(true);
			repaint();
		} else {
			md.setSpLine(false);
			repaint();
		}

	}

	private void gridItemChanged(ItemEvent evt) {
		if (grid.getState()) {
			md.setGrid(true);
			repaint();
		} else {
			md.setGrid(false);
			repaint();
		}

	}

	private void legendItemChanged(ItemEvent evt) {
		if (legend.getState()) {
			md.setLegend(true);
			repaint();
		} else {
			md.setLegend(false);
			repaint();
		}
	}

	private void vaporItemChanged(ItemEvent evt) {
		if (vapor.getState()) {
			md.setVapor(true);
			repaint();
		} else {
			md.setVapor(false);
			repaint();
		}
	}

	private void liquidItemChanged(ItemEvent evt) {
		if (liquid.getState()) {
			md.setLiquid(true);
			repaint();
		} else {
			md.setLiquid(false);
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		if (popup == false) {
			// Shift-drag zooms: a step whose x plus y movement is positive enlarges by 2 percent,
			// and any other step shrinks by 2 percent. For example, moving 3 right and 1 up gives
			// 3 - 1 = 2 and a factor of 1.02.
			if (e.isShiftDown()) {
				int x = e.getX();
				int y = e.getY();
				tmat.unit();
				if (x - prevx + y - prevy > 0) {
					tmat.scale(1.02f);
				} else {
					tmat.scale(0.98f);
				}
				// Every step is multiplied into amat, so zoom, shift and turn accumulate across
				// drags.
				amat.mult(tmat);
				if (painted == true) {
					painted = false;
					repaint();
				}
				prevx = x;
				prevy = y;
				e.consume();
			} else if (e.isControlDown()) {
				int x = e.getX();
				int y = e.getY();
				tmat.unit();
				// Control-drag shifts by 0.005 per pixel; the y difference is reversed because
				// screen y grows downward.
				tmat.translate(.005f * (x - prevx), .005f * (prevy - y), 0);
				amat.mult(tmat);
				if (painted == true) {
					painted = false;
					repaint();
				}
				prevx = x;
				prevy = y;
				e.consume();
			} else {
				int x = e.getX();
				int y = e.getY();
				tmat.unit();
				// A plain drag turns the view only when the model's dim is above 1. For example,
				// dragging 10 pixels upward on a 960-pixel-wide panel gives xtheta = 10 * 360 /
				// 960 = 3.75.
				if (md != null && md.dim > 1) {
					float xtheta = (prevy - y) * 360f / getSize().width;
					float ytheta = (x - prevx) * 360f / getSize().height;
					tmat.xrot(xtheta);
					tmat.yrot(ytheta);
				}
				amat.mult(tmat);
				if (painted == true) {
					painted = false;
					repaint();
				}
				prevx = x;
				prevy = y;
				e.consume();
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
		// With a dim of 1, a left click applies zrot(120.0) to the view instead of any drag
		// handling.
		if (md != null && md.dim == 1 && e.getButton() == MouseEvent.BUTTON1) {
			tmat.unit();
			tmat.zrot(120.0);
			amat.mult(tmat);
			if (painted == true) {
				painted = false;
				repaint();
			}
			e.consume();
		}
	}

	public void mouseMoved(MouseEvent e) {
		if (md != null) {
			// Passes the pointer position to the model and repaints on every move; unlike the drag
			// handlers, this ignores painted.
			md.setPosition(e.getX(), e.getY());
		}
		repaint();
	}

	int count = 0;

	public void paint(Graphics g) {
		if (md != null) {
			if (buf == null)
				buf = createImage(this.getSize().width, this.getSize().height);
			ct = buf.getGraphics();
			ct.setColor(Color.white);
			ct.fillRect(0, 0, this.getSize().width, this.getSize().height);

			// The model matrix is rebuilt on every paint by these calls in order: unit, then amat,
			// then a shift by the negated bounding-box centre, then a scale by xfac with y
			// negated, then a shift to the panel centre.
			md.mat.unit();
			md.mat.mult(amat);

			md.mat.translate(-(md.xmin + md.xmax) / 2, -(md.ymin + md.ymax) / 2, -(md.zmin + md.zmax) / 2);

			// The z scale is 16 * xfac / width, for example 16 * 198 / 960 = 3.3, and the next
			// call adds a z offset of 8.
			md.mat.scale(xfac, -xfac, 16.0f * xfac / this.getSize().width);

			md.mat.translate(this.getSize().width / 2, this.getSize().height / 2, 8.0f);
			count = count + 1;

			md.transformed = false;
			md.stransformed = false;

			md.paint(ct);

			// Copying the finished buffer in one step means the screen never shows a partly drawn
			// frame.
			g.drawImage(buf, 0, 0, this);

			setPainted();
		} else if (message != null) {
			g.drawString("Error in model:", 3, 20);
			g.drawString(message, 10, 40);
		}
	}

	public void update(Graphics g) {
		// Calls paint directly, because paint fills the whole buffer with white on every frame.
		paint(g);
	}

	BufferedImage copyImage;

	/**
	 * Renders the current view into a new ARGB image of the panel size by running paint on the
	 * image's graphics; with no model, the image holds only the error text, if there is one.
	 */
	public BufferedImage getImage() {
		copyImage = new BufferedImage(this.getSize().width, this.getSize().height, BufferedImage.TYPE_INT_ARGB);

		Graphics copyGraphics = copyImage.getGraphics();
		paint(copyGraphics);
		return copyImage;
	}

	/**
	 * Synchronized because notifyAll requires holding this object's monitor; it wakes any thread
	 * waiting on the panel.
	 */
	private synchronized void setPainted() {
		painted = true;
		notifyAll();
	}

	public void setLABELS(String[] labels) {
		LABELS = labels;
	}
}

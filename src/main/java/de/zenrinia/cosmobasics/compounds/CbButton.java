/*
 * Provides the project's standard button: every constructor turns off focus painting, and extra
 * state such as style, gradient colors and type, and an active flag is kept for callers to read
 * back. In this code that state is only stored and returned, except that setEndColor also writes
 * look-and-feel client properties so the end color is used as an opaque background. showIcon swaps
 * the icon by a numeric code, and the nested MyBorder draws a rounded outline whose corner size
 * comes from the shared btnRadius.
 */
package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.constants.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 *  The class CbButton contains a standard button for the project with several
 * options.
 */
public class CbButton extends JButton {

	private int style = 0;
	private int gradientTypeIntern = 0;

	/**
	 * Shared by all buttons: MyBorder uses it as both arc width and arc height, so changing it
	 * changes every rounded border.
	 */
	private static int btnRadius = 10; // default
	
	public static final int FONT_YELLOW = 0x14;

	/**
	 * Codes accepted by showIcon; any other value, including 0, clears the icon.
	 */
	public static final int ADD_SIGN = 1;
	public static final int ARROW_DOWN_SIGN = 2;
	public static final int ARROW_UP_SIGN = 3;
	public static final int RUN_SIGN = 4;
	public static final int SELECT_OFF = 5;
	public static final int SELECT_ON = 6;
	

	/**
	 * Classpath locations loaded by showIcon each time SELECT_OFF or SELECT_ON is chosen.
	 */
	private static final String SELECT_OFF_STRING = "/de/zenrinia/cosmobasics/images/select_off.png";
	private static final String SELECT_ON_STRING = "/de/zenrinia/cosmobasics/images/select_on.png";

	
	public final static Color cyan = new Color(55,198,10);
	public final static Color grey = new Color(165,165,165);
	public final static Color orange = new Color(255,74,0);
	public final static Color yellow = new Color(255,255,0);
	public final static Color cosmoblue = new Color(65,123,255);

	
	//	Default values
	private Color startColor = Color.WHITE;
	private Color endColor = grey;
	
	public static final Color START_COLOR_DEFAULT= Color.WHITE;
	public static final Color END_COLOR_DEFAULT = grey; 
	public static final Color START_COLOR_PRESSED = Color.WHITE;
	public static final Color END_COLOR_PRESSED = Color.DARK_GRAY; 
	public static final Color START_COLOR_ROLLOVER = Color.WHITE; 	
	public static final Color END_COLOR_ROLLOVER = new Color(57,120,175) ; 
	
	/**
	 * Captured only by the String constructor and the text-and-style one that chains to it; every
	 * other constructor leaves it null.
	 */
	private Border defaultBorder;

	
	/**
	 * Values for the gradient type; they are stored in gradientTypeIntern and returned by
	 * getGradientType.
	 */
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	public static final int TOP_DIAGONAL = 2;
	public static final int BOTTOM_DIAGONAL = 3;

	private boolean active;



	public final static String REGION = "SynthButton";

	public CbButton() {
		super();
		this.setFocusPainted(false);
	}

	public CbButton(String text) {
		super(text);
		this.setFocusPainted(false);
		// Remembers the look and feel's own border so the active setters have a border to reapply.
		defaultBorder = getBorder();
	}

	public CbButton(String text, int style) {
		this(text);
		this.style = style;
	}


	
	public CbButton(String text, ImageIcon icon) {
		super(text, icon);
		this.setFocusPainted(false);
	}
	
	public CbButton(String text, ImageIcon icon, int style) {
		this(text, icon);
		this.style = style;
	}
	
	public CbButton(ImageIcon icon) {
		super(icon);
		this.setFocusPainted(false);
	}


	public CbButton(Icon icon) {
		super(icon);
		this.setFocusPainted(false);
	}

	public CbButton(Action action) {
		super(action);
		this.setFocusPainted(false);
	}

	
	
	public CbButton(String text, Color startColor, Color endColor, int gradientType) {
		// Pads the label with one space on each side, so "Save" becomes " Save " and the button
		// comes out slightly wider.
		super(" " + text + " ");
		this.startColor = startColor;
		this.endColor = endColor;
		this.gradientTypeIntern = gradientType;
		this.setFocusPainted(false);
	}

	public CbButton(String text, Icon icon, Color startColor, Color endColor, int gradientType) {
		super(" " + text + " ", icon);
		this.startColor = startColor;
		this.endColor = endColor;
		this.gradientTypeIntern = gradientType;
		this.setFocusPainted(false);
	}
	
	public CbButton(String text, Color startColor, Color endColor, int gradientType, int style) {
		super(" " + text + " ");
		this.startColor = startColor;
		this.endColor = endColor;
		this.gradientTypeIntern = gradientType;
		this.style = style;
		this.setFocusPainted(false);
}

	public void showIcon(int iconName) {
		switch (iconName) {
		case ADD_SIGN:
			this.setIcon(Resources.ICON_BUTTON_ARROW_DDOWN_16);
			break;
		case ARROW_UP_SIGN:
			this.setIcon(Resources.ICON_BUTTON_ARROW_UP_16);
			break;
		case ARROW_DOWN_SIGN:
			this.setIcon(Resources.ICON_BUTTON_ARROW_DOWN_16);
			break;
		case RUN_SIGN:
			this.setIcon(Resources.ICON_RUN_16);
			break;
		case SELECT_OFF:
			// getResource resolves the absolute path against the classpath; a new ImageIcon is
			// built on every call.
			this.setIcon(new ImageIcon(getClass().getResource(SELECT_OFF_STRING)));
			break;
		case SELECT_ON:
			this.setIcon(new ImageIcon(getClass().getResource(SELECT_ON_STRING)));
			break;
		default:
			this.setIcon(null);
			break;
		}
	}
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setBorderActive(boolean active) {
		if (active) {
			setBorder(defaultBorder);
		} else {
			setBorder(defaultBorder);
		}
		this.active = active;
	}
	@Deprecated
	public void removeFocusMouseListener() {

	}

	
	public void setActiveElement(boolean active) {
		if (active) {
			setBorder(defaultBorder);
		} else {
			setBorder(defaultBorder);
		}
		this.active = active;
	}	
	public void setGradientColors(Color startColor, Color endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
		
	}

	
	public void setGradientType(int type) {
		this.gradientTypeIntern = type;
	}

	public int getGradientType() {
		return gradientTypeIntern;
	}

	
	public int getStyle() {
		return style;
	}

	public void setStartColor(Color startColor) {
		this.startColor = startColor;
	}

	public Color getStartColor() {
		return startColor;
	}

	public void setEndColor(Color endColor) {
		this.endColor = endColor;
		// Hands the end color to the look and feel as background, with alpha 0.95 and an opaque
		// flag.
		putClientProperty("Synthetica.background", endColor);
		putClientProperty("Synthetica.background.alpha", 0.95f);
		putClientProperty("Synthetica.opaque", Boolean.TRUE);
	}

	public Color getEndColor() {
		return endColor;
	}

	public void setStatus(Color color, boolean enable) {
		// Goes through setEndColor so the background properties are updated along with the enabled
		// state.
		setEndColor(color);
		setEnabled(enable);
	}
	
	
	/**
	 * Bevel border whose painting is replaced by a single rounded rectangle; doPlace decides
	 * whether it reserves 10-pixel insets on each side or none.
	 */
	public static class MyBorder extends BevelBorder {
		Insets stdInsets = new Insets(10, 10, 10, 10);
		Insets noInsets = new Insets(0, 0, 0, 0);

		boolean doPlace = false;
		
		public MyBorder(int bevelType, boolean doPlace) {
			super(bevelType);
			this.doPlace = doPlace;
		}


		public Insets getBorderInsets(Component c) {
			if (doPlace)
				return stdInsets;
			else
				return noInsets;
		}

		/**
		 * Replaces the insets returned when doPlace is true; with doPlace false this has no
		 * visible effect.
		 */
		public void setStdInsets(Insets std) {
			stdInsets = std;
		}
		
		// Draws a rounded rectangle instead of the bevel
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			g.drawRoundRect(x, y, width, height, btnRadius, btnRadius);
		}

	}

	
}

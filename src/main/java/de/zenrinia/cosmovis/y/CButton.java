/*
 * A Swing button that fills its whole area with a two-color linear gradient before JButton draws
 * text, icon and border on top. Most constructors end in init, which sets a bevel border with
 * fixed insets and a 12-point Dialog font chosen from the style. The icon-only and gradient-color
 * constructors skip init. paintComponent reads the gradient fields on every repaint, so the
 * setters take effect at the next paint.
 */
package de.zenrinia.cosmovis.y;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class CButton extends JButton {
	private static Border raisedBevelBorder = BorderFactory.createRaisedBevelBorder();
	private static final Border borderButtons = BorderFactory.createEtchedBorder(
			Color.orange, Color.gray);
	/**
	 * Only init reads this, so a constructor must assign it before calling init. ADD_SIGN gives a
	 * bold font and every other value a plain one.
	 */
	private int style = 0;
	/**
	 * These six values also pick the image in showIcon.
	 */
	public static final int ADD_SIGN = 1;
	public static final int ARROW_DOWN_SIGN = 2;
	public static final int ARROW_UP_SIGN = 3;
	public static final int RUN_SIGN = 4;
	public static final int SELECT_OFF = 5;
	public static final int SELECT_ON = 6;

	private String ADD_SIGN_STRING = "/de/zenrinia/cosmothermx/image/arrow_d.jpg";
	private String ARROW_DOWN_STRING = "/de/zenrinia/cosmothermx/image/checkbox_arrow_down.png";
	private String ARROW_UP_STRING = "/de/zenrinia/cosmothermx/image/checkbox_arrow_up.png";
	private String RUN_STRING = "/de/zenrinia/cosmothermx/image/runTransparent.gif";
	private String SELECT_OFF_STRING = "/de/zenrinia/cosmothermx/image/select_off.png";
	private String SELECT_ON_STRING = "/de/zenrinia/cosmothermx/image/select_on.png";

	//Methods are called in order to change the button color:
	//public void setStartColor(Color startColor) , public void setEndColor(Color endColor)
	private Color startColor = Color.BLACK;
	private Color endColor = Color.WHITE;

	public static final Color cyan = new Color(55, 198, 10);
	public static final Color orange = new Color(255, 74, 0);
	public static final Color yellow = new Color(255, 255, 0);

	/**
	 * Defaults to 0, which is VERTICAL, so an untouched button shades from black at the top to
	 * white at the bottom.
	 */
	private int gradientType;

	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	public static final int TOP_DIAGONAL = 2;
	public static final int BOTTOM_DIAGONAL = 3;

	public CButton() {
		super();
		init();
	}

	public CButton(String text) {
		super(text);
		init();
	}

	public CButton(String text, int style) {
		super(text);
		this.style = style;
		init();
	}

	public CButton(String text, ImageIcon icon) {
		super(text, icon);
		init();
	}

	public CButton(ImageIcon icon) {
		super(icon);
	}

	/**
	 * This skips init, so the button keeps the etched border set below and JButton's default font.
	 */
	public CButton(String text, Color startColor, Color endColor, int gradientType) {
		super(text);
		setGradientColors(startColor, endColor);
		setGradientType(gradientType);
		setOpaque(true);
		setContentAreaFilled(false);
		setBackground(Color.gray);
		setBorder(BorderFactory.createEtchedBorder());
	}

	private void init() {
		// MyBorder reports 5-pixel insets on every side, whatever the bevel draws.
		setBorder(new MyBorder(BevelBorder.RAISED));
		switch (style) {
		case ADD_SIGN:
			setFont(new Font("Dialog", Font.BOLD, 12));
			break;
		default:
			setFont(new Font("Dialog", Font.PLAIN, 12));
		}

	}

	/**
	 * Any value outside one to six, including 0, removes the icon. Each call loads a new ImageIcon
	 * from the classpath path in the matching field.
	 */
	public void showIcon(int iconName) {
		switch (iconName) {
		case ADD_SIGN:
			setIcon(new ImageIcon(getClass().getResource(ADD_SIGN_STRING)));
			break;
		case ARROW_DOWN_SIGN:
			setIcon(new ImageIcon(getClass().getResource(ARROW_DOWN_STRING)));
			break;
		case ARROW_UP_SIGN:
			setIcon(new ImageIcon(getClass().getResource(ARROW_UP_STRING)));
			break;
		case RUN_SIGN:
			setIcon(new ImageIcon(getClass().getResource(RUN_STRING)));
			break;
		case SELECT_OFF:
			setIcon(new ImageIcon(getClass().getResource(SELECT_OFF_STRING)));
			break;
		case SELECT_ON:
			setIcon(new ImageIcon(getClass().getResource(SELECT_ON_STRING)));
			break;
		default:
			setIcon(null);
			break;
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// Every GradientPaint here is cyclic, so the colors repeat mirrored beyond the two anchor
		// points. For a 100x30 button, HORIZONTAL runs from startColor at x 0 to endColor at x
		// 100. For a gradientType other than the four constants, no case runs and the fill uses
		// the paint the Graphics already holds.
		switch (gradientType) {
		// Fondo degradado VERTICAL
		case VERTICAL:
			g2d.setPaint(new GradientPaint(0, 0, startColor, 0, getHeight(), endColor, true));
			break;
		// Fondo degradado HORIZONTAL
		case HORIZONTAL:
			g2d.setPaint(new GradientPaint(0, 0, startColor, getWidth(), 0, endColor, true));
			break;
		// Fondo degradado UPWARD DIAGONAL
		case TOP_DIAGONAL:
			g2d.setPaint(new GradientPaint(0, 0, startColor, getWidth(), getHeight(), endColor, true));
			break;
		// Fondo degradado DOWNWARD DIAGONAL
		case BOTTOM_DIAGONAL:
			// Runs from the bottom-left corner to the top-right one, the opposite diagonal to
			// TOP_DIAGONAL.
			g2d.setPaint(new GradientPaint(0, getHeight(), startColor, getWidth(), 0, endColor, true));
			break;

		}
		// Fondo
		g2d.fill(new Rectangle(getWidth(), getHeight()));
		// pintamos el boton
		super.paintComponent(g);
	}

	public void setGradientType(int gradientType) {
		this.gradientType = gradientType;
	}

	public void setGradientColors(Color startColor, Color endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public void setStartColor(Color startColor) {
		this.startColor = startColor;
	}

	public Color getStartColor() {
		return startColor;
	}

	public void setEndColor(Color endColor) {
		this.endColor = endColor;
	}

	public Color getEndColor() {
		return endColor;
	}

	/**
	 * Only the end color changes here; startColor keeps its value.
	 */
	public void setStatus(Color endColor, boolean enable) {
		setEndColor(endColor);
		setEnabled(enable);
	}

	class MyBorder extends BevelBorder {
		public MyBorder(int bevelType) {
			super(bevelType);
		}

		@Override
		public Insets getBorderInsets(Component c) {
			return new Insets(5, 5, 5, 5);
		}
	}

}

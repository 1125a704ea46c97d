/*
 * A panel with a white background by default, optionally with a titled border in the bold border
 * font. The constructor that takes a design int always paints light blue instead, whatever value
 * it gets.
 */
package de.zenrinia.tmolex.ORGui;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class CPanel extends JPanel {
	// constant panel backgrounds
	public static final int BACKGROUND_LIGHT_BLUE = 1;

	// constructors
	public CPanel() {
		super();
		init();
	}

	public CPanel(LayoutManager layout) {
		super(layout);
		init();
	}

	public CPanel(LayoutManager layout, String borderTitle) {
		this(layout);
		setBorderWithTitle(borderTitle);
	}

	/**
	 * The design argument is not read; the light blue replaces the white that init just set.
	 */
	public CPanel(LayoutManager layout, int design) {
		this(layout);
		// light blue background, whatever design is given
		setBackground(new Color(200, 220, 240));
	}

	// adjusting design of dialog area
	private void init() {
		setBackground(Color.white);
	}

	// panel layout
	public void setBorderWithTitle(String borderTitle) {
		// A null border makes BorderFactory use the look-and-feel's default border under the
		// title.
		setBorder(BorderFactory.createTitledBorder(null, borderTitle,
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, CFont.BORDER_BOLD));
	}

}

/*
 * Swing dialog for picking an RGB color with an optional opacity. Four int fields hold the working
 * channel values, each 0 to 255. Sliders write them through stateChanged and text fields through
 * focusLost, and each path then refreshes the other control, so sliders and texts stay in step.
 * The shading strips and the preview swatch paint straight from those fields, so a repaint after
 * each change is enough. The result is set in m_selectedColor only when OK builds it, when Cancel
 * falls back to the default, or when a modal dialog is closed by its window. Callers read it with
 * getSelectedColor once the dialog is hidden.
 */
package de.zenrinia.cosmovis.util;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.Color;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RGBAChooser extends JDialog implements ChangeListener,
		ActionListener, WindowListener, KeyListener, FocusListener {

	/**
	 * Supplies the button and label texts by key.
	 */
	private static final ResourceBundle resBCbasics =  CbConfiguration.resBCbasics;
	private JPanel m_panelRed, m_panelGreen, m_panelBlue;
	private JPanel m_panelAlpha;
	private JPanel m_panelResult;
	private JSlider m_sliderRed, m_sliderGreen, m_sliderBlue;
	private JSlider m_sliderAlpha;
	private JTextField m_textfieldRed, m_textfieldGreen, m_textfieldBlue,
			m_textfieldAlpha;
	private JButton m_buttonApply, m_buttonCancel;
	/**
	 * Working channel values. The paint code of every strip and of the preview reads them, and OK
	 * turns them into the result.
	 */
	private int m_iRed;
	private int m_iGreen;
	private int m_iBlue;
	private int m_iAlpha;
	/**
	 * Stays null until OK, Cancel or a window close sets it, and it is still null after Cancel
	 * when there is no default.
	 */
	private Color m_selectedColor;
	private Color m_defaultColor;

	/**
	 * When modal is false, this returns without waiting for a choice, so the caller must fetch
	 * getSelectedColor later. When modal is true, setVisible blocks until the dialog hides.
	 */
	public static RGBAChooser showRGBADialog(JFrame parent,
			final Color defaultColor, boolean fAlpha, boolean modal) {
		RGBAChooser c = new RGBAChooser(parent, defaultColor, modal);
		c.setAlpha(fAlpha);
		c.setVisible(true);
		return c;
	}

	/**
	 * Always modal. It returns the chosen color, or the default on cancel or close, and that may
	 * be null. An alpha of 0 means no preset opacity: the default's own alpha is kept, or 0.5 is
	 * used when there is no default, which gives slider value round(127.5) = 128.
	 */
	public static Color showDialog(JFrame parent, final Color defaultColor,
			boolean fAlpha, float alpha) {
		RGBAChooser c = new RGBAChooser(parent, defaultColor, true);
		c.setAlpha(fAlpha);
		if (alpha!=0) {
			c.setAlphaValue(alpha);
		} else if (defaultColor==null) {
			c.setAlphaValue(0.5f);
		}
		c.setVisible(true);
		// Makes sure the dialog is hidden before it is disposed and its result is read.
		while (c.isVisible()) {
			Thread.yield();
		}
		c.dispose();
		return c.getSelectedColor();
	}
	
	public static Color showDialog(JFrame parent, final Color defaultColor,
			boolean fAlpha) {
		return RGBAChooser.showDialog(parent, defaultColor, fAlpha, 0);
	}
	
	/**
	 * Without a default, the working color is opaque green (0,255,0,255), and the three color
	 * controls are disabled further down, so only opacity can change.
	 */
	private RGBAChooser(JFrame parent, final Color defaultColor, boolean modal) {
		super(parent, modal);
		m_defaultColor = defaultColor;
		if (defaultColor!=null) {
			m_iRed = defaultColor.getRed();
			m_iGreen = defaultColor.getGreen();
			m_iBlue = defaultColor.getBlue();
			m_iAlpha = defaultColor.getAlpha();
		} else {
			m_iRed = Color.green.getRed();
			m_iGreen = Color.green.getGreen();
			m_iBlue = Color.green.getBlue();
			m_iAlpha = Color.green.getAlpha();
		}
		// Each strip is 5 px tall and one pixel per channel value wide. Rows 0 to 1 show the color
		// with every channel doubled and capped at 255 as a highlight, rows 1 to 3 show the plain
		// color, and row 4 shows the halved color as a shadow. For red at x=200 with green and
		// blue at 100, this gives (255,200,200), then (200,100,100), then (100,50,50).
		m_panelRed = new JPanel() {
			protected void paintComponent(Graphics graphics) {
				int x;
				for (x = 0; x < 255; x++) {
					graphics.setColor(new Color(Math.min(255, (x * 2)),
							Math.min(255, m_iGreen * 2), Math.min(255, m_iBlue *2)));
					graphics.drawLine(x, 0, x, 1);
					graphics.setColor(new Color(x, m_iGreen, m_iBlue));
					graphics.drawLine(x, 1, x, 3);
					graphics.setColor(new Color((x / 2), (m_iGreen / 2),
							(m_iBlue / 2)));
					graphics.drawLine(x, 4, x, 4);
				}
			}
		};
		// Uses the same three-row shading as the red strip; here, and in the blue strip, x
		// replaces that strip's own channel.
		m_panelGreen = new JPanel() {
			protected void paintComponent(Graphics graphics) {
				int x;
				for (x = 0; x < 255; x++) {
					graphics.setColor(new Color(Math.min(255, (m_iRed * 2)),
							Math.min(255, (x * 2)), Math.min(255, (m_iBlue * 2))));
					graphics.drawLine(x, 0, x, 1);
					graphics.setColor(new Color(m_iRed, x, m_iBlue));
					graphics.drawLine(x, 1, x, 3);
					graphics.setColor(new Color((m_iRed / 2), (x / 2),
							(m_iBlue / 2)));
					graphics.drawLine(x, 4, x, 4);
				}
			}
		};
		m_panelBlue = new JPanel() {
			protected void paintComponent(Graphics graphics) {
				int x;
				for (x = 0; x < 255; x++) {
					graphics.setColor(new Color(Math.min(255, (m_iRed * 2)),
							Math.min(255, m_iGreen * 2), Math.min(255, (x * 2))));
					graphics.drawLine(x, 0, x, 1);
					graphics.setColor(new Color(m_iRed, m_iGreen, x));
					graphics.drawLine(x, 1, x, 3);
					graphics.setColor(new Color((m_iRed / 2), (m_iGreen / 2),
							(x / 2)));
					graphics.drawLine(x, 4, x, 4);
				}
			}
		};
		// Shows opacity as the current color blended over a light grey of 238, with weight x/255
		// on the color and the rest on grey. With red 255 at x=127, that is 255·0.498 + 238·0.502
		// ≈ 246.
		m_panelAlpha = new JPanel() {
			protected void paintComponent(Graphics graphics) {
				int x;
				for (x = 0; x < 255; x++) {
					
					int iRed = Math.min(255, (int)(m_iRed*(x/255f)+238*(255-x)/255f));
					int iGreen = Math.min(255, (int)(m_iGreen*(x/255f)+238*(255-x)/255f));
					int iBlue = Math.min(255, (int)(m_iBlue*(x/255f)+238*(255-x)/255f));
							
					graphics.setColor(new Color(
							Math.min(255, (iRed * 2)),
							Math.min(255, (iGreen * 2)),
							Math.min(255, (iBlue * 2))));
					graphics.drawLine(x, 0, x, 1);
					graphics.setColor(new Color(iRed, iGreen, iBlue));
					graphics.drawLine(x, 1, x, 3);
					graphics
							.setColor(new Color(iRed / 2, iGreen / 2,
									iBlue / 2));
					graphics.drawLine(x, 4, x, 4);
				}
			}
		};
		// The preview uses the same blend as the opacity strip with weight m_iAlpha/255, so
		// opacity 0 shows plain grey 238 and 255 shows the pure color.
		m_panelResult = new JPanel() {
			protected void paintComponent(Graphics graphics) {
				graphics.setColor(new Color(Math.min(255, (int)(m_iRed*(m_iAlpha/255f)+238*(255-m_iAlpha)/255f)),
											(int)(m_iGreen*(m_iAlpha/255f)+238*(255-m_iAlpha)/255f),
											Math.min(255, (int)(m_iBlue*(m_iAlpha/255f)+238*(255-m_iAlpha)/255f))));
				graphics.fill3DRect(0, 0, 135, 30, true);
			}
		};

		m_sliderRed = new JSlider();
		m_sliderGreen = new JSlider();
		m_sliderBlue = new JSlider();
		m_sliderAlpha = new JSlider();

		m_textfieldRed = new JTextField();
		m_textfieldGreen = new JTextField();
		m_textfieldBlue = new JTextField();
		m_textfieldAlpha = new JTextField();

		m_buttonApply = new JButton(resBCbasics.getString("BTN_OK"));
		m_buttonCancel = new JButton(resBCbasics.getString("BTN_CANCEL"));

		JLabel labelRed = new JLabel(resBCbasics.getString("LAB_RED"));
		JLabel labelGreen = new JLabel(resBCbasics.getString("LAB_GREEN"));
		JLabel labelBlue = new JLabel(resBCbasics.getString("LAB_BLUE"));
		JLabel labelAlpha = new JLabel(resBCbasics.getString("LAB_OPACITY"));

		m_panelRed.setBounds(62, 30, 255, 5);
		m_panelGreen.setBounds(62, 70, 255, 5);
		m_panelBlue.setBounds(62, 110, 255, 5);
		m_panelAlpha.setBounds(62, 150, 255, 5);
		m_panelResult.setBounds(120, 170, 135, 30);

		// Positions are absolute because the content pane uses a null layout, and each slider sits
		// directly above its strip.
		m_sliderRed.setBounds(55, 10, 270, 20);
		m_sliderRed.setMaximum(255);
		m_sliderRed.setMinimum(0);
		// The value is set before the listener is attached, so setup fires no stateChanged.
		m_sliderRed.setValue(m_iRed);
		m_sliderRed.addChangeListener(this);

		m_sliderGreen.setBounds(55, 50, 270, 20);
		m_sliderGreen.setMaximum(255);
		m_sliderGreen.setMinimum(0);
		m_sliderGreen.setValue(m_iGreen);
		m_sliderGreen.addChangeListener(this);

		m_sliderBlue.setBounds(55, 90, 270, 20);
		m_sliderBlue.setMaximum(255);
		m_sliderBlue.setMinimum(0);
		m_sliderBlue.setValue(m_iBlue);
		m_sliderBlue.addChangeListener(this);

		m_sliderAlpha.setBounds(55, 130, 270, 20);
		m_sliderAlpha.setMaximum(255);
		m_sliderAlpha.setMinimum(0);
		m_sliderAlpha.setValue(m_iAlpha);
		m_sliderAlpha.addChangeListener(this);

		m_textfieldRed.setBounds(330, 15, 40, 20);
		m_textfieldRed.setText(String.valueOf(m_iRed));
		// Typed values are taken only when focus is lost; the key listener handles Enter and
		// Escape.
		m_textfieldRed.addKeyListener(this);
		m_textfieldRed.addFocusListener(this);

		m_textfieldGreen.setBounds(330, 55, 40, 20);
		m_textfieldGreen.setText(String.valueOf(m_iGreen));
		m_textfieldGreen.addKeyListener(this);
		m_textfieldGreen.addFocusListener(this);

		m_textfieldBlue.setBounds(330, 95, 40, 20);
		m_textfieldBlue.setText(String.valueOf(m_iBlue));
		m_textfieldBlue.addKeyListener(this);
		m_textfieldBlue.addFocusListener(this);

		m_textfieldAlpha.setBounds(330, 135, 40, 20);
		m_textfieldAlpha.setText(String.valueOf(m_iAlpha));
		m_textfieldAlpha.addKeyListener(this);
		m_textfieldAlpha.addFocusListener(this);

		m_buttonApply.setBounds(270, 170, 100, 30);
		m_buttonApply.addActionListener(this);
		m_buttonApply.addKeyListener(this);

		m_buttonCancel.setBounds(5, 170, 100, 30);
		m_buttonCancel.addActionListener(this);
		m_buttonCancel.addKeyListener(this);

		labelRed.setBounds(5, 15, 50, 20);
		labelGreen.setBounds(5, 55, 50, 20);
		labelBlue.setBounds(5, 95, 50, 20);
		labelAlpha.setBounds(5, 135, 50, 20);

		this.setSize(385, 235);
		this.setTitle("RGB color chooser");
		this.setResizable(false);
		// The close handler is registered only for modal dialogs, so closing a non-modal one by
		// its window frame leaves the selection null.
		if (modal) {
			this.addWindowListener(this);
		}

		this.getContentPane().setLayout(null);
		// Tab order follows the order in which components are added below, so the text fields come
		// first, then OK and Cancel.
		this.setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());

		this.getContentPane().add(m_textfieldRed);
		this.getContentPane().add(m_textfieldGreen);
		this.getContentPane().add(m_textfieldBlue);
		this.getContentPane().add(m_textfieldAlpha);
		this.getContentPane().add(m_buttonApply);
		this.getContentPane().add(m_buttonCancel);
		this.getContentPane().add(m_panelRed);
		this.getContentPane().add(m_panelGreen);
		this.getContentPane().add(m_panelBlue);
		this.getContentPane().add(m_panelAlpha);
		this.getContentPane().add(m_panelResult);
		this.getContentPane().add(m_sliderRed);
		this.getContentPane().add(m_sliderGreen);
		this.getContentPane().add(m_sliderBlue);
		this.getContentPane().add(m_sliderAlpha);
		this.getContentPane().add(labelRed);
		this.getContentPane().add(labelGreen);
		this.getContentPane().add(labelBlue);
		this.getContentPane().add(labelAlpha);
		if (defaultColor==null) {
			m_sliderRed.setEnabled(false);
			m_textfieldRed.setEnabled(false);
			m_sliderGreen.setEnabled(false);
			m_textfieldGreen.setEnabled(false);
			m_sliderBlue.setEnabled(false);
			m_textfieldBlue.setEnabled(false);
		}
		
		m_textfieldRed.requestFocus();
	}
	
	/**
	 * Enables or disables the opacity controls. While they are disabled, the preset alpha still
	 * goes into the result.
	 */
	private void setAlpha(boolean fAlpha) {
		m_sliderAlpha.setEnabled(fAlpha);
		m_textfieldAlpha.setEnabled(fAlpha);
	}

	
	/**
	 * Takes opacity as a fraction from 0 to 1; for example, 0.4 gives round(102.0) = 102. The
	 * slider's change event then copies it into m_iAlpha.
	 */
	private void setAlphaValue(float alpha) {
		m_sliderAlpha.setValue(Math.round(alpha*255));
		m_textfieldAlpha.setText(String.valueOf(Math.round(alpha*255)));
	}
	
	public Color getSelectedColor() {
		return m_selectedColor;
	}

	/**
	 * Only the slider that fired updates its channel, but all four fields are rewritten, which
	 * also discards any uncommitted text.
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == m_sliderRed) {
			m_iRed = m_sliderRed.getValue();
		} else if (e.getSource() == m_sliderGreen) {
			m_iGreen = m_sliderGreen.getValue();
		} else if (e.getSource() == m_sliderBlue) {
			m_iBlue = m_sliderBlue.getValue();
		} else if (e.getSource() == m_sliderAlpha) {
			m_iAlpha = m_sliderAlpha.getValue();
		}

		this.repaint();

		m_textfieldRed.setText(String.valueOf(m_iRed));
		m_textfieldGreen.setText(String.valueOf(m_iGreen));
		m_textfieldBlue.setText(String.valueOf(m_iBlue));
		m_textfieldAlpha.setText(String.valueOf(m_iAlpha));
	}

	/**
	 * OK builds the color from the working channels including alpha, even when the opacity
	 * controls are disabled. Cancel restores the default, which may be null.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_buttonApply) {
			m_selectedColor = new Color(m_iRed, m_iGreen, m_iBlue, m_iAlpha);
			this.setVisible(false);
			this.dispose();
		} else if (e.getSource() == m_buttonCancel) {
			m_selectedColor = m_defaultColor;
			this.setVisible(false);
			this.dispose();
		}
	}

	// only windowClosing is important, but we have to implement every methode
	public void windowClosing(WindowEvent e) {
		// Keeps a choice already made by OK or Cancel; otherwise a close counts as cancel.
		if (m_selectedColor == null) {
			m_selectedColor = m_defaultColor;
		}
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	// key events
	public void keyPressed(KeyEvent e) {
		// Enter in a text field moves focus to OK, which commits that field via focusLost, and a
		// second Enter on OK clicks it. Escape on a field or button cancels.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (e.getSource() == m_buttonApply) {
				m_buttonApply.doClick();
			} else {
				m_buttonApply.requestFocus();
			}
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			m_buttonCancel.doClick();
		}
	}

	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}

	public void focusGained(FocusEvent e) {
		if (e.getSource() == m_textfieldRed) {
			// Selecting the whole text lets a newly typed value replace the old one.
			m_textfieldRed.selectAll();
		} else if (e.getSource() == m_textfieldGreen) {
			m_textfieldGreen.selectAll();
		} else if (e.getSource() == m_textfieldBlue) {
			m_textfieldBlue.selectAll();
		} else if (e.getSource() == m_textfieldAlpha) {
			m_textfieldAlpha.selectAll();
		}
	}

	/**
	 * Commits a typed channel: it parses the text, clamps it to 0 to 255 and pushes it to the
	 * slider, whose change event rewrites the fields. For example, "300" becomes 255 and "-4"
	 * becomes 0, while text that is not an integer is reset to the last value.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() == m_textfieldRed) {
			try {
				int iValue = Integer.parseInt(m_textfieldRed.getText());
				m_iRed = Math.max(0, Math.min(255, iValue));
				m_textfieldRed.setText(String.valueOf(m_iRed));
				m_sliderRed.setValue(m_iRed);
			} catch (NumberFormatException x) {
				m_textfieldRed.setText(String.valueOf(m_iRed));
			}
		} else if (e.getSource() == m_textfieldGreen) {
			try {
				int iValue = Integer.parseInt(m_textfieldGreen.getText());
				m_iGreen = Math.max(0, Math.min(255, iValue));
				m_textfieldGreen.setText(String.valueOf(m_iGreen));
				m_sliderGreen.setValue(m_iGreen);
			} catch (NumberFormatException x) {
				m_textfieldGreen.setText(String.valueOf(m_iGreen));
			}
		} else if (e.getSource() == m_textfieldBlue) {
			try {
				int iValue = Integer.parseInt(m_textfieldBlue.getText());
				m_iBlue = Math.max(0, Math.min(255, iValue));
				m_textfieldBlue.setText(String.valueOf(m_iBlue));
				m_sliderBlue.setValue(m_iBlue);
			} catch (NumberFormatException x) {
				m_textfieldBlue.setText(String.valueOf(m_iBlue));
			}
		} else if (e.getSource() == m_textfieldAlpha) {
			try {
				int iValue = Integer.parseInt(m_textfieldAlpha.getText());
				m_iAlpha = Math.max(0, Math.min(255, iValue));
				m_textfieldAlpha.setText(String.valueOf(m_iAlpha));
				m_sliderAlpha.setValue(m_iAlpha);
			} catch (NumberFormatException x) {
				m_textfieldAlpha.setText(String.valueOf(m_iAlpha));
			}
		}
	}
}

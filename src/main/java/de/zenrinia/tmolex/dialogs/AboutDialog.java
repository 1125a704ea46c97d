/*
 * Builds and shows the program's about window: product name, version and release date from the
 * resource bundle, a scaled logo, contact and publication lines, and a logo footer. The
 * constructor builds everything through jbInit. The class then acts as its own mouse listener for
 * the web, support and publication labels, which highlight on hover and open their URL in a
 * browser on click. One CbGbConstraints object is reused and changed between adds, so each
 * component's placement depends on the values set just before its add call.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TxMainFrame;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * About dialog
 * @category Dialog
 */
public class AboutDialog extends JFrame implements MouseListener {
	/**
	 * Text for the address and web link comes from the shared basics bundle, and all other text
	 * from the application's bundle.
	 */
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	protected static ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

	private CbPanel pAll;
	/**
	 * Added as an empty panel below the publication line, and nothing in this class puts anything
	 * in it.
	 */
	protected CbPanel pButtonProgress;

	private static final long serialVersionUID = 888L;

	/**
	 * A place to put the image.
	 */
	private CbLabel imageLabel;
	private CbLabel lbAddress;
	private CbLabel lbWeb;
	private CbLabel lbEmail;
	private CbLabel lbPublished;
	protected CbGbConstraints gbc;

	public AboutDialog() {
		this(null);
	}

	/**
	 * The parent is used only to position the window. With null, setLocationRelativeTo centers it
	 * on the screen.
	 */
	public AboutDialog(Frame parent) {
		// create the dialog:
		setBackground(Resources.COSMO_GREY_BACKGROUND);
		setLayout(new GridBagLayout());

		// init all the modules components:
		try {
			// A failure while building is logged as a warning, and the window keeps whatever
			// components were added before the exception.
			jbInit();
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		setLocationRelativeTo(parent);
	}

	/**
	 * Method to build the Form for the overall Panel
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		// The window starts at 620 by 660 while its preferred size asks for 620 by 680, so a later
		// pack would use the taller value.
		setSize(620, 660);
		int width = 620;
		int heigth = 680;

		// set preferences of dialog
		setPreferredSize(new Dimension(width, heigth));

		pAll = new CbPanel();
		pAll.setLayout(new GridBagLayout());
		pAll.setOpaque(false);
		pAll.setBorder(BorderFactory.createLineBorder(Color.black, 1));

		// GridBagLayout copies the constraints on each add, which is why one object can be changed
		// and reused for every component below.
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc.insets = new Insets(10, 10, 10, 10);

		gbc.setNewRow(1, GridBagConstraints.HORIZONTAL);

		CbLabel lbProduct = new CbLabel(TxMainFrame.product);
		lbProduct.setOpaque(false);
		lbProduct.setFont(Resources.FONT_APPLICATION_NAME);
		lbProduct.setHorizontalAlignment(CbLabel.CENTER);
		pAll.add(lbProduct, gbc);
		gbc.insets = new Insets(5, 10, 5, 10);

		CbLabel lbVersion = new CbLabel(resBTmoleX.getString("LAB_VERSION") + " "
				+ TxMainFrame.getVersion() + " ("
				+ resBTmoleX.getString("VERSION_DATE") + ")");
		lbVersion.setOpaque(false);
		lbVersion.setFont(Resources.FONT_APPLICATION_VERSION);
		lbVersion.setHorizontalAlignment(CbLabel.CENTER);
		pAll.add(lbVersion, gbc);

		// gets the logo-image from the resource file

		ImageIcon imageicon = new ImageIcon(TxMainFrame.class
				.getResource("pics/logo_trans_s200.png"));
		Image image = imageicon.getImage();

		// The logo is scaled to 270 by 270 pixels whatever the source file's size.
		image = image.getScaledInstance(270, 270, Image.SCALE_SMOOTH);

		imageicon.setImage(image);

		// sets a label with the image
		imageLabel = new CbLabel(imageicon);

		CbPanel imagePane = new CbPanel();
		imagePane.setLayout(new GridBagLayout());
		imagePane.setOpaque(false);

		lbAddress = new CbLabel(resBCbasics.getString("LAB_DEVELOPED_AND_COPY"),
				CbLabel.LEFT);
		// The address label gets the listener too, but the mouse handlers test only the web, email
		// and publication labels, so it reacts to nothing.
		lbAddress.addMouseListener(this);
		lbAddress.setOpaque(false);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(40, 20, 0, 0);
		imagePane.add(lbAddress, gbc);

		lbWeb = new CbLabel(resBCbasics.getString("WEB_ZENRINIA_COM"),
				CbLabel.LEFT);
		lbWeb.addMouseListener(this);
		lbWeb.setOpaque(false);
		gbc.insets = new Insets(5, 20, 0, 0);
		imagePane.add(lbWeb, gbc);

		lbEmail = new CbLabel(resBTmoleX.getString("SUPPORT_EMAIL"));
		lbEmail.addMouseListener(this);
		lbEmail.setOpaque(false);
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(40, 20, 0, 0);
		imagePane.add(lbEmail, gbc);

		gbc.setNewRow(1, GridBagConstraints.HORIZONTAL);
		imagePane.add(Box.createHorizontalGlue(), gbc);

		CbLabel labelVersion = new CbLabel(resBTmoleX.getString("LAB_CONTACT_PHONE"));
		labelVersion.setOpaque(false);
		gbc.insets = new Insets(2, 20, 0, 0);
		imagePane.add(labelVersion, gbc);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		gbc.insets = CbGbConstraints.GBC_INSETS;
		// The text panel takes one cell at the west, and the logo added next with REMAINDER sits
		// to its east on the same row.
		pAll.add(imagePane, gbc);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 10, 0, 10);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pAll.add(imageLabel, gbc);

		lbPublished = new CbLabel(resBTmoleX.getString("PUBLISHED_IN"));
		lbPublished.setOpaque(false);
		lbPublished.addMouseListener(this);
		gbc.insets = new Insets(10, 20, 10, 10);
		pAll.add(lbPublished, gbc);

		pButtonProgress = new CbPanel(new GridBagLayout());
		pButtonProgress.setOpaque(false);

		gbc.setNewRow(1, GridBagConstraints.HORIZONTAL);
		pAll.add(pButtonProgress, gbc);
		// With fill BOTH and a vertical weight of 0.1, this glue row is given extra height on
		// pAll. That keeps the rows above it together, while the footer logo added next with
		// weight 0 stays at its own height.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 0.1;
		gbc.insets = new Insets(0, 0, 0, 0);
		pAll.add(Box.createVerticalGlue(), gbc);

		// set Image
		gbc.insets = CbGbConstraints.GBC_NULL;
		CbLabel lbImgZenrinia = new CbLabel(Resources.ZENRINIA_LOGO_2013);
		lbImgZenrinia.setOpaque(true);
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pAll.add(lbImgZenrinia, gbc);

		gbc.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		// Weights of 1 in both directions with fill BOTH let pAll grow with the window's content
		// pane.
		this.getContentPane().add(pAll, gbc);

	}

	/**
	 * cleans up and quits
	 */
	void cancel() {
		setVisible(false);
		dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// The source is matched against each clickable label by equals. Any exception from opening
		// the browser is caught and ignored, so nothing is shown when the open fails.
		if (e.getSource().equals(lbWeb)) {
			try {
				OpenHelper.openBrowserWithUrl(resBCbasics.getString("URL_ZENRINIA_COM"));
			} catch (Exception ex) {
			}
		} else if (e.getSource().equals(lbEmail)) {
			try {
				OpenHelper.openBrowserWithUrl(resBTmoleX.getString("SUPPORT_EMAIL_URL"));
			} catch (Exception ex) {
			}
		} else if (e.getSource().equals(lbPublished)) {
			try {
				OpenHelper.openBrowserWithUrl(resBTmoleX.getString("PUBLISHED_IN_URL"));
			} catch (Exception ex) {
			}
		}
	}

	protected void closeDialog() {
		this.dispose();
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		// Hover marks a link label by making it opaque with a light grey background and switching
		// the whole window's cursor to a hand.
		if (e.getSource().equals(lbWeb)) {
			lbWeb.setOpaque(true);
			lbWeb.setBackground(Resources.COSMO_LIGHT_GREY);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else if (e.getSource().equals(lbEmail)) {
			lbEmail.setOpaque(true);
			lbEmail.setBackground(Resources.COSMO_LIGHT_GREY);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else if (e.getSource().equals(lbPublished)) {
			lbPublished.setOpaque(true);
			lbPublished.setBackground(Resources.COSMO_LIGHT_GREY);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		}

	}

	public void mouseExited(MouseEvent e) {
		// Undoes mouseEntered for the same label: it becomes transparent again, its background is
		// cleared to null so the parent shows through, and the window gets the default cursor
		// back.
		if (e.getSource().equals(lbWeb)) {
			lbWeb.setOpaque(false);
			lbWeb.setBackground(null);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else if (e.getSource().equals(lbEmail)) {
			lbEmail.setOpaque(false);
			lbEmail.setBackground(null);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else if (e.getSource().equals(lbPublished)) {
			lbPublished.setOpaque(false);
			lbPublished.setBackground(null);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

}

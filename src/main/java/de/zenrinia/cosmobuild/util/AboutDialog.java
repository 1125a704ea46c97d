/*
 * Builds and shows an about dialog with the product name, version, contact rows, a scaled image, a
 * hidden close button and a bottom logo. The constructor calls jbInit to build the panel tree and
 * hooks window closing to cancel. One CbGbConstraints object is changed and reused for every add,
 * and GridBagLayout copies it at each add, so each component keeps only the values set just before
 * its own add. The dialog is its own mouse listener: mouseClicked opens URLs from resource bundles
 * or disposes the dialog, and mouseEntered and mouseExited give the web and email labels a hover
 * highlight.
 */
package de.zenrinia.cosmobuild.util;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.cosmobuild.COSMObuild;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

public class AboutDialog extends JDialog implements MouseListener {


    /**
     * Classpath path of the image that jbInit loads through the system class loader.
     */
    private static String imageBuilder = "de/zenrinia/cosmobuild/resources/COSMObuild256.png";
    /**
     * Bundle for the version prefix, contact texts, web URL and close button text.
     */
    protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    /**
     * Outer panel with a black line border that holds every row and is added to the content pane
     * last.
     */
    private CbPanel pAll;
    protected CbPanel pButtonProgress;

    private static final long serialVersionUID = 888L;

    private CbLabel imageLabel;
    private CbLabel lbAddress;
    private CbLabel lbWeb;
    private CbLabel lbEmail;

    protected CbButton btnClose;

    /**
     * Shared constraints; reordering the adds or the assignments between them changes which values
     * each component gets.
     */
    protected CbGbConstraints gbc;


    public AboutDialog(JFrame parent) {
        super(parent);
        setBackground(Resources.COSMO_GREY_BACKGROUND);
        setLayout(new GridBagLayout());
        setLocationRelativeTo(parent);
        // Any exception from jbInit is logged as SEVERE and swallowed, so the dialog is still
        // created, possibly only partly built.
        try {
            jbInit();
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.SEVERE, e.getMessage(), e);
        }

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }


    private void jbInit() throws Exception {

        // The first character of the file separator picks the size: '/' gives 600 by 600, anything
        // else 500 by 600; the preferred height is always 20 more, for example 620.
        char s = System.getProperty("file.separator").toCharArray()[0];
        if (s == '/') {
            setSize(600, 600);
            setPreferredSize(new Dimension(600, 600 + 20));
        } else {
            setSize(500, 600);
            setPreferredSize(new Dimension(500, 600 + 20));
        }

        pAll = new CbPanel();
        pAll.setLayout(new GridBagLayout());
        pAll.setOpaque(false);
        pAll.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc.insets = new Insets(10, 10, 10, 10);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);

        CbLabel lbProduct = new CbLabel(COSMObuild.PRODUCT);
        lbProduct.setOpaque(false);
        lbProduct.setFont(Resources.FONT_APPLICATION_NAME);
        lbProduct.setHorizontalAlignment(SwingConstants.CENTER);
        pAll.add(lbProduct, gbc);
        // Rows after the title use smaller vertical insets.
        gbc.insets = new Insets(5, 10, 5, 10);
        // The text is the bundle prefix, then the version, then the date in parentheses.
        CbLabel lbVersion = new CbLabel(resBCbasics.getString("LAB_VERSION")
                + COSMObuild.VERSION + " (" + COSMObuild.resBCbuild.getString("VERSION_DATE") + ")");
        lbVersion.setOpaque(false);
        lbVersion.setFont(Resources.FONT_APPLICATION_VERSION);
        lbVersion.setHorizontalAlignment(SwingConstants.CENTER);

        pAll.add(lbVersion, gbc);

        // If the resource is not found, getSystemResource returns null and ImageIcon throws, which
        // the constructor's catch logs.
        ImageIcon imageicon = new ImageIcon(ClassLoader.getSystemResource(imageBuilder));
        Image image = imageicon.getImage();
        // The image is stretched to a fixed 250 by 200, whatever its own aspect ratio.
        image = image.getScaledInstance((250 * 1), (200 * 1),
                Image.SCALE_SMOOTH);
        imageicon.setImage(image);

        imageLabel = new CbLabel(imageicon);


        CbPanel imagePane = new CbPanel();
        imagePane.setLayout(new GridBagLayout());
        imagePane.setOpaque(false);

        // The text, web and email labels stack in imagePane, each left-anchored with a 20-pixel
        // left inset.
        lbAddress = new CbLabel(resBCbasics.getString("LAB_DEVELOPED_AND_COPY"), SwingConstants.LEFT);
        lbAddress.addMouseListener(this);
        lbAddress.setOpaque(false);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 20, 0, 0);
        imagePane.add(lbAddress, gbc);

        lbWeb = new CbLabel(resBCbasics.getString("WEB_ZENRINIA_COM"), SwingConstants.LEFT);
        lbWeb.addMouseListener(this);
        lbWeb.setOpaque(false);
        gbc.insets = new Insets(5, 20, 0, 0);
        imagePane.add(lbWeb, gbc);

        // gridwidth 1 leaves the email label open-ended, so the glue added next finishes that row.
        lbEmail = new CbLabel("Email: " + COSMObuild.resBCbuild.getString("SUPPORT_EMAIL"));
        lbEmail.addMouseListener(this);
        lbEmail.setOpaque(false);
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 20, 0, 0);
        imagePane.add(lbEmail, gbc);

        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        imagePane.add(Box.createHorizontalGlue(), gbc);

        // The phone label goes on its own row, with a 2-pixel top inset.
        CbLabel lbContactPhone = new CbLabel(
                COSMObuild.resBCbuild.getString("LAB_CONTACT_PHONE"));

        lbContactPhone.setOpaque(false);
        gbc.insets = new Insets(2, 20, 0, 0);
        imagePane.add(lbContactPhone, gbc);


        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 1;
        // imagePane takes one cell of pAll; the image label added next takes the rest of that row,
        // anchored east.
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pAll.add(imagePane, gbc);


        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(40, 10, 0, 10);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pAll.add(imageLabel, gbc);

        pButtonProgress = new CbPanel(new GridBagLayout());
        pButtonProgress.setOpaque(false);

        // The close button starts hidden, but a click on it still disposes the dialog through
        // mouseClicked.
        btnClose = new CbButton(resBCbasics.getString("BTN_CLOSE"));
        btnClose.addMouseListener(this);
        btnClose.setVisible(false);

        gbc.gridwidth = 1;
        gbc.insets = new Insets(10, 20, 2, 100);
        pButtonProgress.add(btnClose, gbc);

        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pButtonProgress.add(Box.createHorizontalGlue(), gbc);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pAll.add(pButtonProgress, gbc);


        // Vertical glue with weighty 0.1 takes the spare height, so the rows above stay at the top
        // and the logo stays at the bottom.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.1;
        gbc.insets = new Insets(0, 0, 0, 0);
        pAll.add(Box.createVerticalGlue(), gbc);


        // The logo has no insets, no vertical weight and fills the full width.
        gbc.insets = CbGbConstraints.GBC_NULL;
        CbLabel lbImgZenrinia = new CbLabel(Resources.ZENRINIA_LOGO_2013);
        lbImgZenrinia.setOpaque(true);
        gbc.weighty = 0.0;

        gbc.fill = GridBagConstraints.HORIZONTAL;
        pAll.add(lbImgZenrinia, gbc);

        // JDialog passes the add to its content pane, whose layout the constructor set to
        // GridBagLayout; fill BOTH with weights 1 lets pAll fill the dialog.
        gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        getContentPane().add(pAll, gbc);

    }

    /**
     * Hides the dialog, then releases its window resources.
     */
    void cancel() {
        setVisible(false);
        dispose();
    }

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     */
    public void mouseClicked(MouseEvent e) {
        // Picks the action by the event's source component; sources that match none of the
        // branches are ignored.
        if (e.getSource().equals(lbWeb)) {
            try {
                // A failure to open the browser is logged at INFO level and the dialog stays open.
                OpenHelper.openBrowserWithUrl(resBCbasics.getString("URL_ZENRINIA_COM"));
            } catch (Exception ex) {
                CbLog.getErrorLogger().log(Level.INFO, ex.getMessage(), ex);
            }
        } else if (e.getSource().equals(lbEmail)) {
            try {
                OpenHelper.openBrowserWithUrl(COSMObuild.resBCbuild.
                        getString("SUPPORT_EMAIL_URL"));
            } catch (Exception ex) {
                CbLog.getErrorLogger().log(Level.INFO, ex.getMessage(), ex);
            }
        } else if ((e.getSource().equals(pAll) && e.getClickCount() > 1) || e.getSource().equals(btnClose)) {
            dispose();
        }
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent e) {

    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent e) {

    }

    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent e) {
        // The label is made opaque so its grey background paints; the hand cursor is set on the
        // whole dialog, not on the label.
        if (e.getSource().equals(lbWeb)) {
            lbWeb.setOpaque(true);
            lbWeb.setBackground(Resources.COSMO_LIGHT_GREY);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (e.getSource().equals(lbEmail)) {
            lbEmail.setOpaque(true);
            lbEmail.setBackground(Resources.COSMO_LIGHT_GREY);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(MouseEvent e) {
        // Undoes the hover: transparent label, null background and the default cursor on the
        // dialog.
        if (e.getSource().equals(lbWeb)) {
            lbWeb.setOpaque(false);
            lbWeb.setBackground(null);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else if (e.getSource().equals(lbEmail)) {
            lbEmail.setOpaque(false);
            lbEmail.setBackground(null);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

}

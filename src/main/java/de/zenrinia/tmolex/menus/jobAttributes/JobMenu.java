/*
 * Builds a vertical menu bar of job-type categories, each a submenu filled with the
 * JobTypeItemValue entries whose header equals the submenu title. Below it sits a column of
 * labels, one per category. Choosing an item, by click or through setActJobType, writes its text
 * into the matching label, blanks the others and records the item's header, action command and
 * text as the current job type. Only a click calls back the JobMenuInterface. The constructor
 * preselects the first geometry-optimization item.
 */
package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.TmoleX;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Menu for job selection.
 */
@SuppressWarnings("serial") public class JobMenu extends CbPanel implements
	ActionListener {

    // ~ Instance fields
    // --------------------------------------------------------

    private final LayoutManager grid = new GridLayout(0, 1);
    /**
     * Menu titles act as keys: initMenu matches them against item headers and setLabel against
     * label names, so these resource strings must equal the headers used by JobTypeItemValue.
     */
    private final SpecialMenu mGeo = new SpecialMenu(TmoleX.resBTmoleX
            .getString("MI_JOB_TYPE_GEOMETRY_OPTIMIZATION")); //$NON-NLS-1$
    private final SpecialMenu mSpectra =
            new SpecialMenu(TmoleX.resBTmoleX
                    .getString("MI_JOB_TYPE_SPECTRA_EXCITED_STATES")); //$NON-NLS-1$
    private final SpecialMenu mSp = new SpecialMenu(TmoleX.resBTmoleX
            .getString("MI_JOB_TYPE_SINGLE_POINT")); //$NON-NLS-1$
    private final SpecialMenu mSpProp = new SpecialMenu(TmoleX.resBTmoleX
            .getString("MI_JOB_TYPE_SINGLE_POINT_PROPERTIES")); //$NON-NLS-1$
    private final SpecialMenu mPopAna = new SpecialMenu(TmoleX.resBTmoleX
            .getString("MI_JOB_TYPE_POPULATION_ANALYSES")); //$NON-NLS-1$
    private final SpecialMenu mPes = new SpecialMenu(TmoleX.resBTmoleX
            .getString("MI_JOB_TYPE_PES")); //$NON-NLS-1$
    private final SpecialMenu mTrans = new SpecialMenu(TmoleX.resBTmoleX
            .getString("MI_JOB_TYPE_TRANS")); //$NON-NLS-1$
    private final JobTypeItemValue[] items = JobTypeItemValue.getItemValues();

    private final JMenuBar jobMenu;

    // Layout
    private final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
    private final CbPanel pLabelList = new CbPanel(new GridBagLayout());
    private final ArrayList<CbLabel> arrLabels = new ArrayList<CbLabel>();

    // Actual selected job type
    private String actJobType;
    /**
     * actJobType holds the chosen item's header, actJobTypeIdentifier its action command (the job
     * type) and actJobTypeName its display text.
     */
    private String actJobTypeIdentifier;
    private String actJobTypeName;
    private final JobMenuInterface jobMenuInterface;

    public JobMenu(JobMenuInterface jobMenuInterface) {
	super(new GridBagLayout());
	this.jobMenuInterface = jobMenuInterface;
	jobMenu = new JMenuBar();
	jobMenu.setLayout(grid);
	// init must run before the setLabel call at the end, because setLabel only searches labels
	// that addLabel has already created.
	init();

	gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
	add(jobMenu, gbc);

	// add label
	gbc.setNewRow(1.0, GridBagConstraints.NONE);
	add(pLabelList, gbc);

	setLabel(mGeo.getItem(0));
    }

    private void init() {
	jobMenu.add(mGeo);
	initMenu(mGeo);
	jobMenu.add(mSpectra);
	initMenu(mSpectra);
	jobMenu.add(mSp);
	initMenu(mSp);
	jobMenu.add(mSpProp);
	initMenu(mSpProp);
	jobMenu.add(mPopAna);
	initMenu(mPopAna);
    }

    /**
     * Each matching item is named after its header and carries its job type as its action command;
     * setLabel reads both back later. Items keep the order returned by getItemValues.
     */
    private void initMenu(final SpecialMenu sMenu) {
	for (final JobTypeItemValue item : items) {
	    if (item.getHeader().equals(sMenu.getText())) {
		final JMenuItem mi = new JMenuItem(item.getText());
		mi.setName(item.getHeader());
		mi.setActionCommand(item.getJobType());
		mi.addActionListener(this);
		sMenu.add(mi);
	    }
	}
	addLabel(sMenu);
    }

    private void addLabel(final SpecialMenu sMenu) {
	final CbLabel lab = new CbLabel(" -- " + sMenu.getText()); //$NON-NLS-1$
	lab.setName(sMenu.getText());
	// A fixed 100x19 size keeps the label column steady while the text switches between an item
	// name and the blank placeholder.
	lab.setMinimumSize(new Dimension(100, 19));
	lab.setPreferredSize(new Dimension(100, 19));
	gbc.setNewRow(1.0, GridBagConstraints.NONE);
	pLabelList.add(lab, gbc);
	arrLabels.add(lab);
    }

    /**
     * The label whose name equals the item's header shows the item text, and every other label
     * gets two spaces. For example, choosing an item under the single-point header leaves only the
     * single-point label filled. If no label matches, the stored selection is left unchanged.
     */
    private void setLabel(final JMenuItem mi) {
	for (final CbLabel lab : arrLabels) {
	    if (lab.getName().equals(mi.getName())) {
		lab.setText(mi.getText());
		actJobType = mi.getName();
		actJobTypeIdentifier = mi.getActionCommand();
		actJobTypeName = mi.getText();
	    } else {
		lab.setText("  "); //$NON-NLS-1$
	    }
	}
    }

    // ~ Methods
    // ----------------------------------------------------------------

    public String getActJobType() {
	return actJobType;
    }

    public void setActJobType(final String jobTypeMenuItemText) {
	// Selects every item whose text matches, so with duplicate texts the last one wins; unknown
	// text changes nothing. The cast holds because init adds only SpecialMenu instances to the
	// bar.
	for (Component sMenu : jobMenu.getComponents()) {
	    for (Component item : ((SpecialMenu) sMenu).getMenuComponents()) {
		if (((JMenuItem) item).getText().equals(jobTypeMenuItemText)) {
		    setLabel((JMenuItem) item);
		}
	    }
	}
    }

    /**
     * Shows the selected menu item and notifies the job menu interface.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
	if (e.getSource() instanceof JMenuItem) {
	    setLabel((JMenuItem) e.getSource());
	    jobMenuInterface.actionJobTypeSelection();
	}
    }

    /**
     * Compares the stored header, not the item text, with the geometry-optimization title.
     */
    public boolean selJobTypeIsGeo() {
	return actJobType.equals(TmoleX.getResBString("MI_JOB_TYPE_GEOMETRY_OPTIMIZATION"));
    }

    public String getActJobTypeName() {
	return actJobTypeName;
    }

    public String getActJobTypeIdentifier() {
	return actJobTypeIdentifier;
    }

    // ~ Innerclasses
    // -----------------------------------------------------------

    class SpecialMenu extends JMenu {

	public SpecialMenu(final String title) {
	    super(title);
	    setIcon(Resources.ICON_MENU_ARROW_16);
	    setHorizontalTextPosition(SwingConstants.LEADING);
	    setHorizontalAlignment(SwingConstants.TRAILING);
	}

	/**
	 * Minimum and maximum equal the preferred size, so layouts that honor them keep each menu at
	 * its natural size.
	 */
	@Override public Dimension getMinimumSize() {
	    return getPreferredSize();
	}

	@Override public Dimension getMaximumSize() {
	    return getPreferredSize();
	}

	/**
	 * Acts only when the requested state differs from the current one. The popup opens beside the
	 * menu (x = width, y = 0) when the menu sits in the bar, or below it (y = height) when nested
	 * in another popup.
	 */
	@Override public void setPopupMenuVisible(final boolean b) {
	    final boolean isVisible = isPopupMenuVisible();
	    if (b != isVisible) {
		if ((b == true) && isShowing()) {
		    int x = 0;
		    int y = 0;
		    final Container parent = getParent();
		    if (parent instanceof JPopupMenu) {
			x = 0;
			y = getHeight();
		    } else {
			x = getWidth();
			y = 0;
		    }
		    getPopupMenu().show(this, x, y);
		} else {
		    getPopupMenu().setVisible(false);
		}
	    }
	}
    }
}

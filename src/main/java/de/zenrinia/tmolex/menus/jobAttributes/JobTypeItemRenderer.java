/*
 * Draws each JobTypeItemValue in a list as "header - text" on one reused opaque label. On every
 * call it reads the level of the active job's job type from ProjectList to decide whether the item
 * is enabled. Unselected rows are colored by which of the seven HEADER entries their header
 * equals; selected rows use the list's selection colors.
 */
package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Renders job type items, colored by their header. For some job levels,
 * certain excited state items are shown as disabled.
 */
@SuppressWarnings("serial") class JobTypeItemRenderer extends JLabel implements
	ListCellRenderer {

    // ~ Instance fields
    // --------------------------------------------------------

    private ProjectList projectList;

    // ~ Constructors
    // -----------------------------------------------------------

    public JobTypeItemRenderer(ProjectList projectList) {
	this.projectList = projectList;
	// Opaque is needed for the background colors set below to be painted, since a JLabel is
	// transparent by default.
	setOpaque(true);
	setHorizontalAlignment(SwingConstants.LEFT);
	setVerticalAlignment(SwingConstants.CENTER);
    }

    // ~ Methods
    // ----------------------------------------------------------------

    /*
     * Returns the label set up to display the header and text of the value.
     */
    @Override
    public Component getListCellRendererComponent(final JList list,
	    final Object value, final int index, final boolean isSelected,
	    final boolean cellHasFocus) {

	// Excited state items 3 to 5 are not available for job levels CC2, ADC2 and MP2
	if ((projectList.getActJob().getJobType().getLevel() == JobType.CC2)) {
	    // This one label is reused for every cell. For levels other than CC2, ADC2 and MP2, every
	    // item is enabled. Value must be non-null here.
	    if (((JobTypeItemValue) value).getText().equals(JobTypeItemValue.SPECTRA_EXCITED_STATES[3])) {
		setEnabled(false);
		setFocusable(false);
	    } else if (((JobTypeItemValue) value).getText().equals(JobTypeItemValue.SPECTRA_EXCITED_STATES[4])) {
		setEnabled(false);
		setFocusable(false);
	    } else if (((JobTypeItemValue) value).getText().equals(JobTypeItemValue.SPECTRA_EXCITED_STATES[5])) {
		setEnabled(false);
		setFocusable(false);
	    } else {
		// Any other item is enabled again, undoing a disable left over from a previous cell.
		setEnabled(true);
		setFocusable(true);
	    }

	} else if ((projectList.getActJob().getJobType().getLevel() == JobType.ADC2)) {
	    // Repeats the CC2 rule for the same three items.
	    if (((JobTypeItemValue) value).getText().equals(JobTypeItemValue.SPECTRA_EXCITED_STATES[3])) {
		setEnabled(false);
		setFocusable(false);
	    } else if (((JobTypeItemValue) value).getText().equals(JobTypeItemValue.SPECTRA_EXCITED_STATES[4])) {
		setEnabled(false);
		setFocusable(false);
	    } else if (((JobTypeItemValue) value).getText().equals(JobTypeItemValue.SPECTRA_EXCITED_STATES[5])) {
		setEnabled(false);
		setFocusable(false);
	    } else {
		setEnabled(true);
		setFocusable(true);
	    }
	} else if ((projectList.getActJob().getJobType().getLevel() == JobType.MP2)) {
	   
	    // Same rule again for MP2.
	    if (((JobTypeItemValue) value).getText().equals(JobTypeItemValue.SPECTRA_EXCITED_STATES[3])) {
		setEnabled(false);
		setFocusable(false);
	    } else if (((JobTypeItemValue) value).getText().equals(JobTypeItemValue.SPECTRA_EXCITED_STATES[4])) {
		setEnabled(false);
		setFocusable(false);
	    } else if (((JobTypeItemValue) value).getText().equals(JobTypeItemValue.SPECTRA_EXCITED_STATES[5])) {
		setEnabled(false);
		setFocusable(false);
	    } else {
		setEnabled(true);
		setFocusable(true);
	    }
	} else {
	    // Every other level enables all items.
	    setEnabled(true);
	    setFocusable(true);
	}

	// Selection colors take precedence over the header colors below.
	if (isSelected) {
	    setBackground(list.getSelectionBackground());
	    setForeground(list.getSelectionForeground());
	} else {
	    if (value != null) {
		if (((JobTypeItemValue) value).getHeader().equals(
			JobTypeItemValue.HEADER[0])) {
		    // HEADER[0] to HEADER[6] map to white, three grays growing darker, yellow, green and
		    // orange. A header that matches none keeps the background left by the previous cell.
		    setBackground(Color.white);
		} else if (((JobTypeItemValue) value).getHeader().equals(
			JobTypeItemValue.HEADER[1])) {
		    setBackground(new Color(230, 230, 230));
		} else if (((JobTypeItemValue) value).getHeader().equals(
			JobTypeItemValue.HEADER[2])
			&& (((JobTypeItemValue) value).getHeader()
				.indexOf("Properties") == -1)) {
		    // HEADER[2] gets this gray only when the header text does not contain "Properties".
		    setBackground(new Color(200, 200, 200));
		} else if (((JobTypeItemValue) value).getHeader().equals(
			JobTypeItemValue.HEADER[3])) {
		    setBackground(new Color(150, 150, 150));
		}
		else if (((JobTypeItemValue) value).getHeader().equals(
			JobTypeItemValue.HEADER[4])) {
		    setBackground(Color.yellow);
		}
		else if (((JobTypeItemValue) value).getHeader().equals(
			JobTypeItemValue.HEADER[5])) {
		    setBackground(Color.green);
		}
		else if (((JobTypeItemValue) value).getHeader().equals(
			JobTypeItemValue.HEADER[6])) {
		    setBackground(Color.orange);
		}
	    } else {
		// A null value uses the list's own background and, further down, an empty text.
		setBackground(list.getBackground());
	    }
	    setForeground(list.getForeground());
	}
	if (value != null) {
	    setText(((JobTypeItemValue) value).getHeader() + " - " //$NON-NLS-1$
		    + ((JobTypeItemValue) value).getText());
	} else {
	    setText(""); //$NON-NLS-1$
	}
	// The same label instance is returned for every cell, so each property must be set on every
	// call.
	return this;
    }
}

package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.io.ProgressListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Single shared status bar that also receives load and save progress.
 */
public class MainStatusbar extends JPanel implements ProgressListener {
	private static MainStatusbar m_statusbar;
	
	public static MainStatusbar getStatusbar() {
		if( m_statusbar == null ) m_statusbar = new MainStatusbar();
		return m_statusbar;
	}

	private JLabel m_label = new JLabel( "Welcome to COSMObuild" );
	private JProgressBar m_progressbar = new JProgressBar();

	private MainStatusbar() {
		setLayout( new BorderLayout() );
		add( m_label, BorderLayout.CENTER );
		add( m_progressbar, BorderLayout.EAST );
		this.setBorder( BorderFactory.createEtchedBorder() );
	}

	/**
	 * Used for reporting loading and saving status.
	 * @param strStatus Short name of what is currently done e.g. "Loading files".
	 *                  Use null to indicate there is no new strStatus.
	 * @param iPercent negative integer to indicate indeterminate progress.
	 */
	public void progress(String strStatus, int iPercent){
		if (strStatus != null) {
			// The leading space keeps the text off the etched border.
			m_label.setText( " " + strStatus );
		}
		if (iPercent < 0) {
			m_progressbar.setIndeterminate(true);
		} else {
			m_progressbar.setIndeterminate(false);
			// The bar keeps its default range of 0 to 100, so iPercent is used as-is; values
			// beyond that range are clamped.
			m_progressbar.setValue( iPercent );
		}
	}

	/**
	 * Changes only the label, never the bar; null is ignored.
	 */
	public void setStatusText( String strStatus ) {
		if (strStatus != null) {
			m_label.setText( " " + strStatus );
		}
	}

}

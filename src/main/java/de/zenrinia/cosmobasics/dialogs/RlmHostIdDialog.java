/*
 * Shows a dialog that runs the external RLM utility with the "rlmhostid ether" arguments and
 * displays its standard output in a text area, which a button copies to the system clipboard. The
 * command runs once, synchronously, inside the constructor, and before pack(), so the dialog is
 * sized around the captured text. The info label works as a link: clicking it opens a support URL,
 * picked by comparing the label's current text with resource strings. setTurbomoleSupport swaps
 * that text so that the other URL is picked. Hovering the label shows a hand cursor through the
 * glass pane.
 */
package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.OpenHelper;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class RlmHostIdDialog extends JDialog implements ActionListener, MouseListener {

	/**
	 * Arguments appended after the binary path to build the single command string that is handed
	 * to Runtime.exec.
	 */
	private static final String PARAM_RLM_HOST_ID = "rlmhostid ether";
	private final CbLabel lbInfo = new CbLabel(CbConfiguration.getResBString("LAB_RLM_HOST_ID_INFO"));
	private final CbTextArea taHostIds = new CbTextArea(10, 50);
	private final CbButton btnCopyToClipboard = new CbButton(CbConfiguration.getResBString("BTN_COPY_TO_CLIPBOARD"));
	private final CbButton btnClose = new CbButton(CbConfiguration.getResBString("BTN_CLOSE"));
	private final CbGbConstraints gbc = new CbGbConstraints(GridBagConstraints.BOTH);
	
	public RlmHostIdDialog (Window parent) {
		super(parent);
		setTitle( CbConfiguration.getResBString("DT_RLM_HOST_ID"));
		setLayout(new GridBagLayout());
		init ();
		// The utility runs on the calling thread, so the constructor returns only after all
		// process output has been read; pack() comes after this so the size fits the filled text
		// area.
		taHostIds.setText(callRlmUtil());
		pack();
		// Closing through the window frame goes through close() just as the Close button does, so
		// both paths end in dispose().
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close ();
			}
		});
	}

	private void close() {
		dispose();
	}
	
	private void init () {
		lbInfo.addMouseListener(this);
		btnCopyToClipboard.addActionListener(this);
		btnClose.addActionListener(this);

		// Components are added in order: label, scrollable text area, then the two buttons; the
		// grid placement of each comes from the CbGbConstraints setter called just before it.
		gbc.setNewRow(1.0, 0);
		add (lbInfo,gbc);
		gbc.setFull();
		add (new JScrollPane(taHostIds),gbc);
		gbc.setGBCweightxywf(0.5, 0, 1, 2);
		add (btnCopyToClipboard,gbc);
		gbc.setNewRow(0.5, 0);
		add (btnClose,gbc);
	}
	
	private String callRlmUtil() {
		String answer = "";
		String exeString;
		// A "/" separator is taken as a Unix-like system, where the configured path is called as
		// is; on any other system ".exe" is appended to it.
		if (System.getProperty("file.separator").equals("/")) {
			exeString = CbConfiguration.getRlmUtilBinaryPath()+" "+PARAM_RLM_HOST_ID;
		} else {
			exeString = CbConfiguration.getRlmUtilBinaryPath()+".exe "+PARAM_RLM_HOST_ID;
		}
		
		try {
			Process procRlmHostId = Runtime.getRuntime().exec(exeString);
			answer=setProcessReader(procRlmHostId);
		} catch (Exception e) {
			// Any failure to start the process replaces the output with the service-team text plus
			// the exception message, so the dialog still opens and shows copyable text.
			answer=CbConfiguration.getResBString("MESS_PLEASE_CONTACT_SERVICE_TEAM")+"\n"+e.getMessage();
		}
		
		return answer;
	}
	
	/**
	 * Reads stdout to its end, then stderr to its end, but returns only the stdout lines, each
	 * ending in "\n". An IOException while reading puts its message in front of the stdout
	 * collected so far. An IOException from close() propagates to the catch in callRlmUtil.
	 */
	private String setProcessReader(Process subProcess) throws IOException {
		String answer = "";
		StringBuilder sbOutput = new StringBuilder();
		BufferedReader bin = new BufferedReader( new InputStreamReader( subProcess.getInputStream() ) );
		BufferedReader bine = new BufferedReader( new InputStreamReader( subProcess.getErrorStream() ) );
		
		try {
			String s;
			while ( (s = bin.readLine()) != null ) sbOutput.append(s+"\n");
			StringBuilder sbError = new StringBuilder();
			String s1;
			while ( (s1 = bine.readLine()) != null ) sbError.append(s1+"\n");
		} catch (IOException ioe) {
			answer+=ioe.getMessage();
		} finally {
			answer+=sbOutput.toString();
			bin.close();
			bine.close();
		}
		return answer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ( e.getSource().equals(btnClose) ) {
			close ();
		} else if ( e.getSource().equals(btnCopyToClipboard) ) {
			Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection content = new StringSelection(taHostIds.getText());
			// The selection also serves as clipboard owner; it copies the text area as it is now,
			// including any edits the user made.
			systemClipboard.setContents(content, content);
		}
	}

	/**
	 * Changes the label text so that a later click opens the Turbomole support URL instead of the
	 * default one.
	 */
	public void setTurbomoleSupport () {
		lbInfo.setText(CbConfiguration.getResBString("LAB_RLM_HOST_ID_INFO_TURBOMOLE"));
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource().equals(lbInfo)) {
			// Exact text comparison decides the URL; if the label holds any other text, nothing
			// opens. Browser errors are swallowed.
			if (lbInfo.getText().equals( CbConfiguration.getResBString("LAB_RLM_HOST_ID_INFO") ))
				try {OpenHelper.openBrowserWithUrl(CbConfiguration.getResBString("LAB_ZENRINIA_SUPPORT") );} catch (Exception e1) {}
			else if (lbInfo.getText().equals( CbConfiguration.getResBString("LAB_RLM_HOST_ID_INFO_TURBOMOLE") ))
				try {OpenHelper.openBrowserWithUrl(CbConfiguration.getResBString("LAB_TURBOMOLE_SUPPORT") );} catch (Exception e1) {}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Only the label registers this listener, so the hand cursor appears while the pointer is
		// over it; showing the glass pane makes the cursor apply across the dialog.
		getGlassPane().setCursor (Cursor.getPredefinedCursor (Cursor.HAND_CURSOR));
        getGlassPane().setVisible(true);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		getGlassPane().setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
        getGlassPane().setVisible(false);
	}
	
}

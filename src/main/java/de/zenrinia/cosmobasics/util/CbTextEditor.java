package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Simple text editor.
 *
 *
 */
public class CbTextEditor extends JFrame implements ActionListener, Runnable {
    /**
     * Any value passed to setIcon other than ICON_RUNNING clears the menu icon, so ICON_NULL is
     * just the clearing case.
     */
    public static final int ICON_NULL = 0;
    public static final int ICON_RUNNING = 1;
	private final ImageIcon iconRunning = Resources.ICON_ARROW_CIRCULAR_DOUBLE_16;
	
	ResourceBundle resb = CbConfiguration.resBCbasics;
	
	/** layout manger */
	CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
	
	private CbPanel pAll;
	private CbPanel pStatus;
	private final CbLabel lbFind = new CbLabel(resb.getString("LAB_FIND"));
	private final JTextField tfFind = new CbTextField();
	
	/** text field */
	private JTextPane tpText;
	/** scroll pane */
	private JScrollPane spText;
	/** current displayed file */
	private  File openedFile;
	/** find */
	private final CbButton btnFind = new CbButton(resb.getString("BTN_FIND"));
	
	/** main menu */
	private final JMenuBar menu = new JMenuBar();
	/** file menu */
	private final JMenu mFile = new JMenu(resb.getString("MI_FILE"));
	/** save */
	private final JMenuItem miSave = new JMenuItem(resb.getString("MI_SAVE"));
	/** save as */
	private final JMenuItem miSaveAs = new JMenuItem(resb.getString("MI_SAVE_AS"));
	/** close */
	private final JMenuItem miClose = new JMenuItem(resb.getString("MI_CLOSE"));
	/** edit menu */
	private final JMenu mEdit = new JMenu(resb.getString("MI_EDIT"));
	/** find */
	private final JMenuItem miFind = new JMenuItem(resb.getString("MI_FIND"));
	/** copy */
	private final JMenuItem miCopy = new JMenuItem(resb.getString("MI_COPY"));
	/** paste */
	private final JMenuItem miPaste = new JMenuItem(resb.getString("MI_PASTE"));
	/* next */
	private final CbButton btnNext = new CbButton(resb.getString("BTN_NEXT"));
	/* listener to copy and paste */
	private final ActionListener transferActionListener = new TransferActionListener();
	/** current icon anzeige */
	private CbLabel iconLabelMenu = new CbLabel();
	/** highlighter for finding */
	private final Highlighter.HighlightPainter highLighter = new CbHighLighterPainter(Color.green);

	/**
	 * file  browser path
	 */
	private String lastUsedDir = CbConfiguration.getUserHome();
	
	/** position for next find */
	private int posFind = 0;

	/** document of the textopane */
	private Document doc;
	
	/** move position */
	private static int movePos = 20;
	/** if all window should be closed */
	private static boolean s_closeAll;
	/**
	 * Static and shared by every editor. Each new editor sets it back to true, and a "no" in the
	 * close-all dialog sets it to false.
	 */
	public static boolean s_askForCloseAll;
	
	/** compoundID */
	private int sqliteCompoundID = -1;
	/** levelID */
	private int sqliteLevelID = -1;
	/** level */
	private String sqliteLevelLevel = "";
	
	/**
	 * Empty and invisible TextEditor, findbar is invisible.
	 */
	public CbTextEditor() {
		// A null parent skips the cascaded placement, so the frame keeps its default location.
		this(null);
	}
	

	/**
	 * Empty and invisible TextEditor, findbar is invisible.
	 */
	public CbTextEditor(Window parent) {
		// This builds the menu and the components before any constructor that chains here loads a
		// file, because reloadFile writes into tpText.
		setLayout(new GridBagLayout());
		this.setTitle(resb.getString("DT_TEXT_EDITOR"));
		// These flags are static, so opening any editor also resets the close-all state for
		// editors that are already open.
		s_closeAll = false;
		s_askForCloseAll = true;
		initMenu();
		init();
		if(parent != null) {
			// movePos is shared by all editors, so each editor with a parent is offset further
			// down and to the right. The offsets go 20, 30, ..., 200, 210 and then wrap back to
			// 20.
			setLocation(parent.getLocation().x + movePos, parent.getLocation().y + movePos);
			if(movePos > 200) {
				movePos = 20;
			} else {
				movePos += 10;
			}
		}
		this.setSize(500, 500);
		
		// if an application close  was selected, ask if this editor and all
		// other editors should be closed too or just this
		addWindowListener(new WindowAdapter () {
			@Override
			public void windowClosing(WindowEvent e) {
				if(s_closeAll == false && s_askForCloseAll) {
					int cv = 0;
					// A JFrame has no owner, so every editor is listed here whatever parent was
					// passed to the constructor.
					Window w[] = getOwnerlessWindows();
					Window window = null;
					for(int i = 0; i < w.length; i++) {
						window = w[i];
						if(window instanceof CbTextEditor) {
							if(window.isVisible()) {
								cv++;
							}
						}
					}
					if(cv > 1) {
	                	// The dialog is parented to the last window in the array, not necessarily
	                	// this one. The check against OK_OPTION matches YES because both constants
	                	// are 0.
	                	if(JOptionPane.showConfirmDialog(window, CbConfiguration.getResBString("MESS_CLOSE_ALL_TEXTEDITOR_WINDOWS"), 
	            				CbConfiguration.getResBString("DT_CLOSE"), JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
	    					// Nothing sets this back to false until a new editor is constructed.
	    					// Until then, every close just disposes without asking.
	    					s_closeAll = true;
	    					for(int i = 0; i < w.length; i++) {
	    						window = w[i];
	    						if(window instanceof CbTextEditor) {
	    							w[i].dispose();
	    						}
	    					}
						} else {
							s_askForCloseAll = false;
						}
                	} else {
                		dispose();
                	}
				} else {
					dispose();
				}
			}
		});
	}
	
	
	/**
	 * Creates a new instance of a text editor. Filebrowser's path is default path if lastUsedDir is null.
	 * @param file File which shall be displayed
	 * @param lastUsedDir
	 * @param par parent window
	 * @throws IOException 
	 */
	public CbTextEditor(File file, String lastUsedDir, Window par) throws IOException {
		// The UI is built first, so tpText exists when reloadFile runs below.
		this(par);
		if(lastUsedDir != null) {
			this.lastUsedDir = lastUsedDir;
		}
		openedFile = file;
		// The Save item is only shown when the editor comes from this constructor. initMenu hides
		// it otherwise.
		miSave.setVisible(true);
		if(file != null) {
			setTitle(resb.getString("DT_TEXT_EDITOR") + "- " + file.getName());
		} else {
			setTitle(resb.getString("DT_TEXT_EDITOR"));
		}
		// If file is null or missing, this does nothing and leaves the pane empty. Read errors
		// propagate out of the constructor.
		reloadFile();
	}
	
	/**
	 * Creates a new instance of a text editor. Filebrowser's path is default path if lastUsedDir is null.
	 * @param file File which shall be displayed
	 * @param lastUsedDir
	 * @param par parent window
	 * @throws IOException 
	 */
	public CbTextEditor(File file, String lastUsedDir, Window par, int compoundID, int levelID, String levelLabel) throws IOException {
		// These values are set only after the file has loaded, and nothing shown here reads them
		// back.
		this(file, lastUsedDir, par);
		this.sqliteCompoundID = compoundID;
		this.sqliteLevelID = levelID;
		this.sqliteLevelLevel = levelLabel;
	}
	
	/**
	 * Reload content of the text component.
	 * @throws IOException
	 */
	public void reloadFile() throws IOException {
		if(openedFile != null && openedFile.exists()) {
			BufferedReader br = null;
			try {
				// The file is decoded with the platform default charset.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(openedFile)));
				String line = null;
				StringBuilder sb = new StringBuilder();
				while((line = br.readLine()) != null) {
					// Every line, including the last, gets a trailing space and the platform
					// separator. For example, "ab" and "cd" become "ab " + sep + "cd " + sep, so
					// the original line-ending style is lost.
					sb.append(line).append(" ").append(System.getProperty("line.separator"));
				}
				tpText.setText(sb.toString());
			} catch(IOException e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				// The error is logged and rethrown. The finally block still closes the reader,
				// which stays null if opening the file failed.
				throw e;
			} finally {
				if(br != null){ 
					br.close();
				}
			}
		}
	}
	
	/**
	 * Close window.
	 *
	 */
	private void close() {
		dispose();
	}
	
	/**
	 * Initialize menu.
	 *
	 */
	private void initMenu() {
		miSave.addActionListener(this);
		miSave.setVisible(false);
		miSaveAs.addActionListener(this);
		miClose.addActionListener(this);
		miFind.addActionListener(this);
		// Ctrl+F opens the find bar through actionPerformed.
		miFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
		mFile.add(miSave);
		mFile.add(miSaveAs);
		mFile.add(miClose);
		menu.add(mFile);

		// edit menu
		miCopy.setActionCommand((String)TransferHandler.getCopyAction().getValue(Action.NAME));
		// The action command is the TransferHandler copy action's name. The paste item below uses
		// the paste action's name in the same way.
		miCopy.addActionListener(transferActionListener);
		miCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		miCopy.setMnemonic(KeyEvent.VK_C);
		mEdit.add(miCopy);
		miPaste.setActionCommand((String)TransferHandler.getPasteAction().getValue(Action.NAME));
		miPaste.addActionListener(transferActionListener);
		miPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		miPaste.setMnemonic(KeyEvent.VK_V);
		mEdit.add(miPaste);
		mEdit.add(miFind);
		menu.add(mEdit);
		
		// The glue takes the spare width, so the status icon added next sits at the right end of
		// the menu bar.
		gbc.setGBCweightxywf(1.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		menu.add(Box.createHorizontalGlue(), gbc);
		
		// current running icon
		menu.add(iconLabelMenu);
		setJMenuBar(menu);
	}
	
	/**
	 * Initialize text editor.
	 *
	 */
	private void init() {
		// invisible find bar, Anzeige if called the right way or contextmenu or
		// mnemonic ctrl-f
		
		// quick search
		tfFind.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "PressSpace");
		// Enter in the find field, or on the find button, runs the highlight search.
		tfFind.getActionMap().put("PressSpace", new FindAction("ENTER"));
		tfFind.addActionListener(new FindAction("ENTER"));
		btnFind.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "PressSpace");
		btnFind.getActionMap().put("PressSpace", new FindAction("ENTER"));
		btnFind.addActionListener(new FindAction("ENTER"));
		btnNext.addActionListener(this);
		
		pAll = new CbPanel(new GridBagLayout());
		tpText = new JTextPane();
		spText = new CbScrollPane(tpText);
		gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		// The scroll pane fills the first row and takes all the vertical growth.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pAll.add(spText, gbc);
		
		pStatus = new CbPanel(new GridBagLayout());
		gbc.setGBCweightxyf(0.0, 0.0, GridBagConstraints.HORIZONTAL);
		gbc.gridwidth = 1;
		pStatus.add(lbFind, gbc);
		// The field gets 0.2 of the spare width and the Next cell gets 0.8. Because that cell has
		// fill NONE, the button keeps its size and the rest stays empty.
		gbc.weightx = 0.2;
		pStatus.add(tfFind, gbc);
		gbc.weightx = 0;
		pStatus.add(btnFind, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.8;
		gbc.fill = GridBagConstraints.NONE;
		pStatus.add(btnNext, gbc);
		// The find bar stays hidden until the Find menu item or Ctrl+F shows it.
		pStatus.setVisible(false);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.75;
		pAll.add(pStatus, gbc);
		
		// GridBagLayout copies the constraints when a component is added, so changing the shared
		// gbc between adds does not alter earlier components.
		gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		this.add(pAll, gbc);
	}
	
	/**
	 * Highlight all found expression in JTextComponent.
	 * @param textComp text component
	 * @param searchPattern pattern for highlighting
	 */
	private void highlight(JTextComponent textComp, String searchPattern) {
		// remove already existing highlights
		removeHighlights(textComp);
		
		try {
		    BufferedWriter bw = null;
		    Highlighter hiLight = textComp.getHighlighter();
		    Document doc = textComp.getDocument();
		    String text = doc.getText(0, doc.getLength());
		    int pos = 0;
		    // If nothing matches, posFind stays 0.
		    posFind = 0;
		    int cnt = 0;
		    
		    // Search for pattern
		   while((pos = text.toUpperCase().indexOf(searchPattern.toUpperCase(), pos)) >= 0) {
		      // Create highlighter using private painter and apply around pattern
		      hiLight.addHighlight(pos, pos+searchPattern.length(), highLighter);
		      // Matching is case-insensitive and does not overlap. For example, "aa" in "aaaa" is
		      // highlighted at 0 and 2 only.
		      pos += searchPattern.length();
		      cnt++;
		      if(cnt==1) {
		    	  // Only the first match moves the caret. posFind is set to that match's end,
		    	  // which is where the Next button continues from.
		    	  tpText.setCaretPosition(pos - searchPattern.length());
		    	  tpText.requestFocus();
		    	  posFind = pos;
		      }
		   }
		} catch(Exception e) {
		   // Highlights added before a failure remain in place.
		   CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}
	
	/**
	 * Highlight search pattern in the current open text component.
	 * @param searchPattern search pattern
	 */
	public void highlight(String searchPattern) {
		highlight(tpText, searchPattern);
	}
	
	/**
	 * Remove highlight expressions within the given JTextComponent.
	 * @param textComp text component
	 */
	private void removeHighlights(JTextComponent textComp) {
	    Highlighter hiLight = textComp.getHighlighter();
	    Highlighter.Highlight[] hiLights = hiLight.getHighlights();
	
	    for(int i = 0; i < hiLights.length; i++) {
	        // Only highlights drawn by this editor's painter are removed. Highlights from other
	        // painters are left alone.
	        if(hiLights[i].getPainter() instanceof CbHighLighterPainter) {
	            hiLight.removeHighlight(hiLights[i]);
	        }
	    }
	}
	
	/**
	 * Save as
	 * @return true if the file was saved
	 * @throws IOException 
	 */
	private boolean saveAs() throws IOException {
		try {
			JFileChooser fc = new JFileChooser(new File(lastUsedDir));
			int retval = fc.showSaveDialog(this);
			// On cancel nothing is written. Save errors are shown in a dialog here, and the caller
			// learns from the result whether the file was saved.
			if(retval == JFileChooser.APPROVE_OPTION){
				if(fc.getSelectedFile() != null) {
					save(fc.getSelectedFile());
					return true;
				}
			}
		} catch(IOException ioe) {
			CbLog.getErrorLogger().log(Level.WARNING, resb.getString("MESS_ERROR_ON_SAVING_FILE") + "\n" + ioe.getMessage(), ioe);
			JOptionPane.showMessageDialog(this, resb.getString("MESS_ERROR_ON_SAVING_FILE") + "\n" + ioe.getMessage());
		}
		return false;
	}
	
	/**
	 * Save the current document into the given file.
	 * @param fileToSave file to save
	 */
	private void save(File fileToSave) throws IOException {
		BufferedWriter bw = null;
		try {
			// Opening the stream creates or truncates the file before any text is written. The
			// text is encoded with the platform default charset.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileToSave)));
			String strToSave = tpText.getText();
			// check if file is a vap file; remove all linebreaks if a vap file exists
			if(fileToSave.getName().toLowerCase().endsWith(resb.getString("EXT_VAP"))) {
				// A bare "\n" is replaced only when the platform separator is absent. For example,
				// "a\nb" on a platform whose separator is "\r\n" becomes "a b".
				if(strToSave.indexOf(System.getProperty("line.separator")) != -1) { 
					strToSave = strToSave.replaceAll(System.getProperty("line.separator"), " ");
				} else if(strToSave.indexOf("\n") != -1) {
					strToSave = strToSave.replaceAll("\n", " ");
				}
			}
			bw.append(strToSave);
		} catch(IOException ioe) {
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
			throw ioe;
		} finally {
			if(bw != null) {
				bw.flush();
				bw.close();
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(miClose)) {
			close();
		} else if(e.getSource().equals(miSave)) {
			try {
				// If the opened file no longer exists, Save falls back to Save As.
				boolean saved = true;
				if(openedFile != null && openedFile.exists()) {
					save(openedFile);
				} else {
					saved = saveAs();
				}
				// The window closes only after a successful save. saveAs shows its own errors, and
				// a failed or cancelled Save As keeps the window open.
				if(saved) {
					close();
				}
			} catch(IOException ioe) {
				CbLog.getErrorLogger().log(Level.WARNING, resb.getString("MESS_ERROR_ON_SAVING_FILE") + "\n" + ioe.getMessage(), ioe);
				JOptionPane.showMessageDialog(this, resb.getString("MESS_ERROR_ON_SAVING_FILE") + "\n" + ioe.getMessage());
			}
		} else if(e.getSource().equals(miSaveAs)) {
			try {
				if(saveAs()) {
					close();
				}
			} catch(IOException ioe) {
				CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
			}
		} else if(e.getSource().equals(miFind)) {
			pStatus.setVisible(true);
			tfFind.requestFocus();
		} else if(e.getSource().equals(btnNext)) {
			try {
				doc = tpText.getStyledDocument();
		    	String text = doc.getText(0, doc.getLength());
		    	String searchPattern = tfFind.getText().trim();
				// continue from the caret unless it still sits on the last match
				if(posFind != tpText.getCaretPosition() + searchPattern.length()) {
			    	posFind = tpText.getCaretPosition();
				}
		    	// The search does not wrap. When no match is left, posFind becomes -1 and the
		    	// caret stays where it is.
		    	if(posFind < doc.getLength() && searchPattern != null && searchPattern.length() > 0 && (posFind = text.toUpperCase().indexOf(searchPattern.toUpperCase(), posFind)) >= 0) {
		    		// got one
		    		posFind += searchPattern.length();
		    		tpText.setCaretPosition(posFind-searchPattern.length());
		    		tpText.requestFocus();
		    	}
			} catch(Exception ex) {
				CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Set the cursor position on the given text to find in the text component. Sets the cursor only if the given text
	 * is found. The variable addToIndex defines a number which will be add to the current position and is responsible for
	 * avoiding not the begin of the text which is to fint is selected but another position in the given text area.
	 * @param textToFind text to find in the components text
	 * @param addToIndex move position using add
	 */
	public boolean setPosition(String textToFind, int addToIndex) {
		String text = tpText.getText();
		// This finds only the first occurrence and is case-sensitive, unlike the find bar.
		int index = text.indexOf(textToFind);
		if(index != -1) {
			int position = index+addToIndex;
			// An offset outside 0..length puts the caret just before the end. For example, with
			// length 100, match 90 and add 300, the caret goes to 99.
			if(position <= (tpText.getDocument().getLength()) && position >= 0) {
				tpText.setCaretPosition(position);
			} else {
				tpText.setCaretPosition(tpText.getDocument().getLength() - 1);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Set the cursor of the text component to the given position. Sets the cursor position if and only if the given
	 * text is found within the text component.
	 * @param textToFind text to find
	 */
	public boolean setPosition(String textToFind) {
		// The caret is placed 300 characters past the match start, clamped as above.
		return setPosition(textToFind, 300);
	}
	
	/**
	 * Get text pane.
	 *
	 */
	public JTextPane getTpText() {
			return tpText;
    }
	
	/**
	 * Set content to text editor.
	 * @param content content to display within text pane
	 */
	public void setTpText(String content) {
		tpText.setText(content);
	}
	
	/**
	 * Set current Icon.
	 * @param iconType ICON_NULL, ICON_RUNNING
	 */
	public void setIcon(int iconType) {
		switch(iconType) {
			case CbTextEditor.ICON_RUNNING:
				iconLabelMenu.setIcon(iconRunning);
				break;
			default:
				iconLabelMenu.setIcon(null);
		}
	}
	
	public static void main(String[] args) {
		CbTextEditor te = new CbTextEditor();
		te.setVisible(true);
	}
	
	/**
	 * Reload the opened file periodically while the editor is visible.
	 */
	@Override
	public void run() {
		// The loop exits immediately if the editor is not yet visible. Each pass replaces the pane
		// text with the file content.
		while(this.isVisible()) {
			try {
				reloadFile();
			} catch(Exception e) {}
			// The pause follows a failed reload too. An interrupt ends the loop, as does hiding or
			// disposing the editor.
			try {
				Thread.sleep(500);
			} catch(InterruptedException e) {
				return;
			}
		}
	}
	
	/**
	 * This subclass marks the editor's own highlights so that removeHighlights can tell them apart
	 * from others.
	 */
	class CbHighLighterPainter extends DefaultHighlighter.DefaultHighlightPainter {
		public CbHighLighterPainter(Color color) {
			super(color);
		}
	}
	
	/**
	 * For finding patterns.
	 *
	 */
	public class FindAction extends AbstractAction {
			private static final long serialVersionUID = 1L;

			/**
			 * for key press actions
			 * @param mnemonic
			 */
			public FindAction(String mnemonic) {
		        super();
		        putValue(MNEMONIC_KEY, mnemonic);
		    }

			@Override
			public void actionPerformed(ActionEvent evt) {
                // The pattern is trimmed, and blank or whitespace-only input does nothing.
                if(tfFind.getText() != null && tfFind.getText().trim().length() > 0) {
                	highlight(tpText, tfFind.getText().trim());
                }
			}
	}
	
	/**
	 * For copy and paste.
	 *
	 */
	class CopyAction extends AbstractAction {
			private static final long serialVersionUID = 1L;

			public CopyAction() {
                putValue(ACTION_COMMAND_KEY, 
                (String)TransferHandler.getCopyAction().getValue(NAME));
                putValue(Action.NAME, CbConfiguration.resBCbasics.getString("MI_COPY"));
                putValue(Action.ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
            }

            @Override
            public void actionPerformed(ActionEvent evt) {
            }
        }
	
	/**
	 * For copy and paste.
	 *
	 */
	class PasteAction extends AbstractAction {
			public PasteAction() {
                
                putValue(Action.NAME, CbConfiguration.resBCbasics.getString("MI_PASTE"));
                putValue(Action.ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
            }
        }
}

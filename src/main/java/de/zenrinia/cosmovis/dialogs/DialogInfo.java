/*
 * Shows a frame with the info text for one of four tool kinds, a check box that stops the text
 * from appearing again, and a close button. The constructor tests the kind's flag in
 * BuilderSettings and returns before building anything when that flag is 0. Otherwise it records
 * the kind, and init builds and shows the window. init creates the check box first, then an
 * InfoTool for the kind, which reads the title and description from the resource bundle and sets
 * the check box from the same flag. Toggling the check box writes the flag back and saves the
 * settings as XML, so the choice holds for later dialogs of that kind.
 */
package de.zenrinia.cosmovis.dialogs;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbgPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

public class DialogInfo extends JFrame implements ActionListener 
{
	/**
	 * Every visible string (button, check box, titles, descriptions) is looked up in this bundle,
	 * so each key used below must exist there or getString throws.
	 */
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

	private CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
	private JScrollPane scrollPane;
	private JButton btnClose;
	private CbgPanel pBasic = new CbgPanel();
	private CbgPanel pAll = new CbgPanel();
	private CbCheckBox cbInfoFlag;

	private String dialogTitle = null;

	private JLabel lbDialogInfoText;

	/**
	 * Holds one of the CbConfiguration INFO_DIALOG constants; init, InfoTool and actionPerformed
	 * all branch on it. A value matching none of them leaves the title null and the text empty.
	 */
	private int infoClass;
	
	/**
	 * Default size for the periodic and combinatorial kinds; the constructor overrides it for the
	 * building and conformers kinds before init reads it in setSize.
	 */
	private int WINDOW_SIZE_X = 550;
	private int WINDOW_SIZE_Y = 370;

	/**
	 * Defaults to the combinatorial tool kind.
	 */
	public DialogInfo() 
	{   
		this(CbConfiguration.INFO_DIALOG_COMBINATORIAL_TOOL);    
	}
	
	public DialogInfo(int iClass)
	{
		// the dialog is only shown while its info flag is still enabled
		if (iClass==CbConfiguration.INFO_DIALOG_PERIODIC) {			

			if(BuilderSettings.INFO_PERIODIC==0) return;
		}
		
		else if (iClass==CbConfiguration.INFO_DIALOG_BUILDING_TOOL) {

			if(BuilderSettings.INFO_BUILDING_BLOCK_LIBRARY==0) return;
			
			WINDOW_SIZE_X = 550;
			WINDOW_SIZE_Y = 250;
		}
		
		else if (iClass==CbConfiguration.INFO_DIALOG_COMBINATORIAL_TOOL) {			
			
			if(BuilderSettings.INFO_COMBINATORIAL_TOOL==0) return;
		}
		
		else if (iClass==CbConfiguration.INFO_DIALOG_CONFORMERS_TOOL) {			
						
			if(BuilderSettings.INFO_CONFORMERS_TOOL==0) return;
			
			WINDOW_SIZE_X = 550;
			WINDOW_SIZE_Y = 450;
		}

		// Must be set before init, which picks the InfoTool and its text by this value.
		this.infoClass = iClass;

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing() {  
				windowClosing();
			}
		});

		this.init();
	}

	private void init() 
	{   
		// Created before any InfoTool, because InfoTool.init sets this check box's selection and
		// would find it null if run earlier.
		cbInfoFlag = new CbCheckBox(resBCbasics.getString("RB_INFO_FLAG"));
		cbInfoFlag.addActionListener(this);
		
		lbDialogInfoText = new JLabel("");

		if (infoClass==CbConfiguration.INFO_DIALOG_PERIODIC) {

			InfoTool infoPeriodicTool = new InfoTool(CbConfiguration.INFO_DIALOG_PERIODIC);
			this.dialogTitle = infoPeriodicTool.getDlgTitle();
			lbDialogInfoText.setText(infoPeriodicTool.getDescription());	    	
		}

		else if (infoClass==CbConfiguration.INFO_DIALOG_BUILDING_TOOL) {

			InfoTool infoBuildingTool = new InfoTool(CbConfiguration.INFO_DIALOG_BUILDING_TOOL);
			this.dialogTitle = infoBuildingTool.getDlgTitle();
			lbDialogInfoText.setText(infoBuildingTool.getDescription());	    	
		}

		else if (infoClass==CbConfiguration.INFO_DIALOG_COMBINATORIAL_TOOL) {

			InfoTool infoCombiTool = new InfoTool(CbConfiguration.INFO_DIALOG_COMBINATORIAL_TOOL);
			this.dialogTitle = infoCombiTool.getDlgTitle();
			lbDialogInfoText.setText(infoCombiTool.getDescription());	    	
		}

		else if (infoClass==CbConfiguration.INFO_DIALOG_CONFORMERS_TOOL) {

			InfoTool infoConformerTool = new InfoTool(CbConfiguration.INFO_DIALOG_CONFORMERS_TOOL);
			this.dialogTitle = infoConformerTool.getDlgTitle();
			lbDialogInfoText.setText(infoConformerTool.getDescription());	    	
		}
		
		GridBagConstraints c = new GridBagConstraints();	
			    
	    JPanel pText = new JPanel( new GridBagLayout() );
		btnClose= new JButton(resBCbasics.getString("BTN_CLOSE"));
		
		// The info label fills a lowered, light yellow panel with a 10-pixel margin on every side.
		pText.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
	    pText.setBackground( new Color( 255, 255, 230) );
	    pText.setLayout( new GridBagLayout() );
	    c.weightx = 1.0; c.weighty = 1.0; c.fill   = GridBagConstraints.BOTH;	     
		c.insets = new Insets(10, 10, 10, 10);
	    pText.add( lbDialogInfoText, c );
	    
	    
	    btnClose.addActionListener(this);
	    
		// Two columns: the text panel spans rows 0 to 3 of column 0 and takes all spare width and
		// height, while column 1 stacks an empty label, a stretching empty panel, the check box
		// and the close button.
		this.setLayout(new GridBagLayout());
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.fill   = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridheight = 4;
		c.gridx = 0; c.gridy = 0;  
		this.add(pText,c);
		
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridheight = 1;
		c.gridx = 1; 
		c.insets = new Insets(5,5,5,5);
		// gridy is still 0 from the text panel, so this spacer sits at the top of column 1.
		this.add(new JLabel(),c);
		
	    c.weighty = 1.0;
	    // weighty 1 lets this empty panel take up the spare height, which pushes the check box and
	    // button to the bottom of the column.
	    c.gridy = 1; this.add( new JPanel(), c );
	    
	    c.weighty = 0.0;
	    c.gridy = 2; this.add( cbInfoFlag, c);	
		
	    c.gridy = 3; this.add(btnClose,c);
		      
		this.setTitle(dialogTitle);
		this.setSize(WINDOW_SIZE_X, WINDOW_SIZE_Y);
		// Centres a 400 by 250 area on the usable screen bounds; for a 1920 by 1040 area, the
		// top-left corner lands at (760, 395).
		this.setLocation( (GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width-400)/2, (GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height-250)/2);
		// The window shows itself at the end of construction, so callers need not call setVisible.
		this.setVisible(true);	 	   
	}

	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource()==cbInfoFlag)
		{
			int intFlag = 0;
		
			// a selected check box disables the info dialog
			if( cbInfoFlag.isSelected() ) intFlag = 0;
			else intFlag = 1;
			
			// Writes the same BuilderSettings field the constructor tests, so once the box is
			// checked, the next dialog of this kind returns before building.
			if (infoClass==CbConfiguration.INFO_DIALOG_PERIODIC) 
			{
				BuilderSettings.INFO_PERIODIC = intFlag;
			}
			else if (infoClass==CbConfiguration.INFO_DIALOG_BUILDING_TOOL) 
			{
				BuilderSettings.INFO_BUILDING_BLOCK_LIBRARY = intFlag;
			}  
			else if (infoClass==CbConfiguration.INFO_DIALOG_COMBINATORIAL_TOOL) 
			{
				BuilderSettings.INFO_COMBINATORIAL_TOOL = intFlag;
			}  
			else if (infoClass==CbConfiguration.INFO_DIALOG_CONFORMERS_TOOL) 
			{
				BuilderSettings.INFO_CONFORMERS_TOOL = intFlag;
			}			
			
			// Every toggle is saved at once through the shared settings handler, not only when the
			// window closes.
			VisualSettingsDialog.viewerSettingsHandler.writeSettingsXML();
		}

		else	if(e.getSource()==btnClose) this.dispose();
	}


	/**
	 * Inner class so that it can set the outer cbInfoFlag; it holds the title and description for
	 * one kind.
	 */
	public class InfoTool implements ActionListener 
	{
		int kindOfDialog;
		String strDescription ="";
		String dlgTitle = null;
		
		public InfoTool(int kindOfDialog) 
		{
			this.kindOfDialog = kindOfDialog;

			// Sets the description first, then the title and check box state; init touches the
			// outer check box, which must already exist.
			setDescription();
			init();
		}

		private void init() 
		{
			if (kindOfDialog == CbConfiguration.INFO_DIALOG_BUILDING_TOOL) 
			{	
				
				dlgTitle = resBCbasics.getString("DT_INFO_BUILDING_TOOL");
				
				// A flag of 1 means show, so the box is cleared; any other value, including 0,
				// checks it, which is the inverse of the mapping in actionPerformed.
				if(BuilderSettings.INFO_BUILDING_BLOCK_LIBRARY == 1)
				{
					cbInfoFlag.setSelected(false);
				}
				else
				{
					cbInfoFlag.setSelected(true);
				}
			}
			
			else if (kindOfDialog == CbConfiguration.INFO_DIALOG_COMBINATORIAL_TOOL) 
			{
				
				dlgTitle = resBCbasics.getString("DT_INFO_COMBINATORIAL_TOOL");
				
				if(BuilderSettings.INFO_COMBINATORIAL_TOOL == 1)
				{
					cbInfoFlag.setSelected(false);
				}
				else
				{
					cbInfoFlag.setSelected(true);
				}
			}
			
			else if (kindOfDialog == CbConfiguration.INFO_DIALOG_PERIODIC) 
			{
				
				dlgTitle = resBCbasics.getString("DT_INFO_PERIODIC_TOOL");
				
				if(BuilderSettings.INFO_PERIODIC == 1)
				{
					cbInfoFlag.setSelected(false);
				}
				else
				{
					cbInfoFlag.setSelected(true);
				}
			}
			
			else if (kindOfDialog == CbConfiguration.INFO_DIALOG_CONFORMERS_TOOL) 
			{
				
				dlgTitle = resBCbasics.getString("DT_INFO_CONFORMER_GENERATION_TOOL");
				
				if(BuilderSettings.INFO_CONFORMERS_TOOL == 1)
				{
					cbInfoFlag.setSelected(false);
				}
				else
				{
					cbInfoFlag.setSelected(true);
				}
			}
		}

		public String getDlgTitle()
		{
			return dlgTitle;
		}
		
		private void setDescription()
		{	
			// Only the building, combinatorial and conformers kinds get a text; any other kind,
			// the periodic one included, keeps the empty default.
			if (kindOfDialog == CbConfiguration.INFO_DIALOG_BUILDING_TOOL) 
			{	
				strDescription = resBCbasics.getString("DESC_BUILDING_TOOL");
			}
			else if (kindOfDialog == CbConfiguration.INFO_DIALOG_COMBINATORIAL_TOOL) 
			{	
				strDescription = resBCbasics.getString("DESC_COMBINATORIAL_TOOL");
			}
			else if (kindOfDialog == CbConfiguration.INFO_DIALOG_CONFORMERS_TOOL) 
			{	
				strDescription = resBCbasics.getString("DESC_CONFORMER_GENERATION_TOOL");
			}
		}
		
		public void actionPerformed(ActionEvent e) 
		{
			
		}

		
		public String getDescription() 
		{
			return strDescription; 
		}
	}

}

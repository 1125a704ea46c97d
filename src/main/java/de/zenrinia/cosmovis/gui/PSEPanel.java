/*
 * Grid of element buttons laid out as an 18-column periodic table, with disabled DummyButtons
 * filling empty cells and the lanthanides and actinides in separate rows below. Clicking a button
 * opens a PSEElementWindow for that element, and only one can be open at a time. The panel listens
 * to that dialog: closing it restores the color saved at click time to PSE, and the closed event
 * repaints the clicked button with PSE's current color.
 */
package de.zenrinia.cosmovis.gui;

import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PSEPanel extends JPanel implements ActionListener, WindowListener // Panel with PSE-Buttons
{
    //Button List
    private final ArrayList buttonList = new ArrayList();
    //Active button
    private ElementButton activeButton;
    //Windowstatus
    private boolean windowOpen=false;
    //Color of the Elements
    private Color color_save;
    //Radius of the Element
    private double radius_save;
    //Parentdialog
    private final JDialog dParent;
    
    public PSEPanel(JDialog parent)
    {
        //Layoutmanager GridLayout
        this.setLayout(new GridLayout(0,18));
        dParent = parent;
        //Fill Array
        for (int i=1;i<PSE.getNumberOfElements();i=i+1)
        {
            ElementButton button = new ElementButton(i);     
            if(PSE.getElement(i).getColor() != null)
            {
                button.setBackground(PSE.getElement(i).getColor());
            }
            buttonList.add(button);
            button.addActionListener(this);
        }
            // Row 1 holds H, sixteen blanks and He, filling all 18 columns.
            add((JButton)buttonList.get(0));//H
            for (int i=0;i<16;i=i+1)              
                    this.add(new DummyButton());
            add((JButton)buttonList.get(1));//He
            
            add((JButton)buttonList.get(2));//Li
            add((JButton)buttonList.get(3));//Be
            // Ten blanks separate groups 2 and 13, giving 2+10+6 = 18 columns.
            for (int i=0;i<10;i=i+1)              
                    this.add(new DummyButton());
            for (int i=4;i<10;i=i+1)              
                    add((JButton)buttonList.get(i));//B C N O F Ne
            add((JButton)buttonList.get(10));//Na
            add((JButton)buttonList.get(11));//Mg
            for (int i=0;i<10;i=i+1)              
                    this.add(new DummyButton());
            for (int i=12;i<18;i=i+1)              
                    add((JButton)buttonList.get(i));//Al Si P S Cl Ar
            for (int i=18;i<36;i=i+1)              
                    add((JButton)buttonList.get(i));//K Ca Sc .. Kr 
            for (int i=36;i<54;i=i+1)              
                    add((JButton)buttonList.get(i));//Rb Sr Y .. Xe
            add((JButton)buttonList.get(54));//Cs
            add((JButton)buttonList.get(55));//Ba
            // Indices 56 to 69 are skipped here; they appear in the lanthanide row.
            for (int i=70;i<86;i=i+1)              
                    add((JButton)buttonList.get(i));//Hf Ta W .. Rn
            add((JButton)buttonList.get(86));//Fr
            add((JButton)buttonList.get(87));//Ra
            // Row 7 continues from index 102, after the actinides.
            for (int i=102;i<PSE.getNumberOfElements()-1;i=i+1)              
                    add((JButton)buttonList.get(i));//Rf Db Sg ..
            //Calculate the missing
            int rest=18-(PSE.getNumberOfElements()-101);
            for (int i=0;i<rest;i=i+1)              
                    add(new DummyButton());
            // A full blank row separates the main table from the f-block rows.
            for (int i=0;i<18;i=i+1)              
                    add(new DummyButton());
            
        add(new DummyButton());
        add(new DummyButton());
        
        for (int i=56;i<70;i=i+1)              
            add((JButton)buttonList.get(i));//Lantanides
            
        // Two blanks end the lanthanide row (2+14+2) and two start the actinide row.
        add(new DummyButton());
        add(new DummyButton());
        add(new DummyButton());
        add(new DummyButton());
        for (int i=88;i<102;i=i+1)              
            add((JButton)buttonList.get(i));//Aktinides
        add(new DummyButton());
        add(new DummyButton());
        
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        // Ignores clicks while a dialog opened from this panel is still open.
        if (windowOpen)
        {
            return;
        }
        windowOpen=true;
        
        ElementButton clickedButton = (ElementButton)e.getSource(); // This is the Button that was clicked
        
        activeButton=clickedButton;
        
        // Saved so windowClosing can put back the color the button showed when it was clicked.
        color_save=activeButton.getBackground();

        // List position plus one is the element number.
        PSEElementWindow elementWindow = new PSEElementWindow(buttonList.indexOf(clickedButton) + 1, dParent);
        elementWindow.addWindowListener(this);
        elementWindow.setTitle("Color of the Element");
        elementWindow.setSize(300, 200);
        elementWindow.setVisible(true);
    }
    
    public void windowDeactivated(WindowEvent e)
    {    
    }
    
    public void windowClosed(WindowEvent e)
    {
        // Clears the guard so the next click opens a dialog again.
        windowOpen=false;
        //Button must be redrawn
        activeButton.setBackground(PSE.getElement(buttonList.indexOf(activeButton)+1).getColor());
    }
    
    public void windowClosing(WindowEvent e)
    {
        windowOpen=false;
        // Puts back the color saved at click time; getRGBComponents(null) returns four floats, and
        // an out-of-range index is only logged.
        int elementNumber=buttonList.indexOf(activeButton)+1;
        float in[]=new float[4];
        try  { 
            in[0]=color_save.getRGBComponents(null)[0];
             in[1]=color_save.getRGBComponents(null)[1];
             in[2]=color_save.getRGBComponents(null)[2];
             in[3]=color_save.getRGBComponents(null)[3];
            PSE.getElement(elementNumber).setColor(
            new Color(
            in[0],
            in[1], 
            in[2],
            in[3]));
        } 
           catch(java.lang.ArrayIndexOutOfBoundsException oute)
        {
        	CbLog.getErrorLogger().log(Level.WARNING, oute.getMessage(), oute);
        }
    }
    
    
    public void windowOpened(WindowEvent e)
    
    {
    }
    
    public void windowIconified(WindowEvent e)
    {
    }
    
    public void windowActivated(WindowEvent e)
    {
    }
    
    public void windowDeiconified(WindowEvent e)
    {
    }
        
}

package de.zenrinia.cosmobasics.events;

import java.awt.Cursor;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * This is an interface to handle with rightclick-mouseevents
 */
public interface RightMousable {

    /**
     * saveFile-method
     * return a String, that contains the Filename of the savedFile
     * @param btemplate should it be saved as template
     * @return filename or null, if nothing to save
     */
    public String saveFile(boolean btemplate);

    /**
     * saveFile-method
     * return a String, that contains the Filename of the savedFile<BR>
     * <B>not the same as the param name !!! </B>
     * @param btemplate should it be saved as template
     * @param name the name of the file
     * @param type the type of the file
     * @return filename or null, if nothing to save
     * @see #saveFile(boolean)
     */
    public String saveFile(boolean btemplate, String name, int type);

    /**
     * is the property of this component a multicomp.
     * have to be overwritten
     * @return true, if this comp. is a componentcomponent
     */
    public boolean getMultiSelected();

    /**
     * returns the Filename of the active component.
     * @return filename or null, if nothing to save
     */
    public String getSelectedFile();

    /**
     * finds the active component at the given point
     * @param p the point to look at
     */
    public boolean selectTheFocus(Point p);

    /**
     * sets the cursor of the parentComponent
     * @param c
     */
    public void setCursor(java.awt.Cursor c);

    /**
     * @return the parentComponent
     */
    public JComponent getParentComponent();

}

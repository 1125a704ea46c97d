package de.zenrinia.tmolex.control;

/**
 * <b>Title:</b> ControlKey<br> <b>Description:</b> base class for vector based
 * keydata<br>
 *
 */
public class ControlKey {

    protected String content = "";
    protected String defaultContent = "";
    protected String identifier = "";
    /**
     * ControlField treats "=" with empty content as an empty suboption and drops it; the default
     * is " ".
     */
    protected String separator = new String(" ");
    /**
     * Never assigned in this class, so getNumber returns 0 unless a subclass sets it.
     */
    protected int number;

    /**
     * constructor
     */
    public ControlKey() {
    }

    /**
     * constructor
     */
    public ControlKey(String ident, String cont, String defCont) {
        setIdentifier(ident);
        setDefaultContent(defCont);
        setContent(cont);
    }

    /**
     * sets only content
     *
     * @param string the new string
     *
     */
    public void setContent(String string) throws Error {
        // The literal "def" means the current default content. Putting the constant first avoids a
        // NullPointerException on null.
        if ("def".equals(string)) {
            content = defaultContent;
        } else {
            content = string;
        }
    }

    /**
     * sets the ControlKey content and default content
     *
     * @param cont the new content
     * @param def the new default content
     *
     */
    public void setContent(String cont, String def) throws Error {
        // Stores cont as given; "def" is not resolved here.
        content = cont;
        defaultContent = def;
    }

    /**
     * sets the ControlKey content, default content and seperator
     *
     * @param cont the new content
     * @param def the new default content
     * @param sep the new separator
     *
     */
    public void setContent(String cont, String def, String sep) throws Error {
        content = cont;
        defaultContent = def;
        // Only this setter changes the separator besides setSeparator.
        separator = sep;
    }

    /**
     * get the position in the control file
     *
     * @return the position
     */
    public int getNumber() {
        return number;
    }

    /**
     * get the ControlEntry contents
     *
     * @return the contents
     */
    public String getContent() {
        return content;
    }

    /**
     * set the ControlEntry default contents
     */
    public void setDefaultContent(String string) {
        defaultContent = string;
    }

    /**
     * get the ControlEntry default contents
     *
     * @return the default contents
     */
    public String getDefaultContent() {
        return defaultContent;
    }

    /**
     * sets the ControlKey identifier
     */
    public void setIdentifier(String string) {
        identifier = string;
    }

    /**
     * get the ControlKey identifier
     *
     * @return the identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * sets the separator
     */
    public void setSeparator(String sep) {
        separator = sep;
    }

    /**
     * get the separator which seperates identifier and content in the control
     * file
     *
     * @return the separator
     */
    public String getSeparator() {
        return separator;
    }

    /**
     * debug method - prints out all data
     */
    public void print() {
        System.out.println("Identifier: " + identifier);
        System.out.println("Content: " + content);
        System.out.println("Default content: " + defaultContent);
        System.out.println("Separator in brackets: (" + separator + ")");
    }
}

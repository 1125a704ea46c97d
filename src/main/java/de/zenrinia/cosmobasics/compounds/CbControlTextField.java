/*
 * Text field whose document can normalize decimal input: with CONTROL_DOUBLE every comma inserted
 * is turned into a dot.
 */
package de.zenrinia.cosmobasics.compounds;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class CbControlTextField extends CbTextField {

	public static final int CONTROL_DOUBLE=1;
	private final int control;
	
	public CbControlTextField(int control) {
		super();
		this.control=control;
		// Replacing the document discards the text set by the superclass constructor, which is why
		// the text constructors call setText again afterward.
		this.setDocument( getModel() );
		
	}
	
	public CbControlTextField(String text, int control) {
		super(text);
		this.control=control;
		this.setDocument( getModel() );
		this.setText(text);
		
	}

	public CbControlTextField(int control, int columns) {
		super(columns);
		this.control=control;
		this.setDocument( getModel() );
	}

	public CbControlTextField(String text, int columns, int control) {
		super(text, columns);
		this.control=control;
		this.setDocument( getModel() );
		this.setText(text);
	}

	protected final Document getModel() {
		if(control==CONTROL_DOUBLE)
			return new DoubleDocument();
		
		return new PlainDocument();
	}
	
	class DoubleDocument extends PlainDocument {

		public DoubleDocument() {
		}

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

			if (str == null)
				return;
			
			if (str.length()==0)
				return;
			
			// Applies to typed and pasted text alike, e.g. inserting "3,5" stores "3.5"; null or
			// empty inserts are dropped before this.
			if ( str.indexOf(",")!=-1 ) { 
				str = str.replaceAll(",", ".");
			}
	    
			super.insertString(offs, str, a);
		}
	}
	
}

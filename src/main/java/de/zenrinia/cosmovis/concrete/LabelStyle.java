/*
 * Holds how a label is drawn: an integer style, a key-to-text map of custom labels, a selected
 * key, foreground and background RGBA colors, and a background flag. equals compares the style,
 * the map contents, the colors element by element and the flag, but ignores selectedKey. clone
 * gives the copy its own map and color arrays, so changing one does not change the other.
 */
package de.zenrinia.cosmovis.concrete;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class LabelStyle implements Cloneable {

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LabelStyle))
			return false;
		if (((LabelStyle) o).style != this.style)
			return false;
		if (!((LabelStyle) o).customLabel.equals(this.customLabel))
			return false;
		if (!Arrays.equals(((LabelStyle) o).colorFG, this.colorFG))
			return false;
		if (!Arrays.equals(((LabelStyle) o).colorBG, this.colorBG))
			return false;
		if (((LabelStyle) o).background != this.background)
			return false;
		return true;
	}

	@Override
	public LabelStyle clone() {
		try {
			LabelStyle l = (LabelStyle) super.clone();
			// String.valueOf turns a null key or map value into the text "null" in the copy.
			l.selectedKey = String.valueOf(this.selectedKey);
			l.customLabel = new HashMap<String, String>();
			if (this.customLabel != null && !this.customLabel.isEmpty()) {
				Iterator<String> iter = this.customLabel.keySet().iterator();
				while (iter.hasNext()) {
					String actKey = iter.next();
					l.customLabel.put(String.valueOf(actKey), String.valueOf(this.customLabel.get(actKey)));
				}
			}
			l.colorBG = this.colorBG.clone();
			l.colorFG = this.colorFG.clone();
			return l;
		} catch (CloneNotSupportedException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			// Cannot happen while the class implements Cloneable, so it is rethrown as an error
			// rather than returned.
			throw new InternalError(e.getMessage());
		}
	}

	public int style;
	public Map<String, String> customLabel;
	public String selectedKey = "";
	public boolean background;
	public float[] colorFG = new float[]{0f, 0f, 0.396f, 1f};
	public float[] colorBG = new float[]{1f, 1f, 1f, 1f};

	public LabelStyle() {
		customLabel = new HashMap<String, String>();
		customLabel.put("", "");
	}
}

/*
 * Lays children out in one horizontal row at y = 0, centred on the origin, with fixed spacing
 * between neighbours.
 */
package de.zenrinia.cosmovis.y;

import java.util.List;

public class YLineLayout implements YLayout {
	private int m_iSpacing;
	
	public YLineLayout(int iSpacing) {
		m_iSpacing = iSpacing;
	}
	
	public void arrange(YContainer parent, List children) {
		int iWidth = 0;
		for(int i = 0; i < children.size(); i++) {
			iWidth += ((YContainer.YChild)children.get(i)).component.getWidth() + m_iSpacing;
		}
		
		// Trace: two widths of 40 with spacing 10 give a total of 100 and a start of -50, so the
		// centres are -30 and 20 and the row spans -50 to 40.
		int iPosition = -iWidth / 2;
		for(int i = 0; i < children.size(); i++) {
			iPosition += ((YContainer.YChild)children.get(i)).component.getWidth() / 2;
			((YContainer.YChild)children.get(i)).iPosX = iPosition;
			((YContainer.YChild)children.get(i)).iPosY = 0;
			iPosition += ((YContainer.YChild)children.get(i)).component.getWidth() / 2 + m_iSpacing;
		}
	}
}

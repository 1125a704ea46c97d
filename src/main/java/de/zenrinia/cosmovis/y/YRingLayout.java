/*
 * Places children evenly around a circle and enlarges the radius by 10% per pass until no two
 * children's bounding boxes overlap.
 */
package de.zenrinia.cosmovis.y;

import java.util.List;

public class YRingLayout implements YLayout {
	private int m_iMinRadius;
	
	public YRingLayout(int iMinRadius) {
		// Clamped to at least 1 because a radius of 0 would stay 0 when multiplied, leaving every
		// child at the origin.
		m_iMinRadius = Math.max(1, iMinRadius);
	}
	
	public void arrange(YContainer parent, List children) {
		boolean fIntersecting = true;
		float flRadius = m_iMinRadius;
		// With no children this is infinite, but then the loops do not run and the first pass ends
		// the method.
		float flAngle = 2 * (float) Math.PI / children.size();
		
		while(fIntersecting) {
			// Child i sits at angle i times the step, starting at (0, radius); the cast truncates
			// toward zero.
			for(int i = 0; i < children.size(); i++) {
				((YContainer.YChild)children.get(i)).iPosX = (int)(Math.sin(i * flAngle) * flRadius);
				((YContainer.YChild)children.get(i)).iPosY = (int)(Math.cos(i * flAngle) * flRadius);
			}
			
			fIntersecting = false;
			for(int i = 0; i < children.size() && !fIntersecting; i++) {
				int x0d = ((YContainer.YChild)children.get(i)).iPosX - ((YContainer.YChild)children.get(i)).component.getWidth() / 2;
				int y0d = ((YContainer.YChild)children.get(i)).iPosY - ((YContainer.YChild)children.get(i)).component.getHeight() / 2;
				int x0u = ((YContainer.YChild)children.get(i)).iPosX + ((YContainer.YChild)children.get(i)).component.getWidth() / 2;
				int y0u = ((YContainer.YChild)children.get(i)).iPosY + ((YContainer.YChild)children.get(i)).component.getHeight() / 2;
				
				for(int j = i + 1; j < children.size(); j++) {
					int x1d = ((YContainer.YChild)children.get(j)).iPosX - ((YContainer.YChild)children.get(j)).component.getWidth() / 2;
					int y1d = ((YContainer.YChild)children.get(j)).iPosY - ((YContainer.YChild)children.get(j)).component.getHeight() / 2;
					int x1u = ((YContainer.YChild)children.get(j)).iPosX + ((YContainer.YChild)children.get(j)).component.getWidth() / 2;
					int y1u = ((YContainer.YChild)children.get(j)).iPosY + ((YContainer.YChild)children.get(j)).component.getHeight() / 2;
					
					// Touching boxes count as overlapping because the tests use <= and >=; e.g.
					// two 40 by 12 children at radius 20 sit at y = 20 and y = -20, spanning 14 to
					// 26 and -26 to -14, so they pass.
					if(x1d <= x0u && x1u >= x0d && y1d <= y0u && y1u >= y0d) {
						fIntersecting = true;
						flRadius *= 1.1f;
						// The break leaves the inner loop and the outer loop's condition ends the
						// scan, so the next pass retries with the larger radius.
						break;
					}
				}
			}
		}
	}
}

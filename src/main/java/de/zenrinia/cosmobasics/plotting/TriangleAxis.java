/*
 * JFreeChart number axis whose automatic range is always fixed to 0 through 1.
 */
package de.zenrinia.cosmobasics.plotting;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.data.Range;

public class TriangleAxis extends NumberAxis {

	public TriangleAxis(String s) {
		super(s);
	}
	public TriangleAxis(){
		super();
	}
	protected void autoAdjustRange() {
		setRange(new Range(0,1),false,false);
	}
}

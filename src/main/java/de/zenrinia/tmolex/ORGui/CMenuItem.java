/*
 * A menu item that can carry a JobTypeItemValue, so a handler can read the value from the clicked
 * item. The value stays null unless it is given in the constructor or set later.
 */
package de.zenrinia.tmolex.ORGui;

import de.zenrinia.tmolex.menus.jobAttributes.JobTypeItemValue;

import javax.swing.JMenuItem;

public class CMenuItem extends JMenuItem {
	
	private JobTypeItemValue jobTypeItemValue;
	
	public CMenuItem(){
		super();
	}
	public CMenuItem(String s){
		super(s);
	}

	
	public CMenuItem(String s, JobTypeItemValue jobTypeItemValue){
		super(s);
		this.jobTypeItemValue = jobTypeItemValue;
	}

	public JobTypeItemValue getJobTypeItemValue() {
		return jobTypeItemValue;
	}

	public void setJobTypeItemValue(JobTypeItemValue jobTypeItemValue) {
		this.jobTypeItemValue = jobTypeItemValue;
	}
	
	
}

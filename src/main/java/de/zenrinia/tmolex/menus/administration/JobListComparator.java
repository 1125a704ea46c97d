/*
 * Orders Job objects for the jobs table by one column. Columns 1 to 5 compare the name, type,
 * start, stop or machine strings that JobTableModel gives for each job, and any other index
 * compares job IDs.
 */
package de.zenrinia.tmolex.menus.administration;

/** Comparator to sort jobs by the content of a table column.
 */
	class JobListComparator implements java.util.Comparator{
		
	protected boolean isSortAsc = true;
	/**
	 * Column to sort by; 0 and any unmatched index fall through to the ID comparison.
	 */
	protected int columnIndex = 0;

	public JobListComparator(boolean sortAsc, int columnIndex) {
		this.isSortAsc = sortAsc;
		this.columnIndex = columnIndex;
	}
											
	/**
	 * Both arguments must be Job instances, as each branch casts them. Strings compare by their
	 * text. Example: IDs 3 and 7 give a negative result ascending and a positive one when
	 * isSortAsc is false.
	 */
	public int compare(Object o1, Object o2) {
		int result = 0;
		switch (columnIndex) {
			case 1: String name1 = JobTableModel.getNameOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String name2 = JobTableModel.getNameOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = name1.compareTo(name2);
				break;
			case 2: String type1 = JobTableModel.getTypeOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String type2 = JobTableModel.getTypeOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = type1.compareTo(type2);
				break;
			case 3: String start1 = JobTableModel.getStartOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String start2 = JobTableModel.getStartOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = start1.compareTo(start2);
				break;
			case 4: String stop1 = JobTableModel.getStopOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String stop2 = JobTableModel.getStopOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = stop1.compareTo(stop2);
				break;
			case 5: String machine1 = JobTableModel.getMachineOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String machine2 = JobTableModel.getMachineOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = machine1.compareTo(machine2);
				break;
			default:
			    Integer id1 = ((de.zenrinia.tmolex.projects.Job) o1).getJobID();
			    Integer id2 = ((de.zenrinia.tmolex.projects.Job) o2).getJobID();
			    result = id1.compareTo(id2);
			    break;
		}
		if (isSortAsc == false)
			result = -result;
		return result;
	}
}

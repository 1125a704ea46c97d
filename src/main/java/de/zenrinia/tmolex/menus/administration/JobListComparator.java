package de.zenrinia.tmolex.menus.administration;

/** Comparator to sort jobs by the content of a table column.
 */
	class JobListComparator implements java.util.Comparator{
		
	protected boolean isSortAsc = true;
	protected int columnIndex = 0;

	/**
	 * columnIndex is matched against the cases in compare(), so an unknown index sorts by ID.
	 */
	public JobListComparator(boolean sortAsc, int columnIndex) {
		this.isSortAsc = sortAsc;
		this.columnIndex = columnIndex;
	}
											
	/**
	 * Column 0 and any index outside 1 to 5 fall through to ordering by job ID. Any element that
	 * is not a Job fails with ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		int result = 0;
		switch (columnIndex) {
			case 1: String s1 = JobTableModel.getNameOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String s2 = JobTableModel.getNameOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = s1.compareTo(s2);
				break;
			case 2: String s3 = JobTableModel.getTypeOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String s4 = JobTableModel.getTypeOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = s3.compareTo(s4);
				break;
			case 3: String s5 = JobTableModel.getStartOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String s6 = JobTableModel.getStartOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = s5.compareTo(s6);
				break;
			case 4: String s7 = JobTableModel.getStopOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String s8 = JobTableModel.getStopOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = s7.compareTo(s8);
				break;
			case 5: String s9 = JobTableModel.getMachineOfJob((de.zenrinia.tmolex.projects.Job) o1);
				String s10 = JobTableModel.getMachineOfJob((de.zenrinia.tmolex.projects.Job) o2);
				result = s9.compareTo(s10);
				break;
			default:
			    Integer id1 = ((de.zenrinia.tmolex.projects.Job) o1).getJobID();
			    Integer id2 = ((de.zenrinia.tmolex.projects.Job) o2).getJobID();
			    result = id1.compareTo(id2);
			    break;
		}
		// Descending order only negates the ascending result, so ties stay ties and the column
		// rules stay the same.
		if (isSortAsc == false)
			result = -result;
		return result;
	}
}

/*
 * Pairs a date, null until set, with a list of integer ids; getIds returns the live list and
 * setIds replaces it by reference.
 */
package pay.model;

import java.util.ArrayList;
import java.util.Date;

public class OrderSchedule {

	public Date date = null;

	public ArrayList<Integer> ids = new ArrayList<Integer>();

	public Date getDate() {
		return date;
	}

	public ArrayList<Integer> getIds() {
		return ids;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setIds(ArrayList<Integer> ids) {
		this.ids = ids;
	}

}

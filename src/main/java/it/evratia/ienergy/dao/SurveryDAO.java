/*
 * Stores measures and loads one sensor's measures in a time range, paged by limit and offset.
 */
package it.evratia.ienergy.dao;

import it.evratia.ienergy.domain.Survey;

import java.util.Date;
import java.util.List;

public interface SurveryDAO {

	public void insert(Survey measure);

	public List<Survey> load(String sensor, Date start, Date end, int limit, int offset, boolean asc);
}

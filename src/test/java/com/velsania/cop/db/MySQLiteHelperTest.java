/*
 * Robolectric tests of the database helper on its own. Sermons are read newest first and removed
 * either by a "yyyy-MM" month or down to a count. A schedule detail added twice is kept once. A
 * material's downloaded flag is set and cleared by id without touching other rows.
 */
package com.velsania.cop.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velsania.cop.models.Material;
import com.velsania.cop.models.Sermon;
import com.velsania.cop.models.ServScheduleDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {
	private final MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());

	/**
	 * Takes a 1-based month and turns it into Calendar's 0-based one. clear() zeroes seconds and
	 * milliseconds, so equal arguments give equal dates at 09:00 local time.
	 */
	private static Date day(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day, 9, 0);
		return cal.getTime();
	}

	private void sermon(String id, Date date) {
		db.addSermon(new Sermon(id, "Sermon " + id, date, date, "Ps", "1", "0", "<p>" + id + "</p>"));
	}

	private List<String> sermonIds() {
		List<String> ids = new ArrayList<String>();
		for (Sermon s : db.getAllSermons()) ids.add(s.getID());
		return ids;
	}

	@Test
	public void sermonsComeNewestFirstAndTrimByMonthOrByCount() {
		// 30 November and 1 December straddle a month boundary, and January is in the next year,
		// so the order must compare the year as well.
		sermon("nov", day(2026, 11, 30));
		sermon("dec1", day(2026, 12, 1));
		sermon("dec20", day(2026, 12, 20));
		sermon("jan", day(2027, 1, 3));
		assertEquals(List.of("jan", "dec20", "dec1", "nov"), sermonIds());
		assertEquals("jan", db.getSermon().getID());

		// Both December rows go, while 30 November and 3 January stay: the delete matches the
		// month, not a range of days.
		db.deleteCurrentMonthSermons("2026-12");
		assertEquals(List.of("jan", "nov"), sermonIds());

		sermon("dec1", day(2026, 12, 1));
		// The list is jan, dec1, nov before this call. Passing 2 keeps the two newest and drops
		// nov.
		db.DeleteCritical(2);
		assertEquals(List.of("jan", "dec1"), sermonIds());
	}

	@Test
	public void readdingAScheduleDetailReplacesIt() {
		// Both rounds add the same two details; the count of 2 below shows a re-added detail
		// replaces the first one.
		for (int round = 0; round < 2; round++) {
			db.addServScheduleDetails(new ServScheduleDetail(1, "L1", 7, day(2026, 12, 6), "Morning"));
			db.addServScheduleDetails(new ServScheduleDetail(2, "L1", 3, day(2026, 12, 2), "Prayer"));
		}
		List<ServScheduleDetail> details = db.getAllScheduleDetails("L1");
		assertEquals(2, details.size());
		// Prayer (2 December) comes first although it was added after Morning in each round.
		assertEquals("Prayer", details.get(0).getRemarks());
		// A location with no details gives an empty list.
		assertTrue(db.getAllScheduleDetails("L2").isEmpty());
	}

	@Test
	public void aDownloadFlagBelongsToOneRow() {
		db.addMaterial(new Material("a", day(2026, 12, 1), "A", "1", "http://x/a.pdf", "0", "a.pdf", 0));
		db.addMaterial(new Material("b", day(2026, 12, 2), "B", "1", "http://x/b.pdf", "0", "b.pdf", 0));
		db.updateMaterialDownloaded("a");
		assertTrue(db.CheckMaterialIsDownloaded("a"));
		assertFalse(db.CheckMaterialIsDownloaded("b"));
		// b (2 December) is first, so materials are read newest first as well.
		assertEquals("b", db.getAllMaterial().get(0).getId());

		db.deleteMaterial("a");
		assertFalse(db.CheckMaterialIsDownloaded("a"));
		// Deleting "a" clears its flag but keeps the row, so two materials remain.
		assertEquals(2, db.getAllMaterial().size());
	}
}

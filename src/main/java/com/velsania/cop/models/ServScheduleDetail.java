/*
 * An immutable record of one service. Id and WeekDay are ints, while ServiceScheduleId is a
 * String.
 */
package com.velsania.cop.models;

import java.util.Date;

/** One service at a location: WeekDay runs from 1 (Monday) to 7 (Sunday). */
public class ServScheduleDetail {
	public final int Id, WeekDay;
	public final String ServiceScheduleId, Remarks;
	public final Date ServiceTime;

	/**
	 * No range is checked, so a WeekDay outside 1 to 7 is stored as given.
	 */
	public ServScheduleDetail(int id, String serviceScheduleId, int weekDay, Date serviceTime, String remarks) {
		Id = id; ServiceScheduleId = serviceScheduleId; WeekDay = weekDay; ServiceTime = serviceTime; Remarks = remarks;
	}

	public int getWeekDay() { return WeekDay; }
	public Date getServiceTime() { return ServiceTime; }
	public String getRemarks() { return Remarks; }
}

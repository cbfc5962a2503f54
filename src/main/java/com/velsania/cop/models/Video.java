/*
 * An immutable video record: every field is final and set in one constructor call. Unlike
 * SpecialVideos, it has no downloaded flag, file name or size, and ServerId is the only field
 * without a getter.
 */
package com.velsania.cop.models;

import java.util.Date;

/** A video of this week, streamed from its Url. */
public class Video {
	public final String Id, Title, Url, Thumbnail, ServerId, Description;
	public final Date PostedDate;

	public Video(String id, String title, Date postedDate, String url, String thumbnail, String serverId,
			String description) {
		Id = id; Title = title; PostedDate = postedDate; Url = url; Thumbnail = thumbnail; ServerId = serverId;
		Description = description;
	}

	public String getID() { return Id; }
	public String getTitle() { return Title; }
	public Date getPostedDate() { return PostedDate; }
	public String getUrl() { return Url; }
	public String getThumbnail() { return Thumbnail; }
	public String getDescription() { return Description; }
}

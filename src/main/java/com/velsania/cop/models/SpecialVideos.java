/*
 * A downloadable video record built in one constructor call. Every field is final except
 * IsDownloaded, which is public and writable, so a caller can change it in place. FileSize is a
 * boxed Integer that may hold null, and unboxing a null throws NullPointerException.
 */
package com.velsania.cop.models;

import java.util.Date;

/** A downloadable video; IsDownloaded is "1" once its file is on the device. */
public class SpecialVideos {
	public final String Id, Title, Url, Thumbnail, ServerId, Filename, Description;
	public final Date PostedDate;
	public final Integer FileSize;
	public String IsDownloaded;

	/**
	 * The parameter order differs from the field order: isDownloaded comes seventh, after
	 * serverId, and description comes last.
	 */
	public SpecialVideos(String id, String title, Date postedDate, String url, String thumbnail, String serverId,
			String isDownloaded, String filename, Integer fileSize, String description) {
		Id = id; Title = title; PostedDate = postedDate; Url = url; Thumbnail = thumbnail; ServerId = serverId;
		IsDownloaded = isDownloaded; Filename = filename; FileSize = fileSize; Description = description;
	}

	public String getID() { return Id; }
	public String getTitle() { return Title; }
	public Date getPostedDate() { return PostedDate; }
	public String getUrl() { return Url; }
	public String getThumbnail() { return Thumbnail; }
	public String getFilename() { return Filename; }
	public Integer getFileSize() { return FileSize; }
	public String getDescription() { return Description; }
}

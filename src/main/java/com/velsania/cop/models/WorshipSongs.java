/*
 * A downloadable song record built in one constructor call. Every field is final except
 * IsDownloaded, which is public and writable, so a caller can change it in place. Lyrics and
 * ServerId have no getters and are read through their public fields.
 */
package com.velsania.cop.models;

import java.util.Date;

/** A downloadable song with its lyrics; IsDownloaded is "1" once its file is on the device. */
public class WorshipSongs {
	public final String Id, Title, ServerId, SongFile, Lyrics, Filename;
	public final Date PostedDate;
	public final Integer FileSize;
	public String IsDownloaded;

	/**
	 * songFile and lyrics are adjacent String parameters, so swapping them at a call still
	 * compiles and stores each in the other's field.
	 */
	public WorshipSongs(String id, Date postedDate, String title, String serverId, String songFile, String lyrics,
			String isDownloaded, String filename, Integer fileSize) {
		Id = id; PostedDate = postedDate; Title = title; ServerId = serverId; SongFile = songFile; Lyrics = lyrics;
		IsDownloaded = isDownloaded; Filename = filename; FileSize = fileSize;
	}

	public String getId() { return Id; }
	public Date getPostedDate() { return PostedDate; }
	public String getTitle() { return Title; }
	public String getSongFile() { return SongFile; }
	public String getFilename() { return Filename; }
	public Integer getFileSize() { return FileSize; }
}

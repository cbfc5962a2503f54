/*
 * A downloadable PDF record built in one constructor call. Every field is final except
 * IsDownloaded, which is public and writable, so a caller can change it in place. FileSize is a
 * boxed Integer that may hold null, and unboxing a null throws NullPointerException.
 */
package com.velsania.cop.models;

import java.util.Date;

/** A downloadable PDF; IsDownloaded is "1" once its file is on the device. */
public class Material {
	public final String Id, Title, ServerId, MaterialFile, Filename;
	public final Date PostedDate;
	public final Integer FileSize;
	public String IsDownloaded;

	/**
	 * The parameter order differs from the field order: the date comes second, and the file
	 * argument is stored as MaterialFile.
	 */
	public Material(String id, Date postedDate, String title, String serverId, String file, String isDownloaded,
			String filename, Integer fileSize) {
		Id = id; PostedDate = postedDate; Title = title; ServerId = serverId; MaterialFile = file;
		IsDownloaded = isDownloaded; Filename = filename; FileSize = fileSize;
	}

	public String getId() { return Id; }
	public Date getPostedDate() { return PostedDate; }
	public String getTitle() { return Title; }
	public String getMaterialFile() { return MaterialFile; }
	public String getFilename() { return Filename; }
	public Integer getFileSize() { return FileSize; }
}

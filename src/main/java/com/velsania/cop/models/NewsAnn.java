/*
 * An immutable news record: every field is final and set once in the constructor, and the getters
 * only read them. NewsType is a bare int whose values the class does not interpret.
 */
package com.velsania.cop.models;

import java.util.Date;

/** A news item or announcement; NewsContent is HTML. */
public class NewsAnn {
	public final String Id, Title, NewsContent, PostedBy, ServerId;
	public final Date DatePosted;
	public final int NewsType;

	public NewsAnn(String id, String title, String newsContent, Date datePosted, String postedBy, int newsType,
			String serverId) {
		Id = id; Title = title; NewsContent = newsContent; DatePosted = datePosted; PostedBy = postedBy;
		NewsType = newsType; ServerId = serverId;
	}

	/**
	 * Spelled getID with a capital ID, unlike getId on the PDF records.
	 */
	public String getID() { return Id; }
	public String getTitle() { return Title; }
	public Date getDatePosted() { return DatePosted; }
	public String getPostedBy() { return PostedBy; }
}

/*
 * An immutable sermon record set in one constructor call. PreparedBy, ServerId, Status, Contents
 * and TopicTime have no getters and are read through their public final fields. TopicDate and
 * TopicTime are kept as separate Date values.
 */
package com.velsania.cop.models;

import java.util.Date;

/** A sermon outline as the server lists it; Contents is HTML. */
public class Sermon {
	public final String Id, Title, PreparedBy, ServerId, Status, Contents;
	public final Date TopicDate, TopicTime;

	public Sermon(String id, String title, Date topicDate, Date topicTime, String preparedBy, String serverId,
			String status, String contents) {
		Id = id; Title = title; TopicDate = topicDate; TopicTime = topicTime; PreparedBy = preparedBy;
		ServerId = serverId; Status = status; Contents = contents;
	}

	public String getID() { return Id; }
	public String getTitle() { return Title; }
	public Date getTopicDate() { return TopicDate; }
}

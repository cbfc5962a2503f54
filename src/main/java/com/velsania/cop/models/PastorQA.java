/*
 * An immutable question-and-answer record whose fields are all set in one constructor call.
 * AnswerDate is a String, whereas PostedDate is a Date, so the two times have different types.
 */
package com.velsania.cop.models;

import java.util.Date;

/** A member's question to the pastor and, once given, its answer. */
public class PastorQA {
	public final String Id, UserId, MemberName, Question, Answer, AnswerDate;
	public final Date PostedDate;

	/**
	 * The postedDate parameter comes fourth, between memberName and question, which differs from
	 * the field order.
	 */
	public PastorQA(String id, String userId, String memberName, Date postedDate, String question, String answer,
			String answerDate) {
		Id = id; UserId = userId; MemberName = memberName; PostedDate = postedDate; Question = question;
		Answer = answer; AnswerDate = answerDate;
	}

	public String getId() { return Id; }
	public String getMemberName() { return MemberName; }
	public Date getPostedDate() { return PostedDate; }
	public String getQuestion() { return Question; }
	public String getAnswer() { return Answer; }
}

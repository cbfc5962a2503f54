package com.velsania.cop.models;

/** A code that lets the pastor see and answer all questions. */
public class PastorCode {
	public final String PastorCode;

	public PastorCode(String pastorCode) {
		PastorCode = pastorCode;
	}
}

/*
 * An immutable location record: four String fields are set once in the constructor and read
 * directly or through three getters, with ServerId having no getter.
 */
package com.velsania.cop.models;

/** A service location. */
public class ServSchedule {
	public final String Id, LocationName, Address, ServerId;

	public ServSchedule(String id, String locationName, String address, String serverId) {
		Id = id; LocationName = locationName; Address = address; ServerId = serverId;
	}

	public String getID() { return Id; }
	public String getLocationName() { return LocationName; }
	public String getAddress() { return Address; }
}

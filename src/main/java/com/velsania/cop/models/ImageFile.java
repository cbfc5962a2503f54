package com.velsania.cop.models;

/** A header image of the sermon screen. */
public class ImageFile {
	public final String Id, ImageUrl;

	public ImageFile(String id, String imageUrl) {
		Id = id; ImageUrl = imageUrl;
	}

	public String getImageUrl() { return ImageUrl; }
}

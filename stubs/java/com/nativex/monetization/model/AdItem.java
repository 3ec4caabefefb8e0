// Stand-in for NativeX's AdItem: an ad whose files are downloaded.
package com.nativex.monetization.model;

public class AdItem {

	private final int id;

	public AdItem(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}

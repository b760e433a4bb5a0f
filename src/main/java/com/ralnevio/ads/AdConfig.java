package com.ralnevio.ads;

/**
 * Settings of one ad unit, handed to its controller: the placement its requests ask for.
 */
public class AdConfig {

	private String placementID;

	public AdConfig(String placementID) {
		this.placementID = placementID;
	}

	public String getPlacementID() {
		return placementID;
	}
}

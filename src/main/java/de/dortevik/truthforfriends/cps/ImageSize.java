/*
 * Two screen-size classes, each carrying a lowercase text name.
 */
package de.dortevik.truthforfriends.cps;

public enum ImageSize {
	PHONE("phone"), TABLET("tablet");
	
	private String name;

	ImageSize(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}

package de.dortevik.truthforfriends.cps;

/**
 * One promoted app of the game list's bar. The server sends a single icon URL, used for every
 * image size.
 */
public class AppDto {

	private String icon;
	private String name;
	private String description;
	private String packageId;
	private boolean registered;

	/**
	 * size has no effect. Null until setIcon is called.
	 */
	public String getIcon(ImageSize size) {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}

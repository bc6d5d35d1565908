/*
 * Holds one interstitial promotion as plain fields: the two button labels, description, header,
 * image, icon, name, target package and countdown length. Each setter stores its value as given,
 * with no checks.
 */
package de.dortevik.truthforfriends.cps;

/**
 * A full-screen promotion for an app, shown between games. The server sends a single image URL,
 * used for every image size.
 */
public class AppInterstitialDto {

	private String cancelButtonText;
	private String ctaButtonText;
	private String description;
	private String image;
	private String header;
	private String icon;
	private String name;
	private String packageId;
	/**
	 * How long the cancel button counts down.
	 */
	private int seconds;

	public String getCancelButtonText() {
		return cancelButtonText;
	}

	public void setCancelButtonText(String cancelButtonText) {
		this.cancelButtonText = cancelButtonText;
	}

	public String getCtaButtonText() {
		return ctaButtonText;
	}

	public void setCtaButtonText(String ctaButtonText) {
		this.ctaButtonText = ctaButtonText;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The size argument is ignored, so any ImageSize, null included, returns the same stored URL.
	 */
	public String getImage(ImageSize size) {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public int getSeconds() {
		return seconds;
	}

	/**
	 * Stored as given, with no range check, so zero or a negative count is kept as is.
	 */
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}

package de.dortevik.truthforfriends.purchase;

import de.dortevik.truthforfriends.utils.Obfuscator;

import net.robotmedia.billing.BillingController;

public class BillingConfiguration implements BillingController.IConfiguration {

	public BillingConfiguration() {

	}

	@Override
	public String getPublicKey() {
		return Obfuscator.unobfuscate(getObfuscatedKey(), "");
	}

	private String getObfuscatedKey() {
		return "";
	}

	@Override
	public byte[] getObfuscationSalt() {
		byte[] salt = new byte[]{};
		return salt;
	}

}

/*
 * Reverses a repeating-key XOR: it Base64-decodes the data, XORs each byte with the pass byte at
 * the same index modulo the pass length, and builds a string.
 */
package de.dortevik.truthforfriends.utils;

import android.util.Base64;

public class Obfuscator {
	public static String unobfuscate(String data, String pass) {
		byte[] bytesPass = pass.getBytes();
		byte[] bytesObfuscated = Base64.decode(data, Base64.DEFAULT);
		byte[] bytesUnobfuscated = new byte[bytesObfuscated.length];
		for (int i = 0; i < bytesObfuscated.length; i++) {
			int iPass = i % bytesPass.length;
			bytesUnobfuscated[i] = (byte) (bytesObfuscated[i] ^ bytesPass[iPass]);
		}
		return new String(bytesUnobfuscated);
	}
}

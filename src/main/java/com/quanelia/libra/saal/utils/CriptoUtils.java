/*
 * Computes a file's SHA-1 digest by streaming its bytes and returns it as lowercase hexadecimal
 * text. For example, the 20 digest bytes become 40 characters.
 */
package com.quanelia.libra.saal.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class CriptoUtils {

	/**
	 * SHA-1 del fichero en hexadecimal.
	 */
	public static String checksumSHA1Fichero(String rutaFichero) throws FileNotFoundException, NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		try (InputStream is = new FileInputStream(rutaFichero)) {
			// Reading in 8 KiB blocks keeps memory use independent of file size. Only the leidos
			// bytes actually read are fed to the digest, because the last block is usually
			// partial.
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = is.read(buffer)) != -1) {
				digest.update(buffer, 0, leidos);
			}
		}
		return HexFormat.of().formatHex(digest.digest());
	}
}

/*
 * Stateless static helpers that hash text and print a date as year, month and day.
 */
package com.talderex.sns.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {

	/** 32 lower-case hex characters of the md5 of s's UTF-8 bytes. */
	public static String md5(String s) throws NoSuchAlgorithmException {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// Signum 1 keeps the number non-negative, and %032x puts back the leading zeros that a
		// digest starting with zero bytes would lose.
		return String.format("%032x", new BigInteger(1, d));
	}

	public static String getTimeJustDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}

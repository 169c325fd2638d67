/*
 * Produces lowercase hexadecimal MD5 digests of files and strings, plus a six-digit random numeric
 * string. getMD5 streams a file through MessageDigest in 2048-byte chunks and formats the digest
 * with byteToHexString. md5 hashes a string's bytes and pads each byte to two hex digits, and
 * md5IfShort skips hashing for strings of 32 or more characters. On failure the file path prints a
 * stack trace and yields null, while the string path yields an empty string.
 */
package com.gl.softphone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class KcMd5 {

	/**
	 * Lookup table mapping a nibble value from 0 to 15 to its lowercase hex digit.
	 */
	static char hexidgits[] = {'0', '1', '2', '3',
			'4', '5', '6', '7',
			'8', '9', 'a', 'b',
			'c', 'd', 'e', 'f'
	};

	/**
	 * Reads exactly 16 bytes, as an MD5 digest provides; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String byteToHexString( byte[] tmp ) {
		char str[] = new char[32]; // 16 字节的散列值转成 32 个 16 进制字符。
		int j = 0; // 下标，标志 str[] 的进度。
		for( int i = 0; i < 16; i++ ) {
			byte s = tmp[i];//  取得第 i 个 byte 的值。
			// The & 0xf mask keeps sign-extended bytes in range: for byte -85, -85 >>> 4 gives
			// 0x0FFFFFFA, whose low nibble 0xA yields 'a'.
			str[j++] = hexidgits[ s >>> 4 & 0xf ];//  取得第 i 个 byte 的高 4 位，并替换成 16 进制字符，顺位放到 str[j] 中。
			str[j++] = hexidgits[ s & 0xf ]; //  取得第 i 个 byte 的低 4 位， ...
		}
		return new String( str ); // 换后的结果转换为字符串
	}

	public static String getMD5( File file ) {
		// Returns null for directories or missing paths before any stream is opened.
		if( !file.isFile() ) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[2048];
		int len;
		try {
			digest = MessageDigest.getInstance( "MD5" );
			in = new FileInputStream( file );
			// Feeds only the len bytes actually read, so a short final read does not hash stale
			// buffer contents.
			while( (len = in.read( buffer )) != -1 ) {
				digest.update( buffer, 0, len );
			}
			String tmp =  byteToHexString(digest.digest());
			return tmp;
		}
		catch( NoSuchAlgorithmException e ) { // 针对 getInstance("MD5"). 找不到算法。
			e.printStackTrace();
			return null;
		}
		catch( FileNotFoundException e ) { // 针对 FileInputStream in = new FileInputStream( file );找不到该文件
			e.printStackTrace();
			return null;
		}
		catch( IOException e ) {
			e.printStackTrace();
			return null;
		}
		finally {
			// Runs after both success and failure; a close error is only printed and does not
			// change the returned value.
			try {
				if( in != null ) {
					in.close();
				}
			}
			catch( IOException e ) {
				e.printStackTrace();
			}
		}
	}

	// 生成 6 位随机数字串
	public static String getRandom() {
		// Appends one digit from 0 to 9 per pass, so the result is always six characters and may
		// start with 0, for example "042917".
		String imsi = "";
		Random sr = new Random();
		for( int i = 0; i < 6; i++ ) {
			int a = sr.nextInt( 10 );
			imsi += a;
		}
		return imsi;
	}

	public static String md5( String message ) {
		if( message == null ) {
			return null;
		}

		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance( "MD5" );
			// getBytes() uses the platform default charset, so non-ASCII text can give different
			// digests on different platforms.
			md.update( message.getBytes() );

			byte[] m = md.digest();//摘要

			StringBuffer buffer = new StringBuffer();
			for( int i = 0; i < m.length; i++ ) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
				// gives "ff" rather than "ffffffff".
				String s = Integer.toHexString( m[i] & 0xFF );
				// Pads single-digit values, so 0x0A becomes "0a" and the result stays 32
				// characters.
				if( s.length() == 1 ) {
					buffer.append( "0" );
				}
				buffer.append( s );
			}

			result = buffer.toString();
		}
		catch( NoSuchAlgorithmException e ) {
			// Returns an empty string, not null as getMD5 does, when MD5 is unavailable.
			result = "";
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * 密码等短字符串取md5; 已是md5值(32位)的原样返回
	 */
	public static String md5IfShort( String message ) {
		// Null, and any string of 32 or more characters, is returned unchanged without checking
		// that it is hex; a 6-character password becomes its 32-character digest.
		if( message == null || message.length() >= 32 ) {
			return message;
		}
		return md5( message );
	}
}

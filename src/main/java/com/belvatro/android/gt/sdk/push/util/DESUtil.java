/*
 * Encrypts strings into Base64 text and decrypts Base64 text back into strings. It uses Triple DES
 * (desede) or single DES through the JCE Cipher and SecretKeyFactory APIs, plus Android's Base64.
 * The string-level methods turn text into bytes, pass them to one byte-level cipher method and
 * Base64-encode or decode around that call, so an encrypt and decrypt pair must agree on key, mode
 * and charset to round-trip. Each byte-level method builds a new key and Cipher on every call, so
 * calls share no state and need no particular order.
 */
package com.belvatro.android.gt.sdk.push.util;

import android.util.Base64;

import com.belvatro.android.gt.sdk.push.config.Config;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DESUtil {

	/** 3des加密 */
	public static String Des3(String src) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// Null or empty text returns null before any key or cipher is built, so callers must
		// handle a null result.
		if(src==null||src.length()<=0){
			return null;
		}
		
		// The key is Config.PUSH_KEY in the platform default charset, while the text is explicit
		// UTF-8. des3EncodeECB needs at least 24 key bytes.
		byte[] result = des3EncodeECB(Config.PUSH_KEY.getBytes(), src.getBytes("UTF-8"));


		// Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so the
		// result is not one bare token.
		return Base64.encodeToString(result, Base64.DEFAULT);
	}

	/**
	 * Null passes through as null, and malformed Base64 makes Base64.decode throw
	 * IllegalArgumentException.
	 */
	public static byte[] base64Decode(String src){
		
		if(src == null){
			return null;
		}
		
		return Base64.decode(src, Base64.DEFAULT);  
	}
	public static String base64Encode(byte[] src){
		
		if(src == null){
			return null;
		}
		
		return Base64.encodeToString(src, Base64.DEFAULT);
	}
	
	/**
	 * Reverses encrypt: it Base64-decodes, single-DES decrypts with the same key string, then
	 * turns the bytes into text in the platform default charset.
	 */
	public static String decrypt(String src, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		
		byte decode[] = base64Decode(src);
		byte result[] = desDecrypt(decode, key);
		return new String(result);
	}
	
	/**
	 * Reverses des3EncodeCBC, so key and iv must be the same bytes used to encrypt. DESedeKeySpec
	 * reads the first 24 key bytes and rejects fewer, and the iv must be exactly one 8-byte block.
	 */
	public static byte[] des3DecodeCBC(byte[] key, byte[] iv,byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		DESedeKeySpec spec = new DESedeKeySpec(key);

		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		
		SecretKey deskey = keyfactory.generateSecret(spec);

		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");

		cipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(iv));

		return cipher.doFinal(data);

	}
	/**
	 * ECB takes no IV. Data must be a whole number of 8-byte blocks or doFinal throws
	 * IllegalBlockSizeException, and a wrong key usually surfaces as BadPaddingException when the
	 * padding is stripped.
	 */
	public static byte[] des3DecodeECB(byte[] key,byte[] data)
			throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		DESedeKeySpec spec = new DESedeKeySpec(key);

		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		
		SecretKey deskey = keyfactory.generateSecret(spec);

		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS7Padding");

		cipher.init(Cipher.DECRYPT_MODE, deskey);

		return cipher.doFinal(data);

	}
	
	/**
	 * PKCS7 padding always adds 1 to 8 bytes, so the output is the next multiple of 8 above the
	 * input length: 5 bytes give 8, and 8 bytes give 16.
	 */
	public static byte[] des3EncodeCBC(byte[] key,byte[] iv, byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		DESedeKeySpec dks = new DESedeKeySpec(key);

		// 实例化一个密钥工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");

		// 将DESedeKeySpec对象装换成SecretKey对象
		SecretKey secretKey = keyFactory.generateSecret(dks);

		// 实例化一个密码器

		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");

		// 用密钥初始化密码器

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

		// 正式加密操作并返回加密数据

		return cipher.doFinal(data);
	}
	
	/**
	 * Same padding as the CBC form, but each 8-byte block is encrypted on its own with no IV. The
	 * same key and input therefore always give the same output, and a 13-byte input gives 16
	 * bytes.
	 */
	public static byte[] des3EncodeECB(byte[] key,byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		DESedeKeySpec dks = new DESedeKeySpec(key);

		// 实例化一个密钥工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");

		// 将DESedeKeySpec对象装换成SecretKey对象
		SecretKey secretKey = keyFactory.generateSecret(dks);

		// 实例化一个密码器

		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS7Padding");

		// 用密钥初始化密码器

		cipher.init(Cipher.ENCRYPT_MODE, secretKey);

		// 正式加密操作并返回加密数据

		return cipher.doFinal(data);
	}

	/** 3des解密 */
	public static String des3decrypt(String src, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		
		// Inverse of des3encrypt. The key bytes and the decrypted text both use the platform
		// default charset, so both sides must run with the same one.
		byte[] bKey = key.getBytes();
		byte[] decode = base64Decode(src);
		byte[] result = des3DecodeECB(bKey, decode);
		
		return new String(result);
	}

	/** 3des加密 */
	public static String des3encrypt(String src, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Unlike Des3, the text is encoded with the platform default charset rather than explicit
		// UTF-8; on Android both are UTF-8.
		byte[] bKey = key.getBytes();
		byte[] data = src.getBytes();
		
		byte[] result = des3EncodeECB(bKey, data);
		
		
		return base64Encode(result);
	}

	/**
	 * DESKeySpec uses only the first 8 key bytes and throws InvalidKeyException for fewer, so keys
	 * that share those 8 bytes decrypt alike.
	 */
	public static byte[] desDecrypt(byte[] src, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();

		byte[] rawKey = key.getBytes();

		DESKeySpec dks = new DESKeySpec(rawKey);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

		SecretKey secretKey = keyFactory.generateSecret(dks);

		// The transformation names only the algorithm, so mode and padding come from the
		// provider's defaults. Reversing desEncrypt depends on those defaults being ECB with PKCS5
		// padding.
		Cipher cipher = Cipher.getInstance("DES");

		cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);

		return cipher.doFinal(src);
	}

	public static byte[] desEncrypt(byte[] src, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();

		byte[] rawKey = key.getBytes();

		DESKeySpec dks = new DESKeySpec(rawKey);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

		SecretKey secretKey = keyFactory.generateSecret(dks);

		// ECB needs no IV, so the SecureRandom given to init does not change the result: the same
		// key and input always give the same ciphertext.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);

		return cipher.doFinal(src);
	}

	public static String encrypt(String src, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// Text is encoded with the platform default charset before encryption, and the result is
		// Base64 with DEFAULT line wrapping.
		byte[] desResult = desEncrypt(src.getBytes(), key);
		String base64 = base64Encode(desResult);
		
		return base64;
	}


	public static void testDes3() {
	}
	
}

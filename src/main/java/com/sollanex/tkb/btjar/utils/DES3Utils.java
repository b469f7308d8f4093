/*
 * Provides static byte-array cryptographic helpers: three block-chained MAC routines, triple-DES
 * encrypt and decrypt in CBC or ECB mode, single-DES block operations, random bytes, XOR and
 * padding. The MAC routines pad the input, then chain each 8-byte block through xor and
 * sdes_encryptMode, starting from an all-zero chaining value. Two of them, PBOC_DES_MAC and
 * Ansi919X_Get_MAC, finish with a decrypt under the right half of the key and an encrypt under the
 * left half. tdes_encryptMode pads through XPPad before using a NoPadding cipher, while
 * tdes_decryptMode hands its input straight to the cipher. Cipher failures are printed and
 * reported as a null return rather than thrown, and the only shared state is one SecureRandom.
 */
package com.sollanex.tkb.btjar.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * TDES加解密工具类
 */
public class DES3Utils {

	/**
	 * Created once when the class loads and shared by every getRandom call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * PBOC DES MAC计算算法
	 *
	 * @param buf 数据包 
	 * @param buf_size 数据包大小
	 * @param key 密钥，16字节（左key 1-8，右key 9-16）
	 * @param keylen 密钥长度（未使用）
	 * @return MAC值，8字节
	 */
	public static byte[] PBOC_DES_MAC(byte[] buf, int buf_size,  byte[] key,  int keylen) 
	{
		// Splits the key into a left half (bytes 0-7) for the chained encryptions and a right half
		// (bytes 8-15) used only in the final decrypt, so key must hold at least 16 bytes.
		byte[] lk = new byte[8];
		byte[] rk = new byte[8];
		System.arraycopy(key, 0, lk, 0, 8);
		
		System.arraycopy(key, 8, rk, 0, 8);
		
		byte[] val = new byte[8];
		byte[] block1 = new byte[8];

		//计算补程，并将原始数据copy到补程后的数据中
		int left = buf_size % 8;
		// Padding is always added, even for whole blocks. For example, 13 bytes give left 5,
		// length 16 and 0x80 at index 13, while 16 bytes give left 0, length 24 and 0x80 at index
		// 16 followed by seven zeros.
		int length = (buf_size / 8 + 1) * 8;
		byte[] block = new byte[length];
		Arrays.fill(block, (byte) 0);
		// The marker byte goes right after the data, and the rest of the padding stays zero.
		block[length - 8 + left] = (byte) 0x80;

		int j = 0;
		//设定key是左key（1-8）
		byte[] keytmp = new byte[8];
		System.arraycopy(lk, 0, keytmp, 0, 8);

		// The data is copied after the marker is placed, but the marker index is always at or past
		// buf_size, so the copy never overwrites it.
		System.arraycopy(buf, 0, block, 0, buf_size);
		
		//iv清零
		Arrays.fill(val, (byte) 0);
		
		int blockCount = length / 8;
		// Each block is XORed with the previous result (zero for the first) and encrypted under
		// the left key. The first 8 bytes of the result become the next chaining value.
		for (int i = 0; i < blockCount; i++) {

			//copy block
			System.arraycopy(block, j, block1, 0, 8);
			//异或运算
			byte[] xor = xor(block1, 0, val, 0, 8);

			byte[] ptr = sdes_encryptMode(keytmp, xor);
			//保存到iv中
			System.arraycopy(ptr, 0, val, 0, 8);
			j += 8;
		}

		// The last chaining value is decrypted with the right key and then encrypted again with
		// the left key.
		byte[] ptr = sdes_decryptMode(rk, val);
		System.arraycopy(ptr, 0, val, 0, 8);

		ptr = sdes_encryptMode(keytmp, val);
		System.arraycopy(ptr, 0, val, 0, 8);
		return val;
	}
	
	/**
	 * ANSI X9.19 MAC算法
	 * @param buf
	 * @param buf_size
	 * @param key
	 * @param keylen
	 * @return
	 */
	public static byte[] Ansi919X_Get_MAC(byte[] buf, int buf_size,  byte[] key,  int keylen) 
	{
		byte[] lk = new byte[8];
		byte[] rk = new byte[8];
		System.arraycopy(key, 0, lk, 0, 8);
		
		System.arraycopy(key, 8, rk, 0, 8);
		
		byte[] val = new byte[8];
		byte[] block1 = new byte[8];

		//计算补程，并将原始数据copy到补程后的数据中
		int length = buf_size;
		// Zero padding is added only when needed: 13 bytes pad to 16, and 16 bytes stay 16. An
		// input of 0 bytes gives no blocks, so the zero chaining value goes straight to the final
		// two steps.
		if(buf_size % 8 != 0)
		{
			length = (buf_size / 8 + 1) * 8;
		}
		
		byte[] block = new byte[length];
		Arrays.fill(block, (byte) 0);

		int j = 0;
		//设定key是左key（1-8）
		byte[] keytmp = new byte[8];
		System.arraycopy(lk, 0, keytmp, 0, 8);

		System.arraycopy(buf, 0, block, 0, buf_size);
		
		//iv清零
		Arrays.fill(val, (byte) 0);
		
		int blockCount = length / 8;
		// The chaining is the same as in PBOC_DES_MAC; only the padding differs.
		for (int i = 0; i < blockCount; i++) {

			//copy block
			System.arraycopy(block, j, block1, 0, 8);
			//异或运算
			byte[] xor = xor(block1, 0, val, 0, 8);

			byte[] ptr = sdes_encryptMode(keytmp, xor);
			//保存到iv中
			System.arraycopy(ptr, 0, val, 0, 8);
			j += 8;
		}

		byte[] ptr = sdes_decryptMode(rk, val);
		System.arraycopy(ptr, 0, val, 0, 8);

		ptr = sdes_encryptMode(keytmp, val);
		System.arraycopy(ptr, 0, val, 0, 8);
		return val;
	}
	
	/**
	 * ANSI X9.9 MAC算法
	 * @param buf
	 * @param buf_size
	 * @param key
	 * @param keylen
	 * @return
	 */
	public static byte[] Ansi99X_Get_MAC(byte[] buf, int buf_size,  byte[] key,  int keylen) 
	{

		byte[] val = new byte[8];
		byte[] block1 = new byte[8];

		//计算补程，并将原始数据copy到补程后的数据中
		int length = buf_size;
		if(buf_size % 8 != 0)
		{
			length = (buf_size / 8 + 1) * 8;
		}
		
		byte[] block = new byte[length];
		Arrays.fill(block, (byte) 0);

		int j = 0;
		//设定key
		byte[] keytmp = new byte[8];
		// Only the first 8 bytes of key are used. There is no final right-key step, so the result
		// is the last chained block.
		System.arraycopy(key, 0, keytmp, 0, 8);

		System.arraycopy(buf, 0, block, 0, buf_size);
		
		//iv清零
		Arrays.fill(val, (byte) 0);
		
		int blockCount = length / 8;
		for (int i = 0; i < blockCount; i++) {

			//copy block
			System.arraycopy(block, j, block1, 0, 8);
			//异或运算
			byte[] xor = xor(block1, 0, val, 0, 8);

			byte[] ptr = sdes_encryptMode(keytmp, xor);
			//保存到iv中
			System.arraycopy(ptr, 0, val, 0, 8);
			j += 8;
		}
		return val;
	}

	/**
	 * 获取随机数
	 * 
	 * @param len
	 *            随机数长度
	 * @return 随机数
	 */
	public static byte[] getRandom(int len) {
		// A negative len fails here with NegativeArraySizeException.
		byte[] data = new byte[len];
		RANDOM.nextBytes(data);
		return data;
	}
	
	/**
	 * Returns a new len-byte array of src1[ofs1+i] ^ src2[ofs2+i]. Both sources must hold len
	 * bytes past their offsets.
	 */
	public static byte[] xor(byte[] src1, int ofs1, byte[] src2, int ofs2, int len) 
	{
		byte[] dst = new byte[len];
		for (int i = 0; i < len; i++) 
		{
			dst[i] = (byte) (src1[i+ofs1] ^ src2[i+ofs2]);
		}
		return dst;
	}
	
	/**
	 * 3DES加密
	 *
	 * @param mode         加密模式 0-cbc，1-ecb
	 * @param padmode      补程模式 0-null，1-80，2-pkcs7
	 * @param keysrc       加密密钥
	 * @param keylen       密钥长度 16或24
	 * @param src          待加密数据
	 * @param srclen       待加密数据长度
	 * @param ivs        偏移向量， 8字节
	 * @return   加密后数据包
	 */
	public static byte[] tdes_encryptMode(int mode, int padmode, byte[] keysrc, int keylen, byte[] src, int srclen, byte[] ivs) {
		IvParameterSpec iv = new IvParameterSpec(ivs);

		if (keylen != 16 && keylen != 24)
			return null;
		
		// Builds a 24-byte key. With keylen 24, bytes 16-23 are copied as they are; with 16, the
		// first 8 bytes are repeated at the end, giving K1 K2 K1.
		byte[] keytemp = new byte[24];
		System.arraycopy(keysrc, 0, keytemp, 0, 16);
		System.arraycopy(keysrc, keylen == 24 ? 16 : 0, keytemp, 16, 8);

		String encryMode = "DESede";

		if(mode == 0)
		{
			encryMode += "/CBC";
		}
		else
		{
			encryMode += "/ECB";
		}
		//加密数据 补程
		encryMode += "/NoPadding";
		
		// Padding happens here because the cipher is requested with NoPadding. Padmode 0 adds
		// zeros only when the length isn't a multiple of 8, while modes 1 and 2 always add 1 to 8
		// bytes.
		byte[] ptr = XPPad(padmode, src, srclen);
	
		try {
			// 生成秘密密钥 
			//注：16字节密钥时使用key1-key2-key1组成24字节密钥
			SecretKey deskey = new SecretKeySpec(keytemp, encryMode);
			// 生成加解密算法
			Cipher cipher = Cipher.getInstance(encryMode);
			// ECB模式不使用偏移向量
			if(mode == 0)
			{
				cipher.init(Cipher.ENCRYPT_MODE, deskey, iv);
			}
			else
			{
				cipher.init(Cipher.ENCRYPT_MODE, deskey);
			}
			return cipher.doFinal(ptr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}

		return null;
	}

	/**
	 * 3DES解密
	 *
	 * @param mode     加解密模式 0-cbc，1-ecb
	 * @param keysrc   解密密钥
	 * @param keylen   密钥长度 16或24
	 * @param src      待解密数据
	 * @param srclen   待解密数据长度
	 * @param ivs      偏移向量， 8字节
	 * @return   解密后数据包
	 */
	public static byte[] tdes_decryptMode(int mode, byte[] keysrc, int keylen, byte[] src, int srclen, byte[] ivs) {

		if (keylen != 16 && keylen != 24)
			return null;
		
		byte[] keytemp = new byte[24];
		System.arraycopy(keysrc, 0, keytemp, 0, 16);
		System.arraycopy(keysrc, keylen == 24 ? 16 : 0, keytemp, 16, 8);

		String encryMode = "DESede";
		if(mode == 0)
		{
			encryMode += "/CBC";
		}
		else
		{
			encryMode += "/ECB";
		}
	
		encryMode += "/NoPadding";
		
		try {
			// 生成密钥
			SecretKey deskey = new SecretKeySpec(keytemp, encryMode);
			// Cipher--加解密算法
			Cipher cipher = Cipher.getInstance(encryMode);
			// 解密模式
			if(mode == 0)
			{
				// 获取偏移向量字节数组
				IvParameterSpec iv = new IvParameterSpec(ivs);
				cipher.init(Cipher.DECRYPT_MODE, deskey, iv);
			}
			else
			{
				cipher.init(Cipher.DECRYPT_MODE, deskey);
			}
			
			// The whole src array is decrypted with NoPadding, so its length must be a multiple of
			// 8, and any padding added on encryption stays in the output.
			return cipher.doFinal(src);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return null;
	}
	
	
    /**
     * SDES解密
     * @src 待解密数据
     * @keysrc 密钥
     * @return 解密后的数据
     */
	public static byte[] sdes_decryptMode(byte[] keysrc, byte[] src) {

		byte[] ptr = new byte[8];
		// Only the first 8 bytes of src are copied, so exactly one block is decrypted.
		System.arraycopy(src, 0, ptr, 0, 8);
		
		try {
			// 生成秘密密钥
			SecretKey deskey = new SecretKeySpec(keysrc, "DES/ECB/NoPadding");
			// 生成加解密算法DES/ECB/NoPadding
			Cipher c1 = Cipher.getInstance("DES/ECB/NoPadding");
			c1.init(Cipher.DECRYPT_MODE, deskey);
			return c1.doFinal(ptr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return null;
	}

    /**
     * SDES加密
     * @src 待加密数据
     * @keysrc 密钥
     * @return 加密后的数据
     */
	public static byte[] sdes_encryptMode(byte[] keysrc, byte[] src) {
		
		try {
			// 生成秘密密钥
			SecretKey deskey = new SecretKeySpec(keysrc, "DES");
			// 生成加解密算法
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			return cipher.doFinal(src);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return null;
	}
	
	//padding
	private static byte[] XPPad(int nType, byte[] In, int in_len) {
		// in_len & 7 equals in_len % 8 for non-negative lengths.
		int res = (in_len & 7);

		// For example, 13 bytes give res 5 and padlen 16 in every type, while 16 bytes give padlen
		// 16 for type 0 and 24 otherwise.
		int padlen = (nType == 0 && res == 0) ? in_len : in_len + 8 - res;

		byte[] Out = new byte[padlen];
		System.arraycopy(In, 0, Out, 0, in_len);

		// Any other nType still lengthens the array, and the added bytes stay zero from
		// allocation.
		if (nType == 0) {
			Arrays.fill(Out, in_len, padlen, (byte) 0);
		} else if (nType == 1) {
			// The 0x80 marker is followed by zeros up to the block end.
			Out[in_len] = (byte) 0x80;
			Arrays.fill(Out, in_len + 1, in_len + 8 - res, (byte) 0);
		} else if (nType == 2) {
			// Every pad byte holds the pad count. For example, 13 bytes get three 0x03 bytes, and
			// 16 bytes get eight 0x08 bytes.
			Arrays.fill(Out, in_len, in_len + 8 - res, (byte) (8 - res));
		}
		return Out;
	}

}

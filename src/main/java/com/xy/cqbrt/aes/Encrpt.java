package com.xy.cqbrt.aes;

/**
 * Both methods may throw any Exception, so callers must handle failure.
 */
public interface Encrpt {

	/**
	 * 加密
	 * @param content
	 *            需要加密的内容
	 * @param password
	 *            加密密码
	 */
	String encrypt(String content, String password) throws Exception;

	/**
	 * 解密
	 * @param encryptStr
	 *            解密的字符串
	 * @param decryptPass
	 *            解密的key值
	 */
	String decrypt(String encryptStr, String decryptPass) throws Exception;
}

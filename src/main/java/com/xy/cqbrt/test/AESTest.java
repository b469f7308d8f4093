/*
 * Encrypts a fixed plaintext with a concatenated key, then decrypts it with the same key through
 * AESOperator; exceptions are only printed.
 */
package com.xy.cqbrt.test;

import com.xy.cqbrt.aes.AESOperator;

public class AESTest {

	public static void main(){
		String keyFinalFromat = "login"+"1"+"AES_KEY_PLACEHOLDER";
		String content = "SamplePlainText1";//明文
	    String encrypt = null;//密文
	    try {
            	encrypt = AESOperator.getInstance().encrypt(content,keyFinalFromat);

	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    try {
	        // If encryption threw, encrypt is still null when it is passed here.
	        AESOperator.getInstance().decrypt(encrypt,keyFinalFromat);

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}

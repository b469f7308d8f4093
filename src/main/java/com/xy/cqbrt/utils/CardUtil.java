/*
 * Helpers for an SLE44X2 contact card. writeCard sends data to slot IC1 through the
 * DeviceController and reports success only for the response "90 00". The XOR helpers check a read
 * block by comparing bytes 32–87 against two stored check bytes at 88 and 89. getCard4442RealKey
 * derives a three-byte key by XORing the input bytes, in reverse order, with fixed constants.
 */
package com.xy.cqbrt.utils;

import android.content.Context;

import com.sollanex.tkb.btjar.utils.ByteUtil;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.util.Dump;
import com.xy.cqbrt.controller.DeviceController;

import java.util.concurrent.TimeUnit;

/**写开户卡的工具类
 * 
 *
 */
public class CardUtil {

	public static final String TAG = CardUtil.class.getSimpleName();
	
	/** 
	* @Method: writeCard 
	* @Description: 写卡操作 
	* @param ctx
	* @param writeData
	* @param mDeviceController
	* @return 
	* boolean
	*/
	public static boolean writeCard(Context ctx,byte[] writeData, DeviceController mDeviceController){
		boolean result = false;
		try{
			// Any exception from the call or from dumping its result lands in the catch below and
			// yields false.
			byte[] resultbyte = mDeviceController.call(ICCardSlot.IC1, ICCardType.SLE44X2, writeData, 30, TimeUnit.SECONDS);
			String hexDump = Dump.getHexDump(resultbyte);
			// Only a response that dumps to exactly "90 00" counts as success; any other or longer
			// response is a failure.
			if(hexDump.equals("90 00")){
				LogUtil.e(ctx, TAG, "@@@@@写卡成功@@@@@");
				result = true;
			}else{
				LogUtil.e(ctx, TAG, "@@@@@写卡失败@@@@@");
			}
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(ctx, TAG, "@@@@@写卡异常@@@@@"+e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**  
	* @Method: isXorSuccess 
	* @Description: 异或校验 
	* @param recv String=>byte[]
	* @return 
	* boolean
	*/
	public static boolean isXorSuccess(byte[] recv){
    	byte even = getEvenXor(recv);
    	byte notEven = getNotEvenXor(recv);
    	
    	// recv needs at least 90 bytes; shorter arrays throw here, even though the two getters
    	// accept 88.
    	byte evenReal = recv[88];
    	byte notEvenReal = recv[89];
    	return even==evenReal && notEven==notEvenReal;
	}
	
	/** 
	* @Method: cardXor4442 
	* @Description: 异或算法 
	* @param targetBytes
	* @return 
	* byte
	*/
	public static byte cardXor4442(byte[] targetBytes){
		return getXor(targetBytes);
	}
	
	
	/**  
	* @Method: getEvenXor 
	* @Description: 获取偶数位的异或值 
	* @param recv String=>byte[]
	* @return 
	* byte
	*/
	public static byte getEvenXor(byte[] recv){
		// -1 (0xFF) is returned for arrays shorter than 88, which looks the same as a real XOR
		// result of 0xFF.
		byte xor = -1;
		if(recv.length>=88){
			// Collects the 28 even indices from 32 to 86; the odd indices from 33 to 87 go to
			// getNotEvenXor.
			byte[]datas = {recv[32],
					recv[34],
					recv[36],
					recv[38],
					recv[40],
					recv[42],
					recv[44],
					recv[46],
					recv[48],
					recv[50],
					recv[52],
					recv[54],
					recv[56],
					recv[58],
					recv[60],
					recv[62],
					recv[64],
					recv[66],
					recv[68],
					recv[70],
					
					recv[72],
					recv[74],
					recv[76],
					recv[78],
					recv[80],
					recv[82],
					recv[84],
					recv[86]};
			xor = getXor(datas);
		}
		return xor;
	}
	
	/**  
	* @Method: getNotEvenXor 
	* @Description: 获取奇数位的异或值 
	* @param recv  String=>byte[]
	* @return
	* byte
	*/
	public static byte getNotEvenXor(byte[] recv){
		byte xor = -1;
		if(recv.length>=88){
			byte[]datas = {
					recv[33],
					recv[35],
					recv[37],
					recv[39],
					recv[41],
					recv[43],
					recv[45],
					recv[47],
					recv[49],
					recv[51],
					recv[53],
					recv[55],
					recv[57],
					recv[59],
					recv[61],
					recv[63],
					recv[65],
					recv[67],
					recv[69],
					recv[71],
					
					recv[73],
					recv[75],
					recv[77],
					recv[79],
					recv[81],
					recv[83],
					recv[85],
					recv[87]};
			xor = getXor(datas);
		}
		return xor;
	}
	
	/**  
	* @Method: getXor 
	* @Description: 异或算法  
	* @param datas 需要计算的数组  String=>byte[]
	* @return 
	* byte
	*/
	public static byte getXor(byte[] datas){
		// Folds from the first byte, so a one-byte array returns that byte and an empty array
		// throws; {0x12, 0x34} gives 0x26.
		byte xor = datas[0];
		for(int i=1;i<datas.length;i++){
			xor = (byte) (datas[i]^xor);
		}
		return xor;
	}
	
	/**
	* ClassName CardUtil
	* Description 将预存的密钥的内容进行异或运算,得出加密密钥 
	*/
	public static String getCard4442RealKey(String deskey){
		byte[] deskeyBytes = ByteUtil.hexStr2Byte(deskey);
		// deskey must parse to at least three bytes; extra bytes are ignored. For input bytes 01
		// 02 03 the results are A7, B2 and 47.
		byte[]datas1 = {(byte)0xA4,deskeyBytes[2]};
		byte[]datas2 = {(byte)0xB0,deskeyBytes[1]};
		byte[]datas3 = {(byte)0x46,deskeyBytes[0]};
		byte xor1 = getXor(datas1);
		byte xor2 = getXor(datas2);
		byte xor3 = getXor(datas3);
		
		byte[]datas = {xor1,xor2,xor3};
		return ByteUtil.hexToStr(datas);
	}
	/**
	 * Same derivation as getCard4442RealKey, but returns the three raw bytes instead of a hex
	 * string.
	 */
	public static byte[] getCard4442RealKeyBytes(String deskey){
		byte[] deskeyBytes = ByteUtil.hexStr2Byte(deskey);
		byte[]datas1 = {(byte)0xA4,deskeyBytes[2]};
		byte[]datas2 = {(byte)0xB0,deskeyBytes[1]};
		byte[]datas3 = {(byte)0x46,deskeyBytes[0]};
		byte xor1 = getXor(datas1);
		byte xor2 = getXor(datas2);
		byte xor3 = getXor(datas3);
		
		byte[]datas = {xor1,xor2,xor3};
		return datas;
	}
}

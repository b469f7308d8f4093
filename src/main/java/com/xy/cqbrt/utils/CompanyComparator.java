/*
 * Orders CompanyInfo entries by the pinyin that PinYinKit produces for companyName, placing "@"
 * first and "#" last; a conversion failure is printed and the pair is treated as equal.
 */
package com.xy.cqbrt.utils;

import com.xy.cqbrt.model.CompanyInfo;

import java.util.Comparator;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** 
* @ClassName: CompanyComparator 
* @Description: 公司名字排序 
*/
public class CompanyComparator implements Comparator<CompanyInfo> {

	@Override
	public int compare(CompanyInfo lhs, CompanyInfo rhs) {
		int ret = 0;
        try {
        	//"@" 排在最前, "#" 排在最后, 其余按拼音排序
        	if (PinYinKit.getPingYin(lhs.companyName).equals(PinYinKit.getPingYin(rhs.companyName))) {
        		return 0;
        	}
        	if (PinYinKit.getPingYin(lhs.companyName).equals("@") || PinYinKit.getPingYin(rhs.companyName).equals("#")) {
                return -1;
            } else if (PinYinKit.getPingYin(lhs.companyName).equals("#") || PinYinKit.getPingYin(rhs.companyName).equals("@")) {
                return 1;
            } else {
            	// Plain String.compareTo, so the order is case-sensitive by UTF-16 code unit.
            	return PinYinKit.getPingYin(lhs.companyName).compareTo(PinYinKit.getPingYin(rhs.companyName));
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return ret;
	}
}

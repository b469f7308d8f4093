/*
 * Enumerates card chip types, with UNKNOWN for anything else.
 */
package com.sollanex.tkb.btjar.utils;

/**
 * 卡片芯片类型：CPU卡、102卡、4442卡、24Cxx卡、未知
 */
public enum CardTypeEnum {
    CPU, CARD102, CARD4442, CARD24, UNKNOWN
}

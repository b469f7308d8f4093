/*
 * Integer card-type constants whose values equal their names' numbers, 102 and 4442.
 */
package com.xy.cqbrt.model;

public class CardTypeEnum {
    public static final int CARD102 = 102;
    public static final int CARD4442 = 4442;
}

/*
 * Serializable bill record covering two reading modes, chosen by readType: 0 for IC-card
 * settlement and 1 for real-time reading, per its comment. Per the grouping comments, IC bills
 * fill the tiered dosage and price fields, real-time bills fill readingLast, gasDosageStatistics
 * and money, and insertTime, deviceNumber and userNumber are shared by both.
 */
package com.xy.cqbrt.model;

import java.io.Serializable;

public class GasRecordInfo implements Serializable{
    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable for as long as it stays
     * unchanged.
     */
    private static final long serialVersionUID = -4643369948166017987L;

    public class PricePreinstall implements Serializable{
        public Integer id;
        public Integer dosageOne;
        public Integer priceOne;
        public Integer dosageTwo;
        public Integer priceTwo;
        public Integer normalPrice;
    }

    public PricePreinstall pricePreinstall;

    // 抄表方式（0，IC卡结算；1，实时抄表）
    public Integer readType;

    // ==IC用户  账单
    // 阶梯气量
    public Integer gasDosage;
    // 一阶梯单价
    public Integer moneyOne;
    // 一阶梯气量
    public Integer dosageOne;
    // 二阶梯单价
    public Integer moneyTwo;
    // 二阶梯气量
    public Integer dosageTwo;
    // 默认单价
    public Integer moneyNormal;
    // 默认单价气量
    public Integer dosageNormal;
    // 气量总额
    public Double totalCumulantNormal;

    // ==实时抄表  账单
    // 气量
    public Double readingLast;
    // 账单显示默认气量
    public Integer gasDosageStatistics;
    // 金额
    public Integer money;

    // ==共用的 这个账单
    // 创建时间
    public long insertTime;
    // 设备编号
    public String deviceNumber;
    // 用户编号
    public String userNumber;

    public String insertDateStr;
    // 使用气量
    public Double readingNormal;

}

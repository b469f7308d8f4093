package com.xy.cqbrt.model;

import java.io.Serializable;

public class CRInfo implements Serializable{
    public int id;
    public String deviceNumber;
    public String messageContent;
    public Long insertTime;
    public Long endTime; //处理完成的时间
    public int messageState;//状态 0待处理 1已处理
    public int messageType; //消息类型
    public int resultState; //处理结果 -1 未规划 0待解决 1已解决
}

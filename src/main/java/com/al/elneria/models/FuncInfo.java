/*
 * Serializable record for one function (control button) of a device. It holds the code, name,
 * index, type, colour, size, storage value, host and server ids, and on-screen layout values.
 * compareTo orders buttons row by row, by startY and then by startX, so a sorted list reads top to
 * bottom and left to right. equals compares funcId only.
 */
package com.al.elneria.models;

import java.io.Serializable;

/**
 * 功能实体
 */
public class FuncInfo implements Serializable,Comparable {
    /**
     * 功能Id
     */
    public long funcId;
    /**
     * 功能码值
     */
    public int funcCode;

    /**
     * 功能名称
     */
    public String funcName;

    /**
     * 功能索引
     */
    public int funcIndex;

    /**
     * 功能类型
     */
    public String funcType;

    /**
     * 功能背景色
     */
    public String funcbgcolor;

    /**
     * 功能尺寸
     */
    public int funcSize;

    /**
     * 功能存储位置
     */
    public String funcStorageVal;

    /**
     * 所属设备Id
     */
    public long deviceId;

    /**
     * 位置
     */
    public int position,startX,startY,endX,endY,dragWidthpx,dragHeightpx,mWidthT,mHeightT;

    /**
     * This index is separate from funcIndex and position. No constructor sets it, so it starts at
     * 0.
     */
    public int index;

    /**
     * 所属主机Id
     */
    public String zkId;

    /**
     * 所属服务器ID
     */
    public long serviceId;

    /**
     * 排序编号
     */
    public String orderIndex;

    /**
     * Leaves funcId at 0, orderIndex null, and every layout coordinate except position at 0.
     */
    public FuncInfo(int funcCode, int funcIndex, String funcName, String funcType, String funcbgcolor, int funcSize, String funcStorageVal, long deviceId, int position, String zkId, long serviceId) {
        this.funcCode = funcCode;
        this.funcName = funcName;
        this.funcIndex = funcIndex;
        this.funcType = funcType;
        this.funcbgcolor = funcbgcolor;
        this.funcSize = funcSize;
        this.funcStorageVal = funcStorageVal;
        this.deviceId = deviceId;
        this.position = position;
        this.zkId = zkId;
        this.serviceId = serviceId;
    }

    /**
     * 一个构造方法中调用另一个构造方法一定要写在第一行
     * @param funcCode
     * @param funcIndex
     * @param funcName
     * @param funcType
     * @param funcbgcolor
     * @param funcSize
     * @param funcStorageVal
     * @param deviceId
     * @param position
     * @param zkId
     * @param serviceId
     * @param funcId
     * @param orderIndex
     */
    public FuncInfo(int funcCode, int funcIndex, String funcName, String funcType, String funcbgcolor, int funcSize, String funcStorageVal, long deviceId, int position, String zkId, long serviceId, long funcId, String orderIndex) {
        this(funcCode, funcIndex, funcName, funcType, funcbgcolor, funcSize, funcStorageVal, deviceId, position,zkId,serviceId);
        this.funcId = funcId;
        this.orderIndex=orderIndex;
    }

    public FuncInfo() {
    }

    /**
     * With the raw Comparable, the argument is an Object, and anything that is not a FuncInfo
     * compares as 0. For example, A(startX 10, startY 5) against B(startX 3, startY 5) has equal
     * rows, so the result is 10−3=7 and A sorts after B. A button with startY 2 sorts before both.
     */
    @Override
    public int compareTo(Object another) {
        int result=0;
        if (another instanceof FuncInfo){
            FuncInfo pattern=(FuncInfo)another;
            if(this.startY==pattern.startY){
                result=this.startX-pattern.startX;
            }else{
                result=this.startY-pattern.startY;
            }
        }
        return result;
    }

    /**
     * Only funcId decides equality, so two records whose funcId is still the default 0 count as
     * equal even if every other field differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }else if (!(obj instanceof FuncInfo)){
            return false;
        }else {
            FuncInfo funcInfo = (FuncInfo) obj;
            return this.funcId==funcInfo.funcId;
        }
    }
}

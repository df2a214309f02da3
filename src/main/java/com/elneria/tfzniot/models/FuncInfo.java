/*
 * Describes one control function of a device. For panel items, funcbgcolor packs a layout record
 * of four semicolon-separated parts: send code, item type, x and y. getSendFuncCode reads the
 * first part, getPosInfo turns x and y into a one-cell box, modifyPosition rewrites x and y, and
 * compareTo uses that box to order items row by row, then by column. equals and hashCode use
 * funcId alone, so items with the same id match in hash-based collections whatever their layout.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

public class FuncInfo implements Serializable, Comparable  {
    public long funcId;
    public int funcCode;
    public int funcIndex;
    public String funcName;
    public String funcType;
    //funcbgcolor 现在存放的意义
    //第一个字段到第四个字段代表的意思：
    //  功能码值;条目类型;x坐标;y坐标
    public String funcbgcolor;
    public int funcSize;
    public String funcStorageVal;
    public long deviceId;
    public int position;
    public String zkId;
    public long serviceId;
    public String orderIndex;

    //当前条目
    public int index;
    public int startY;
    public int endY;
    public int startX;
    public int endX;
    //控件的宽度
    public int mWidthT;
    //控件的高度
    public int mHeightT;
    //可拖动的右下角矩形的宽度
    public int dragWidthpx;
    //可拖动的右下角矩形的高度
    public int dragHeightpx;

    public FuncInfo(){

    }

    /**
     * Field-by-field copy of all 22 fields.
     */
    public FuncInfo(FuncInfo item)
    {
        this.funcId=item.funcId;
        this.funcCode=item.funcCode;
        this.funcIndex=item.funcIndex;
        this.funcName=item.funcName;
        this.funcType=item.funcType;
        this.funcbgcolor=item.funcbgcolor;
        this.funcSize=item.funcSize;
        this.funcStorageVal=item.funcStorageVal;
        this.deviceId=item.deviceId;
        this.position=item.position;
        this.zkId=item.zkId;
        this.serviceId=item.serviceId;
        this.index=item.index;
        this.startY=item.startY;
        this.endY=item.endY;
        this.startX=item.startX;
        this.endX=item.endX;
        this.mWidthT=item.mWidthT;
        this.mHeightT=item.mHeightT;
        this.dragWidthpx=item.dragWidthpx;
        this.dragHeightpx=item.dragHeightpx;
        this.orderIndex=item.orderIndex;
    }

    /**
     * Calls the eleven-argument constructor, then adds funcId and orderIndex, which that one
     * leaves unset.
     */
    public FuncInfo(int funcCode, int funcIndex, String funcName, String funcType, String funcBgColor,
                    int funcSize, String funcStorageVal, long deviceId, int position, String zkId,
                    long serviceId, long funcId, String orderIndex){
        this(funcCode, funcIndex, funcName, funcType, funcBgColor, funcSize, funcStorageVal,deviceId,
                position, zkId, serviceId);
        this.funcId = funcId;
        this.orderIndex = orderIndex;
    }

    /**
     * Leaves funcId at 0, so every instance built here is equal to every other until funcId is
     * set.
     */
    public FuncInfo(int funcCode, int funcIndex, String funcName, String funcType, String funcBgColor,
                    int funcSize, String funcStorageVal, long deviceId, int position, String zkId,
                    long serviceId) {
        this.funcCode = funcCode;
        this.funcName = funcName;
        this.funcIndex = funcIndex;
        this.funcType = funcType;
        this.funcbgcolor = funcBgColor;
        this.funcSize = funcSize;
        this.funcStorageVal = funcStorageVal;
        this.deviceId = deviceId;
        this.position = position;
        this.zkId = zkId;
        this.serviceId = serviceId;
    }

    //用于中控面板的构造函数 新布局的item
    public FuncInfo(int itemIndex,String funcCode,int posX,int posY,String funcName,String funcType,int itemType,String storageVal,
                    long deviceId){
        this.funcIndex = itemIndex;
        // Packs the layout record; funcCode "12", itemType 1, posX 2 and posY 3 give "12;1;2;3".
        this.funcbgcolor = funcCode+";"+itemType+";"+posX+";"+posY;
        this.funcName = funcName;
        this.funcType = funcType;
        this.funcStorageVal = storageVal;
        this.deviceId = deviceId;
    }

    //用于中控面板的构造函数，用于区分 原布局的item
    public FuncInfo(String funcType, String funcName, String funcCode){
        this.funcIndex = 0;
        // Gives x and y of -1; with funcCode "5" the record is "5;0;-1;-1", and getPosInfo returns
        // {-1,-1,0,0}.
        this.funcbgcolor = funcCode+";"+0+";"+"-1"+";"+(-1);
        this.funcName = funcName;
        this.funcType = funcType;
        this.funcStorageVal = null;
        this.deviceId = 0;
    }

    public int[] getPosInfo(){
        // An empty result means the record has fewer than four parts, so callers must check the
        // length before indexing.
        int[] result = new int[0];
        // Throws NullPointerException when funcbgcolor is null, and NumberFormatException when x
        // or y is not an integer.
        String[] info = funcbgcolor.split(";");
        if(info.length >= 4){
            // Every item spans one column and one row, so "5;1;2;3" yields {2,3,3,4}.
            int col = 1,row = 1;
            String temp = info[1];
            int startX = Integer.parseInt(info[2]);
            int startY = Integer.parseInt(info[3]);
            int endX = startX + col;
            int endY = startY + row;
            result = new int[]{startX, startY, endX, endY};
        }
        return result;
    }

    public String getSendFuncCode(){
        String result = "";
        String[] info = funcbgcolor.split(";");
        if(info.length >= 4){
            result = info[0];
        }
        return result;
    }

    public void modifyPosition(int x, int y){
        String[] info = funcbgcolor.split(";");
        if(info.length >= 4){
            // Keeps the code and type and replaces only the coordinates, so "5;1;2;3" moved to
            // (4,0) becomes "5;1;4;0".
            funcbgcolor = info[0]+";"+info[1]+";"+x+";"+y;
        } else {
            // A record with too few parts, such as "abc", is replaced by a fresh one with code
            // "00" and type 0.
            funcbgcolor = "00"+";"+0+";"+x+";"+y;
        }
    }

    @Override
    public int compareTo(Object another) {
        // Non-FuncInfo arguments, and records with fewer than four parts, compare as 0.
        int result = 0;
        if(another instanceof FuncInfo){
            FuncInfo func = (FuncInfo) another;
            int[] info = getPosInfo();
            int[] otherInfo = func.getPosInfo();
            if(info.length >= 4 && otherInfo.length >= 4){
                // Same start row orders by column, otherwise by row; (5,0) therefore sorts before
                // (0,1).
                if(info[1] == otherInfo[1]){
                    result = info[0] - otherInfo[0];
                }else{
                    result = info[1] - otherInfo[1];
                }
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (!(obj instanceof FuncInfo)){
            return false;
        }
        FuncInfo funcInfo = (FuncInfo) obj;
        return funcId == funcInfo.funcId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, in step with equals.
        return (int) (funcId ^ (funcId >>> 32));
    }
}

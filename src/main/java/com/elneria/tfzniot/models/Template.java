/*
 * Serializable record of a user-defined template: its type, title, default index, template width
 * and height, id, layout start X/Y and layout width and height. Sorting goes by index, while
 * equals and hashCode look only at tempId, so two templates with equal index compare as 0 without
 * being equal.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

/**
 * 自定义模板对象
 */
public class Template implements Serializable,Comparable{
	public static final String COMPLEX_OK_KEY = "ir_ok_direct";
	public static final String SIMPLE_KEY = "ir_custom";
	/**
	 * 类型
	 */
	public int type;
	/**
	 * 模板名称
	 */
	public String title;
	/**
	 * 默认第几个模板
	 */
	public int index;
	/**
	 * 模板width
	 */
	public int mWidthT;
	/**
	 * 模板height
	 */
	public int mHeightT;

	/**
	 * 模板id
	 */
	public long tempId;

	/**
	 * 布局X坐标
	 */
	public int tempStartPX;

	/**
	 * 布局Y坐标
	 */
	public int tempStartPY;
	
	/**
	 * 布局高度(非模板高度)
	 */
	public int dragHeightpx;
	
	/**
	 * 布局宽度(非模板宽度)
	 */
	public int dragWidthpx;
	
	public Template(String title, int index, int mWidthT, int mHeightT,int type) {
		this.title = title;
		this.index = index;
		this.mWidthT = mWidthT;
		this.mHeightT = mHeightT;
		this.type = type;
	}

	/**
	 * 按照模板index来排序
     */
	@Override
	public int compareTo(Object another) {
		int result = 0;
		if (another instanceof Template){
			Template temp = (Template) another;
			// Orders ascending by index: index 2 against 5 gives -3; a non-Template argument
			// yields 0.
			result = this.index - temp.index;
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Template)) return false;

		Template that = (Template) o;

		if (tempId != that.tempId) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit tempId into an int by XOR-ing its high and low halves, matching equals,
		// which also uses tempId alone.
		return (int) (tempId ^ (tempId >>> 32));
	}
}

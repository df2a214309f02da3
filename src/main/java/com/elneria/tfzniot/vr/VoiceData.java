package com.elneria.tfzniot.vr;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @描述: 语音识别结果
 */

public class VoiceData implements Serializable{

	/**
	 * 识别的文本
	 */
	public String voiceText;

	/**
	 * 分析出的结果
	 */
	public ArrayList<FuncData> table;
}

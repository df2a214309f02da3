/*
 * Tracks, for each learnable TV remote key, whether that key's infrared code still has to be
 * learned again. reStudy marks all 21 keys as pending, reCover clears all of them, and studyFinish
 * clears the single flag that matches a TVKeyCode value once that key has been learned. A new
 * instance starts with every flag false, which is the same state reCover produces.
 */
package com.elneria.tfzniot.models;

/**
 * TV控制,重新学习的标记
 */
public class TVReStudyFlag {
	
	//返回
	public boolean isBackRe;
	//频道-
	public boolean isChannelDeRe;
	//频道+
	public boolean isChannelInRe;
	//1
	public boolean isOneRe;
	//2
	public boolean isTwoRe;
	//3
	public boolean isThreeRe;
	//4
	public boolean isFourRe;
	//5
	public boolean isFiveRe;
	//6
	public boolean isSixRe;
	//7
	public boolean isSevenRe;
	//8
	public boolean isEightRe;
	//9
	public boolean isNiNERe;
	//10
	public boolean isTENRe;
	//OK
	public boolean isOKRe;
	//电视电源
	public boolean isPowerRe;
	//转换
	public boolean isTV_AVRe;
	//待机
	public boolean isStandbyRe;
	//静音
	public boolean isMuteRe;
	
	//音量+
	public boolean isVolumeInRe;
	//音量-
	public boolean isVolumeDeRe;
	//退出
	public boolean isExitRe;
	

	/**
	 * 重新学习,把全部标记都设为要重学
	 */
	public void reStudy() {
		// Any new flag field needs a line here, a line in reCover and a case in studyFinish;
		// otherwise the bulk resets will skip it.
		this.isPowerRe = true;
		this.isTV_AVRe = true;
		this.isStandbyRe = true;
		this.isMuteRe = true;

		this.isChannelInRe = true;
		this.isChannelDeRe = true;
		this.isVolumeInRe = true;
		this.isVolumeDeRe = true;
		this.isBackRe = true;
		this.isExitRe = true;


		this.isOneRe = true;
		this.isTwoRe = true;
		this.isThreeRe = true;
		this.isFourRe = true;
		this.isFiveRe = true;

		this.isSixRe = true;
		this.isSevenRe = true;
		this.isEightRe = true;
		this.isNiNERe = true;
		this.isTENRe = true;
		this.isOKRe = true;

	}
	
	/**
	 * 恢复,把全部标记都设为不需重学
	 */
	public void reCover() {
		this.isPowerRe = false;
		this.isTV_AVRe = false;
		this.isStandbyRe = false;
		this.isMuteRe = false;

		this.isChannelInRe = false;
		this.isChannelDeRe = false;
		this.isVolumeInRe = false;
		this.isVolumeDeRe = false;
		this.isBackRe = false;
		this.isExitRe = false;


		this.isOneRe = false;
		this.isTwoRe = false;
		this.isThreeRe = false;
		this.isFourRe = false;
		this.isFiveRe = false;

		this.isSixRe = false;
		this.isSevenRe = false;
		this.isEightRe = false;
		this.isNiNERe = false;
		this.isTENRe = false;
		this.isOKRe = false;
	}
	/**
	 * 学习完成
	 */
	public void studyFinish(int whichKey) {
		// Only the 21 listed codes match a case; any other value, e.g. TVKeyCode.ARROW_UP (22) or
		// -1, hits no case and changes nothing.
		switch (whichKey) {
			// Example: whichKey 0 (POWER) clears isPowerRe alone; each break stops control from
			// falling through and clearing the flags of later cases too.
			case TVKeyCode.POWER:
				isPowerRe= false;
				break;
			case TVKeyCode.SWITCH_TV_AV:
				isTV_AVRe = false;
				break;
			case TVKeyCode.STANDBY:
				isStandbyRe = false;
				break;
			case TVKeyCode.MUTE:
				isMuteRe = false;
				break;
			case TVKeyCode.CHANNEL_INCREASE:
				isChannelInRe = false;
				break;
			case TVKeyCode.CHANNEL_DECREASE:
				isChannelDeRe = false;
				break;
			case TVKeyCode.VOLUME_INCREASE:
				isVolumeInRe = false;
				break;
			case TVKeyCode.VOLUME_DECREASE:
				isVolumeDeRe = false;
				break;
			case TVKeyCode.BACK:
				isBackRe = false;
				break;
			case TVKeyCode.EXIT:
				isExitRe = false;
				break;
			case TVKeyCode.CHANNEL_ONE:
				isOneRe = false;
				break;
			case TVKeyCode.CHANNEL_TWO:
				isTwoRe = false;
				break;
			case TVKeyCode.CHANNEL_THREE:
				isThreeRe = false;
				break;
			case TVKeyCode.CHANNEL_FOUR:
				isFourRe = false;
				break;
			case TVKeyCode.CHANNEL_FIVE:
				isFiveRe = false;
				break;
			case TVKeyCode.CHANNEL_SIX:
				isSixRe = false;
				break;
			case TVKeyCode.CHANNEL_SEVEN:
				isSevenRe = false;
				break;
			case TVKeyCode.CHANNEL_EIGHT:
				isEightRe = false;
				break;
			case TVKeyCode.CHANNEL_NINE:
				isNiNERe = false;
				break;
			// CHANNEL_TEN, code 21, clears isTENRe, the flag commented as key 10.
			case TVKeyCode.CHANNEL_TEN:
				isTENRe = false;
				break;
			case TVKeyCode.OK:
				isOKRe = false;
				break;
		}
	}
}

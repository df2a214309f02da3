/*
 * Tracks which air-conditioner keys are marked for re-study: four fixed flags plus a map for
 * custom key codes. reStudy marks all of them, reCover clears them all, and studyFinish clears
 * only the key it is given.
 */
package com.elneria.tfzniot.models;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AirCondReStudyFlag {
	public boolean isOpenRe;
	public boolean isCloseRe;
	public boolean isAutoRe;
	public boolean isVentilateRe;
	
	public HashMap<Integer, Boolean> isCustRe = new HashMap<Integer,Boolean>();
	
	public void reStudy(){
		
		isOpenRe = true;
		isCloseRe = true;
		isAutoRe = true;
		isVentilateRe = true;
		Set<Integer> keys = isCustRe.keySet();
		Iterator<Integer> it = keys.iterator();
		// Putting a key that is already present changes no structure, so writing while iterating
		// the key set does not throw; keys not yet in the map are not added.
		while(it.hasNext()){
			isCustRe.put(it.next(), true);
		}
	}
	public void reCover(){
		
		isOpenRe = false;
		isCloseRe = false;
		isAutoRe = false;
		isVentilateRe = false;
		Set<Integer> keys = isCustRe.keySet();
		Iterator<Integer> it = keys.iterator();
		while(it.hasNext()){
			isCustRe.put(it.next(), false);
		}
	}
	public void studyFinish(int keyCode){
		
		switch(keyCode){
			case AirConditionKeyCode.OPEN:isOpenRe = false;break;
			case AirConditionKeyCode.CLOSE:isCloseRe = false;break;
			case AirConditionKeyCode.AUTO:isAutoRe = false;break;
			case AirConditionKeyCode.VENTILATE:isVentilateRe = false;break;
			// Codes 0-3 always hit the fixed flags; any other code is stored as false, adding the
			// key if absent, so studyFinish(7) adds 7 mapped to false.
			default:isCustRe.put(keyCode, false);break;
		}
	}
}

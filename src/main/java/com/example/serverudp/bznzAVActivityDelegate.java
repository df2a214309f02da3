/*
 * UI side of the intercom: hosts the video view and receives broadcast, call, talk, end and
 * show-UI events.
 */
package com.example.serverudp;

import android.view.View;

public interface bznzAVActivityDelegate {
	public void addAVActivityView(View view);
	public void receiveTPBroadcast( String ip );
	public void receiveTPCmd_Call();
	public void receiveTPCmd_Talk();
	public void receiveTPCmd_Over();
	public void showphoneUI();
	
}

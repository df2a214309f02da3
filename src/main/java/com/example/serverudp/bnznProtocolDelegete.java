/*
 * Callbacks for socket messages: call, talk and over commands, broadcast text, and data chunks
 * with sender IP and port.
 */
package com.example.serverudp;

/**
 * 
 * @function 可视对讲终端代理处理Socket消息的回调接口
 */
public interface bnznProtocolDelegete {
	public void receiveTPCmd_Call();
	public void receiveTPCmd_Talk();
	public void receiveTPCmd_Over();
	public void receiveTPBroadcast(String result);
	public void receiveTPAVData(byte[] receive, int offset, int length,
			byte[] ip, int port);
}

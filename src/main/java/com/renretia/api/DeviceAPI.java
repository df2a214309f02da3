/*
 * Static facade over the BlueCaller calls: each method forwards its arguments and returns the
 * result unchanged, so every return code and callback meaning is BlueCaller's. The long returned
 * by createCamera is the value that the per-camera methods take as camHandler. The static block
 * loads the native library when the class is first initialized.
 */
package com.renretia.api;

public class DeviceAPI {
	/**
	 * Expands a day range to whole days: the begin time is fixed at 00:00:00 and the end time at
	 * 23:59:59. So bDay 3 to eDay 5 covers the 3rd from midnight through the last second of the
	 * 5th. It also prints the begin day to standard output.
	 */
	public static int queryRecordFileList(long camHandler, int bYear, int bMon, int bDay, int eYear, int eMon, int eDay)
	{
		System.out.println("Day == "+ bDay);
		return BlueCaller.queryRecordFileList(camHandler, bYear, bMon, bDay, 0, 0, 0, eYear, eMon, eDay, 23, 59, 59);
	}
	public static int initializeApiLib() {
		return BlueCaller.initializeApiLib();
	}

	/**
	 * Takes no handle, unlike destoryCamera, which acts on a single camHandler.
	 */
	public static int exitLib() {
		return BlueCaller.destoryApiLib();
	}
	public static void checkNet() {
		BlueCaller.checkNet();
	}
	public static int initSearchCamera() {
		return BlueCaller.initSearchApi();
	}

	/**
	 * The callback is typed as a plain Object, so nothing at compile time ties it to any interface
	 * or method set.
	 */
	public static void registerSearchCallBack(Object obj) {
		BlueCaller.registerSearchCallBack(obj);
	}

	public static int destorySearchCamera() {
		return BlueCaller.destorySearchApi();
	}

	public static int searchCamera() {
		return BlueCaller.searchCamera();
	}

	public static void registerCallBack(Object obj) {
		BlueCaller.registerCallBack(obj);
	}

	/**
	 * The returned long is the camHandler that every per-camera method below expects.
	 */
	public static long createCamera(String username, String passwd, String ip,
			int port, String camID) {
		return BlueCaller.createCamera(username, passwd, ip, port, camID);
	}

	public static int destoryCamera(long camHandler) {
		return BlueCaller.destroyCamera(camHandler);
	}

	public static int openCamera(long camHandler) {
		return BlueCaller.openCamera(camHandler);
	}

	public static int closeCamera(long camHandler) {
		return BlueCaller.closeCamera(camHandler);
	}

	public static int getCameraParam(long camHandler, int paramKey) {
		return BlueCaller.getCameraParam(camHandler, paramKey);
	}

	public static int setCameraParam(long camHandler, int paramKey, String param) {
		return BlueCaller.setCameraParam(camHandler, paramKey, param);
	}

	public static int openStream(long camHandler, int streamId, int resolution) {
		return BlueCaller.openStream(camHandler, streamId, resolution);
	}

	public static int closeStream(long camHandler) {
			return BlueCaller.closeStream(camHandler);
	}
	
	/**
	 * As with the other register methods, the callback object is passed through untyped, here
	 * together with the camera handle it belongs to.
	 */
	public static void registerStreamCallBack(long camHandler, Object streamCallbackObj) {
		BlueCaller.registerStreamCallBack(camHandler, streamCallbackObj);
	}

	public static int control(long camHandler, int cmd) {
		return BlueCaller.controlCamera(camHandler, cmd);
	}

	public static int openAudio(long camHandler, int AudioId) {
		return BlueCaller.openAudio(camHandler, AudioId);
	}

	public static int closeAudio(long camHandler) {
		return BlueCaller.closeAudio(camHandler);
	}

	public static int openTalk(long camHandler) {
		return BlueCaller.openSpeek(camHandler);
	}

	public static int closeTalk(long camHandler) {
		return BlueCaller.closeSpeek(camHandler);
	}

	/**
	 * size is passed alongside the array rather than taken from data.length.
	 */
	public static int sendTalkData(long camHandler, byte[] data, int size) {
		return BlueCaller.sendVoiceData(camHandler, data, size);
	}

	public static int registerRecordCallBack(long camHandler, Object streamCallbackObj) {
		return BlueCaller.registerRecordCallBack(camHandler, streamCallbackObj);
	}
	/**
	 * position is passed through unchanged; playRecordPosition forwards the same filename and
	 * position shape to changeRecordIndex.
	 */
	public static int openPlayRecord(long camHandler, String filename, int position) {
		return BlueCaller.openPlayRecord(camHandler, filename, position);
	}

	public static int closePlayRecord(long camHandler, String filename) {
		return BlueCaller.closePlayRecord(camHandler, filename);
	}

	public static int playRecordPosition(long camHandler, String filename, int position) {
		return BlueCaller.changeRecordIndex(camHandler, filename, position);
	}

	public static int startRecorder(long camHandler, String filename, int width, int height, int frame) {
		return BlueCaller.recordStart(camHandler, filename, width, height, frame);
	}

	public static int stopRecorder(long camHandler) {
		return BlueCaller.recordStop(camHandler);
	}
	public static int takePicture(long camHandler, String filename) {
		return BlueCaller.takePicture(camHandler, filename);
	}
	public static int downloadFile(long camHandler, String srcFilename, String dstfilename) {
		return BlueCaller.downloadFromCamera(camHandler, srcFilename, dstfilename);
	}
	public static int queryDownloadPosition(long camHandler) {
		return BlueCaller.queryDownloadPosition(camHandler);
	}
	public static int stopDownloadFile(long camHandler) {
		return BlueCaller.stopDownload(camHandler);
	}

	static {
		// Runs once, when the class is first initialized; if the library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError, the class fails to initialize, and none
		// of its methods can be called.
		System.loadLibrary("voiceRecog");
	}
}

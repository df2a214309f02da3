/* Stand-in for the hsl P2P camera SDK's PlayListener (a vendor jar that no registry serves). */
package hsl.p2pipcam.nativecaller;

public interface PlayListener {
    void callBackVideoData(long handle, byte[] videoBuf, int h264Data, int length);

    void callBackAudioData(long handle, byte[] pcm, int length);

    void cameraGetParamsResult(long handle, String result);

    void smartAlarmCodeGetParamsResult(long handle, String result);

    void smartAlarmNotify(long handle, String result);
}

/*
 * Runs the phone side of a UDP intercom call through one shared instance. A command socket on port
 * 7800 and an audio/video socket on port 8800 are each drained by their own receive thread, which
 * hands raw datagrams to the protocol object; that object calls back into the receiveTP methods
 * here. The call state in g_ts (hang-up, call, pickup) decides which callbacks and user actions
 * take effect. Picking up starts the native decoder, a video thread that fills the view's pixel
 * buffer, two audio threads between the native queues and the Android recorder and player, and a
 * 10 ms timer that sends microphone audio. setbznzAVActivityListener, initAVActivity and initViews
 * must run first, since the callbacks and call methods read the delegate and vVideo; release stops
 * all of it.
 */
package com.example.serverudp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.view.View;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class bznzAVActivity implements bnznProtocolDelegete
{
	/**
	 * Native codec and queue bridge: callers treat a return of 0 from any GetQueue call as a
	 * filled buffer and act on no other value. The video and audioD queues are filled from the
	 * network and drained to the view and speaker; audioE is filled from the microphone and
	 * drained to the network.
	 */
	private native int decodeFrame(byte[] lpBufferOut);
	
	private native int initDecoder();
	
	private native int uninitDecoder();
	
	private native int videoGetQueue(byte[] pVData, int vSize);
	
	private native int videoPutQueue(byte[] pVData, int vSize);
	
	private native int audioDGetQueue(byte[] pAData, int aSize);
	
	private native int audioDPutQueue(byte[] pAData, int aSize);
	
	private native int audioEGetQueue(byte[] pAData, int aSize);
	
	private native int audioEPutQueue(byte[] pAData, int aSize);
	
	private native int avClrAudio();
	
	private native int avSetCodecID(int codecid);
	
	static{ 
		System.loadLibrary("avutil-54"); 
		System.loadLibrary("swresample-1"); 
		System.loadLibrary("avcodec-56"); 
		System.loadLibrary("avformat-56"); 
		System.loadLibrary("swscale-3"); 
		System.loadLibrary("postproc-53"); 
		System.loadLibrary("avfilter-5"); 
		System.loadLibrary("avdevice-56"); 
		System.loadLibrary("bpDecoder");
	}

	private static String LOG_TAG = "BZNZ_log";
	
	/**
	 * HANDUP is idle, CALL means an incoming call has been acknowledged, and PICKUP means media is
	 * running after pickupMessage.
	 */
	public enum bnznTerminalState
	{
		BNZN_TERMIANL_STATE_HANDUP,
		BNZN_TERMIANL_STATE_CALL,
		BNZN_TERMIANL_STATE_PICKUP
	}

	/**
	 * Starts at HANDUP and is changed only by the call callbacks and pickupMessage; the audio send
	 * timer reads it on each tick.
	 */
	private bnznTerminalState g_ts = bnznTerminalState.BNZN_TERMIANL_STATE_HANDUP;
	
	Socket socket = null;
	
	/**
	 * Static, so every instance shares them; each packet wraps this instance's receive buffer, so
	 * every receive overwrites the previous datagram in place.
	 */
	static DatagramSocket _cmdUDPSocket = null;
	static DatagramSocket _avUDPSocket = null;
	static DatagramPacket _cmdUDPPacket = null;
	static DatagramPacket _avUDPPacket = null;
	
    /**
     * Destination for every outgoing packet; replaced by the broadcaster's address in
     * receiveTPBroadcast.
     */
    String m_Host = intercomHost();
    final int cmdUDPPort = 7800;				  				  
	final int avUDPPort = 8800;	
	
	/**
	 * DatagramSocket.receive truncates any command datagram longer than these 256 bytes.
	 */
	final int pCmdRecDataLen = 256;
	byte pCmdRecData[] = new byte[pCmdRecDataLen];
	
	/**
	 * Only the initial backing array for outgoing command packets; setData swaps in the message
	 * bytes before each send.
	 */
	final int pCmdSendDataLen = 256;
	byte pCmdSendData[] = new byte[pCmdSendDataLen];
	
	/**
	 * 10 KiB; longer AV datagrams are truncated on receive.
	 */
	final int pAVRecDataLen = 1024*10;
	byte pAVRecData[] = new byte[pAVRecDataLen];
	
	/**
	 * Also sizes the microphone send chunk in initAudio: 10240 / 40 = 256 bytes.
	 */
	final int pAVSendDataLen = 1024*10;	
	byte pAVSendData[] = new byte[pAVSendDataLen];
		
	/**
	 * Loop conditions of the two receive threads; release clears them before closing the sockets.
	 */
	boolean cmdUDPStart,avUDPStart;
	
	public bznzProtocol m_bpLib ;
	
	private LinkedList<byte[]> m_VideoFrame;
	
	videoView vVideo;
	Thread tPlayVideo;
	
	private AudioRecord m_audioRecord;
	private AudioTrack m_audioTrack;
	private byte[] m_audioRecordBytes;
	private byte m_audioTrackBytes[];
	private byte[] m_audioRecordSendBytes; 
	private Thread m_tAudioRecord;
	private Thread m_tAudioTrack;

	Timer cmdRegTimer = null;
	Timer avHRTimer = null;
	
	/**
	 * Set only through codecIDSelect; when false, receiveTPAVData waits for a header frame before
	 * queuing video.
	 */
	boolean codeH264 = true;
	boolean codeFindHead = false;
	
	private bznzAVActivityDelegate bznzAVDelegate;
	
	
	private static bznzAVActivity thisInstance = null;
	/**
	 * Lazily creates the shared instance; release sets it back to null, so the next call builds a
	 * new object with fresh sockets.
	 */
	public static bznzAVActivity getInstance()
	{
		if( thisInstance == null )
		{
			thisInstance = new bznzAVActivity();
		}
		return thisInstance;
	}
			
	public bznzAVActivity(){
		
	}
	
	public void setbznzAVActivityListener( bznzAVActivityDelegate bd )
	{
		bznzAVDelegate = bd;
	}
		
	/**
	 * The protocol object and its listener are set before the sockets open, so the receive threads
	 * can pass data to it at once. If either port cannot be bound, no receive thread or
	 * registration timer starts.
	 */
	public void initAVActivity( float left, float top, float width, float height ){

		this.m_bpLib = new bznzProtocol();

		this.m_bpLib.bpInit();
		this.m_bpLib.setBPProtocolListener(this);

    	try {
			bznzAVActivity._cmdUDPSocket = new DatagramSocket(cmdUDPPort);
			bznzAVActivity._cmdUDPPacket = new DatagramPacket(this.pCmdRecData, this.pCmdRecData.length);			
			bznzAVActivity._avUDPSocket = new DatagramSocket(avUDPPort);
			bznzAVActivity._avUDPPacket = new DatagramPacket(this.pAVRecData, this.pAVRecData.length);			
		} catch (SocketException e1) {
			e1.printStackTrace();
			return;
		}

		cmdUDPStart = true;
		avUDPStart = true;		
		new cmdUDPRecThread().start();
    	new avUDPRecThread().start();
    	
		    	
    	// Registration is first sent after 1 s, then every 60 s until release cancels the timer.
    	this.cmdRegTimer = new Timer();
    	this.cmdRegTimer.schedule( new TimerTask()
    	{
    		@Override
    		public void run() 
			{
				bznzAVActivity.this.udpSendData(bznzAVActivity.this.m_bpLib.composePhoneRegMessage(287454071) , cmdUDPPort);								
			}
    	}, 1000, 60000);
    }

       
    /**
     * Needs the delegate from setbznzAVActivityListener, and that delegate must also be an Android
     * Context because videoView casts it; the given placement replaces the view's constructor
     * defaults.
     */
    public void initViews(float left, float top, float width, float height)
    {
    	this.m_VideoFrame = new LinkedList<byte[]>();
		vVideo = new videoView(bznzAVDelegate);
		bznzAVDelegate.addAVActivityView(vVideo);
		
		vVideo.dstLeft = left;
		vVideo.dstTop = top;
		vVideo.dstWidth = width;
		vVideo.dstHeight = height;
    }

    /**
     * 8 kHz mono 16-bit PCM in both directions. The recorder reads chunks of the platform minimum
     * buffer size, the player writes 880-byte chunks (440 samples, 55 ms), and the send timer
     * takes 256-byte chunks (128 samples, 16 ms). The threads are only created here; startAudio
     * starts them.
     */
    private void initAudio()
	{
		int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		
		this.m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);	

		this.m_audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 880, AudioTrack.MODE_STREAM);
		
		this.m_tAudioRecord = new Thread(new recordAudio());	
		this.m_tAudioTrack = new Thread(new playAudio());		
		
		this.m_audioRecordBytes = new byte[bufferSize];
		this.m_audioTrackBytes = new byte[880];
		this.m_audioRecordSendBytes = new byte[pAVSendDataLen/40];
	}

	/**
	 * Stops and releases recorder and player and drops the thread references; the loops themselves
	 * end once vVideo.isPlaying is false, which StopVideo clears just before this is called in
	 * release and receiveTPCmd_Over.
	 */
	private void uninitAudio(){
		if( this.m_audioRecord != null )
		{
			this.m_audioRecord.stop();
			this.m_audioRecord.release();
			this.m_audioRecord = null;
		}
		if( this.m_audioTrack != null )
		{
			this.m_audioTrack.stop();
			this.m_audioTrack.release();
			this.m_audioTrack = null;
		}
		this.m_audioTrackBytes = null;
		this.m_audioTrackBytes = null;
		this.m_audioRecordSendBytes = null;
		this.m_tAudioRecord = null;
		this.m_tAudioTrack = null;
	}
	/**
	 * Starts recording, then pushes one recorder buffer per loop into the microphone queue for as
	 * long as vVideo.isPlaying stays true.
	 */
	class recordAudio implements Runnable
	{
		@Override
		public void run()
		{
			Logg.d(LOG_TAG, "recordAudio run……");
			AudioRecord rec = bznzAVActivity.this.m_audioRecord;
			byte[] recBytes = bznzAVActivity.this.m_audioRecordBytes;
			rec.startRecording();
			
			while( bznzAVActivity.this.vVideo.isPlaying ){						
				rec.read( recBytes, 0, recBytes.length );
				audioEPutQueue( recBytes , recBytes.length ); 
			}
		}
	}

	/**
	 * initAudio must have run first, or the thread fields are null.
	 */
	private void startAudio(){
		m_tAudioRecord.start();
		m_tAudioTrack.start();
	}

	/**
	 * Polls the decoded-audio queue in a busy loop and writes a full 880-byte chunk to the player
	 * only when the queue call returns 0; an exception is printed and the loop goes on.
	 */
	class playAudio implements Runnable
	{
		@Override
		public void run()
		{
			Logg.d(LOG_TAG, "playAudio run……");
			bznzAVActivity.this.m_audioTrack.play();
			while( bznzAVActivity.this.vVideo.isPlaying ){
				try{
					if( audioDGetQueue( bznzAVActivity.this.m_audioTrackBytes, bznzAVActivity.this.m_audioTrackBytes.length ) == 0 )
					{
						bznzAVActivity.this.m_audioTrack.write( bznzAVActivity.this.m_audioTrackBytes, 0, bznzAVActivity.this.m_audioTrackBytes.length );
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * Copies a decoded frame straight into the view's mPixel, which onDraw reads through buffer,
	 * and uses postInvalidate because this runs off the UI thread.
	 */
	class threadPlayVideo implements Runnable
	{
		@Override
		public void run()
		{		
			Logg.d(LOG_TAG, "........playVideo run()......");
			
			while( bznzAVActivity.this.vVideo.isPlaying ){				
				try{
					if( videoGetQueue( bznzAVActivity.this.vVideo.mPixel, bznzAVActivity.this.vVideo.mPixel.length ) == 0 )
					{
						bznzAVActivity.this.vVideo.postInvalidate();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * Shows 320x240 RGB_565 frames (2 bytes per pixel, so mPixel is 153600 bytes) scaled to
	 * dstWidth x dstHeight at dstLeft, dstTop; as a Runnable it also runs the native decode loop.
	 */
	class videoView extends View implements Runnable{

		Bitmap mBitQQ=null;
		Paint mPaint=null;
		Bitmap mSCBitmap=null;
		int width = 320;
		int height = 240;
		
		/**
		 * isPlay marks the decoder as started; isPlaying gates every worker loop and is also
		 * toggled alone by play and pause.
		 */
		public boolean isPlay = false;
		public boolean isPlaying = false;
		
		public byte[] mPixel = new byte[width*height*2];
		/**
		 * Output buffer for decodeFrame, ten frames in size (1536000 bytes); nothing on the Java
		 * side reads it.
		 */
		public byte[] mPixelBuf = new byte[width*height*20];
		
		/**
		 * Shares mPixel, so copyPixelsFromBuffer sees whatever videoGetQueue last wrote there.
		 */
		ByteBuffer  buffer = ByteBuffer.wrap( mPixel );
		Bitmap VideoBit=Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565);
		
		public float dstLeft,dstTop,dstWidth,dstHeight;
		
		public videoView(bznzAVActivityDelegate activity)
		{
			super((Context) activity);
            setFocusable(true);
			int nLen = mPixel.length;
            for( int i = 0; i < mPixel.length; i ++ )
            {
            	mPixel[i] = 0;
            }
            
            // Default placement is a 2x scale, 640x480 at (30, 30).
            dstWidth = 640f;
			dstHeight = 480f;
			dstLeft = 30;
			dstTop = 30;
		}
		
		/**
		 * Does nothing if already started; initDecoder runs before the decode thread so
		 * decodeFrame has a decoder to use.
		 */
		public void PlayVideo()
		{
			if( isPlay == false )
			{
				isPlaying = true;
				isPlay = true;
				initDecoder();
				new Thread( this ).start();
			}
		}
		
		/**
		 * Clearing isPlaying ends the decode, video and audio loops on their next check.
		 */
		public void StopVideo()
		{
			if( isPlay == true )
			{
				isPlaying = false;
				isPlay = false;
				uninitDecoder();
			}
		}
	           
		@Override
		protected void onDraw( Canvas canvas )
        {
            super.onDraw( canvas );
             
            // copyPixelsFromBuffer advances the buffer position, so it must be reset to 0 or the
            // next draw would read past the end; a new scaled bitmap is built for every draw.
            VideoBit.copyPixelsFromBuffer( buffer );
            buffer.position(0);
            Bitmap ScaledBit = Bitmap.createScaledBitmap( VideoBit, (int)dstWidth, (int)dstHeight, true);
			canvas.drawBitmap( ScaledBit, dstLeft, dstTop, null );
        }
		
		/**
		 * Calls decodeFrame repeatedly while isPlaying; its return value is not acted on.
		 */
		public void run() 
        {
			while( isPlaying )
			{
				if( decodeFrame( mPixelBuf ) > 0 )
				{
				}
			}
        }
	}
		

    /**
     * Sends one datagram to m_Host on its own thread, so callers do not block on name lookup or
     * send. It always uses the command socket, whichever port it targets; errors are logged, not
     * thrown.
     */
    public class BroadCastUdp extends Thread
    {
    	 private byte[] sData;
    	 private int sPort = 7800;
    	 
    	 public BroadCastUdp( String dataString ) 
    	 {
    		 // Uses the platform default charset; this constructor keeps the default port 7800.
    		 sData = dataString.getBytes();		 
    	 }
    	 public BroadCastUdp( byte[] sd, int port ) 
    	 {
    		 sData = sd;
    		 sPort = port;
    	 }

    	 public void run()
    	 {    	    	
    		 DatagramPacket dataPacket = null;
    		 try
    		 {
    			 dataPacket = new DatagramPacket( pCmdSendData, pCmdSendData.length);
    			 dataPacket.setData(sData);
    			 dataPacket.setLength(sData.length);
    	   		 dataPacket.setPort(this.sPort);
    	   		 InetAddress broadcastAddr;  	
    	   		 broadcastAddr = InetAddress.getByName(m_Host);  	   	   		 
    	   		 dataPacket.setAddress(broadcastAddr);  	   	
    		 }
    		 catch( Exception e)
    		 {
    			 Logg.e( LOG_TAG, e.toString() );   	    	      
    		 }
    		    	    	    
    		 try
    		 {
    			 
    			 bznzAVActivity._cmdUDPSocket.send(dataPacket);  
    			 Logg.d("SPOON", "send register pack");
    		 }
    		 catch( Exception e)
    		 {
    			 Logg.e( LOG_TAG, e.toString() );   		    	     
    		 }
    	}
    }
    
    /**
     * Blocks on the AV socket and passes each datagram's buffer, sender address and length to the
     * protocol; the next receive reuses that buffer. Exceptions are swallowed, including the one
     * raised when release closes the socket, after which the loop ends because avUDPStart is
     * false.
     */
    public class avUDPRecThread extends Thread  
    {
    	public void run()
    	{
    		while( avUDPStart )
    		{
    			try
    			{
    				bznzAVActivity._avUDPSocket.receive(bznzAVActivity._avUDPPacket);
    			
    				if(bznzAVActivity._avUDPPacket.getAddress() != null)
    				{
    					String quest_ip = formatIPAddress(bznzAVActivity._avUDPPacket.getAddress().toString());
    					byte data[] = bznzAVActivity._avUDPPacket.getData();
    					Logg.d("SPOON", "receive AV Packet");
    					m_bpLib.bpCheckAVData(data,quest_ip,bznzAVActivity._avUDPPacket.getLength());
    	                // Any AV packet that arrives while the phone UI is hidden asks the
    	                // delegate to show it.
    	                if( !BoniApplication.getInstance().phoneUIDisplay && bznzAVDelegate!=null )
    	                	bznzAVDelegate.showphoneUI();
    				}
    			}
    			catch (Exception ioe) 
    			{ 

    			}  
    		}		
    	}
    }

    /**
     * Same receive pattern for command datagrams, which the protocol parses into the receiveTP
     * callbacks below; errors are logged and the loop exits once release clears cmdUDPStart.
     */
    public class cmdUDPRecThread extends Thread  
    {
    	public void run()
    	{
            Logg.d(LOG_TAG, "CmdUDPRecThread start" );
    		while( cmdUDPStart )
    		{
    			try
    			{
    				bznzAVActivity._cmdUDPSocket.receive(bznzAVActivity._cmdUDPPacket);
    			
    				if(bznzAVActivity._cmdUDPPacket.getAddress() != null)
    				{
    					String quest_ip = formatIPAddress(bznzAVActivity._cmdUDPPacket.getAddress().toString());
    					byte cData[] = bznzAVActivity._cmdUDPPacket.getData();
    					Logg.d(LOG_TAG, "receive  cmd Packet" );
    					m_bpLib.bpCheckCmdData(cData,quest_ip,bznzAVActivity._cmdUDPPacket.getLength());						
    				}
    				else
    				{
    		   			Logg.d(LOG_TAG, "receive  error Packet" );
    				}
    			}
    			catch( Exception e)
    			{
    				Logg.d(LOG_TAG, "receive  cmd Packet error : " + e.getMessage() );
    			}
    		}
            Logg.d(LOG_TAG, "CmdUDPRecThread stop" );
    	}
    }    
    
    /**
     * Returns an empty string when the input has no digit; after the first digit every character
     * is kept, so "ab/3c" becomes "3c".
     */
    public String formatIPAddress(String ip)
    {
    	String res="";
    	boolean after = false;
    	
    	// drop everything before the first digit (e.g. the leading '/' of InetAddress.toString())
    	for( int i = 0; i < ip.length(); i ++ )
    	{	
    		if( !after )
    		{
    			if( Character.isDigit(ip.charAt(i))  )
    			{		
    				after = true;
    				res += ip.charAt(i);
    			}
    		}
    		else
    		{
    			res += ip.charAt(i);
    		}
    	}
    	return res;
    }
    
    /**
     * Prints the first len bytes as two-digit uppercase hex with a trailing space each, so bytes
     * 10 and 255 print as "0A FF "; a len above b.length throws ArrayIndexOutOfBoundsException.
     */
    public static void printHexString( String prompt, byte[] b, int len)  
    {  
        System.out.print(prompt);  
        for (int i = 0; i < len; i++) {  
            String hex = Integer.toHexString(b[i] & 0xFF);  
            if (hex.length() == 1) {  
                hex = '0' + hex;  
            }  
            System.out.print(hex.toUpperCase() + " ");  
        }  
        System.out.println();  
    }  

    /** The door station's address until it broadcasts: the pref "intercomip" where one is set (runs and tests point it at 127.0.0.1), else 172.16.6.91. */
    private static String intercomHost() {
    	String ip = SystemPreference.getString(BoniApplication.getInstance(), "intercomip");
    	return StringUtils.isEmpty(ip) ? "172.16.6.91" : ip;
    }

    /**
     * Starts one new thread per message.
     */
    private void udpSendData(byte[] tst, int port ) {    	    	
		new BroadCastUdp(tst, port).start();
    }
    
    /**
     * The flags are cleared before the sockets close so that, when close makes the blocked receive
     * calls throw, both threads leave their loops. This instance's sockets stay closed afterwards.
     */
    public void release()
    {
		cmdUDPStart = false;
		avUDPStart = false;
		if( bznzAVActivity._cmdUDPSocket != null ) {
			bznzAVActivity._cmdUDPSocket.close();
		}
		if( bznzAVActivity._avUDPSocket != null ) {
			bznzAVActivity._avUDPSocket.close();
		}
		
		if( this.cmdRegTimer != null )
		{
			cmdRegTimer.cancel();
			cmdRegTimer = null;
		}
		if( avHRTimer != null )
		{
			avHRTimer.cancel();
			avHRTimer = null;
		}
		if( vVideo != null )
		{
			vVideo.StopVideo();
		}
		uninitAudio();
    	thisInstance = null;
    }
    
    /**
     * Makes the broadcaster the destination for all later packets and registers with it at once
     * instead of waiting for the next 60 s timer tick.
     */
    @Override
	public void receiveTPBroadcast( String host )
	{
		this.m_Host = host;
		
		this.udpSendData(this.m_bpLib.composePhoneRegMessage(287454071),cmdUDPPort);

		this.bznzAVDelegate.receiveTPBroadcast(host);
	}

	/**
	 * Accepted in HANDUP or CALL, so a repeated call is acknowledged again; it is ignored in
	 * PICKUP. The acknowledgement is sent twice, each on its own thread.
	 */
	@Override
	public void receiveTPCmd_Call()
	{
		Logg.d(LOG_TAG, "  receiveTPCmd_Call()  g_ts = " + g_ts );
		if( bnznTerminalState.BNZN_TERMIANL_STATE_HANDUP == g_ts || bnznTerminalState.BNZN_TERMIANL_STATE_CALL == g_ts)
		{
			
			g_ts = bnznTerminalState.BNZN_TERMIANL_STATE_CALL;
			Logg.d(LOG_TAG, "  g_ts = " + g_ts );
			this.udpSendData(this.m_bpLib.composeASWMessage(287454071, true) , cmdUDPPort);
			this.udpSendData(this.m_bpLib.composeASWMessage(287454071, true) , cmdUDPPort);
			
			bznzAVDelegate.receiveTPCmd_Call();

		}
	}

	/**
	 * Resets the state to HANDUP in any state and stops the audio send timer before notifying the
	 * delegate.
	 */
	@Override
	public void receiveTPCmd_Talk()
	{		
		Logg.d(LOG_TAG, "  receiveTPCmd_Talk() g_ts = " + g_ts );
		g_ts = bnznTerminalState.BNZN_TERMIANL_STATE_HANDUP;
		Logg.d(LOG_TAG, "  g_ts = " + g_ts );
		
		if( avHRTimer != null )
		{
			avHRTimer.cancel();
			avHRTimer = null;
		}
		
		bznzAVDelegate.receiveTPCmd_Talk();
	}

	/**
	 * Returns at once when already HANDUP, so repeated end messages tear down once. Teardown runs
	 * only while video is playing; StopVideo comes before uninitAudio so the audio loops see
	 * isPlaying false.
	 */
	@Override
	public void receiveTPCmd_Over()
	{
		Logg.d(LOG_TAG, "  receiveTPCmd_Over()  g_ts = " + g_ts );
		if( g_ts != bnznTerminalState.BNZN_TERMIANL_STATE_HANDUP )
		{
			g_ts = bnznTerminalState.BNZN_TERMIANL_STATE_HANDUP;
			Logg.d(LOG_TAG, "  g_ts = " + g_ts );
		}
		else
		{
			return ;
		}
		
		if( vVideo.isPlaying )
		{
			tPlayVideo = null;
			if( vVideo != null )
			{
				vVideo.StopVideo();
			}
			uninitAudio();
			
			if( avHRTimer != null )
			{
				avHRTimer.cancel();
				avHRTimer = null;
			}	
			
			codeFindHead = false;
			bznzAVDelegate.receiveTPCmd_Over();
			
		}
	}
	
	/**
	 * Media is dropped unless the decoder is started (isPlay). codeFindHead is cleared by play and
	 * receiveTPCmd_Over, so in non-H.264 mode the header search starts again after those.
	 */
	@Override
	public void receiveTPAVData( byte[] pVData, int vLen, int vSeq, byte[] pAData, int aLen)
	{
		if( vLen > 0 )
		{
			if( vVideo.isPlay )
			{
				if( codeH264 )
				{
					videoPutQueue( pVData , vLen );
				}
				else
				{
					// non-H.264 stream: skip frames until one with start code 0xB0 arrives
					if( !codeFindHead )
					{
						if( (pVData[3]&0xFF) == 0xB0 )
						{
							codeFindHead = true;
							videoPutQueue( pVData , vLen );
						}
					}
					else
					{
						videoPutQueue( pVData , vLen );
					}
				}
			}
		}
		// Audio is also queued only while the decoder is started.
		if( aLen > 0 )
		{
			if( vVideo.isPlay  )
			audioDPutQueue(pAData,aLen);				
			
		}	
	}
	
	/**
	 * Sends the same registration as the timer, once.
	 */
	public void sendTestMsg()
	{
		this.udpSendData(this.m_bpLib.composePhoneRegMessage(287454071) , cmdUDPPort);
	}
	
	/**
	 * Acts only in CALL. The state moves to PICKUP before media starts, so the send timer's first
	 * tick already sees PICKUP. Returns false when not in CALL or when a start step throws; in
	 * that case the state stays PICKUP.
	 */
	public boolean pickupMessage()
	{
		Logg.d(LOG_TAG, "pickupMessage()  g_ts = " + g_ts );
		boolean successed = false;
		
		if( g_ts == bnznTerminalState.BNZN_TERMIANL_STATE_CALL )
		{		
			g_ts = bnznTerminalState.BNZN_TERMIANL_STATE_PICKUP;
			Logg.d(LOG_TAG, "  g_ts = " + g_ts );
			
			this.udpSendData(this.m_bpLib.composePickupMessage(287454020) , cmdUDPPort);						
			try
			{
				vVideo.PlayVideo();
				tPlayVideo = new Thread(new threadPlayVideo());		
				tPlayVideo.start();
				
				initAudio();
				startAudio();
																		
										
				// Fires immediately and then every 10 ms; while in PICKUP, each tick takes one
				// 256-byte microphone chunk, wraps it with composeAVAudioMessage and sends it from
				// the AV socket. A tick whose queue call returns nonzero sends nothing.
				avHRTimer = new Timer();
				avHRTimer.schedule(
					new TimerTask()
					{
						public void run()
						{
							byte sendBuff[] = null;
							if( g_ts == bnznTerminalState.BNZN_TERMIANL_STATE_PICKUP )
							{
								if( bznzAVActivity.this.m_audioRecordSendBytes != null )
								{
									if( bznzAVActivity.this.audioEGetQueue( bznzAVActivity.this.m_audioRecordSendBytes, bznzAVActivity.this.m_audioRecordSendBytes.length ) == 0 )
									{
										sendBuff = bznzAVActivity.this.m_bpLib.composeAVAudioMessage(bznzAVActivity.this.m_audioRecordSendBytes,bznzAVActivity.this.m_audioRecordSendBytes.length);
										DatagramPacket dataPacket = null;
										try
										{
											dataPacket = new DatagramPacket( pAVSendData, pAVSendData.length);
											dataPacket.setData( sendBuff );
											dataPacket.setLength( sendBuff.length );
											// Same value as avUDPPort.
											dataPacket.setPort(8800);
											InetAddress broadcastAddr;  	
											broadcastAddr = InetAddress.getByName( m_Host );  	   	   		 
											dataPacket.setAddress(broadcastAddr);  
											
										}
										catch( Exception e)
							    		{
											Logg.e( LOG_TAG, e.toString() );   	    	      
							    		}
										
										try
							    		{
											bznzAVActivity._avUDPSocket.send(dataPacket);  						    			 
							    		}
										catch( Exception e)
							    		{
											Logg.e( LOG_TAG, e.toString() );   	    		    	     
							    		}																	
									}																		
								}
								else
								{
									Logg.d(LOG_TAG, "send Audio HR111" );
								}
							}
						}
					}
					, 0, 10);
				successed = true;

			}
			catch( Exception e)
    		{
				Logg.e( LOG_TAG, e.toString() );   	    	      
    		}
					    	
		}
		
		return successed;
	}	
	
	/**
	 * Acts in PICKUP or CALL: tears down locally through receiveTPCmd_Over, which also sets
	 * HANDUP, and then sends the hang-up message.
	 */
	public boolean handupMessage()
	{		
		Logg.d(LOG_TAG, "  handupMessage()  g_ts = " + g_ts );
		boolean successed = false;
		if( g_ts == bnznTerminalState.BNZN_TERMIANL_STATE_PICKUP || g_ts == bnznTerminalState.BNZN_TERMIANL_STATE_CALL )
		{
			
			this.receiveTPCmd_Over();
			this.udpSendData(this.m_bpLib.composeHandupMessage(287454037) , cmdUDPPort);			
					    	
			successed = true;
		}
		return successed;
	}	
	
	/**
	 * Sent in any call state; returns true without waiting for a reply.
	 */
	public boolean unlockMessage()
	{		
		this.udpSendData(this.m_bpLib.composeUnlockMessage(287454054) , cmdUDPPort);		
		return true;
	}	
	
	/**
	 * Changes codec only while nothing is playing and returns false otherwise; false selects
	 * native codec id 0 and true selects id 1.
	 */
	boolean codecIDSelect(boolean isH264)
	{
		boolean ret = false;
		if( !vVideo.isPlaying )
		{
			if( !isH264 )
			{
				codeH264 = false;
				avSetCodecID(0);
			}
			else
			{
				avSetCodecID(1);
				codeH264 = true;
			}
			ret = true;
		}
		return ret;
	}
	
	
	/**
	 * Sets isPlaying, restarts the non-H.264 header search and clears queued audio.
	 */
	public void play()
	{
		if( !vVideo.isPlaying )
		{
			vVideo.isPlaying = true;
			codeFindHead = false;
			avClrAudio();
		}
	}
	
	/**
	 * Clearing isPlaying ends the decode, video and audio loops; the decoder stays started because
	 * isPlay is untouched.
	 */
	public void pause()
	{
		if( vVideo.isPlaying )
		{
			vVideo.isPlaying = false;
		}
	}
	
	/**
	 * True only in HANDUP.
	 */
	public boolean isIdle()
	{
		return g_ts == bnznTerminalState.BNZN_TERMIANL_STATE_HANDUP;
	}
}

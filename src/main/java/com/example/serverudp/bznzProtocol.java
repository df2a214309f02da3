/*
 * Builds and parses little-endian binary packets for call commands and media. bpCheckCmdData reads
 * a 16-byte command header, reports host broadcasts and call, talk and over commands to the
 * listener, and keeps 40 bytes from an incoming call; every packet built by composePacketTPCmd
 * sends those bytes back at offset 76. bpCheckAVData reads a 28-byte media header and joins
 * fragments numbered from 0 into two fixed buffers, with g_avPacketIdx as the next expected index,
 * then hands each finished frame to the listener. The listener must be set before any packet is
 * checked, and bpInit clears reassembly state.
 */
package com.example.serverudp;

import com.elneria.tfzniot.utils.Logg;

public class bznzProtocol {
    /**
     * Copied unchanged into bytes 16–31 and 32–63 of every packet that composePacketTPCmd builds.
     */
    private final byte[] g_bnznLocalSerialNo = new byte[16];
    private final byte[] g_bnznLocalName = new byte[32];
    /**
     * Per-frame reassembly buffers of 14096 bytes each; the matching Buffi fields count how many
     * bytes of each are filled, and avBufferFits keeps every copy within the array length.
     */
    private byte[] g_avVideoDataBuff = new byte[14096];
    private byte[] g_avAudioDataBuff = new byte[14096];
    /**
     * Holds bytes 76–115 of the last incoming call packet; composePacketTPCmd copies them to the
     * same offsets of each outgoing command, so until a call arrives those commands carry the
     * array's initial zero bytes.
     */
    private byte[] g_transUpdateData = new byte[40];
    private int g_avAudioDataBuffi;
    private int g_avVideoDataBuffi;
    /**
     * Fragment index bpCheckAVData will accept next; 0 means the next accepted fragment must start
     * a frame.
     */
    private int g_avPacketIdx;


    /**
     * Receives every parsed event; set it through setBPProtocolListener before feeding packets in.
     */
    private bnznProtocolDelegete bznzDelegate = null;
    /**
     * Device-type codes written at offset 64 of command packets; composePacketTPCmd uses only DOOR
     * and USER.
     */
    private static final int BNZN_TERMIANL_TYPE_CENTER = (0);
    private static final int BNZN_TERMIANL_TYPE_DOOR = (1);
    private static final int BNZN_TERMIANL_TYPE_XC = (2);
    private static final int BNZN_TERMIANL_TYPE_USER = (3);

    /**
     * Type 0 is both the call type matched in bpCheckCmdData and the type composePacketTPCmd
     * writes at offset 8; the CMD values go in the command field at offset 12.
     */
    private static final int BNZN_TP_CALL = 0x0000;//来电
    private static final int BNZN_CMD_ANSWER = 0x01;//回到应答
    private static final int BNZN_CMD_UNLOCK = 0x04;//提供开锁命令
    private static final int BNZN_CMD_CALL = 0x0107;   //开始呼叫
    private static final int BNZN_CMD_OVER = 0x0108;   //结束呼叫
    private static final int BNZN_CMD_TALK = 0x0109;   //接通通话
    private static final int BNZN_CMD_ASW_OK = 0x0110;   //通话成功
    private static final int BNZN_CMD_ASW_FAIL = 0x0111; //通话失败

    /**
     * The register type is written by composePhoneRegMessage, and the broadcast type is compared
     * with the incoming tpType in bpCheckCmdData.
     */
    private static final int BNZN_TP_PHONE_REGISTER = 0x8008;   //IOS或Android设备连接主机后应当立即注册
    private static final int BNZN_TP_HOST_BROADCAST = 0x8010;    //主机的广播消息，用于消息手机发现主机


    /**
     * Drops any half-built frame by zeroing both fill counts and the expected fragment index, the
     * same effect as resetAVBuffers.
     */
    public void bpInit(){
        g_avAudioDataBuffi = 0;
        g_avVideoDataBuffi = 0;
        g_avPacketIdx = 0;
    }

    public void setBPProtocolListener(bnznProtocolDelegete  bd) {
        bznzDelegate = bd;
    }

    /**
     * Reads sLen bytes little-endian, lowest byte first: bytes 0x10 0x80 give 0x8010, the
     * broadcast type. With sLen 4, a top byte of 0x80 or more yields a negative int, and
     * sIndex+sLen past the array end throws ArrayIndexOutOfBoundsException.
     */
    private int parseInter(byte[] pData, int sIndex, int sLen){
        int res = 0;
        for (int i=0;i<sLen;i++){
            int tmpV = pData[sIndex + i] & 0xFF;
            tmpV <<= (i * 8);
            res += tmpV;
        }
        return res;
    }


    /**
     * cDataLen and the array's real length decide what is read; host reaches the listener only for
     * broadcasts.
     */
    public void bpCheckCmdData(byte[] cData,String host, int cDataLen){
        int dIndex = 0;
        //8字节包头
        if(cDataLen >= 16 && cData.length >= 16){
            int syncCode = parseInter(cData, dIndex, 4);
            dIndex += 4;
            int tpSerialNO = parseInter(cData, dIndex, 4);
            dIndex += 4;
            //业务数据代码
            int tpType = parseInter(cData, dIndex, 4);
            dIndex += 4;
            //命令标识
            int tpCmdType = parseInter(cData, dIndex, 4);
            dIndex += 4;

            Logg.d(" tpType = " + tpType);

            // The broadcast and call checks test different tpType values (0x8010 and 0), so one
            // packet triggers at most one of them.
            if(BNZN_TP_HOST_BROADCAST == tpType){
                //  主机广播
                bznzDelegate.receiveTPBroadcast(host);
            }

            //BNZN_TP_CALL
            if (tpType == BNZN_TP_CALL && cDataLen == 116 && cData.length >= 116){
                // Call packets are accepted only at exactly 116 bytes, the size composePacketTPCmd
                // produces; command values other than CALL, TALK and OVER fall through the switch
                // and are dropped.
                switch (tpCmdType){
                    case BNZN_CMD_CALL:
                        //  来电
                        Logg.d("BNZN_CMD_CALL");
                        // Keeps bytes 76–115 of the incoming call so that replies built afterwards
                        // carry them back at the same offsets.
                        System.arraycopy(cData, 76, g_transUpdateData,0, 40);
                        bznzDelegate.receiveTPCmd_Call();
                        break;
                    case BNZN_CMD_TALK:
                        //  接通通电
                        Logg.d("BNZN_CMD_TALK");
                        bznzDelegate.receiveTPCmd_Talk();
                        break;
                    case BNZN_CMD_OVER:
                        //  通话结束
                        Logg.d("BNZN_CMD_OVER");
                        bznzDelegate.receiveTPCmd_Over();
                        break;
                }

            }
        }
    }

    /**
     * Holds one parsed 28-byte media header; the field order and widths (4,2,2,2,2,2,2,4,2,2,4
     * bytes) match the reads in bpCheckAVData and the layouts the compose methods write.
     */
    public class avPacketData_t {
        //报文序列号需要统计以用于检测丢包情况，每产生一个报头,此数值加1. 从0开始循环累加滚动，溢出后从0开始。
        public int packetCnt;
        //数据报文的总长度，单位字节.包含28字节的报头长度
        public int packetSize;
        //数据分包的序号，用于解包时进行排序。
        public int packetIdx;
        //音频数据的真实长度 audioDataLen=0表示数据包中无音频信息，视频和音频可同步发送，也可分两次发送。
        public int audioDataLen;
        //音频数据的流类型
        public int audioSType;
        //报文的总长度，包含调整字节等
        public int packetTotalSize;
        //保留字节，用以凑齐4字节边界，以便接收端解析。
        public int reserved;
        //视频数据对应的时标
        public int videoSeq;
        //视频数据的真实长度 videoDataLen=0表示包中无视频信息，视频和音频可同步发送，也可分两次发送。
        public int videoDataLen;
        //视频数据的编码类型
        public int videoFrameType;
        //校验字
        public int checkSum;
    }

    /**
     * avDataLen is the number of bytes actually received and may be less than avData.length. Each
     * accepted fragment appends its payload, everything after the 28-byte header, to the video
     * buffer, the audio buffer or both. The fragment where packetCnt equals packetIdx+1 completes
     * the frame. Example: with packetCnt 3, indexes 0, 1 and 2 must come in order; after 0 and 1,
     * g_avPacketIdx is 2, and index 2 delivers the frame.
     */
    public void bpCheckAVData(byte[] avData,String host, int avDataLen) {
        final int avHeaderLen = 28;
        int dIndex = 0;

        // Rejects null arrays, packets shorter than the header and lengths that claim more bytes
        // than the array holds, so the later reads and copies stay in bounds.
        if(avData == null || avDataLen < avHeaderLen || avDataLen > avData.length){
            return;
        }

        avPacketData_t pAVPacket = new avPacketData_t();

        //  数据包
        pAVPacket.packetCnt = parseInter(avData, dIndex, 4);
        dIndex += 4;
        pAVPacket.packetSize = parseInter(avData, dIndex, 2);
        dIndex += 2;
        pAVPacket.packetIdx = parseInter(avData, dIndex, 2);
        dIndex += 2;
        pAVPacket.audioDataLen = parseInter(avData, dIndex, 2);
        dIndex += 2;
        pAVPacket.audioSType = parseInter(avData, dIndex, 2);
        dIndex += 2;
        pAVPacket.packetTotalSize = parseInter(avData, dIndex, 2);
        dIndex += 2;
        pAVPacket.reserved = parseInter(avData, dIndex, 2);
        dIndex += 2;
        pAVPacket.videoSeq = parseInter(avData, dIndex, 4);
        dIndex += 4;
        pAVPacket.videoDataLen = parseInter(avData, dIndex, 2);
        dIndex += 2;
        pAVPacket.videoFrameType = parseInter(avData, dIndex, 2);
        dIndex += 2;
        pAVPacket.checkSum = parseInter(avData, dIndex, 4);
        dIndex += 4;

        //  A packet with index 0 always starts a new frame.
        if(pAVPacket.packetIdx == 0 && g_avPacketIdx != 0) {
            // Index 0 while a frame is half built means a new frame began, so the partial data is
            // dropped; because g_avPacketIdx is now 0, this fragment passes the next check and is
            // kept.
            resetAVBuffers();
        }
        //  收包错误，重新包头
        if(pAVPacket.packetIdx != g_avPacketIdx) {
            // Any other out-of-order index, such as a lost or repeated fragment, drops both the
            // partial frame and this fragment; reassembly resumes only with the next index-0
            // fragment.
            g_avVideoDataBuffi = 0;
            g_avAudioDataBuffi = 0;
            g_avPacketIdx = 0;
        }else{
            //  想缓存中拷贝音视频数据
            //  视频数据
            if(pAVPacket.videoDataLen > 0){
                // Payload size comes from the received length, not from the header's length
                // fields.
                int avLen = (avDataLen-avHeaderLen);
                //  与音频数据在一个包里
                if(pAVPacket.audioDataLen > 0){
                    // For a mixed fragment, the first videoDataLen payload bytes are video and all
                    // the rest is audio; audioDataLen only selects this branch. Example: avDataLen
                    // 128 and videoDataLen 60 give avLen 100, so bytes 28–87 go to video and bytes
                    // 88–127 (40 bytes) go to audio.
                    if(pAVPacket.videoDataLen < avLen){
                        // A fragment that would overflow either buffer drops the whole partial
                        // frame instead of being truncated.
                        if(!avBufferFits(pAVPacket.videoDataLen, avLen-pAVPacket.videoDataLen)){
                            resetAVBuffers();
                            return;
                        }
                        System.arraycopy(avData,avHeaderLen, g_avVideoDataBuff,g_avVideoDataBuffi, pAVPacket.videoDataLen);
                        g_avVideoDataBuffi += pAVPacket.videoDataLen;
                        System.arraycopy(avData,avHeaderLen+pAVPacket.videoDataLen, g_avAudioDataBuff,g_avAudioDataBuffi, avLen-pAVPacket.videoDataLen);
                        g_avAudioDataBuffi += (avLen-pAVPacket.videoDataLen);
                    }
                    //  只收到了视频数据
                    else{
                        // When videoDataLen is not below the payload size, the whole payload is
                        // treated as video.
                        if(!avBufferFits(avLen, 0)){
                            resetAVBuffers();
                            return;
                        }
                        System.arraycopy(avData,avHeaderLen, g_avVideoDataBuff,g_avVideoDataBuffi, avLen);
                        g_avVideoDataBuffi += avLen;
                    }
                }else{
                    // For a video-only fragment, the full payload is appended whatever
                    // videoDataLen says.
                    if(!avBufferFits(avLen, 0)){
                        resetAVBuffers();
                        return;
                    }
                    System.arraycopy(avData,avHeaderLen, g_avVideoDataBuff,g_avVideoDataBuffi, avLen);
                    g_avVideoDataBuffi += avLen;
                }
            }
            //  音频数据
            else if(pAVPacket.audioDataLen > 0){
                // For an audio-only fragment, the full payload goes to the audio buffer. A
                // fragment with both lengths 0 copies nothing but still counts toward the frame.
                int avLen = avDataLen-avHeaderLen;
                if(!avBufferFits(0, avLen)){
                    resetAVBuffers();
                    return;
                }
                System.arraycopy(avData,avHeaderLen, g_avAudioDataBuff,g_avAudioDataBuffi, avLen);
                g_avAudioDataBuffi += avLen;
            }

            //  数据接收全了
            if(pAVPacket.packetCnt == (pAVPacket.packetIdx+1) ){
                // The listener gets the internal buffers and their fill counts; the next frame
                // refills the same arrays from offset 0, and videoSeq comes from this last
                // fragment's header.
                bznzDelegate.receiveTPAVData(g_avVideoDataBuff, g_avVideoDataBuffi, pAVPacket.videoSeq, g_avAudioDataBuff, g_avAudioDataBuffi);
                g_avAudioDataBuffi = 0;
                g_avVideoDataBuffi = 0;
                g_avPacketIdx = 0;
            }else{
                // The fragment was accepted but is not the last one, so the next index is
                // expected.
                g_avPacketIdx ++;
            }
        }
    }


    /**
     * True only when both lengths are non-negative and each fits in the space left after its
     * buffer's fill count. Example: a video fill of 14000 leaves 96 bytes, so a 100-byte video
     * part fails.
     */
    private boolean avBufferFits(int videoLen, int audioLen){
        return videoLen >= 0 && audioLen >= 0
                && videoLen <= g_avVideoDataBuff.length - g_avVideoDataBuffi
                && audioLen <= g_avAudioDataBuff.length - g_avAudioDataBuffi;
    }

    /**
     * Only the counts and the expected index are reset; the buffer bytes stay and are overwritten
     * by later copies.
     */
    private void resetAVBuffers(){
        g_avVideoDataBuffi = 0;
        g_avAudioDataBuffi = 0;
        g_avPacketIdx = 0;
    }


    /**
     * Writes the low sz bytes of srcValue little-endian into pBuf[dz..dz+sz-1], the inverse of
     * parseInter: 320 with sz 2 becomes 0x40 0x01. Higher bytes of srcValue are dropped.
     */
    private void fillBytesInBuf(int srcValue, int sz, byte[] pBuf, int dz){
        int sIndex = 0;
        for (int i=0;i<sz;i++) {
            pBuf[dz + sIndex++] = (byte)((srcValue >> (i * 8)) & 0xFF);
        }
    }


    //  填充通用 TP 命令到buff中
    private byte[] composePacketTPCmd(int cmdType, int serialno, boolean bHost){

        // Fixed 116-byte layout: serial at 0–3, total length at 4–7, type 0 at 8–11, command at
        // 12–15, local serial at 16–31, local name at 32–63, device type at 64–67, reserved 1 at
        // 68–71, width 320 and height 240 at 72–75, and the saved call bytes at 76–115.
        byte[] pBuff = new byte[116];
        int slength = 0;

        fillBytesInBuf(serialno, 4, pBuff, slength);
        slength += 4;
        //  总长度
        fillBytesInBuf(0, 4, pBuff, slength);
        slength += 4;
        //  TP类型
        fillBytesInBuf(0, 4, pBuff, slength);
        slength += 4;
        //  指令
        fillBytesInBuf(cmdType, 4, pBuff, slength);
        slength += 4;
        //  APP标识
        System.arraycopy(g_bnznLocalSerialNo, 0, pBuff, slength,g_bnznLocalSerialNo.length);
        slength += g_bnznLocalSerialNo.length;
        //  APP名称
        System.arraycopy(g_bnznLocalName, 0, pBuff, slength,g_bnznLocalName.length);
        slength += g_bnznLocalName.length;
        //  设备类型
        if(bHost)
            fillBytesInBuf(BNZN_TERMIANL_TYPE_DOOR, 4, pBuff, slength);
        else
            fillBytesInBuf(BNZN_TERMIANL_TYPE_USER, 4, pBuff, slength);

        slength += 4;
        //  保留字段
        fillBytesInBuf(1, 4, pBuff, slength);
        slength += 4;
        //  宽
        fillBytesInBuf(320, 2, pBuff, slength);
        slength += 2;
        //  高
        fillBytesInBuf(240, 2, pBuff, slength);
        slength += 2;
        //  更新数据
        System.arraycopy(g_transUpdateData, 0, pBuff, slength,g_transUpdateData.length);
        slength += 40;
        //  设置总包长度
        fillBytesInBuf(slength, 4, pBuff, 4);
        return pBuff;
    }


    /**
     * All four public command builders pass bHost false, so their packets carry the USER device
     * type.
     */
    public byte[] composeASWMessage(int serialno,boolean isOK){

        if(isOK){
            //   同意通话
            return composePacketTPCmd(BNZN_CMD_ASW_OK, serialno, false);
        }else{
            //  拒绝
            return composePacketTPCmd(BNZN_CMD_ASW_FAIL, serialno, false);
        }
    }

    //  接通电话
    public byte[] composePickupMessage(int serialno){
        return composePacketTPCmd(BNZN_CMD_TALK, serialno, false);
    }

    //  终止通话
    public byte[] composeHandupMessage(int serialno){
        return composePacketTPCmd(BNZN_CMD_OVER, serialno, false);
    }

    public byte[] composeUnlockMessage(int serialno){
        return  composePacketTPCmd(BNZN_CMD_UNLOCK, serialno, false);

    }

    /**
     * Builds a 44-byte packet with the serial at 0–3, length 44 at 4–7 and type 0x8008 at 8–11;
     * the last 32 bytes are only skipped, so they keep Java's zero fill.
     */
    public byte[] composePhoneRegMessage(int serialno){

        byte[] pBuff = new byte[44];

        int slength = 0;
        fillBytesInBuf(serialno, 4, pBuff, slength);
        slength += 4;
        //  内包总长度
        fillBytesInBuf(44, 4, pBuff, slength);
        slength += 4;
        //  业务类别
        fillBytesInBuf(BNZN_TP_PHONE_REGISTER, 4, pBuff, slength);
        slength += 4;
        //  终端编号
        slength += 32;
        return pBuff;
    }


    //video av 收列表
    public byte[] composeAVHRMessage(){

        // A 28-byte header with no payload. Read with bpCheckAVData's layout, it gives packetCnt
        // 1, packetSize 512, packetIdx 0, packetTotalSize 28, videoFrameType 1 (the upper half of
        // 65536) and 0 in every other field.
        byte[] pBuff = new byte[28];

        int slength = 0;
        //  数据包
        //序列号需要统计以用于检测丢包情况，每产生一个报头,此数值加1. 从0开始循环累加滚动，溢出后从0开始。
        fillBytesInBuf(1, 4, pBuff, slength);
        slength += 4;
        //  数据内包总长度
        fillBytesInBuf(512, 4, pBuff, slength);
        slength += 4;
        //  数据帧时标
        fillBytesInBuf(0, 4, pBuff, slength);
        slength += 4;
        //  固定
        fillBytesInBuf(28, 4, pBuff, slength);
        slength += 4;

        fillBytesInBuf(0, 4, pBuff, slength);
        slength += 4;

        fillBytesInBuf(65536, 4, pBuff, slength);
        slength += 4;

        fillBytesInBuf(0, 4, pBuff, slength);
        slength += 4;

        return pBuff;
    }

    /**
     * A negative aLen or one above aData.length throws. Read with bpCheckAVData's layout, the
     * packet gives packetCnt 1, packetSize 512, packetIdx 0, audioDataLen aLen, packetTotalSize as
     * the low 16 bits of 28+aLen, videoDataLen 0, videoFrameType 1 and checkSum 480, so it is a
     * one-fragment audio frame.
     */
    byte[] composeAVAudioMessage(byte[] aData,int aLen){

        int bufLen = 28 + aLen;
        byte[] pBuff = new byte[bufLen];

        int slength = 0;
        //  数据包
        //序列号需要统计以用于检测丢包情况，每产生一个报头,此数值加1. 从0开始循环累加滚动，溢出后从0开始。
        fillBytesInBuf(1, 4, pBuff, slength);
        slength += 4;
        //  数据内包总长度
        fillBytesInBuf(512, 4, pBuff, slength);
        slength += 4;
        //  数据帧时标
        fillBytesInBuf(aLen, 2, pBuff, slength);
        slength += 2;
        //  视频
        fillBytesInBuf(0, 2, pBuff, slength);
        slength += 2;

        fillBytesInBuf(0, 4, pBuff, slength);
        slength += 4;

        fillBytesInBuf(0, 4, pBuff, slength);
        slength += 4;

        fillBytesInBuf(65536, 4, pBuff, slength);
        slength += 4;
        //  视频
        fillBytesInBuf(480, 4, pBuff, slength);
        slength += 4;
        //  填充音频数据
        System.arraycopy(aData, 0, pBuff, slength,aLen);
        slength += aLen;
        //  设置长度
        fillBytesInBuf(slength, 4, pBuff, 12);
        return pBuff;

    }
}

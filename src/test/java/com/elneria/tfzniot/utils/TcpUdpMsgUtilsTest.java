package com.elneria.tfzniot.utils;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

/** sendReq against a fake gateway on 127.0.0.1. */
public class TcpUdpMsgUtilsTest {
    private static final String PAD = "c0a801052766000800" + "0000" + "00000000000000000000";

    @Test
    public void skipsRepliesOfAnotherTypeAndReturnsTheMatchingOne() throws Exception {
        final String other = "fefefefe89" + "82" + PAD;
        final String wanted = "fefefefe89" + "81" + PAD;
        final DatagramSocket gateway = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
                    gateway.receive(p);
                    for (String hex : new String[]{"0102", other, wanted}) {
                        byte[] b = ZK.hexStringToBytes(hex);
                        gateway.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        try {
            String got = TcpUdpMsgUtils.sendReq(null, "81", new byte[]{1, 2, 3}, "127.0.0.1", gateway.getLocalPort(), 0);
            assertEquals(wanted, got);
        } finally {
            t.join(5000);
            gateway.close();
        }
    }
}

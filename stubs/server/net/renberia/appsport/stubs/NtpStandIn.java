// Stands in for the time server SplashSponsorActivity asks (config.properties NTPHost): answers
// NTP client requests on UDP port 123 of this machine with its clock moved by a given offset.
package net.renberia.appsport.stubs;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NtpStandIn {

    private final long offsetMillis;
    private DatagramSocket socket;

    /** offsetMillis is added to this machine's clock in every answer (0: the true time). */
    public NtpStandIn(long offsetMillis) {
        this.offsetMillis = offsetMillis;
    }

    public void start() throws IOException {
        socket = new DatagramSocket(null);
        // A stand-in stopped a moment ago may still hold the port while its thread winds down.
        socket.setReuseAddress(true);
        // Only loopback is bound, so unlike a public time server only this machine's clients get
        // answers.
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), NtpV3Packet.NTP_PORT));
        Thread thread = new Thread(this::serve, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[48]; // an NTP v3 packet without authenticator
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                TimeStamp received = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis);
                NtpV3Impl request = new NtpV3Impl();
                request.setDatagramPacket(packet);
                if (request.getMode() != NtpV3Packet.MODE_CLIENT) continue;

                NtpV3Impl answer = new NtpV3Impl();
                answer.setLeapIndicator(NtpV3Packet.LI_NO_WARNING);
                answer.setVersion(request.getVersion());
                answer.setMode(NtpV3Packet.MODE_SERVER);
                answer.setStratum(1);
                answer.setPrecision(-20);
                answer.setReferenceId(0x4c4f434c); // "LOCL"
                // A real server gives its last clock sync here.
                answer.setReferenceTime(received);
                answer.setOriginateTimeStamp(request.getTransmitTimeStamp());
                answer.setReceiveTimeStamp(received);
                answer.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis));
                DatagramPacket out = answer.getDatagramPacket();
                out.setSocketAddress(packet.getSocketAddress());
                socket.send(out);
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }
}

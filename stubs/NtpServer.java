// Stand-in for the NTP time servers that SyncNTP asks: an SNTP server (RFC 4330) on UDP that answers
// with this machine's clock, shifted by an offset so that a calibration visibly changes the time.
// Run alone: java stubs/NtpServer.java [PORT [OFFSET_MS]]   (defaults 123 and 0; port 123 needs root)
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Answers any datagram like an SNTP server, using the local clock plus an offset, but never checks
 * the request's mode or length, replies as version 3 instead of echoing the client's, and leaves
 * reference identifier, root delay and dispersion as sent.
 */
public class NtpServer {
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /** Serves on 127.0.0.1:port in a daemon thread until the returned socket is closed. */
    public static DatagramSocket start(int port, long offsetMs) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        Thread thread = new Thread(() -> serve(socket, offsetMs), "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    static void serve(DatagramSocket socket, long offsetMs) {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis() + offsetMs;
                System.arraycopy(buffer, 40, buffer, 24, 8); // originate = the client's transmit time
                buffer[0] = 0x1C; // LI 0, version 3, mode 4 (server)
                buffer[1] = 1; // stratum 1
                writeTimeStamp(buffer, 32, received);
                writeTimeStamp(buffer, 40, System.currentTimeMillis() + offsetMs);
                socket.send(new DatagramPacket(buffer, buffer.length, request.getSocketAddress()));
            } catch (IOException e) {
                // the socket was closed
            }
        }
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        long fraction = (time % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 123;
        long offsetMs = args.length > 1 ? Long.parseLong(args[1]) : 0;
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        System.out.println("NTP stand-in on udp://127.0.0.1:" + port + ", clock offset " + offsetMs + " ms");
        serve(socket, offsetMs);
    }
}

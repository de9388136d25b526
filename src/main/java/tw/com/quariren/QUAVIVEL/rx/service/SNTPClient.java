/*
 * Sends one 48-byte NTP request over UDP and turns the reply into a Date corrected for the round
 * trip. getDate moves the blocking exchange to a new thread and posts either the time or the
 * exception to the main looper. requestTime builds, sends, checks and decodes the packet, using
 * the two timestamp helpers to convert between epoch milliseconds and the NTP format.
 */
package tw.com.quariren.QUAVIVEL.rx.service;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Asks a time server for the time (SNTP, RFC 4330). The payment steps stamp their requests with
 * it; when no answer comes they keep the device's clock. The answer comes on the main thread,
 * where the payment steps go on with their views.
 */
public class SNTPClient {

    public interface Listener {
        /** Gets the server's time, or, when that failed, a null time and the exception. */
        void onTimeResponse(String ntpHost, Date time, Exception e);
    }

    /**
     * The NTP UDP port. It is not final, so code in this package can send requests to another
     * port.
     */
    static int port = 123;
    /**
     * Bounds the wait for a reply. When it runs out, receive throws and the listener gets that
     * exception.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    /** Seconds from 1900-01-01, where NTP time starts, to 1970-01-01. */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    /** Asks ntpHost on a thread of its own and answers the listener on the main thread. */
    public static void getDate(final String ntpHost, final Listener listener) {
        // Each call starts its own thread.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Date time;
                try {
                    time = requestTime(ntpHost);
                } catch (Exception e) {
                    // Any failure, such as a host name that does not resolve or a timeout, reaches
                    // the listener with a null time.
                    mainThread.post(() -> listener.onTimeResponse(ntpHost, null, e));
                    return;
                }
                mainThread.post(() -> listener.onTimeResponse(ntpHost, time, null));
            }
        }).start();
    }

    private static Date requestTime(String ntpHost) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            socket.connect(InetAddress.getByName(ntpHost), port);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // version 3, client mode
            long requestTime = System.currentTimeMillis();
            // The transmit field carries the local send time, and the same value is kept in
            // requestTime for the offset calculation.
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length));
            DatagramPacket reply = new DatagramPacket(new byte[48], 48);
            socket.receive(reply);
            long responseTime = System.currentTimeMillis();
            byte[] answer = reply.getData();
            // The reply must be full length, in server mode (4), and have a nonzero stratum; under
            // RFC 4330, stratum 0 marks a reply that must not be used.
            if (reply.getLength() < 48 || (answer[0] & 0x7) != 4 || answer[1] == 0) {
                throw new IOException("no valid answer from the time server " + ntpHost);
            }
            long receiveTime = readTimestamp(answer, 32);
            long transmitTime = readTimestamp(answer, 40);
            // the clock offset, from the four timestamps of the round trip
            long offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            // Example: the request is sent at 1000 and the server receives it at 1600 and replies
            // at 1610, with the answer arriving at 1200. The offset is (600 + 410) / 2 = 505, so
            // the result is 1705.
            return new Date(responseTime + offset);
        }
    }

    private static long readTimestamp(byte[] data, int at) {
        ByteBuffer buffer = ByteBuffer.wrap(data, at, 8);
        // Both 32-bit halves are unsigned, so they are masked into longs. The fraction counts
        // 1/2^32 of a second; for example, 0x80000000 gives 500 ms.
        long seconds = buffer.getInt() & 0xFFFFFFFFL;
        long fraction = buffer.getInt() & 0xFFFFFFFFL;
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static void writeTimestamp(byte[] data, int at, long millis) {
        ByteBuffer buffer = ByteBuffer.wrap(data, at, 8);
        // Seconds since 1900 exceed the signed int range. The cast keeps the low 32 bits, which
        // are the unsigned value NTP expects. For example, 500 ms becomes 0x80000000 in the
        // fraction.
        buffer.putInt((int) (millis / 1000 + SECONDS_1900_TO_1970));
        buffer.putInt((int) (millis % 1000 * 0x100000000L / 1000));
    }
}

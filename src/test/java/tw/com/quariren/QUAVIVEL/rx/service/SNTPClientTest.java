/*
 * Checks SNTPClient.getDate against a UDP server that the test runs on the loopback address, on a
 * thread of its own. That server answers two 48-byte requests, first with stratum 2 and then with
 * stratum 0, each time stamping a clock a day ahead. ask points the client's static port at the
 * server and waits for the callback while idling Robolectric's main looper. It returns the time,
 * the error and whether the callback ran on the main thread, and restorePort puts the port back
 * after each test.
 */
package tw.com.quariren.QUAVIVEL.rx.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Against a small time server on this machine whose clock runs a day ahead of ours. */
@RunWith(RobolectricTestRunner.class)
public class SNTPClientTest {

    /**
     * 86,400,000 ms, so the reported time can't be mistaken for the local clock.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * port is static and ask overwrites it, so the value seen when the test instance was built is
     * kept here and put back after each test.
     */
    private final int ntpPort = SNTPClient.port;

    @After
    public void restorePort() {
        SNTPClient.port = ntpPort;
    }

    private static Object[] ask(DatagramSocket server) throws Exception {
        SNTPClient.port = server.getLocalPort();
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        SNTPClient.getDate(InetAddress.getLoopbackAddress().getHostAddress(),
                (host, time, e) -> answer.complete(new Object[]{time, e, Looper.myLooper() == Looper.getMainLooper()}));
        // At most 300 rounds of 50 ms, about 15 s; the callback is expected on the main looper,
        // whose work runs only when the test idles it.
        for (int i = 0; i < 300 && !answer.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNow with a default keeps a timeout from blocking: an unanswered call reads false here
        // and fails with this message.
        assertTrue("answered on the main thread", (Boolean) answer.getNow(new Object[]{null, null, false})[2]);
        return answer.get();
    }

    private static void putTimestamp(ByteBuffer buffer, long millis) {
        // Seconds are moved onto NTP's 1900-based count, which exceeds int range, but the cast
        // keeps the low 32 bits, and those are the unsigned value. The fraction is the millis
        // scaled to 2^32 parts, so 500 ms gives 0x80000000.
        buffer.putInt((int) (millis / 1000 + 2208988800L)).putInt((int) (millis % 1000 * 0x100000000L / 1000));
    }

    @Test
    public void takesTheServersTimeAndReportsAFailure() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> {
                try {
                    for (int stratum : new int[]{2, 0}) { // 0: the server refuses (kiss-o'-death)
                        DatagramPacket request = new DatagramPacket(new byte[48], 48);
                        server.receive(request);
                        ByteBuffer reply = ByteBuffer.allocate(48).put((byte) 0x1C).put((byte) stratum);
                        // Offsets 32 and 40 hold the receive and transmit timestamps, which the
                        // two calls below fill in.
                        reply.position(32);
                        putTimestamp(reply, System.currentTimeMillis() + DAY);
                        putTimestamp(reply, System.currentTimeMillis() + DAY);
                        server.send(new DatagramPacket(reply.array(), 48, request.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            answering.start();

            Object[] answer = ask(server);
            assertNull(answer[1]);
            // A tolerance of 2 s covers the delay between the server stamping its reply and this
            // check.
            assertTrue(Math.abs(((Date) answer[0]).getTime() - (System.currentTimeMillis() + DAY)) < 2000);

            answer = ask(server);
            assertNull(answer[0]);
            assertNotNull(answer[1]);
        }
    }
}

/*
 * Calls the gateway network classes directly, with no screen: a region lookup, Tempo audio
 * streams, and GatewayStreamConnection's frame reading against sockets that send hand-built bytes.
 * Recorder collects what a stream reports. gatewaySending and stream set up a one-client server
 * and attach a stream reader to it. In the byte arrays, each frame starts with an 8-byte header
 * whose first two bytes give the whole frame length, low byte first. For example, 10, 0 means 8
 * header bytes plus the 2 payload bytes "{}". The tests check that a cut-short frame or a length
 * under 8 ends the stream with no exception, and that a frame split by a pause is kept whole.
 */
package com.torratec.installtool;

import com.torratec.installtool.network.GatewayMessageBuilder;
import com.torratec.installtool.network.GatewayRegionConnect;
import com.torratec.installtool.network.GatewayResponse;
import com.torratec.installtool.network.GatewayResponseAudioData;
import com.torratec.installtool.network.GatewayServerConnection;
import com.torratec.installtool.network.GatewayStreamConnection;
import com.torratec.installtool.network.GatewayStreamInitialize;
import com.torratec.installtool.network.StreamCallbackInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gateway.GatewayServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Gateway calls without a screen, and the frame rules of the network package. */
@RunWith(RobolectricTestRunner.class)
public class GatewayProtocolTest {

    /** What a stream delivers: its frames, an exception, and whether it reported closing. */
    static class Recorder implements StreamCallbackInterface {
        /**
         * CopyOnWriteArrayList and volatile fields are used because the stream's reader thread
         * writes them while the test thread polls them.
         */
        final List<GatewayResponse> frames = new CopyOnWriteArrayList<>();
        volatile Exception error;
        volatile boolean closing;

        public void gatewayResponseAvailable(GatewayResponse response) {
            frames.add(response);
        }

        /**
         * Only the exception is kept. Tests assert it stays null to show that bad frames end the
         * stream quietly.
         */
        public void networkException(String errorMsg, Exception exception) {
            error = exception;
        }

        public void connectionClosing() {
            closing = true;
        }
    }

    @Test
    public void developmentRegionReachesTheLocalGatewayOnPort444() throws Exception {
        // Starts a separate gateway on port 444 with the shared data file. finally stops it even
        // when an assertion fails, freeing the port.
        GatewayServer local = GatewayServer.start(444, "stubs/gateway/data.json");
        try {
            // Region 1, 1 is expected to resolve to that server on port 444. connect() returning
            // true confirms the lookup reached it.
            GatewayServerConnection connection = GatewayRegionConnect.connectToGatewayInRegion(1, 1);
            assertTrue(connection.connect());
            GatewayResponse reply = connection.sendGatewayRequest(GatewayMessageBuilder.createJsonRequest(
                    "{\"request\":\"check_beacon\",\"dser\":\"TMP-0457\",\"rloc\":100245,\"rtype\":1,\"isV2Beacon\":false}"));
            connection.close();
            assertEquals(GatewayMessageBuilder.TYPE_JSON, reply.getMessageType());
            // The payload is decoded with the platform default charset, which is enough for this
            // ASCII identifier.
            assertTrue(new String(reply.getMessagePayload()).contains("\"identifier\":\"102 - Nurse Station\""));
        } finally {
            local.stop();
        }
    }

    @Test
    public void tempoAcceptsAStreamWithItsKeyAndIsRefusedWithAnother() throws Exception {
        int port = TestSupport.gateway().getPort();
        Recorder tempo = new Recorder();
        GatewayStreamConnection stream = GatewayStreamInitialize.acceptRemoteAudioStreamAsTempo("127.0.0.1", port, tempo, "a8117cdb-4063-4b02-bb13-35e5387b6341");
        // The stream keeps delivering until it is closed, so the wait asks for at least three
        // frames, not exactly three.
        TestSupport.waitFor("audio frames", () -> tempo.frames.size() >= 3);
        stream.close();
        for (int i = 0; i < 3; i++) {
            // Each of the first three frames must parse as audio with sequence numbers 0, 1, 2 in
            // order and 160 bytes of data.
            GatewayResponseAudioData audio = new GatewayResponseAudioData(tempo.frames.get(i));
            assertEquals(i, audio.getSequenceNum());
            assertEquals(160, audio.getAudioData().length);
        }
        assertEquals(0, new GatewayResponseAudioData(tempo.frames.get(0)).getAudioData()[0]);
        // closing is set only after close(), which shows that closing the stream reports through
        // the callback.
        assertTrue(tempo.closing);

        Recorder stranger = new Recorder();
        // The returned stream is not kept. The refusal arrives as a single error frame to the
        // recorder.
        GatewayStreamInitialize.acceptRemoteAudioStreamAsTempo("127.0.0.1", port, stranger, "not-a-tempo-key");
        TestSupport.waitFor("refusal", () -> stranger.frames.size() == 1);
        assertEquals(GatewayMessageBuilder.TYPE_ERROR, stranger.frames.get(0).getMessageType());
        // The error payload is decoded as UTF-8 text.
        assertEquals("Unknown Tempo key", new String(stranger.frames.get(0).getMessagePayload(), StandardCharsets.UTF_8));
    }

    /** A gateway that writes these bytes to its first client, then closes the connection or (keepOpen) leaves it open. */
    static ServerSocket gatewaySending(byte[] bytes, boolean keepOpen) throws Exception {
        // Port 0 lets the system choose a free port. Callers read it back with getLocalPort.
        ServerSocket server = new ServerSocket(0);
        // The thread serves one accept only, so each server returned here handles a single client.
        new Thread(() -> {
            try {
                Socket client = server.accept();
                OutputStream out = client.getOutputStream();
                out.write(bytes);
                out.flush();
                // With keepOpen, the reader never sees end of stream. It must stop because of the
                // header itself.
                if (!keepOpen) {
                    client.close();
                }
            } catch (Exception e) {
            }
        }).start();
        return server;
    }

    static Recorder stream(ServerSocket server) {
        // The connection must be open before it is handed to GatewayStreamConnection.
        GatewayServerConnection connection = new GatewayServerConnection("127.0.0.1", server.getLocalPort());
        assertTrue(connection.connect());
        Recorder recorder = new Recorder();
        // The stream object is not kept. Everything it reports reaches the test only through the
        // recorder.
        new GatewayStreamConnection(connection, recorder);
        return recorder;
    }

    @Test
    public void aFrameShorterThanItsHeaderSaysEndsTheStream() throws Exception {
        // a whole JSON frame "{}", then a header announcing 20 bytes followed by only 4
        byte[] bytes = {10, 0, 20, 0, 0, 0, 0, 0, '{', '}', 20, 0, 12, 0, 0, 0, 0, 0, 1, 2, 3, 4};
        // The server closes right after writing, so the second frame ends after 4 of its 12
        // payload bytes (20 minus the 8 header bytes).
        try (ServerSocket server = gatewaySending(bytes, false)) {
            Recorder recorder = stream(server);
            TestSupport.waitFor("closing", () -> recorder.closing);
            assertNull(recorder.error);
            assertEquals(1, recorder.frames.size());
            // Only the complete first frame is delivered; the truncated one is dropped, not passed
            // on partly.
            assertArrayEquals(new byte[] {'{', '}'}, recorder.frames.get(0).getMessagePayload());
        }
    }

    @Test
    public void aFrameSplitAcrossTheReadTimeoutIsKeptWhole() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    OutputStream out = client.getOutputStream();
                    // Only the first four of the first header's eight bytes are sent before the
                    // pause.
                    out.write(new byte[] {10, 0, 20, 0});
                    out.flush();
                    // The 5.5 s pause falls in the middle of a header. Both frames are expected
                    // whole afterwards, so a read that stops there must keep the bytes it already
                    // has.
                    Thread.sleep(5500);
                    // The rest of the first header with its "{}" payload, then a second complete
                    // frame carrying "[]".
                    out.write(new byte[] {0, 0, 0, 0, '{', '}', 10, 0, 20, 0, 0, 0, 0, 0, '[', ']'});
                    out.flush();
                    // The socket stays open for another second before try-with-resources closes
                    // it, which ends the stream.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }).start();
            Recorder recorder = stream(server);
            TestSupport.waitFor("closing", () -> recorder.closing);
            assertEquals(2, recorder.frames.size());
            assertArrayEquals(new byte[] {'{', '}'}, recorder.frames.get(0).getMessagePayload());
            assertArrayEquals(new byte[] {'[', ']'}, recorder.frames.get(1).getMessagePayload());
        }
    }

    @Test
    public void aHeaderLengthBelow8EndsTheStreamAndGivesNoReply() throws Exception {
        // A length of 4 is smaller than the 8-byte header that carries it, so no frame can be cut
        // from it.
        byte[] header = {4, 0, 20, 0, 0, 0, 0, 0};
        try (ServerSocket server = gatewaySending(header, true)) {
            Recorder recorder = stream(server);
            TestSupport.waitFor("closing", () -> recorder.closing);
            assertNull(recorder.error);
            assertTrue(recorder.frames.isEmpty());
        }
        try (ServerSocket server = gatewaySending(header, true)) {
            GatewayServerConnection connection = new GatewayServerConnection("127.0.0.1", server.getLocalPort());
            assertTrue(connection.connect());
            // The same header on a request connection makes sendGatewayRequest return null instead
            // of a reply.
            assertNull(connection.sendGatewayRequest(GatewayMessageBuilder.createJsonRequest("{}")));
        }
    }
}

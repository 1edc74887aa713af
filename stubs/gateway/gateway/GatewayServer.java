package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torratec.installtool.common.DataUtil;
import com.torratec.installtool.network.GatewayMessage;
import com.torratec.installtool.network.GatewayMessageBuilder;
import com.torratec.installtool.network.GatewayResponse;
import com.torratec.installtool.network.GatewayStreamConnection;
import com.torratec.installtool.network.GatewayStreamInitialize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the TorraTec gateway server: the TCP server the app's network package talks to
 * (frames and message types as in GatewayMessageBuilder). It authenticates clients from the data
 * file, answers check_beacon from the data file's beacons, keeps WiFi measurements in memory, and
 * streams a sine tone as audio frames and the data file's IMU samples, each connection on its own
 * thread, until the client closes.
 */
public class GatewayServer
{
    /** Measurements sent on a connection that did not authenticate are kept under this id. */
    public static final int ANONYMOUS = -1;

    private final ServerSocket m_server;
    private final JsonObject m_data;
    private final Map<Integer, List<String>> m_measurements = new ConcurrentHashMap<>();
    private final Set<Socket> m_sockets = ConcurrentHashMap.newKeySet();

    private GatewayServer(int port, String dataFile) throws IOException
    {
        m_data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        m_server = new ServerSocket(port);
        Thread accept = new Thread(this::acceptLoop, "gateway accept");
        accept.setDaemon(true);
        accept.start();
    }

    public static GatewayServer start(int port, String dataFile) throws IOException
    {
        return new GatewayServer(port, dataFile);
    }

    public int getPort()
    {
        return m_server.getLocalPort();
    }

    /** The measurement JSON texts received from a client (user id, or ANONYMOUS), oldest first. */
    public List<String> getMeasurements(int clientId)
    {
        List<String> list = m_measurements.get(clientId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void stop()
    {
        try { m_server.close(); } catch (IOException e) { }
        for (Socket s : m_sockets)
        {
            try { s.close(); } catch (IOException e) { }
        }
    }

    public static void main(String[] args) throws Exception
    {
        GatewayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "stubs/gateway/data.json");
        System.out.println("Gateway stand-in listening on port " + server.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop()
    {
        while (!m_server.isClosed())
        {
            try
            {
                Socket socket = m_server.accept();
                m_sockets.add(socket);
                Thread t = new Thread(new Connection(socket), "gateway client " + socket.getPort());
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e) { }
        }
    }

    /** The data file's client with this type and id, or, when id is null, with this type and key. */
    private JsonObject findClient(int type, Integer id, String key)
    {
        for (JsonElement e : m_data.getAsJsonArray("clients"))
        {
            JsonObject c = e.getAsJsonObject();
            if (c.get("type").getAsInt() == type && (id == null ? c.get("key").getAsString().equals(key) : c.get("id").getAsInt() == id))
            {
                return c;
            }
        }
        return null;
    }

    private class Connection implements Runnable
    {
        private final Socket m_socket;
        private OutputStream m_out;
        private Integer m_clientId;
        private volatile boolean m_open = true;

        Connection(Socket socket)
        {
            m_socket = socket;
        }

        public void run()
        {
            try
            {
                InputStream in = m_socket.getInputStream();
                m_out = m_socket.getOutputStream();
                while (true)
                {
                    byte[] header = readFully(in, GatewayStreamConnection.RESPONSE_HEADER_SIZE);
                    if (header == null)
                    {
                        break;
                    }
                    byte[] payload = readFully(in, DataUtil.byteToShort(header, 0) - GatewayStreamConnection.RESPONSE_HEADER_SIZE);
                    if (payload == null)
                    {
                        break;
                    }
                    handle(new GatewayResponse(header, payload));
                }
            }
            catch (IOException e) { }
            m_open = false;
            m_sockets.remove(m_socket);
            try { m_socket.close(); } catch (IOException e) { }
        }

        private byte[] readFully(InputStream in, int size) throws IOException
        {
            byte[] buffer = new byte[size];
            int total = 0;
            while (total < size)
            {
                int read = in.read(buffer, total, size - total);
                if (read < 0)
                {
                    return null;
                }
                total += read;
            }
            return buffer;
        }

        private synchronized void send(int type, byte[] payload) throws IOException
        {
            m_out.write(new GatewayMessage(type, payload).getFinalMessage());
            m_out.flush();
        }

        private void sendError(String text) throws IOException
        {
            send(GatewayMessageBuilder.TYPE_ERROR, text.getBytes(StandardCharsets.UTF_8));
        }

        private void handle(GatewayResponse request) throws IOException
        {
            byte[] p = request.getMessagePayload();
            switch (request.getMessageType())
            {
                case GatewayMessageBuilder.TYPE_AUTHENTICATE:
                {
                    int id = DataUtil.byteToInt(p, 1);
                    JsonObject client = findClient(p[0], id, null);
                    if (client != null && client.get("key").getAsString().equals(new String(p, 5, p.length - 5, StandardCharsets.UTF_8)))
                    {
                        m_clientId = id;
                        send(GatewayMessageBuilder.TYPE_AUTHENTICATE, new byte[0]);
                    }
                    else
                    {
                        sendError("Authentication failed: unknown client " + id + " or wrong key");
                    }
                    break;
                }
                case GatewayMessageBuilder.TYPE_AUDIO_REQUEST:
                    if (m_clientId == null)
                    {
                        sendError("Not authenticated");
                    }
                    else if (findClient(p[0], DataUtil.byteToInt(p, 1), null) == null)
                    {
                        sendError("Unknown call target " + DataUtil.byteToInt(p, 1));
                    }
                    else
                    {
                        stream(this::audioFrames);
                    }
                    break;
                case GatewayMessageBuilder.TYPE_AUDIO_ACCEPT:
                    if (p.length > 0 && findClient(GatewayStreamInitialize.STREAM_CLIENT_TEMPO, null, new String(p, StandardCharsets.UTF_8)) == null)
                    {
                        sendError("Unknown Tempo key");
                    }
                    else if (p.length == 0 && m_clientId == null)
                    {
                        sendError("Not authenticated");
                    }
                    else
                    {
                        stream(this::audioFrames);
                    }
                    break;
                case GatewayMessageBuilder.TYPE_IMU_REQUEST:
                {
                    JsonObject imu = null;
                    for (JsonElement e : m_data.getAsJsonArray("imu"))
                    {
                        if (e.getAsJsonObject().get("beaconId").getAsInt() == DataUtil.byteToInt(p, 0))
                        {
                            imu = e.getAsJsonObject();
                        }
                    }
                    final JsonObject source = imu;
                    if (m_clientId == null)
                    {
                        sendError("Not authenticated");
                    }
                    else if (source == null)
                    {
                        sendError("Unknown beacon " + DataUtil.byteToInt(p, 0));
                    }
                    else
                    {
                        stream(() -> imuFrames(source));
                    }
                    break;
                }
                case GatewayMessageBuilder.TYPE_JSON:
                    send(GatewayMessageBuilder.TYPE_JSON, answerJson(new String(p, StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    sendError("Unknown message type " + request.getMessageType());
            }
        }

        private JsonObject answerJson(String text)
        {
            JsonObject reply = new JsonObject();
            JsonObject request;
            try
            {
                request = JsonParser.parseString(text).getAsJsonObject();
            }
            catch (Exception e)
            {
                reply.addProperty("status", "error");
                reply.addProperty("message", "Invalid JSON");
                return reply;
            }
            reply.addProperty("status", "success");
            if (request.has("request") && request.get("request").getAsString().equals("check_beacon"))
            {
                reply.addProperty("request", "check_beacon");
                reply.addProperty("isFound", false);
                for (JsonElement e : m_data.getAsJsonArray("beacons"))
                {
                    JsonObject b = e.getAsJsonObject();
                    if (b.get("dser").getAsString().equals(request.get("dser").getAsString())
                            && b.get("rloc").getAsInt() == request.get("rloc").getAsInt()
                            && b.get("rtype").getAsInt() == request.get("rtype").getAsInt())
                    {
                        reply.addProperty("isFound", true);
                        reply.addProperty("identifier", b.get("identifier").getAsString());
                    }
                }
            }
            else
            {
                // Anything else is a WiFi measurement: kept for the client and acknowledged.
                List<String> list = m_measurements.computeIfAbsent(m_clientId == null ? ANONYMOUS : m_clientId, k -> new ArrayList<>());
                synchronized (list)
                {
                    list.add(text);
                    reply.addProperty("stored", list.size());
                }
            }
            return reply;
        }

        private interface FrameSource
        {
            void run() throws IOException, InterruptedException;
        }

        /** Runs the frame source on its own thread; it ends when the client closes. */
        private void stream(FrameSource source)
        {
            Thread t = new Thread(() ->
            {
                try { source.run(); } catch (Exception e) { }
            }, "gateway stream");
            t.setDaemon(true);
            t.start();
        }

        /** Frames of the data file's tone: packet type, format, 16-bit sequence, 16-bit samples. */
        private void audioFrames() throws IOException, InterruptedException
        {
            JsonObject audio = m_data.getAsJsonObject("audio");
            int rate = audio.get("sampleRate").getAsInt();
            int perFrame = audio.get("samplesPerFrame").getAsInt();
            double step = 2 * Math.PI * audio.get("frequencyHz").getAsDouble() / rate;
            long n = 0;
            for (short seq = 0; m_open; seq++)
            {
                ByteBuffer b = ByteBuffer.allocate(4 + 2 * perFrame).order(ByteOrder.LITTLE_ENDIAN);
                b.put(audio.get("packetType").getAsByte()).put(audio.get("format").getAsByte()).putShort(seq);
                for (int k = 0; k < perFrame; k++, n++)
                {
                    b.putShort((short)Math.round(audio.get("amplitude").getAsInt() * Math.sin(step * n)));
                }
                send(GatewayMessageBuilder.TYPE_AUDIO_DATA, b.array());
                Thread.sleep(1000L * perFrame / rate);
            }
        }

        /** Frames of 60-byte samples (layout of GatewayIMUData), cycling through the data file's samples. */
        private void imuFrames(JsonObject imu) throws IOException, InterruptedException
        {
            JsonArray samples = imu.getAsJsonArray("samples");
            int perFrame = imu.get("samplesPerFrame").getAsInt();
            for (int seq = 0; m_open; )
            {
                ByteBuffer b = ByteBuffer.allocate(60 * perFrame).order(ByteOrder.LITTLE_ENDIAN);
                for (int k = 0; k < perFrame; k++, seq++)
                {
                    JsonObject s = samples.get(seq % samples.size()).getAsJsonObject();
                    b.putInt(seq);
                    for (String field : new String[] {"accel", "quat", "gyro", "fusedAccel"})
                    {
                        for (JsonElement v : s.getAsJsonArray(field))
                        {
                            b.putFloat(v.getAsFloat());
                        }
                    }
                    b.putFloat(s.get("pressure").getAsFloat());
                }
                send(GatewayMessageBuilder.TYPE_IMU_DATA, b.array());
                Thread.sleep(imu.get("intervalMs").getAsLong());
            }
        }
    }
}

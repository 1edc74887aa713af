package com.idevicesinc.sweetblue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Tempo device behind the SweetBlue stand-in (not part of SweetBlue). It reads
 * what it sees (beacons, WiFi networks in range, its self report) from the JSON data file named by
 * the system property installtool.tempo (stubs/sweetblue/tempo.json), keeps its state (mode, saved
 * WiFi list, clock) as the commands change it, and answers each command written to its one
 * characteristic with notifications: byte 0 = payload length + 3, bytes 1-2 = chunk index and
 * chunk count, payload from byte 3, at most 124 payload bytes a chunk, the message's last payload
 * byte is 0. In a data mode it reports again every report_seconds until the mode changes or the
 * link drops. All its work, and every BleDevice/BleManager callback, runs on its own thread.
 */
final class SimulatedTempo
{
    private static final int CHUNK = 124;
    private static SimulatedTempo s_tempo;

    private final JSONObject m_data;
    private final ScheduledExecutorService m_thread = Executors.newSingleThreadScheduledExecutor(r ->
    {
        Thread t = new Thread(r, "SimulatedTempo");
        t.setDaemon(true);
        return t;
    });

    private BleDevice m_link;
    private String m_mode;
    private ScheduledFuture<?> m_reports;
    private List<JSONObject> m_savedWifi;
    private long m_clockOffset;
    private int m_wifiScans = 0;

    /**
     * The Tempo of this run, or null when installtool.tempo is not set. It keeps its state for
     * the whole run, across connections.
     */
    static synchronized SimulatedTempo find()
    {
        String path = System.getProperty("installtool.tempo");
        if (path == null)
        {
            return null;
        }
        if (s_tempo == null)
        {
            try
            {
                s_tempo = new SimulatedTempo(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
            }
            catch (IOException | JSONException e)
            {
                throw new IllegalStateException("Tempo data file " + path + ": " + e.getMessage(), e);
            }
        }
        return s_tempo;
    }

    private SimulatedTempo(JSONObject data) throws JSONException
    {
        m_data = data;
        factoryState();
    }

    String name()
    {
        return m_data.optString("name");
    }

    UUID characteristic()
    {
        return UUID.fromString(m_data.optString("characteristic"));
    }

    void post(Runnable work)
    {
        m_thread.execute(work);
    }

    void connected(BleDevice device)
    {
        m_link = device;
    }

    void disconnected(BleDevice device)
    {
        if (m_link == device)
        {
            m_link = null;
            setMode("idle");
        }
    }

    /**
     * A written value: the command text up to its 0 terminator, JSON or a bare command name.
     */
    void received(byte[] value)
    {
        int end = 0;
        while (end < value.length && value[end] != 0)
        {
            end++;
        }
        String text = new String(value, 0, end, StandardCharsets.UTF_8).trim();
        String command = text;
        try
        {
            JSONObject cmd = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            command = cmd.optString("command", text);
            send(answer(command, cmd));
        }
        catch (JSONException e)
        {
            send(error("console", command + ": " + e.getMessage()));
        }
    }

    private JSONObject answer(String command, JSONObject cmd) throws JSONException
    {
        switch (command)
        {
            case "set_mode":
                String mode = cmd.getString("mode");
                if (!Arrays.asList("idle", "last_beacon", "raw_beacons", "wifi_networks", "wifi_attached").contains(mode))
                {
                    return error("set_mode", "Unknown mode " + mode).put("mode", mode);
                }
                setMode(mode);
                if (!mode.equals("idle"))
                {
                    m_reports = m_thread.scheduleAtFixedRate(this::report, 1, m_data.getInt("report_seconds"), TimeUnit.SECONDS);
                }
                return success("set_mode").put("mode", mode);
            case "list_wifi":
                JSONArray wifi = new JSONArray();
                JSONObject attached = attachedWifi();
                for (int i = 0; i < m_savedWifi.size(); i++)
                {
                    JSONObject saved = m_savedWifi.get(i);
                    wifi.put(new JSONObject().put("order", i).put("ssid", saved.getString("ssid"))
                            .put("nickname", saved.getString("nickname")).put("connected", saved == attached));
                }
                return success("list_wifi").put("wifi", wifi);
            case "add_wifi":
                String ssid = cmd.getString("ssid");
                String password = cmd.optString("password");
                JSONObject network = networkInRange(ssid);
                if (cmd.optBoolean("test") && (network == null || !opens(network, password)))
                {
                    return error("add_wifi", "Unable to connect to WiFi " + ssid);
                }
                forget(ssid);
                m_savedWifi.add(0, new JSONObject().put("ssid", ssid).put("nickname", cmd.optString("nickname", ssid)).put("password", password));
                return success("add_wifi").put("ssid", ssid);
            case "delete_wifi":
                ssid = cmd.getString("ssid");
                if (!forget(ssid))
                {
                    return error("delete_wifi", "SSID " + ssid + " is not saved on the Tempo");
                }
                return success("delete_wifi").put("ssid", ssid);
            case "identify_tempo":
                return success("identify_tempo");
            case "reset_tempo":
                factoryState();
                return success("reset_tempo");
            case "set_tempo_time":
                m_clockOffset = cmd.getLong("utcTime") - System.currentTimeMillis() / 1000;
                return success("set_tempo_time").put("utcTime", now());
            case "exit_bluetooth":
                setMode("idle");
                return success("exit_bluetooth");
            case "tempo_self_report":
                JSONObject report = new JSONObject(m_data.getJSONObject("self_report").toString());
                return report.put("response", "tempo_self_report").put("result", "success")
                        .put("Device Serial", m_data.getString("tempo_dser")).put("W-Time", now());
            default:
                return error("console", "Unknown command " + command);
        }
    }

    /**
     * Saved WiFi list and clock as the data file gives them, in idle mode.
     */
    private void factoryState() throws JSONException
    {
        setMode("idle");
        m_savedWifi = new ArrayList<>();
        JSONArray saved = m_data.getJSONArray("saved_wifi");
        for (int i = 0; i < saved.length(); i++)
        {
            m_savedWifi.add(new JSONObject(saved.getJSONObject(i).toString()));
        }
        m_clockOffset = m_data.getLong("clock_offset");
    }

    private void setMode(String mode)
    {
        if (m_reports != null)
        {
            m_reports.cancel(false);
            m_reports = null;
        }
        m_mode = mode;
    }

    /**
     * One data report of the current mode.
     */
    private void report()
    {
        try
        {
            switch (m_mode)
            {
                case "last_beacon":
                case "raw_beacons":
                    send(beacons(m_mode));
                    break;
                case "wifi_networks":
                    send(wifiNetworks());
                    break;
                case "wifi_attached":
                    JSONObject saved = attachedWifi();
                    if (saved == null)
                    {
                        setMode("idle");
                        send(error("wifi_attached", "Unable to connect to WiFi"));
                        break;
                    }
                    JSONObject network = networkInRange(saved.getString("ssid"));
                    send(success("wifi_attached").put("timestamp", now()).put("ssid", saved.getString("ssid"))
                            .put("nickname", saved.getString("nickname")).put("connected", true)
                            .put("cloud", network.getBoolean("cloud")).put("rssi", rssi(network))
                            .put("bandwidth", network.getDouble("bandwidth")));
                    break;
            }
        }
        catch (JSONException e)
        {
            send(error("console", e.getMessage()));
        }
    }

    /**
     * raw_beacons lists every beacon in view; last_beacon only the one seen last.
     */
    private JSONObject beacons(String mode) throws JSONException
    {
        JSONArray inView = m_data.getJSONArray("beacons");
        JSONArray list = new JSONArray();
        JSONObject last = null;
        for (int i = 0; i < inView.length(); i++)
        {
            JSONObject beacon = new JSONObject(inView.getJSONObject(i).toString());
            beacon.put("timeSeen", now() - beacon.getLong("seconds_ago"));
            beacon.remove("seconds_ago");
            if (last == null || beacon.getLong("timeSeen") > last.getLong("timeSeen"))
            {
                last = beacon;
            }
            list.put(beacon);
        }
        if (mode.equals("last_beacon"))
        {
            list = last == null ? new JSONArray() : new JSONArray().put(last);
        }
        return new JSONObject().put("response", mode).put("timestamp", now())
                .put("tempo_dser", m_data.getString("tempo_dser")).put("beacon", list);
    }

    private JSONObject wifiNetworks() throws JSONException
    {
        JSONArray inRange = m_data.getJSONArray("networks");
        JSONObject attached = attachedWifi();
        JSONArray networks = new JSONArray();
        for (int i = 0; i < inRange.length(); i++)
        {
            JSONObject network = inRange.getJSONObject(i);
            networks.put(new JSONObject().put("ssid", network.getString("ssid")).put("rssi", rssi(network))
                    .put("connected", attached != null && attached.getString("ssid").equals(network.getString("ssid")))
                    .put("is_open", network.getString("password").isEmpty()));
        }
        m_wifiScans++;
        return new JSONObject().put("response", "wifi_networks").put("timestamp", now()).put("networks", networks);
    }

    /**
     * Each scan takes the next of the network's rssi readings, round and round.
     */
    private int rssi(JSONObject network) throws JSONException
    {
        JSONArray readings = network.getJSONArray("rssi");
        return readings.getInt(m_wifiScans % readings.length());
    }

    /**
     * The first saved network (in list order) that is in range and opens with its password.
     */
    private JSONObject attachedWifi() throws JSONException
    {
        for (JSONObject saved : m_savedWifi)
        {
            JSONObject network = networkInRange(saved.getString("ssid"));
            if (network != null && opens(network, saved.optString("password")))
            {
                return saved;
            }
        }
        return null;
    }

    private JSONObject networkInRange(String ssid) throws JSONException
    {
        JSONArray inRange = m_data.getJSONArray("networks");
        for (int i = 0; i < inRange.length(); i++)
        {
            if (inRange.getJSONObject(i).getString("ssid").equals(ssid))
            {
                return inRange.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean opens(JSONObject network, String password) throws JSONException
    {
        return network.getString("password").isEmpty() || network.getString("password").equals(password);
    }

    private boolean forget(String ssid) throws JSONException
    {
        for (JSONObject saved : m_savedWifi)
        {
            if (saved.getString("ssid").equals(ssid))
            {
                return m_savedWifi.remove(saved);
            }
        }
        return false;
    }

    private long now()
    {
        return System.currentTimeMillis() / 1000 + m_clockOffset;
    }

    private static JSONObject success(String response) throws JSONException
    {
        return new JSONObject().put("response", response).put("result", "success");
    }

    private static JSONObject error(String response, String message)
    {
        return new JSONObject(Map.of("response", response, "result", "error", "message", message));
    }

    /**
     * The reply, 0-terminated, in chunks of at most CHUNK payload bytes.
     */
    private void send(JSONObject reply)
    {
        if (m_link == null)
        {
            return;
        }
        byte[] text = reply.toString().getBytes(StandardCharsets.UTF_8);
        byte[] message = Arrays.copyOf(text, text.length + 1);
        int count = (message.length + CHUNK - 1) / CHUNK;
        for (int i = 0; i < count; i++)
        {
            int length = Math.min(CHUNK, message.length - i * CHUNK);
            byte[] chunk = new byte[length + 3];
            chunk[0] = (byte) (length + 3);
            chunk[1] = (byte) i;
            chunk[2] = (byte) count;
            System.arraycopy(message, i * CHUNK, chunk, 3, length);
            m_link.notified(chunk);
        }
    }
}

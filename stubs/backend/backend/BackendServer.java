/*
 * Stand-in for the install tool's REST server: every endpoint of
 * com.torratec.installtool.services.ApiInterface (plus installer_logout and action_beacon), served
 * on 127.0.0.1 by the JDK HttpServer over the users, facilities, rooms, room types, sub-room types
 * and room identifiers of a data file (stubs/backend/data.json). Logins check the password and
 * issue a token in the "authtoken" response header; the other calls need a live token. Updates
 * change the data in memory, so later reads show them. Replies are HTTP 200 with a "ResponseCode":
 * 100 success, 101 wrong password, 104 not found, 120 serial already in use; a missing apikey or an
 * unknown authtoken is refused with HTTP 401 and "ResponseCode" 401 and a "Message".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    /** Endpoints whose model reads "Message" as text; the list models get no Message on a refusal. */
    private static final List<String> TEXT_REPLIES = Arrays.asList("installer_login", "installer_logout", "checkpassword",
            "changepassword", "update_beacon", "update_beacon_battery_level", "update_beacon_serial", "remove_beacon");

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();

    private BackendServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer backend = new BackendServer(port, dataFile);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/backend/data.json");
        System.out.println("Backend on http://127.0.0.1:" + backend.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> in = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), in);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), in);
        JsonObject reply;
        int status = 200;
        try {
            reply = answer(ex, endpoint, in);
            if (reply == null) {
                status = 404;
                reply = new JsonObject();
            } else if ("401".equals(reply.get("ResponseCode").getAsString())) {
                status = 401;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = new JsonObject();
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(HttpExchange ex, String endpoint, Map<String, String> in) {
        String apikey = ex.getRequestHeaders().getFirst("apikey");
        JsonObject user = tokens.get(ex.getRequestHeaders().getFirst("authtoken"));
        if (apikey == null || apikey.isEmpty() || (user == null && !endpoint.equals("installer_login")))
            return reply("401", "Unauthorized access, please log in again");
        String facilityId = ex.getRequestHeaders().getFirst("facilityid");
        switch (endpoint) {
            case "installer_login":
                for (JsonElement u : data.getAsJsonArray("users")) {
                    JsonObject candidate = u.getAsJsonObject();
                    if (candidate.get("username").getAsString().equals(in.get("username"))
                            && candidate.get("password").getAsString().equals(in.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        tokens.put(token, candidate);
                        ex.getResponseHeaders().set("authtoken", token);
                        JsonObject result = new JsonObject();
                        for (String key : new String[]{"user_id", "role_id", "internal_services_url", "subdomain", "institution_id", "is_logged_once"})
                            result.add(key, candidate.get(key));
                        JsonObject reply = reply("100", "Login successful");
                        reply.add("Result", result);
                        return reply;
                    }
                }
                return refuse(endpoint, "101", "Invalid username or password");
            case "installer_logout":
                tokens.remove(ex.getRequestHeaders().getFirst("authtoken"));
                return reply("100", "Logged out");
            case "checkpassword":
                return user.get("password").getAsString().equals(in.get("password"))
                        ? reply("100", "Password matched") : refuse(endpoint, "101", "Current password is incorrect");
            case "changepassword":
                user.addProperty("password", in.get("password"));
                user.addProperty("is_logged_once", 1);
                return reply("100", "Password changed successfully");
            case "get_facilities_list": {
                String institution = in.containsKey("institution_id") ? in.get("institution_id") : user.get("institution_id").getAsString();
                JsonArray list = new JsonArray();
                for (JsonElement f : data.getAsJsonArray("facilities"))
                    if (f.getAsJsonObject().get("institution_id").getAsString().equals(institution))
                        list.add(pick(f.getAsJsonObject(), "facility_id", "facility_name", "institution_id"));
                return list("Message", list);
            }
            case "get_room_type":
                return list("Message", data.getAsJsonArray("room_types"));
            case "get_room_type_facility": {
                JsonObject facility = find("facilities", "facility_id", facilityId);
                if (facility == null)
                    return refuse(endpoint, "104", "Facility not found");
                JsonArray list = new JsonArray();
                for (JsonElement id : facility.getAsJsonArray("room_type_ids"))
                    list.add(find("room_types", "room_id", id.getAsString()));
                return list("Message", list);
            }
            case "get_subroom_type": {
                JsonArray list = new JsonArray();
                for (JsonElement s : data.getAsJsonArray("subroom_types"))
                    if (s.getAsJsonObject().get("room_id").getAsString().equals(in.get("v_room_id")))
                        list.add(pick(s.getAsJsonObject(), "subroom_id", "subroom_name"));
                return list("Message", list);
            }
            case "get_room_identifier": {
                JsonArray list = new JsonArray();
                for (JsonElement r : data.getAsJsonArray("identifiers")) {
                    JsonObject identifier = r.getAsJsonObject();
                    if (identifier.get("facility_id").getAsString().equals(facilityId) && identifier.get("floor_id").getAsString().equals(in.get("floor_id")))
                        list.add(pick(identifier, "facility_room_id", "room_identifier"));
                }
                return list("Result", list);
            }
            case "get_all_beacon_list":
            case "get_all_beacon_description": {
                JsonArray list = new JsonArray();
                for (JsonElement r : data.getAsJsonArray("rooms")) {
                    JsonObject room = r.getAsJsonObject();
                    if (!room.get("facility_id").getAsString().equals(facilityId))
                        continue;
                    if (endpoint.equals("get_all_beacon_description")) {
                        list.add(pick(room, "id", "description"));
                        continue;
                    }
                    JsonObject item = pick(room, "id", "description", "floor_id", "beacon_id");
                    JsonObject roomType = find("room_types", "room_id", room.get("room_id").getAsString());
                    JsonObject subroomType = find("subroom_types", "subroom_id", room.get("subroom_id").getAsString());
                    item.add("room_name", roomType == null ? null : roomType.get("room_name"));
                    item.add("room_value", roomType == null ? null : roomType.get("room_value"));
                    item.add("subroom_name", subroomType == null ? null : subroomType.get("subroom_name"));
                    item.add("rloc", room.get("beacon_dser"));
                    list.add(item);
                }
                return list("Message", list);
            }
            case "get_beacon_description_for_edit": {
                JsonObject room = room("id", in.get("id"), facilityId);
                if (room == null)
                    return refuse(endpoint, "104", "Room not found");
                JsonArray list = new JsonArray();
                list.add(room);
                return list("Message", list);
            }
            case "validate_beacon":
            case "action_beacon": {
                JsonObject status = new JsonObject();
                status.addProperty("dup_beacon_status", serialInUse(in.get("v_beacon_dser"), in.get("v_beacon_id")) ? 1 : 0);
                JsonArray list = new JsonArray();
                list.add(status);
                return list("Result", list);
            }
            case "update_beacon": {
                JsonObject room = room("description", in.get("v_description"), facilityId);
                if (room == null)
                    return refuse(endpoint, "104", "Room not found");
                if (serialInUse(in.get("v_beacon_dser"), room.get("beacon_id").getAsString()))
                    return refuse(endpoint, "120", "The beacon serial already exists");
                room.addProperty("room_id", Integer.parseInt(in.get("v_room_id")));
                room.addProperty("subroom_id", Integer.parseInt(in.get("v_subroom_id")));
                room.addProperty("facility_room_id", in.containsKey("v_identifier") ? Integer.valueOf(in.get("v_identifier")) : null);
                room.addProperty("is_ble_scanned", Integer.parseInt(in.getOrDefault("is_ble_scanned", "0")));
                if (room.get("beacon_id").getAsInt() == 0) {
                    int max = 0;
                    for (JsonElement r : data.getAsJsonArray("rooms"))
                        max = Math.max(max, r.getAsJsonObject().get("beacon_id").getAsInt());
                    room.addProperty("beacon_id", max + 1);
                }
                room.addProperty("beacon_dser", in.get("v_beacon_dser"));
                int battery = Integer.parseInt(in.getOrDefault("ble_battery_level", "0"));
                if (battery > 0) {
                    room.addProperty("ble_battery_level", battery);
                    room.addProperty("last_battery_level", battery);
                }
                return reply("100", "Beacon updated successfully");
            }
            case "update_beacon_serial": {
                JsonObject room = room("beacon_id", in.get("beacon_id"), facilityId);
                if (room == null || room.get("beacon_id").getAsInt() == 0)
                    return refuse(endpoint, "104", "Beacon not found");
                if (serialInUse(in.get("beacon_serial"), in.get("beacon_id")))
                    return refuse(endpoint, "120", "The beacon serial already exists");
                room.addProperty("beacon_dser", in.get("beacon_serial"));
                return reply("100", "Beacon serial updated successfully");
            }
            case "update_beacon_battery_level": {
                JsonObject room = room("beacon_dser", in.get("beacon_serial"), facilityId);
                if (room == null)
                    return refuse(endpoint, "104", "Beacon not found");
                room.addProperty("last_battery_level", Integer.parseInt(in.get("battery_level")));
                return reply("100", "Battery level updated successfully");
            }
            case "remove_beacon": {
                JsonObject room = room("beacon_id", in.get("v_beacon_id_del"), facilityId);
                if (room == null || room.get("beacon_id").getAsInt() == 0)
                    return refuse(endpoint, "104", "Beacon not found");
                room.addProperty("beacon_id", 0);
                room.add("beacon_dser", null);
                room.addProperty("last_battery_level", 0);
                return reply("100", "Beacon removed successfully");
            }
            default:
                return null;
        }
    }

    private static JsonObject reply(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ResponseCode", code);
        reply.addProperty("Message", message);
        return reply;
    }

    private static JsonObject refuse(String endpoint, String code, String message) {
        JsonObject reply = reply(code, message);
        if (!TEXT_REPLIES.contains(endpoint))
            reply.remove("Message");
        return reply;
    }

    private static JsonObject list(String key, JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ResponseCode", "100");
        reply.add(key, list);
        return reply;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys)
            to.add(key, from.get(key));
        return to;
    }

    /** First entry of a data array whose key has the given value (compared as text, case ignored). */
    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(array)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (value != null && v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value))
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The room of the facility whose key has the given value. */
    private JsonObject room(String key, String value, String facilityId) {
        for (JsonElement e : data.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            JsonElement v = room.get(key);
            if (value != null && v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value)
                    && room.get("facility_id").getAsString().equals(facilityId))
                return room;
        }
        return null;
    }

    /** True when another beacon than beaconId already carries the serial. */
    private boolean serialInUse(String serial, String beaconId) {
        JsonObject holder = find("rooms", "beacon_dser", serial);
        return holder != null && !holder.get("beacon_id").getAsString().equals(beaconId);
    }
}

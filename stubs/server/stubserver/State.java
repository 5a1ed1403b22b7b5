// Part of the stand-in for the school's server, which can't be had: its data, kept in memory and
// loaded from the one seed file, plus the SMS codes sent and the sessions given out.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The seed is a JSON object of tables, each an array of records (objects); members that are no
 * array, such as "_comment", are left out. Any area adds its tables to the seed and reads them
 * with {@link #table}, {@link #find} and {@link #where}. All methods lock this object; the
 * server runs every handler while holding that lock.
 */
public class State {

    /** How long a code sent by SMS stays valid. */
    public static final long CODE_VALID_MS = 10 * 60 * 1000L;

    private final Path mSeed;
    private final SecureRandom mRandom = new SecureRandom();
    private JsonObject mTables;
    private long mLastId;
    private final Map<String, String[]> mCodes = new HashMap<>();   // mobile -> {code, createTime}
    private final Map<String, String> mSessions = new HashMap<>();  // session -> userId ("" for none)

    public State(Path seed) {
        mSeed = seed;
        load();
    }

    /** (Re)loads the seed file; codes and sessions are dropped. */
    public synchronized void load() {
        JsonObject tables = new JsonObject();
        try (Reader in = Files.newBufferedReader(mSeed, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(in);
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray()) {
                    tables.add(e.getKey(), e.getValue());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub server seed " + mSeed + ": " + e.getMessage(), e);
        }
        mTables = tables;
        mLastId = Math.max(10000, maxId(tables));
        mCodes.clear();
        mSessions.clear();
    }

    /** The largest numeric value of any "id" or "...Id(s)" field, so new ids never clash. */
    private static long maxId(JsonElement e) {
        long max = 0;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                max = Math.max(max, maxId(x));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                String k = m.getKey();
                JsonElement v = m.getValue();
                boolean idField = k.equals("id") || k.endsWith("Id") || k.endsWith("Ids");
                if (idField && (v.isJsonPrimitive() || v.isJsonArray())) {
                    // an id, or a list of ids such as "parentIds"
                    for (JsonElement x : v.isJsonArray() ? v.getAsJsonArray() : List.of(v)) {
                        try {
                            max = Math.max(max, Long.parseLong(x.getAsString()));
                        } catch (RuntimeException ignored) {
                            // not a number
                        }
                    }
                } else {
                    max = Math.max(max, maxId(v));
                }
            }
        }
        return max;
    }

    /** A field as a string: "" when absent or null. */
    public static String str(JsonObject rec, String field) {
        JsonElement v = rec == null ? null : rec.get(field);
        if (v == null || v.isJsonNull()) {
            return "";
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** All tables, as loaded and changed since. */
    public synchronized JsonObject tables() {
        return mTables;
    }

    /** The table, created empty if absent. */
    public synchronized JsonArray table(String name) {
        JsonElement t = mTables.get(name);
        if (t == null || !t.isJsonArray()) {
            t = new JsonArray();
            mTables.add(name, t);
        }
        return t.getAsJsonArray();
    }

    /** The first record whose field, as a string, equals value; or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            if (e.isJsonObject() && matches(e.getAsJsonObject(), field, value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The records whose field, as a string, equals value, in table order. */
    public synchronized List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (e.isJsonObject() && matches(e.getAsJsonObject(), field, value)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Whether the field equals value, or, for an array field such as "parentIds", holds it. */
    private static boolean matches(JsonObject rec, String field, String value) {
        JsonElement v = rec.get(field);
        if (v == null || v.isJsonNull() || value == null) {
            return false;
        }
        if (v.isJsonArray()) {
            for (JsonElement x : v.getAsJsonArray()) {
                if (x.isJsonPrimitive() && x.getAsString().equals(value)) {
                    return true;
                }
            }
            return false;
        }
        return v.isJsonPrimitive() && v.getAsString().equals(value);
    }

    /** Adds the record, giving it a new "id" when it has none; returns it. */
    public synchronized JsonObject insert(String table, JsonObject rec) {
        if (!rec.has("id")) {
            rec.addProperty("id", nextId());
        }
        table(table).add(rec);
        return rec;
    }

    /** Removes every record whose field equals value; true if any was removed. */
    public synchronized boolean delete(String table, String field, String value) {
        boolean removed = false;
        for (Iterator<JsonElement> it = table(table).iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if (e.isJsonObject() && matches(e.getAsJsonObject(), field, value)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Removes this very record; true if it was there. */
    public synchronized boolean delete(String table, JsonObject rec) {
        for (Iterator<JsonElement> it = table(table).iterator(); it.hasNext(); ) {
            if (it.next() == rec) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** A new id, numeric and larger than any in the seed. */
    public synchronized String nextId() {
        return String.valueOf(++mLastId);
    }

    // ---- SMS codes ----

    /** "Sends" a random 6-digit code to the phone: keeps it with its createTime and returns it. */
    public synchronized String sendCode(String mobile) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return code;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String smsCode(String mobile) {
        String[] c = mCodes.get(mobile);
        return c == null ? null : c[0];
    }

    /** The createTime (ms) of the last code sent to the phone, or 0. */
    public synchronized long codeTime(String mobile) {
        String[] c = mCodes.get(mobile);
        return c == null ? 0 : Long.parseLong(c[1]);
    }

    /** Whether code is the last one sent to the phone and still valid. */
    public synchronized boolean checkCode(String mobile, String code) {
        String[] c = mCodes.get(mobile);
        return c != null && c[0].equals(code)
                && System.currentTimeMillis() - Long.parseLong(c[1]) <= CODE_VALID_MS;
    }

    /** Forgets the phone's code, once it has been used. */
    public synchronized void dropCode(String mobile) {
        mCodes.remove(mobile);
    }

    // ---- sessions ----

    /** A new session id for the user (null for none yet). */
    public synchronized String newSession(String userId) {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        mSessions.put(sb.toString(), userId == null ? "" : userId);
        return sb.toString();
    }

    /** The user of the session; null when the session is unknown or has no user. */
    public synchronized String userOf(String session) {
        String u = session == null ? null : mSessions.get(session);
        return u == null || u.isEmpty() ? null : u;
    }

    /** Whether the session was given out (with or without a user). */
    public synchronized boolean hasSession(String session) {
        return session != null && mSessions.containsKey(session);
    }
}

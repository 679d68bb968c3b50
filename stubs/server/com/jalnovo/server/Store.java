// Stand-in for the app's backend: its data. One mutable table per seed file stubs/server/seed/<table>.json
// (a JSON array of rows with the server's PascalCase fields); rows are Gson JsonObjects, written out as they are.
package com.jalnovo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Store {

    private final File dir;
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();

    Store(File dir) {
        this.dir = dir;
        reset();
    }

    /** Drops every change: the tables are read again from the seed files. */
    public synchronized void reset() {
        tables.clear();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) return;
        for (File f : files) {
            List<JsonObject> rows = table(f.getName().substring(0, f.getName().length() - 5));
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                for (JsonElement e : new JsonParser().parse(text).getAsJsonArray()) rows.add(e.getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The rows of a table (an empty table is made on first use). */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<JsonObject>());
    }

    public List<JsonObject> filter(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) if (test.test(row)) out.add(row);
        return out;
    }

    /** Rows whose field equals value (compared as text, so 7 matches "7"). */
    public List<JsonObject> where(String table, String field, Object value) {
        return filter(table, row -> is(row, field, value));
    }

    /** Rows whose fields all equal the values: whereAll("favourables", "CommentInfoID", 3, "AccountID", 7). */
    public List<JsonObject> whereAll(String table, Object... fieldsAndValues) {
        return filter(table, row -> {
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                if (!is(row, (String) fieldsAndValues[i], fieldsAndValues[i + 1])) return false;
            }
            return true;
        });
    }

    public JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table)) if (is(row, field, value)) return row;
        return null;
    }

    /** Adds the row with a new id (highest id in the table + 1) in idField; returns the row. */
    public JsonObject insert(String table, String idField, JsonObject row) {
        List<JsonObject> rows = table(table);
        long max = 0;
        for (JsonObject r : rows) if (r.has(idField)) max = Math.max(max, r.get(idField).getAsLong());
        row.addProperty(idField, max + 1);
        rows.add(row);
        return row;
    }

    public static boolean is(JsonObject row, String field, Object value) {
        JsonElement e = row.get(field);
        return e != null && e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value));
    }

    /** Page PageIndex (from 1, as the app counts) of PageSize rows (defaultSize when not sent). */
    public static <T> List<T> page(List<T> rows, BackendServer.Request r, int defaultSize) {
        int size = r.intParam("PageSize", defaultSize), from = (r.intParam("PageIndex", 1) - 1) * size;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    /** Orders the rows (a list of one's own, e.g. from filter) by field: numbers as numbers, else as text without regard to case. */
    public static List<JsonObject> sort(List<JsonObject> rows, String field, boolean descending) {
        Comparator<JsonObject> c = (a, b) -> {
            JsonPrimitive x = a.getAsJsonPrimitive(field), y = b.getAsJsonPrimitive(field);
            return x.isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble()) : x.getAsString().compareToIgnoreCase(y.getAsString());
        };
        rows.sort(descending ? c.reversed() : c);
        return rows;
    }

    /** Updates a row: set(row, "Score", 15, "Nickname", "x"); returns the row. */
    public static JsonObject set(JsonObject row, Object... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            Object v = fieldsAndValues[i + 1];
            row.add((String) fieldsAndValues[i], v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof String ? new JsonPrimitive((String) v)
                    : BackendServer.GSON.toJsonTree(v));
        }
        return row;
    }

    /** A new object: obj("Flag", 1, "Code", "7"). */
    public static JsonObject obj(Object... fieldsAndValues) {
        return set(new JsonObject(), fieldsAndValues);
    }
}

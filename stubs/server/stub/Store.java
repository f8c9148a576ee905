package stub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in server's in-memory database: tables of JSON rows, seeded from stubs/seed/*.json, and uploaded files. */
public final class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final File dir;

    Store(File dir) throws Exception {
        this.dir = dir;
        File[] seeds = new File(dir, "seed").listFiles((d, n) -> n.endsWith(".json"));
        if (seeds == null) return;
        for (File seed : seeds) {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
            for (Iterator<String> names = data.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray rows = data.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    table(name).add(rows.getJSONObject(i));
                }
            }
        }
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    public synchronized JSONObject insert(String table, String idKey, JSONObject row) throws Exception {
        int max = 0;
        for (JSONObject r : table(table)) {
            max = Math.max(max, Integer.parseInt(r.optString(idKey, "0")));
        }
        row.put(idKey, String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    public synchronized List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : table(table)) {
            if (r.optString(key).equals(value)) rows.add(r);
        }
        return rows;
    }

    public synchronized JSONObject first(String table, String key, String value) {
        List<JSONObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized String saveFile(String folder, String fileName, byte[] data) {
        files.put(folder + "/" + fileName, data);
        return fileName;
    }

    synchronized byte[] file(String folder, String fileName) throws Exception {
        byte[] data = files.get(folder + "/" + fileName);
        File seeded = new File(dir, "images/" + folder + "/" + fileName);
        if (data == null && seeded.isFile()) data = Files.readAllBytes(seeded.toPath());
        return data;
    }
}

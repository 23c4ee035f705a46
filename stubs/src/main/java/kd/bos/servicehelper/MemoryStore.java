/* Stand-in for the kd.bos platform: the one store of saved bills and of the source-to-target links between them. */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public class MemoryStore {
    private static Map<String, Map<Long, DynamicObject>> bills = new HashMap<>();
    private static List<String[]> links = new ArrayList<>();
    private static final Map<String, Properties> resources = new HashMap<>();
    private static long lastId;

    public static synchronized long nextId() {
        return ++lastId;
    }

    /** Keeps a copy of the bill, first giving it an id when it has none; ids given elsewhere are not handed out again. */
    public static synchronized void save(DynamicObject bill) {
        if (bill.getLong("id") == 0) {
            bill.set("id", nextId());
        }
        lastId = Math.max(lastId, bill.getLong("id"));
        bills.computeIfAbsent(bill.getDataEntityType().getName(), k -> new HashMap<>()).put(bill.getLong("id"), bill.copy());
    }

    /** A copy of the stored bill, or null when none is stored under that id. */
    public static DynamicObject load(String entity, Object pk) {
        DynamicObject bill = pk == null ? null : bills.getOrDefault(entity, new HashMap<>()).get(((Number) pk).longValue());
        return bill == null ? null : bill.copy();
    }

    /** Removes the bill and every link it takes part in. */
    public static void remove(String entity, Object pk) {
        String id = String.valueOf(pk);
        bills.getOrDefault(entity, new HashMap<>()).remove(((Number) pk).longValue());
        links.removeIf(l -> entity.equals(l[0]) && id.equals(l[1]) || entity.equals(l[2]) && id.equals(l[3]));
    }

    public static void link(String sourceEntity, Object sourceId, String targetEntity, Object targetId) {
        links.add(new String[]{sourceEntity, String.valueOf(sourceId), targetEntity, String.valueOf(targetId)});
    }

    /** The ids linked to the given bills, by entity: their targets, or else their sources. */
    public static Map<String, HashSet<Long>> find(String entity, Long[] ids, boolean targets) {
        int from = targets ? 0 : 2;
        int to = targets ? 2 : 0;
        Map<String, HashSet<Long>> found = new HashMap<>();
        for (Long id : ids) {
            for (String[] link : links) {
                if (entity.equals(link[from]) && String.valueOf(id).equals(link[from + 1])) {
                    found.computeIfAbsent(link[to], k -> new HashSet<>()).add(Long.valueOf(link[to + 1]));
                }
            }
        }
        return found;
    }

    /** Stored bills are never changed in place, so copying the maps and the links is enough. */
    public static synchronized Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        bills.forEach((entity, byId) -> copy.put(entity, new HashMap<>(byId)));
        return new Object[]{copy, new ArrayList<>(links)};
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        bills = (Map<String, Map<Long, DynamicObject>>) ((Object[]) snapshot)[0];
        links = (List<String[]>) ((Object[]) snapshot)[1];
    }

    public static synchronized void clear() {
        bills = new HashMap<>();
        links = new ArrayList<>();
    }

    /** The project's metadata file of that name on the classpath, read once. */
    public static synchronized Properties resource(String name) {
        return resources.computeIfAbsent(name, MemoryStore::read);
    }

    private static Properties read(String name) {
        Properties properties = new Properties();
        try (InputStream in = MemoryStore.class.getResourceAsStream("/" + name)) {
            properties.load(in);
        } catch (IOException | NullPointerException e) {
            throw new KDException("Cannot read " + name + ": " + e);
        }
        return properties;
    }
}

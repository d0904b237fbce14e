/*
 * Stand-in for the UTDID SDK's store factory, which can't be had here: the members DualStore calls.
 * Opens the b store of a given name in a folder; each store is one file, <folder>/<name>, holding
 * one "key=type:value" line per value (Java properties escaping).
 */
package com.ta.utdid2.c.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class d {
    private final String dir;
    private final Map<String, FileStore> stores = new HashMap<>();

    public d(String dir) {
        this.dir = dir;
    }

    /** Opens (or returns the already open) store of this name; mode is kept for the signature. */
    public synchronized b a(String name, int mode) {
        FileStore store = stores.get(name);
        if (store == null) {
            store = new FileStore(new File(dir, name));
            stores.put(name, store);
        }
        store.a_5();
        return store;
    }

    private static final class FileStore implements b {
        private final File file;
        private final Map<String, Object> values = new HashMap<>();
        private long loadedAt = -1;

        FileStore(File file) {
            this.file = file;
        }

        @Override
        public synchronized long getLong(String key, long defValue) {
            Object v = values.get(key);
            return v instanceof Long ? (Long) v : defValue;
        }

        @Override
        public synchronized String getString(String key, String defValue) {
            Object v = values.get(key);
            return v instanceof String ? (String) v : defValue;
        }

        @Override
        public synchronized Map<String, ?> getAll() {
            return new HashMap<>(values);
        }

        @Override
        public a_2 a() {
            return new Editor();
        }

        @Override
        public synchronized boolean a_5() {
            if (!file.isFile()) {
                return false;
            }
            if (file.lastModified() != loadedAt) {
                Properties p = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    p.load(in);
                } catch (IOException e) {
                    return false;
                }
                values.clear();
                for (String key : p.stringPropertyNames()) {
                    values.put(key, decode(p.getProperty(key)));
                }
                loadedAt = file.lastModified();
            }
            return true;
        }

        private synchronized boolean write(Map<String, Object> puts, Set<String> removes, boolean clear) {
            if (clear) {
                values.clear();
            }
            for (String key : removes) {
                values.remove(key);
            }
            values.putAll(puts);
            Properties p = new Properties();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                p.setProperty(e.getKey(), encode(e.getValue()));
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                p.store(out, null);
            } catch (IOException e) {
                return false;
            }
            loadedAt = file.lastModified();
            return true;
        }

        private static String encode(Object v) {
            char type = v instanceof Integer ? 'I' : v instanceof Long ? 'L' : v instanceof Float ? 'F'
                    : v instanceof Boolean ? 'B' : 'S';
            return type + ":" + v;
        }

        private static Object decode(String s) {
            String v = s.substring(2);
            switch (s.charAt(0)) {
                case 'I': return Integer.valueOf(v);
                case 'L': return Long.valueOf(v);
                case 'F': return Float.valueOf(v);
                case 'B': return Boolean.valueOf(v);
                default: return v;
            }
        }

        private final class Editor implements a_2 {
            private final Map<String, Object> puts = new HashMap<>();
            private final Set<String> removes = new HashSet<>();
            private boolean clear;

            private a_2 put(String key, Object value) {
                removes.remove(key);
                puts.put(key, value);
                return this;
            }

            @Override public a_2 a(String key, String value) { return put(key, value); }
            @Override public a_2 a(String key, int value) { return put(key, value); }
            @Override public a_2 a(String key, long value) { return put(key, value); }
            @Override public a_2 a(String key, float value) { return put(key, value); }
            @Override public a_2 a(String key, boolean value) { return put(key, value); }

            @Override
            public a_2 a(String key) {
                puts.remove(key);
                removes.add(key);
                return this;
            }

            @Override
            public a_2 b() {
                clear = true;
                return this;
            }

            @Override
            public boolean commit() {
                boolean ok = write(puts, removes, clear);
                puts.clear();
                removes.clear();
                clear = false;
                return ok;
            }
        }
    }
}

// Stand-in for Firebase Realtime Database's server: one JSON tree, kept in a file under the app's
// files dir, and the listeners registered on it. Writes apply at once; listeners and completion
// listeners then run on the main thread. Used by the public classes of this package only.
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

final class LocalTree {
  private static final HashMap<String, Object> INFO = new HashMap<>();
  private static final Random RANDOM = new Random();
  private static LocalTree current;
  private static long lastKeyTime;
  private static int keysThisTime;

  static {
    HashMap<String, Object> info = new HashMap<>();
    // Only .info/connected exists, and it is always true; the real database also has
    // .info/serverTimeOffset and reports false while offline.
    info.put("connected", Boolean.TRUE);
    INFO.put(".info", info);
  }

  private final Context app;
  private final File file;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Registration> registrations = new ArrayList<>();
  // Never changed in place: a write builds a new root that shares the untouched branches.
  private Object root;

  private LocalTree(Context app) {
    this.app = app;
    this.file = app == null ? null : new File(app.getFilesDir(), "firebase-database.json");
    this.root = load(file);
  }

  /** The tree of the running app; a new app (a new process, or a new test) reads its own file. */
  static synchronized LocalTree get() {
    Context app = currentApplication();
    if (current == null || current.app != app) {
      current = new LocalTree(app);
    }
    return current;
  }

  private static Context currentApplication() {
    try {
      return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }

  // --- reads and writes ---

  synchronized DataSnapshot snapshot(List<String> path) {
    return new DataSnapshot(keyOf(path), valueAt(root, path));
  }

  synchronized void set(List<String> path, Object value, DatabaseReference.CompletionListener done,
      DatabaseReference ref) {
    commit(put(root, path, 0, toTree(value)), done, ref);
  }

  synchronized void update(List<String> path, Map<String, Object> values,
      DatabaseReference.CompletionListener done, DatabaseReference ref) {
    Object next = root;
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      next = put(next, concat(path, split(entry.getKey())), 0, toTree(entry.getValue()));
    }
    commit(next, done, ref);
  }

  private void commit(Object next, DatabaseReference.CompletionListener done, DatabaseReference ref) {
    Object before = root;
    root = next;
    save();
    for (Registration registration : new ArrayList<>(registrations)) {
      registration.changed(valueAt(before, registration.path), valueAt(next, registration.path));
    }
    if (done != null) {
      // The completion runs once the local write is done and never carries an error, as there is
      // no server to acknowledge or reject the write.
      main.post(() -> done.onComplete(null, ref));
    }
  }

  // --- listeners ---

  synchronized void addValueListener(List<String> path, ValueEventListener listener, boolean once) {
    Registration registration = new Registration(path, listener, null);
    if (!once) {
      registrations.add(registration);
    }
    DataSnapshot now = snapshot(path);
    // With no security rules, no read is refused, so onCancelled is never called on value or child
    // listeners.
    registration.post(() -> listener.onDataChange(now));
  }

  synchronized void addChildListener(List<String> path, ChildEventListener listener) {
    Registration registration = new Registration(path, null, listener);
    registrations.add(registration);
    registration.changed(null, valueAt(root, path));
  }

  synchronized void removeChildListener(List<String> path, ChildEventListener listener) {
    removeListener(path, listener);
  }

  synchronized void removeValueListener(List<String> path, ValueEventListener listener) {
    removeListener(path, listener);
  }

  private void removeListener(List<String> path, Object listener) {
    for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
      Registration registration = it.next();
      if ((registration.children == listener || registration.values == listener) && registration.path.equals(path)) {
        registration.active = false;
        it.remove();
      }
    }
  }

  private final class Registration {
    final List<String> path;
    final ValueEventListener values;
    final ChildEventListener children;
    boolean active = true;

    Registration(List<String> path, ValueEventListener values, ChildEventListener children) {
      this.path = path;
      this.values = values;
      this.children = children;
    }

    void changed(Object before, Object after) {
      if (Objects.equals(before, after)) {
        return;
      }
      if (values != null) {
        DataSnapshot now = new DataSnapshot(keyOf(path), after);
        post(() -> values.onDataChange(now));
        return;
      }
      Map<String, Object> old = childrenOf(before);
      Map<String, Object> now = childrenOf(after);
      for (Map.Entry<String, Object> entry : old.entrySet()) {
        if (!now.containsKey(entry.getKey())) {
          DataSnapshot gone = new DataSnapshot(entry.getKey(), entry.getValue());
          post(() -> children.onChildRemoved(gone));
        }
      }
      String previous = null;
      for (Map.Entry<String, Object> entry : now.entrySet()) {
        Object was = old.get(entry.getKey());
        DataSnapshot child = new DataSnapshot(entry.getKey(), entry.getValue());
        String previousKey = previous;
        if (was == null) {
          post(() -> children.onChildAdded(child, previousKey));
        } else if (!was.equals(entry.getValue())) {
          post(() -> children.onChildChanged(child, previousKey));
        }
        previous = entry.getKey();
      }
    }

    void post(Runnable call) {
      main.post(() -> {
        if (active) {
          call.run();
        }
      });
    }
  }

  // --- the tree: HashMap, ArrayList, Long, Double, Boolean, String; null is absent ---

  static List<String> split(String path) {
    List<String> parts = new ArrayList<>();
    // Keys containing '.', '#', '$', '[' or ']' are accepted here, where the real database rejects
    // such paths with an exception.
    for (String part : path.split("/")) {
      if (!part.isEmpty()) {
        parts.add(part);
      }
    }
    return parts;
  }

  static List<String> concat(List<String> path, List<String> more) {
    List<String> all = new ArrayList<>(path);
    all.addAll(more);
    return Collections.unmodifiableList(all);
  }

  static String keyOf(List<String> path) {
    return path.isEmpty() ? null : path.get(path.size() - 1);
  }

  private static Object valueAt(Object root, List<String> path) {
    return descend(!path.isEmpty() && path.get(0).equals(".info") ? INFO : root, path);
  }

  static Object descend(Object node, List<String> path) {
    for (String key : path) {
      node = childrenOf(node).get(key);
    }
    return node;
  }

  /** A node's children in key order (list items in index order). */
  static Map<String, Object> childrenOf(Object node) {
    if (node instanceof Map) {
      @SuppressWarnings("unchecked")
      Map<String, Object> map = (Map<String, Object>) node;
      // Keys sort as plain strings, so "10" comes before "2", while the real database puts
      // integer-like keys first in numeric order; this order sets getChildren and
      // previousChildName.
      return new TreeMap<>(map);
    }
    Map<String, Object> items = new LinkedHashMap<>();
    if (node instanceof List) {
      List<?> list = (List<?>) node;
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i) != null) {
          items.put(String.valueOf(i), list.get(i));
        }
      }
    }
    return items;
  }

  private static Object put(Object node, List<String> path, int depth, Object value) {
    if (depth == path.size()) {
      return value;
    }
    String key = path.get(depth);
    HashMap<String, Object> map = new HashMap<>(childrenOf(node));
    Object child = put(map.get(key), path, depth + 1, value);
    if (child == null) {
      map.remove(key);
    } else {
      map.put(key, child);
    }
    return map.isEmpty() ? null : map;
  }

  /** Turns a value the app writes into tree form; empty maps and lists, like null, are absent. */
  private static Object toTree(Object value) {
    if (value == null || value instanceof String || value instanceof Boolean) {
      return value;
    }
    if (value instanceof Map) {
      HashMap<String, Object> map = new HashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        Object child = toTree(entry.getValue());
        if (child != null) {
          // Keys of any type are turned into strings with String.valueOf, where the real database
          // takes only String map keys.
          map.put(String.valueOf(entry.getKey()), child);
        }
      }
      return map.isEmpty() ? null : map;
    }
    if (value instanceof Collection) {
      ArrayList<Object> list = new ArrayList<>();
      for (Object item : (Collection<?>) value) {
        list.add(toTree(item));
      }
      return list.isEmpty() ? null : list;
    }
    if (value instanceof Float || value instanceof Double) {
      double number = ((Number) value).doubleValue();
      if (Double.isNaN(number) || Double.isInfinite(number)) {
        return null;
      }
      return number == Math.rint(number) && Math.abs(number) < 1e18 ? (Object) (long) number : (Object) number;
    }
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    // Any other class fails here, while the real setValue also maps plain Java objects through
    // their public fields and getters.
    throw new DatabaseException("Cannot store a " + value.getClass().getName());
  }

  /** A deep copy, so that the app may change what it reads. */
  static Object copy(Object node) {
    if (node instanceof Map) {
      HashMap<String, Object> map = new HashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
        map.put((String) entry.getKey(), copy(entry.getValue()));
      }
      return map;
    }
    if (node instanceof List) {
      ArrayList<Object> list = new ArrayList<>();
      for (Object item : (List<?>) node) {
        list.add(copy(item));
      }
      return list;
    }
    return node;
  }

  /** A new key, later in key order than every key made before it. */
  static synchronized String newKey() {
    long now = Math.max(System.currentTimeMillis(), lastKeyTime);
    keysThisTime = now == lastKeyTime ? keysThisTime + 1 : 0;
    lastKeyTime = now;
    // Keys are 19 base-36 characters (time, a per-millisecond counter, six random digits), not
    // Firebase's 20-character push ids, though both sort by creation time.
    return base36(now, 9) + base36(keysThisTime, 4) + base36((RANDOM.nextLong() >>> 1) % 2176782336L, 6);
  }

  private static String base36(long number, int width) {
    StringBuilder digits = new StringBuilder(Long.toString(number, 36));
    while (digits.length() < width) {
      digits.insert(0, '0');
    }
    return digits.toString();
  }

  // --- the file ---

  private void save() {
    if (file == null) {
      return;
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new JSONObject().put("root", JSONObject.wrap(root)).toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException | JSONException e) {
      throw new DatabaseException("Could not write " + file, e);
    }
  }

  private static Object load(File file) {
    if (file == null || !file.exists()) {
      return null;
    }
    byte[] bytes = new byte[(int) file.length()];
    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
      in.readFully(bytes);
      return fromJson(new JSONObject(new String(bytes, StandardCharsets.UTF_8)).opt("root"));
    } catch (IOException | JSONException e) {
      throw new DatabaseException("Could not read " + file, e);
    }
  }

  private static Object fromJson(Object json) {
    if (json instanceof JSONObject) {
      HashMap<String, Object> map = new HashMap<>();
      JSONObject object = (JSONObject) json;
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, fromJson(object.opt(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      ArrayList<Object> list = new ArrayList<>();
      JSONArray array = (JSONArray) json;
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.opt(i)));
      }
      return list;
    }
    return json == JSONObject.NULL ? null : toTree(json);
  }
}

// Stand-in for Firebase Realtime Database's DataSnapshot: a key and the value under it, read from
// the local tree (objects as HashMap, lists as ArrayList, whole numbers as Long, other numbers as
// Double, Boolean and String as they are, null when absent).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
  private final String key;
  private final Object node;

  DataSnapshot(String key, Object node) {
    this.key = key;
    this.node = node;
  }

  public String getKey() {
    return key;
  }

  public Object getValue() {
    return LocalTree.copy(node);
  }

  @SuppressWarnings("unchecked")
  public <T> T getValue(Class<T> type) {
    Object value = getValue();
    Class<?> boxed = type == boolean.class ? Boolean.class : type;
    if (value != null && !boxed.isInstance(value)) {
      throw new DatabaseException("Cannot read a " + value.getClass().getName() + " as " + type.getName());
    }
    return (T) value;
  }

  public DataSnapshot child(String path) {
    List<String> parts = LocalTree.split(path);
    return new DataSnapshot(parts.isEmpty() ? key : LocalTree.keyOf(parts), LocalTree.descend(node, parts));
  }

  public Iterable<DataSnapshot> getChildren() {
    List<DataSnapshot> children = new ArrayList<>();
    for (Map.Entry<String, Object> entry : LocalTree.childrenOf(node).entrySet()) {
      children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
    }
    return children;
  }
}

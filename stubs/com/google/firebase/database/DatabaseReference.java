// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the local tree that
// LocalTree keeps; writes apply at once, listeners and completions run on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;

public class DatabaseReference {
  public interface CompletionListener {
    void onComplete(DatabaseError error, DatabaseReference ref);
  }

  private final List<String> path;

  DatabaseReference(List<String> path) {
    this.path = path;
  }

  /** Leading, trailing and doubled slashes are ignored. */
  public DatabaseReference child(String path) {
    return new DatabaseReference(LocalTree.concat(this.path, LocalTree.split(path)));
  }

  /** A child with a new unique key; keys sort in the order they were made. */
  public DatabaseReference push() {
    return child(LocalTree.newKey());
  }

  public String getKey() {
    return LocalTree.keyOf(path);
  }

  /** Accepted; the whole tree is local. */
  public void keepSynced(boolean keepSynced) {
  }

  public void setValue(Object value, CompletionListener listener) {
    LocalTree.get().set(path, value, listener, this);
  }

  public void updateChildren(Map<String, Object> children, CompletionListener listener) {
    LocalTree.get().update(path, children, listener, this);
  }

  public Task<Void> removeValue() {
    LocalTree.get().set(path, null, null, this);
    return Tasks.forResult(null);
  }

  public void removeValue(CompletionListener listener) {
    LocalTree.get().set(path, null, listener, this);
  }

  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    LocalTree.get().addValueListener(path, listener, false);
    return listener;
  }

  public void addListenerForSingleValueEvent(ValueEventListener listener) {
    LocalTree.get().addValueListener(path, listener, true);
  }

  public ChildEventListener addChildEventListener(ChildEventListener listener) {
    LocalTree.get().addChildListener(path, listener);
    return listener;
  }

  public void removeEventListener(ChildEventListener listener) {
    LocalTree.get().removeChildListener(path, listener);
  }

  public void removeEventListener(ValueEventListener listener) {
    LocalTree.get().removeValueListener(path, listener);
  }

  /** Already complete, so it may be awaited on the main thread. */
  public Task<DataSnapshot> get() {
    return Tasks.forResult(LocalTree.get().snapshot(path));
  }
}

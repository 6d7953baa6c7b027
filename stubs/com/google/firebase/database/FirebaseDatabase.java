// Stand-in for Firebase Realtime Database's client: the entry point to the local tree that
// LocalTree keeps in the app's files dir (see there).
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {
  private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

  private FirebaseDatabase() {
  }

  public static FirebaseDatabase getInstance() {
    return INSTANCE;
  }

  /** Accepted; the tree is always kept in a file. */
  public void setPersistenceEnabled(boolean enabled) {
  }

  public DatabaseReference getReference() {
    return new DatabaseReference(Collections.<String>emptyList());
  }

  public DatabaseReference getReference(String path) {
    return getReference().child(path);
  }
}

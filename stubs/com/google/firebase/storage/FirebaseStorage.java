// Stand-in for Firebase Storage's client: files are kept by path under the app's files dir, in
// "firebase-storage/".
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
  private static final FirebaseStorage INSTANCE = new FirebaseStorage();

  private FirebaseStorage() {
  }

  public static FirebaseStorage getInstance() {
    return INSTANCE;
  }

  public StorageReference getReference(String path) {
    return new StorageReference(path);
  }

  static File folder() {
    try {
      Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
      return new File(app.getFilesDir(), "firebase-storage");
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("No running app to keep files for", e);
    }
  }
}

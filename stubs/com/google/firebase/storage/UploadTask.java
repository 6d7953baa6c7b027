// Stand-in for Firebase Storage's UploadTask: only its TaskSnapshot is used, as the result of the
// gms Task that StorageReference.putBytes returns.
package com.google.firebase.storage;

public final class UploadTask {
  private UploadTask() {
  }

  public static class TaskSnapshot {
    private final StorageMetadata metadata;

    TaskSnapshot(StorageMetadata metadata) {
      this.metadata = metadata;
    }

    public StorageMetadata getMetadata() {
      return metadata;
    }
  }
}

// Stand-in for Firebase Storage's StorageReference: a path whose bytes are kept in a file under the
// app's files dir. Answers are gms Tasks, already complete.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
  private final String path;

  /** Leading, trailing and doubled slashes are ignored. */
  StorageReference(String path) {
    StringBuilder clean = new StringBuilder();
    for (String part : path.split("/")) {
      if (!part.isEmpty()) {
        clean.append(clean.length() == 0 ? "" : "/").append(part);
      }
    }
    this.path = clean.toString();
  }

  /**
   * Firebase returns an UploadTask with progress listeners, pause and cancel; this returns a plain
   * Task, and its snapshot metadata holds only the path and content type, with no size, name or
   * hashes.
   */
  public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes, StorageMetadata metadata) {
    File file = new File(FirebaseStorage.folder(), path);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(bytes);
    } catch (IOException e) {
      return Tasks.forException(new StorageException("Could not store " + path + ": " + e.getMessage()));
    }
    return Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(path, metadata.contentType)));
  }

  public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
    File file = new File(FirebaseStorage.folder(), path);
    if (!file.isFile()) {
      return Tasks.forException(new StorageException("Object does not exist at location."));
    }
    if (file.length() > maxDownloadSizeBytes) {
      return Tasks.forException(new StorageException(
          "The object at " + path + " has " + file.length() + " bytes, more than " + maxDownloadSizeBytes + "."));
    }
    byte[] bytes = new byte[(int) file.length()];
    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
      in.readFully(bytes);
    } catch (IOException e) {
      return Tasks.forException(new StorageException("Could not read " + path + ": " + e.getMessage()));
    }
    return Tasks.forResult(bytes);
  }
}

// Stand-in for Firebase Realtime Database's DatabaseException: a value that cannot be stored or
// read as asked, or a tree file that cannot be read or written.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
  public DatabaseException(String message) {
    super(message);
  }

  public DatabaseException(String message, Throwable cause) {
    super(message, cause);
  }
}

// Stand-in for Firebase Realtime Database's DatabaseError. The local tree never fails a read or a
// write, so the stand-in never makes one.
package com.google.firebase.database;

public class DatabaseError {
  private final String message;

  DatabaseError(String message) {
    this.message = message;
  }

  public DatabaseException toException() {
    return new DatabaseException(message);
  }

  @Override
  public String toString() {
    return "DatabaseError: " + message;
  }
}

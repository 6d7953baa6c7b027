// Stand-in for Firebase Storage's StorageException: a missing object ("Object does not exist at
// location."), one larger than asked for, or a file that cannot be read or written.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
  StorageException(String message) {
    super(message);
  }
}

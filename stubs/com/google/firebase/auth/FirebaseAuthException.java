// Stand-in for Firebase Auth's FirebaseAuthException: a failed sign-in or password reset.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
  public FirebaseAuthException(String message) {
    super(message);
  }
}

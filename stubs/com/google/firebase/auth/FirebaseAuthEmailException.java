// Stand-in for Firebase Auth's FirebaseAuthEmailException: the email is not an email address.
package com.google.firebase.auth;

public class FirebaseAuthEmailException extends FirebaseAuthException {
  public FirebaseAuthEmailException(String message) {
    super(message);
  }
}

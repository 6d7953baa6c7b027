// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: the email is already linked to
// another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
  public FirebaseAuthUserCollisionException(String message) {
    super(message);
  }
}

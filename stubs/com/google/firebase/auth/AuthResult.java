// Stand-in for Firebase Auth's AuthResult: the result of a sign-in or a link. The app reads nothing
// from it (it reads FirebaseAuth.getCurrentUser()).
package com.google.firebase.auth;

public class AuthResult {
  AuthResult() {
  }
}

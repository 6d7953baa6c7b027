// Stand-in for Firebase Auth's GetTokenResult: the result of FirebaseUser.getIdToken. The app reads
// nothing from it.
package com.google.firebase.auth;

public class GetTokenResult {
  GetTokenResult() {
  }
}

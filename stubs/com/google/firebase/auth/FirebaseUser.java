// Stand-in for Firebase Auth's FirebaseUser: a uid, and an email once an email and password are
// linked (until then the user is anonymous). Token and reload requests succeed.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
  private final String uid;
  String email;

  FirebaseUser(String uid, String email) {
    this.uid = uid;
    this.email = email;
  }

  public String getUid() {
    return uid;
  }

  public String getEmail() {
    return email;
  }

  public boolean isAnonymous() {
    return email == null;
  }

  public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
    return FirebaseAuth.getInstance().answer(new GetTokenResult(), null, false);
  }

  public Task<Void> reload() {
    return FirebaseAuth.getInstance().answer(null, null, false);
  }

  /** Makes this user an email user with the same uid. */
  public Task<AuthResult> linkWithCredential(AuthCredential credential) {
    return FirebaseAuth.getInstance().link(this, credential);
  }
}

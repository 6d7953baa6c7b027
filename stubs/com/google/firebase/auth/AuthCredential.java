// Stand-in for Firebase Auth's AuthCredential: an email and a password to link to a user.
package com.google.firebase.auth;

public class AuthCredential {
  final String email;
  final String password;

  AuthCredential(String email, String password) {
    this.email = email;
    this.password = password;
  }
}

// Stand-in for Firebase Auth's sign-in service: accounts (email, password, uid) and the signed-in
// user are kept in a file beside the database stand-in's, under the app's files dir. Results come
// as gms Tasks completed on the main thread; the auth state and id token listeners are called when
// added and after each sign-in and sign-out.
package com.google.firebase.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class FirebaseAuth {
  public interface AuthStateListener {
    void onAuthStateChanged(FirebaseAuth auth);
  }

  public interface IdTokenListener {
    void onIdTokenChanged(FirebaseAuth auth);
  }

  private static final FirebaseAuth INSTANCE = new FirebaseAuth();

  private final List<AuthStateListener> stateListeners = new ArrayList<>();
  private final List<IdTokenListener> tokenListeners = new ArrayList<>();
  private Context app;
  private Handler main;
  // "uid.<email>" and "password.<email>" per account; "user.uid" and "user.email" when signed in.
  private Properties data;
  private FirebaseUser user;

  private FirebaseAuth() {
  }

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public FirebaseUser getCurrentUser() {
    data();
    return user;
  }

  public Task<AuthResult> signInAnonymously() {
    // The uid is a random UUID made on the device and the account exists only in the local file,
    // while Firebase Auth creates anonymous users on its server.
    signIn(UUID.randomUUID().toString().replace("-", ""), null);
    return answer(new AuthResult(), null, true);
  }

  public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
    String uid = data().getProperty("uid." + email);
    if (uid == null || !hash(password).equals(data.getProperty("password." + email))) {
      // Each failure here is a plain FirebaseAuthException, where Firebase Auth uses its
      // invalid-user and invalid-credentials subclasses.
      return answer(null, new FirebaseAuthException("The email or the password is wrong."), false);
    }
    signIn(uid, email);
    return answer(new AuthResult(), null, true);
  }

  public Task<Void> sendPasswordResetEmail(String email) {
    if (data().getProperty("uid." + email) == null) {
      return answer(null, new FirebaseAuthException("No account has the email " + email + "."), false);
    }
    // No email is sent; the task just succeeds when an account has this email.
    return answer(null, null, false);
  }

  public void signOut() {
    data().remove("user.uid");
    data.remove("user.email");
    user = null;
    save();
    main.post(this::tellListeners);
  }

  public void addAuthStateListener(AuthStateListener listener) {
    data();
    stateListeners.add(listener);
    main.post(() -> listener.onAuthStateChanged(this));
  }

  public void addIdTokenListener(IdTokenListener listener) {
    data();
    tokenListeners.add(listener);
    main.post(() -> listener.onIdTokenChanged(this));
  }

  Task<AuthResult> link(FirebaseUser linked, AuthCredential credential) {
    String email = credential.email;
    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      // Firebase Auth reports a badly formatted email as FirebaseAuthInvalidCredentialsException
      // instead.
      return answer(null, new FirebaseAuthEmailException("\"" + email + "\" is not an email address."), false);
    }
    String owner = data().getProperty("uid." + email);
    if (owner != null && !owner.equals(linked.getUid())) {
      return answer(null, new FirebaseAuthUserCollisionException(
          "The email " + email + " is already linked to another account."), false);
    }
    // Unlike Firebase Auth, no minimum password length is checked, and a user who already has an
    // email gets the new one rather than failing as already linked.
    data.setProperty("uid." + email, linked.getUid());
    data.setProperty("password." + email, hash(credential.password));
    linked.email = email;
    if (linked == user) {
      data.setProperty("user.email", email);
    }
    save();
    return answer(new AuthResult(), null, false);
  }

  /** A task completed on the main thread; after a sign-in the listeners are told after its own. */
  <T> Task<T> answer(T result, Exception error, boolean signedIn) {
    TaskCompletionSource<T> source = new TaskCompletionSource<>();
    data();
    main.post(() -> {
      if (error != null) {
        source.setException(error);
      } else {
        source.setResult(result);
      }
      if (signedIn) {
        main.post(this::tellListeners);
      }
    });
    return source.getTask();
  }

  private void signIn(String uid, String email) {
    data().setProperty("user.uid", uid);
    if (email == null) {
      data.remove("user.email");
    } else {
      data.setProperty("user.email", email);
    }
    user = new FirebaseUser(uid, email);
    save();
  }

  private void tellListeners() {
    for (AuthStateListener listener : new ArrayList<>(stateListeners)) {
      listener.onAuthStateChanged(this);
    }
    for (IdTokenListener listener : new ArrayList<>(tokenListeners)) {
      listener.onIdTokenChanged(this);
    }
  }

  private static String hash(String password) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
        hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  // --- the file, read again when the app changes (a new process, or a new test) ---

  private synchronized Properties data() {
    Context now = currentApplication();
    if (data == null || now != app) {
      app = now;
      main = new Handler(Looper.getMainLooper());
      stateListeners.clear();
      tokenListeners.clear();
      data = new Properties();
      File file = file();
      if (file != null && file.exists()) {
        try (InputStream in = new FileInputStream(file)) {
          data.load(in);
        } catch (IOException e) {
          throw new IllegalStateException("Could not read " + file, e);
        }
      }
      String uid = data.getProperty("user.uid");
      user = uid == null ? null : new FirebaseUser(uid, data.getProperty("user.email"));
    }
    return data;
  }

  private void save() {
    File file = file();
    if (file == null) {
      return;
    }
    try (OutputStream out = new FileOutputStream(file)) {
      data.store(out, "Firebase Auth stand-in");
    } catch (IOException e) {
      throw new IllegalStateException("Could not write " + file, e);
    }
  }

  private File file() {
    return app == null ? null : new File(app.getFilesDir(), "firebase-auth.properties");
  }

  private static Context currentApplication() {
    try {
      return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }
}

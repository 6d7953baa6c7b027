/*
 * Signs a user in with email and password through Firebase Authentication, or sends a
 * password-reset email to the typed address. onCreate inflates the layout, applies fonts and hides
 * the loading overlay, and onStart then wires the keyboard actions and buttons. A sign-in that
 * passes validation goes to Firebase, and on success loginSuccess loads the app's user record for
 * the Firebase uid, or creates one if none exists. It then saves the record, reinitializes the
 * event data and closes the screen. The loadingLL overlay is the only shared view state, toggled
 * through showLoading and hideLoading.
 */
package gardeto.co.splitexpenses.UI.Settings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.orhanobut.hawk.Hawk
import es.dmoral.toasty.Toasty
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.databinding.ActivityLogInBinding
import gardeto.co.splitexpenses.UI.ExpenseDetails.hideKeyboard

class LogInActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "LogInActivity"

        /**
         * Builds an explicit intent for this activity, which callers start themselves.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, LogInActivity::class.java)
        }
    }

    /**
     * Assigned in onCreate; onStart, the listeners and every helper below read it, so none may run
     * before onCreate.
     */
    private lateinit var binding: ActivityLogInBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLogInBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        Tools.setFont(
            this,
            binding.titleTV,
            Constant.titleScreenFont,
            28.0f
        )

        Tools.setFont(
            this,
            binding.signInBtn,
            Constant.fontRegular,
            10.0f
        )
        Tools.setFont(
            this,
            binding.emailET,
            Constant.fontRegular,
            12.0f
        )
        Tools.setFont(
            this,
            binding.passwordET,
            Constant.fontRegular,
            12.0f
        )
        // Routing through the dispatcher makes this button behave like the system back action,
        // including any registered callbacks.
        binding.backBtn.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // The overlay starts hidden so the form is usable until a request is in flight.
        hideLoading()
    }

    /**
     * Runs from onStart, so the listeners are set again each time the screen returns. Next on the
     * email field moves to the password field, and Done on the password field submits. Returning
     * true consumes the action, while false leaves default handling to the keyboard.
     */
    fun setKeyboardOrder() {
        binding.emailET.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                setFocus(binding.passwordET)
                true
            } else {
                false
            }
        }

        binding.passwordET.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signInAction()
                true
            } else {
                false
            }
        }
    }

    private fun setFocus(editText: EditText) {
        editText.requestFocus()
        // Focus alone does not open the keyboard, so the input method is asked to show it for the
        // field.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
    }

    private fun signInAction(): Unit {
        binding.errorTV.visibility = View.GONE
        if (binding.emailET.text.toString() == "") {
            if (binding.passwordET.text.toString() == "") {
                val animation = AnimationUtils.loadAnimation(this, R.anim.shake)
                binding.emailET.startAnimation(animation)
                binding.passwordET.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
                return
            }
            else {
                val animation = AnimationUtils.loadAnimation(this, R.anim.shake)
                binding.emailET.startAnimation(animation)
                return
            }
        }
        else {
            if (binding.passwordET.text.toString() == "") {
                val animation = AnimationUtils.loadAnimation(this, R.anim.shake)
                binding.passwordET.startAnimation(animation)
                return
            }
        }

        // Both fields are passed because either may hold focus when sign-in starts.
        hideKeyboard(binding.emailET)
        hideKeyboard(binding.passwordET)
        showLoading()

         // The values sent are trimmed. On failure both the complete listener and the failure
         // listener run, each showing its own toast.
         FirebaseAuth.getInstance()
             .signInWithEmailAndPassword(binding.emailET.text.toString().trim(), binding.passwordET.text.toString().trim())
            .addOnCompleteListener {
                // Hidden before loginSuccess, which shows the overlay again for the database work.
                hideLoading()
                if (it.isSuccessful) {
                    Log.d(TAG, "signInWithEmail:success")
                    val user = FirebaseAuth.getInstance().currentUser
                    // If no current user is returned, nothing further happens and the screen stays
                    // open.
                    if (user != null) {
                        val email = user.email ?: "no email"
                        print(email)
                        loginSuccess()
                    }
                } else {
                    Log.w(TAG, "signInWithEmail:failure", it.exception)
                    runOnUiThread {
                        Toasty.error(this@LogInActivity,  localized("Authentication failed", this@LogInActivity), Toasty.LENGTH_SHORT, true).show()
                    }
                }
            }
            .addOnCanceledListener {

                    runOnUiThread { Toasty.error(this@LogInActivity,  "cancel", Toasty.LENGTH_SHORT, true).show() }

            }
             .addOnFailureListener {
                 runOnUiThread {
                     Toasty.error(this@LogInActivity, it.localizedMessage , Toasty.LENGTH_SHORT, true).show()

                 }
             }


    }

    /**
     * Expects a signed-in Firebase user, because the force unwrap throws otherwise; it is reached
     * only after a successful sign-in. Logs a "login" analytics event with no parameters.
     */
    fun loginSuccess():Unit {

        FirebaseAnalytics.getInstance(this).logEvent("login", null)
        showLoading()
        val firebaseUser: FirebaseUser = FirebaseAuth.getInstance().currentUser!!
        // A stored record counts as found only when it is non-null and its id_firebase is not
        // empty; otherwise the else branch creates a new record.
        ABFUser.getFromDB(
                this@LogInActivity,
                firebaseUser.uid
            ) { user ->
                if (user != null && user.id_firebase != "") {
                        // Carry the anonymous user's events over to the logged-in account
                        if (DataManager.sharedInstance.anonymousUser != null) {
                            val anonymousUser = DataManager.sharedInstance.anonymousUser
                            anonymousUser?.event_available?.let {
                                // Each key of the anonymous user's map is copied into the loaded
                                // user, and on a shared key the anonymous value wins. For example,
                                // {e1, e2} merged into {e2, e3} gives {e1, e2, e3}, with e2 taken
                                // from the anonymous user.
                                for (key in it.keys) {
                                    user.event_available?.set(key, it[key])
                                }
                            }

                        }
                        // Shared state is reset and loginUser set only after the save callback, so
                        // later reads see the merged record.
                        user.save { b ->
                            DataManager.sharedInstance.reset(this@LogInActivity)
                            DataManager.sharedInstance.loginUser = user
                            DataManager.sharedInstance.deleteAnonymousUser()
                            val uid = DataManager.sharedInstance.currentUser(this@LogInActivity).id_firebase
                            // Hawk returns null before the first login, so an empty list is
                            // created then; a uid already in the list is not added again.
                            var user_ids: MutableList<String>? = Hawk.get("user_ids")
                            if (user_ids == null) {
                                user_ids = mutableListOf<String>()
                            }
                            // Keeps the list free of duplicates. For example, ["a"] with uid "b"
                            // becomes ["a", "b"], while uid "a" leaves it unchanged.
                            if (!user_ids.contains(uid)) user_ids.add(uid)
                            Hawk.put("user_ids", user_ids)


                            // The callback only hides the overlay; its true return value is what
                            // initEventArray receives.
                            DataManager.sharedInstance.initEventArray(this@LogInActivity) {
                                hideLoading()
                                true

                            }


                                // Runs right after initEventArray is started, without waiting for
                                // its callback, unlike the new-user branch.
                                finish()
                        }
                } else {
                    if (FirebaseAuth.getInstance().currentUser != null) {
                        val newUser = ABFUser(this@LogInActivity)
                        // The new record is tied to the signed-in account by its Firebase uid
                        // before the first save.
                        newUser.id_firebase = FirebaseAuth.getInstance().currentUser!!.uid
                        newUser.save { id_user ->
                            DataManager.sharedInstance.loginUser = newUser
                            newUser.setMainUserListener()
                            DataManager.sharedInstance.initEventArray( this@LogInActivity) {
                                hideLoading()
                                // Here the screen closes only once event initialization calls
                                // back.
                                runOnUiThread {
                                    finish()
                                }
                                true
                            }

                        }

                    }
                }
            }
    }

    /**
     * Requires a non-empty email and shakes the field otherwise. The outcome is shown in errorTV
     * in white instead of a toast, and a failure shows the exception's toString text.
     */
    fun resetPassword(): Unit {

        if (binding.emailET.text.toString() == "") {
            val animation = AnimationUtils.loadAnimation(this, R.anim.shake)
            binding.emailET.startAnimation(animation)
            return
        }

        val auth = FirebaseAuth.getInstance()
        auth.sendPasswordResetEmail(binding.emailET.text.toString())
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "Email sent.")
                    binding.errorTV.visibility = View.VISIBLE
                    binding.errorTV.setTextColor(Color.WHITE)
                    binding.errorTV.text = localized("password_reset_email_sent_please_check_your_mail_", this)
                } else {
                    binding.errorTV.setTextColor(Color.WHITE)
                    binding.errorTV.visibility = View.VISIBLE
                    binding.errorTV.text = task.exception.toString()
                }
            }
    }

    override fun onStart() {

        super.onStart()
        setKeyboardOrder()
        // Click handlers are set here rather than in onCreate, so they are replaced on every
        // start.
        binding.signInBtn.setOnClickListener {
            signInAction()
        }
        binding.resetBtn.setOnClickListener{
            resetPassword()
        }
        // Opens the keyboard on the email field each time the screen becomes visible.
        setFocus(binding.emailET)
    }

    private fun showLoading() {
        // The overlay is shown during sign-in and during the user record and event loading that
        // follows.
        binding.loadingLL.visibility = View.VISIBLE

    }

    private fun hideLoading() {
        binding.loadingLL.visibility = View.GONE

    }

}

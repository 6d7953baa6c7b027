/*
 * Lets a user who is already signed in to Firebase attach an email and password to that same
 * account, then records the result in the app's own user data. onCreate builds the view, sets
 * fonts and the back button, and onStart wires the keyboard actions and the create button to
 * createAccount. createAccount checks the three fields, shows a loading overlay and links the
 * credential to auth.currentUser. When the link succeeds, it stamps the DataManager user with the
 * Firebase uid and email, saves it, and moves DataManager from its anonymous user to a login user;
 * when it fails, it fills the error text.
 */
package gardeto.co.splitexpenses.UI.Settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthEmailException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.orhanobut.hawk.Hawk
import es.dmoral.toasty.Toasty
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.databinding.ActivityCreateAccountBinding
import gardeto.co.splitexpenses.UI.ExpenseDetails.hideKeyboard
import java.util.Date

class CreateAccountActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate and read by every other method, so none of them may run before
     * onCreate.
     */
    private lateinit var binding: ActivityCreateAccountBinding

    companion object {
        private const val TAG = "CreateAccountActivity"
        /**
         * Fetched once when the companion is first used and shared by every instance of this
         * screen.
         */
        private val auth: FirebaseAuth = FirebaseAuth.getInstance()

        fun newIntent(context: Context): Intent {
            return Intent(context, CreateAccountActivity::class.java)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Tools.setFont(this, binding.titleTV, Constant.titleScreenFont, 28f)
        Tools.setFont(this, binding.createAccountBtn, Constant.fontRegular, 10f)
        Tools.setFont(this, binding.emailET, Constant.fontRegular, 12f)
        Tools.setFont(this, binding.passwordET, Constant.fontRegular, 12f)
        Tools.setFont(this, binding.password2ET, Constant.fontRegular, 12f)

        binding.backBtn.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // The overlay starts hidden, so it only appears while a link request is in flight.
        hideLoading()
    }

    /**
     * Chains the fields: Next on the email field moves to the password, Next on the password moves
     * to the confirmation, and Done on the confirmation submits. Returning true consumes the
     * action, while false leaves other actions to the default handling. Runs from onStart, so the
     * listeners are set again each time the screen becomes visible.
     */
    fun setKeyboardOrder() {

        binding.emailET.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                setFocus(binding.passwordET)
                return@OnEditorActionListener true
            }
            false
        })
        binding.passwordET.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                setFocus(binding.password2ET)
                return@OnEditorActionListener true
            }
            false
        })

        binding.password2ET.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                createAccount()
                return@OnEditorActionListener true
            }
            false
        })
    }

    /**
     * Moves focus to the given field, then asks the input method manager to toggle the soft
     * keyboard with the forced-show flag.
     */
    private fun setFocus(editText: EditText) {
        editText.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * The checks run from the most empty fields to the fewest, so every empty field shakes
     * together. For example, with the email and the confirmation empty and the password filled,
     * the third branch shakes those two fields and returns. Only after all three fields are
     * non-empty and equal does it go on to the network.
     */
    private fun createAccount(){
        // A field holding only spaces is not "" and passes these checks, but it is trimmed to
        // empty further down.
        if(binding.emailET.text.toString() == "" && binding.passwordET.text.toString() == "" && binding.password2ET.text.toString() == ""){
            binding.emailET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            binding.passwordET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            binding.password2ET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            return
        }
        else if(binding.emailET.text.toString() == "" && binding.passwordET.text.toString() == ""){
            binding.emailET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            binding.passwordET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            return
        }
        else if(binding.emailET.text.toString() == "" && binding.password2ET.text.toString() == ""){
            binding.emailET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            binding.password2ET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            return
        }
        else if(binding.passwordET.text.toString() == "" && binding.password2ET.text.toString() == ""){
            binding.passwordET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            binding.password2ET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            return
        }
        else if(binding.emailET.text.toString() == "") {
            binding.emailET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            return
        }
        else if(binding.passwordET.text.toString()== ""){
            binding.passwordET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            return
        }
        else if(binding.password2ET.text.toString() == ""){
            binding.password2ET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            return
        }
        else if(binding.password2ET.text.toString() != binding.passwordET.text.toString()){
            binding.passwordET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            binding.password2ET.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            ))
            return
        }

        // Each field is passed in turn to hide the keyboard before the overlay covers the form.
        hideKeyboard(binding.emailET)
        hideKeyboard(binding.passwordET)
        hideKeyboard(binding.password2ET)

        showLoading()

        val email = binding.emailET.text.toString().trim()
        // Both the email and the password are trimmed before the credential is built.
        val credentials = EmailAuthProvider.getCredential(email, binding.passwordET.text.toString().trim())

        // With no signed-in user there is nothing to link, so the overlay is hidden and the method
        // returns without a message.
        if(auth.currentUser == null){
            hideLoading()
            return
        }else{
            // Linking adds email and password sign-in to the existing Firebase user, so its uid
            // stays the same. The completion listener receives the task whether it succeeded or
            // failed.
            auth.currentUser!!.linkWithCredential(credentials)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Clears any error left by an earlier failed attempt.
                        binding.errorTV.visibility = View.GONE
                        // Linking succeeded, update UI with the signed-in user's information
                        Log.d(TAG, "createUserWithEmail:success")
                        val user = auth.currentUser
                        if (user != null) {
                            FirebaseAnalytics.getInstance(this).logEvent("create_account", null)
                            // Takes DataManager's current user object and stamps it with the
                            // Firebase uid and email. A null email becomes "".
                            var newABFUser = DataManager.sharedInstance.currentUser(this)
                            newABFUser.id_firebase = user.uid
                            newABFUser.email = user.email ?: ""
                            // The rest runs only after the save reports back: DataManager drops
                            // the anonymous user and keeps this object as the login user, then the
                            // listener is attached.
                            newABFUser.save { _ ->
                                DataManager.sharedInstance.anonymousUser = null
                                DataManager.sharedInstance.loginUser = newABFUser

                                newABFUser.setMainUserListener()

                                // The toast is posted through runOnUiThread, so it is shown on the
                                // main thread.
                                runOnUiThread {
                                    Toasty.success(this, "account_created".localized(this), Toast.LENGTH_SHORT, true).show()
                                }

                                Log.d(TAG, "login user: " + user.uid + " - " + user.email)
                                // The overlay stays up until the save callback reaches this point.
                                hideLoading()
                                // Stores the current time under a per-user key, for a uid "u1" the
                                // key is "date_u1".
                                Hawk.put("date_"+auth.currentUser!!.uid, Date())
                            }
                        }
                    } else {

                        // If linking fails, display a message to the user.
                        Log.w(TAG, "createUserWithEmail:failure", task.exception)
                        // A generic toast is shown first; the error text below gives the specific
                        // reason.
                        Toast.makeText(
                            this,
                            "Authentication failed.",
                            Toast.LENGTH_SHORT,
                        ).show()
                        hideLoading()

                        binding.errorTV.visibility = View.VISIBLE
                        // A collision means the email already belongs to another account, and an
                        // email exception means a badly formatted address. Any other exception's
                        // string is passed through localized as it is.
                        if(task.exception is FirebaseAuthUserCollisionException){
                            binding.errorTV.text = "email_already_use_for_another_account_try_to_log_in_".localized(this)
                        }else if(task.exception is FirebaseAuthEmailException){
                            binding.errorTV.text = "the_email_address_is_not_correctly_formatted_".localized(this)
                        }else{
                            binding.errorTV.text = task.exception.toString().localized(this)
                        }
                    }
                }
        }
    }

    override fun onStart() {
        super.onStart()

        setKeyboardOrder()

        // Clicking the button runs the same path as pressing Done on the confirmation field.
        binding.createAccountBtn.setOnClickListener {
            createAccount()
        }



        // Puts focus on the email field each time the screen starts, so typing begins there.
        setFocus(binding.emailET)
    }

    /**
     * Shows the overlay that covers the form while createAccount waits on Firebase.
     */
    private fun showLoading() {
        binding.loadingLL.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding.loadingLL.visibility = View.GONE
    }
}

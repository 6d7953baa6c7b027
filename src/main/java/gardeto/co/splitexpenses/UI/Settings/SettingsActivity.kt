/*
 * Builds the settings screen, whose account section depends on the Firebase sign-in state, and
 * adds rating, feedback mail, app sharing, ad consent and privacy links. onCreate runs once: it
 * inflates the binding, wires the navigation buttons and decides whether the consent row is shown.
 * onStart runs each time the screen becomes visible: it re-reads the signed-in user and rebinds
 * the remaining buttons, so coming back from the login or account creation screens shows the right
 * state. The current user comes from DataManager.sharedInstance, and the Hawk "user_ids" list
 * links sign-out to the feedback mail body.
 */
package gardeto.co.splitexpenses.UI.Settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.consent.ConsentInformation
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.orhanobut.hawk.Hawk
import es.dmoral.toasty.Toasty
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.InApp.InAppPurchase
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.MyApp
import gardeto.co.splitexpenses.UI.SplashActivity
import gardeto.co.splitexpenses.databinding.ActivitySettingsBinding
import java.util.ArrayList

class SettingsActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; onStart and every click handler rely on it, which works because
     * onCreate always runs before onStart.
     */
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Kept in a field so the next onStart can detach the watcher it attached before.
     */
    private var nameWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // After either account screen closes, onStart runs again here and switches between the
        // connected and disconnected layouts.
        binding.createAccountBtn.setOnClickListener {
            startActivity(CreateAccountActivity.newIntent(this))
        }

        binding.loginBtn.setOnClickListener {
            startActivity(LogInActivity.newIntent(this))
        }

        binding.backBtn.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        configureUI()

        // The consent row appears only when ConsentInformation reports the device as in the EEA or
        // its location as unknown.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown) {
            binding.consentAdsLL.visibility = View.VISIBLE
        } else {
            binding.consentAdsLL.visibility = View.GONE
        }
    }

    fun configureUI(){
        // Gives the title and section headers fonts from Constant or fixed sizes; all four views
        // come from the binding, so this must run after inflate.
        Tools.setFont(this, binding.titleTV, Constant.titleScreenFont, Constant.titleScreenSize)
        Tools.setFont(this, binding.myAccount2, Constant.fontRegular, 18.0f)
        Tools.setFont(this, binding.generalTV, Constant.fontRegular, 18.0f)
        Tools.setFont(this, binding.myAccountTV, Constant.fontRegular, 16.0f)
    }

    private fun goToPrivacyPolicies(){
        // Opens the policy page with ACTION_VIEW, which hands it to whatever app handles web
        // links.
        val url = "https://privacy.example/privacy-policy"
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(url))
        startActivity(i)
    }

    override fun onStart() {
        super.onStart()

        // The user counts as disconnected if there is no user, the user is anonymous or has no
        // email. The checks short-circuit in order, so the `!!` calls run only after the null
        // check has passed.
        if (FirebaseAuth.getInstance().currentUser == null || FirebaseAuth.getInstance().currentUser!!.isAnonymous || FirebaseAuth.getInstance().currentUser!!.email == null){
            binding.connectedState.visibility = View.GONE
            binding.disconnectedState.visibility = View.VISIBLE
        } else {
            binding.connectedState.visibility = View.VISIBLE
            binding.disconnectedState.visibility = View.GONE
            // The previous start's listener is dropped, so filling the field saves nothing and
            // each keystroke saves once.
            binding.myAccountET.removeTextChangedListener(nameWatcher)
            // The name is filled in while no watcher is attached, as the listener order above
            // requires.
            binding.myAccountET.setText(DataManager.sharedInstance.currentUser(this).name, TextView.BufferType.EDITABLE)
            nameWatcher = object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Stores the whole current text, not just the typed characters, so after
                    // typing "Bob" the saved name is "Bob".
                    DataManager.sharedInstance.currentUser(this@SettingsActivity).name = s.toString()
                    DataManager.sharedInstance.currentUser(this@SettingsActivity).save()
                }

                override fun afterTextChanged(s: Editable) {}
            }
            binding.myAccountET.addTextChangedListener(nameWatcher)
        }

        // Setting listeners in onStart replaces the previous ones, so repeated starts don't stack
        // handlers.
        binding.disconnectBtn.setOnClickListener {
            // Takes this account's id before sign-out and removes it from the stored list; for
            // ["a","b"] with current "b" the list becomes ["a"], and an id that isn't in the list
            // leaves it unchanged.
            val user_id_firebase = DataManager.sharedInstance.currentUser(this).id_firebase

            val user_id_list: MutableList<String> = Hawk.get("user_ids", ArrayList())
            user_id_list.remove(user_id_firebase)
            Hawk.put("user_ids", user_id_list)

            DataManager.sharedInstance.manualDisconnect = true
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            firebaseAnalytics.logEvent("disconnect", null)
            FirebaseAuth.getInstance().signOut()
            // The completion result is ignored, and the screen closes right away without waiting
            // for the reset to finish.
            DataManager.sharedInstance.reset(this, completion = { result ->
                true
            })
            this.runOnUiThread {
                this.onBackPressed()
            }
        }

        binding.changePasswordBtn.setOnClickListener {
            // A reset email is requested only when the signed-in user has a non-empty email
            // address.
            if (FirebaseAuth.getInstance().currentUser?.email != null &&
                FirebaseAuth.getInstance().currentUser?.email != "") {
                FirebaseAuth.getInstance().sendPasswordResetEmail(FirebaseAuth.getInstance().currentUser?.email ?: "noMail")
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            this.runOnUiThread {
                                Toasty.success(this, "password_reset_email_sent_please_check_your_mail_".localized(this)).show()
                            }
                        } else {
                            this.runOnUiThread {
                                // The error toast shows the exception's string form passed through
                                // localized.
                                Toasty.error(this, "${task.exception}".localized(this), Toasty.LENGTH_SHORT, true).show()
                            }
                        }
                    }
            }
        }

        binding.rateBtn.setOnClickListener {
            (application as MyApp).initReviewManager(this)
        }

        binding.sendEmailBtn.setOnClickListener {
            sendMail()
        }

        binding.sendToFriendBtn.setOnClickListener {
            shareWithFriend()
        }

        binding.consentAdsBtn.setOnClickListener {
            changeAdsConsent()
        }

        binding.privacyBtn.setOnClickListener {
            goToPrivacyPolicies()
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    private fun changeAdsConsent(){
        // Goes back to SplashActivity with the flags false and true to change the ad consent.
        startActivity(SplashActivity.newIntent(this, false, true))

    }

    private fun shareWithFriend() {
        // Shares a plain-text subject and link through the system chooser.
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(
            Intent.EXTRA_SUBJECT,
            "Sharing Split expenses"
        )
        i.putExtra(Intent.EXTRA_TEXT, "https://share.example/app")
        startActivity(Intent.createChooser(i, "Share App"))
    }

    private fun sendMail() {

        // The recipient is set at once; the subject waits for the premium check, and the body is
        // built inside the callback.
        val i = Intent(Intent.ACTION_SEND)
        i.type = "plain/text"
        i.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf("feedback@mail.example")
        )

        // Both subjects end with the current user's Firebase id; only the premium subject adds
        // "Premium".
        InAppPurchase.is_premium { isPremium ->
            if (isPremium) {
                i.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Feedback - Premium - Banana Split - " + DataManager.sharedInstance
                        .currentUser(this).id_firebase
                )
            } else {
                i.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Feedback - Banana Split - " + DataManager.sharedInstance
                        .currentUser(this).id_firebase
                )
            }
            // Builds the body and starts the chooser on the main thread, whichever thread the
            // premium callback arrives on.
            this.runOnUiThread {

                val android_version =
                    "Android: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")"
                // Joins the stored ids with ", ": ["a","b","c"] gives "a, b, c", and an empty list
                // leaves the string empty.
                var android_unique_id = ""
                // This is the same "user_ids" list that sign-out removes the current id from.
                for (user_id in Hawk.get<List<String>>("user_ids", ArrayList())){
                    if (android_unique_id == ""){
                        android_unique_id = "$user_id"
                    } else {
                        android_unique_id += ", $user_id"
                    }
                }

                // Three leading newlines leave room for the user's message above the app version,
                // OS version and ids.
                i.putExtra(
                        Intent.EXTRA_TEXT, "\n\n\n" +
                        "App Version: 3.0.15(157) " + "\n" +
                        "Os Version: " + android_version + "\n" +
                        "Users id: $android_unique_id"
                )
                try {
                    startActivity(
                        Intent.createChooser(
                            i,
                            "Send feedback"
                        )
                    )
                } catch (ex: ActivityNotFoundException) {
                    this.runOnUiThread {
                        Toasty.success(this, "There are no email clients installed.".localized(this)).show()
                    }

                }
            }
        }
    }

    companion object {
        private const val TAG = "SettingsActivity"

        /**
         * Explicit intent that other screens use to open settings.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }
    }
}

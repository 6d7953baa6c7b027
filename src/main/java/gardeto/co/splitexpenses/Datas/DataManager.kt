/*
 * Keeps the app's session state: the signed-in Firebase user, the events that user can see, and
 * whether the database connection is up. initDatas watches the connection state and registers the
 * ID-token and auth-state listeners at most once each. The auth listener either signs in
 * anonymously or loads or creates the user record, then calls initEventArray. initEventArray
 * fetches each available event and passes it to add, which tells the delegate about new events
 * once initOver is set. reset clears users and events and then runs initDatas again, and several
 * methods read sharedInstance rather than this.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.jaredrummler.android.device.DeviceName

class DataManager  {
    var TAG = "Account"

    /**
     * Re-sorted on every add and replaced by a new list in sortEvent and initEventArray, so a
     * reference taken earlier does not see later changes.
     */
    var events: MutableList<ABFEvent> = ArrayList()

    /**
     * Holds the record for a non-anonymous account with an email, while anonymousUser holds it
     * otherwise; currentUser chooses between the two by the same rule.
     */
    var loginUser: ABFUser? = null
    var anonymousUser: ABFUser? = null

    /**
     * Updated by the .info/connected listener in initDatas and read through isOnline.
     */
    var isConnected = false

    /**
     * While false, add puts events into the list without calling newEvent on the delegate.
     */
    var initOver = false

    var userListener: ChildEventListener? = null

    var handle: FirebaseAuth.AuthStateListener? = null
    var connectedRef: DatabaseReference? = null
    var connectedListener: ValueEventListener? = null

    var eventDelegate: ABFEventDelegate? = null

    var manualDisconnect = false

    /**
     * A non-null value means the listener is already registered with FirebaseAuth, so later calls
     * to initDatas (including from reset) skip registering it again.
     */
    var idTokenListener: FirebaseAuth.IdTokenListener? = null
    var authListener: FirebaseAuth.AuthStateListener? = null


    fun deleteAnonymousUser(){
        // Removes the stored record keyed by id_firebase. Nothing happens when anonymousUser is
        // null.
        anonymousUser?.getReference(UserType.user, "", "")?.child(anonymousUser?.id_firebase!!)?.removeValue()

        // Cleared without waiting for removeValue to finish, whether or not the removal succeeds.
        anonymousUser = null

    }

    /**
     * Tears down the session in memory, then restarts loading through initDatas.
     */
    fun reset(c: Context, completion: ((Boolean) -> Boolean)? = null){
        deleteAnonymousUser()

        loginUser = null

        for (event in events) {
          event.uiEventDelegate?.deleteEvent(event, false)
        }
        // Removing all of its own elements empties the list.
        this.events.removeAll(this.events)
        initOver = false

        // With authListener already set, initDatas registers nothing new and never reaches
        // initEventArray, so this is the only call to completion in that case. Otherwise
        // completion is passed on and runs from initEventArray.
        if (this.authListener != null && completion != null) {
            completion.invoke(true)
        }

        this.initDatas(c,completion)

    }

    fun initDatas(c: Context, completion: ((Boolean) -> Boolean)? = null) {

        // Drops the previous connection listener first, so repeated calls keep a single one
        // attached.
        this.connectedListener?.let { this.connectedRef?.removeEventListener(it) }
        // The Realtime Database location .info/connected reports whether this client is connected
        // to the server.
        this.connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")
        this.connectedListener = this.connectedRef!!.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing value counts as disconnected.
                val connected = snapshot.getValue(Boolean::class.java) ?: false
                if (connected) {
                    System.out.println("connected")
                } else {
                    System.out.println("not connected")
                }
                isConnected = connected
            }

            override fun onCancelled(error: DatabaseError) {}
        })

        if (idTokenListener == null) {
            idTokenListener = FirebaseAuth.IdTokenListener { firebaseAuth ->
                val tokenTask: Task<GetTokenResult?>? =
                    firebaseAuth.currentUser?.getIdToken(false)
                if (firebaseAuth.currentUser != null) {
                    // tokenTask is null only if there was no current user when the token was
                    // requested.
                    if (tokenTask == null) {
                        this.displayErrorAuthFirebase(c)

                        val bundle = Bundle()
                        val userId = firebaseAuth.currentUser?.uid ?: "no_user_id"
                        bundle.putString("user_id", userId)
                        FirebaseAnalytics.getInstance(c).logEvent("no_token", bundle)
                    }

                }
            }
            FirebaseAuth.getInstance().addIdTokenListener(idTokenListener!!)
        }

        if (this.authListener == null) {
            this.authListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
                val user = firebaseAuth.currentUser

                // When the Firebase user already matches the user record in use, nothing is
                // reloaded.
                if (user != null && sharedInstance.currentUser(c).id_firebase == user.uid) {
                    //same user
                    return@AuthStateListener
                }
                // Crash reports are tagged with the uid, or with no_id when signed out.
                FirebaseCrashlytics.getInstance().setCustomKey("user_id", firebaseAuth.currentUser?.uid ?: "no_id")

                if (user == null) {
                    FirebaseAuth.getInstance().signInAnonymously()
                        .addOnCompleteListener{  task ->
                            if (task.isSuccessful) {
                                // Sign in success
                                Log.d(TAG, "signInAnonymously:success")

                                // Builds a new record named after the device model and keyed by
                                // the new anonymous uid.
                                this.anonymousUser = ABFUser(c)
                                this.anonymousUser?.name =
                                    DeviceName.getDeviceName()
                                this.anonymousUser?.id_firebase = firebaseAuth.currentUser!!.uid

                                this.anonymousUser?.save() { id_user ->
                                    val newuser = this.anonymousUser

                                    // Anonymous or email-less accounts go to anonymousUser, others
                                    // to loginUser, the same rule currentUser() uses. anonymousUser
                                    // still holds the object in both branches, so the main user
                                    // listener always starts.
                                    if (firebaseAuth.currentUser!!.isAnonymous || firebaseAuth.currentUser!!.email== null) {
                                        this.anonymousUser = newuser
                                    } else {
                                        this.loginUser = newuser
                                    }
                                    // Events load only after save answers, so the record exists
                                    // before its event list is read.
                                    this.initEventArray(c, completion)
                                    this.anonymousUser?.setMainUserListener()
                                }


                            } else {
                                // If sign in fails, display a message to the user.
                                Log.w(TAG, "signInAnonymously:failure", task.exception)
                                Toast.makeText(c, "Authentication failed.", Toast.LENGTH_SHORT,).show()
                                // Calls the listener again directly, which starts another
                                // anonymous sign-in; each failure repeats the toast and the
                                // attempt.
                                this.authListener?.onAuthStateChanged(firebaseAuth)
                            }
                        }
                } else {

                    Log.d(TAG, "user fb:" + user.uid + " - " + user.email)

                    // Passing true forces a token refresh from the server. Its outcome is only
                    // logged and does not hold up loading the user record below.
                    val task: Task<GetTokenResult?> = user.getIdToken(true)

                    task.addOnSuccessListener{
                        Log.d(TAG, "GetTokenResult received")
                    }
                        .addOnFailureListener {
                            this.displayErrorAuthFirebase(c)

                            val bundle = Bundle()
                            val userId = user.uid ?: "no_user_id"
                            bundle.putString("user_id", userId)
                            FirebaseAnalytics.getInstance(c).logEvent("getIDTokenForcingRefresh_error", bundle)
                    }



                    // A null result means no record exists for this uid, so one is created the
                    // same way as on the anonymous path.
                    ABFUser.getFromDB(c, user.uid ) { newuser ->

                        if (newuser == null) {
                            this.anonymousUser = ABFUser(c)
                            this.anonymousUser?.name = DeviceName.getDeviceName()
                            this.anonymousUser?.id_firebase = user.uid

                            this.anonymousUser?.save() { id_user ->
                                val createdUser = this.anonymousUser

                                if (user.isAnonymous || firebaseAuth.currentUser!!.email== null) {
                                    this.anonymousUser = createdUser
                                } else {
                                    this.loginUser = createdUser
                                }

                                this.initEventArray(c, completion)
                                this.anonymousUser?.setMainUserListener()
                            }
                        } else {
                            // An existing record is assigned by the same anonymous-or-no-email
                            // rule used in currentUser.
                            if (user.isAnonymous || user.email== null) {
                                this.anonymousUser = newuser
                            } else {
                                this.loginUser = newuser
                            }

                            this.initEventArray(c, completion)
                            newuser.setMainUserListener()
                        }
                    }
                }
            }
            // FirebaseAuth also calls a newly added AuthStateListener with the current state,
            // which starts the first load.
            FirebaseAuth.getInstance().addAuthStateListener(this.authListener!!)

            val currentUser = FirebaseAuth.getInstance().currentUser
            if (currentUser != null) {
                // Reloading refreshes the cached account data; a failure is only logged as an
                // analytics event.
                val task: Task<Void>? = currentUser.reload()
                task?.addOnFailureListener {
                    this.displayErrorAuthFirebase(c)
                }
            }

        }

    }

    /**
     * Reads the shared instance, not this one, so the result reflects whichever instance has the
     * connection listener attached.
     */
    fun isOnline(): Boolean {
        return sharedInstance.isConnected
    }

    /**
     * Only records an analytics event; nothing is shown to the user.
     */
    fun displayErrorAuthFirebase(c: Context) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(c)
        mFirebaseAnalytics.logEvent("displayErrorAuthFirebase", null)
    }


    /**
     * Picks loginUser for non-anonymous accounts with an email and anonymousUser otherwise, trying
     * the other one next. Each fallback is logged. Without a Firebase user, or with both null, a
     * new unsaved ABFUser is returned on every call.
     */
    fun currentUser(c: Context?): ABFUser {
        if (FirebaseAuth.getInstance().currentUser !== null) {
            if (!FirebaseAuth.getInstance().currentUser!!.isAnonymous  && FirebaseAuth.getInstance().currentUser!!.email!= null) {
                if (loginUser == null) {

                    if (c != null) {
                        this.displayErrorAuthFirebase(c)
                    }
                    return anonymousUser ?: ABFUser(c)

                } else {
                    return loginUser!!
                }
            } else {
                if (anonymousUser != null) {
                    return anonymousUser!!
                }
                if (c != null) {
                    this.displayErrorAuthFirebase(c)
                }
                return loginUser ?: ABFUser(c)
            }
        }
        // no firebase user signed in
        return ABFUser(c)
    }

    /**
     * If no entry has status 1, no fetch callback will run, so initOver is set here. Otherwise it
     * is set on the first fetch answered (for an event, just before add()), so every fetched event
     * reaches newEvent.
     */
    fun initEventArray(c: Context, completion: ((Boolean) -> Boolean)? = null) {
        // Old events are handed to their delegates before the list is replaced at the assignment
        // below.
        for (event in events) {
            event.uiEventDelegate?.deleteEvent(event)
        }

        // Only entries with status 1 are fetched. For example, {a:1, b:0, c:1} gives 2, so
        // initOver stays false until a fetch answers.
        var available = 0
        currentUser(c).event_available.forEach { (_, status) ->
            if (status == 1) {
                available += 1
            }
        }

        if (available == 0) {
            initOver = true
        }

        events = ArrayList<ABFEvent>()
        currentUser(c).event_available.forEach { (eventId, status) ->
            if (status == 1) {
                ABFEvent.getFromDB(c, eventId){ event ->
                    if (event != null) {

                        this.initOver = true
                        this.add(event, true)

                    } else {
                        // An event that can't be loaded is marked 0 so it isn't counted as
                        // available again; it ends the loading as a loaded one does.
                        this.currentUser(c).event_available[eventId] = 0
                        this.initOver = true
                    }

                }


            }
        }

        // Runs right after the fetches are started, before any of them has answered.
        completion?.invoke(true)
    }


    fun add(event: ABFEvent, refresh: Boolean=false){
        // The delegate is taken from the shared instance, which overwrites any delegate the event
        // already had.
        event.uiEventDelegate = sharedInstance.eventDelegate

        // Events match by id_firebase. A duplicate keeps the entry already in the list and only
        // triggers a re-sort.
        val i = this.getIndexForEvent(event.id_firebase)
        if (i == -1) {
            events.add(event)
            sortEvent()
            if (this.initOver ) {
                sharedInstance.eventDelegate?.newEvent(event, refresh)
            }
        } else {
            sortEvent()
        }
    }

    fun delete(event: ABFEvent){
        // Only the delegate is told; the events list itself is not changed here apart from the
        // re-sort.
        event.uiEventDelegate?.deleteEvent(event)
        sortEvent()
    }

    fun setUIDelegateForAllEvent(delegateUI: ABFEventDelegate) {
        for (event in events) {
            event.uiEventDelegate = delegateUI
        }
    }

    fun setUIDelegate(event: ABFEvent, delegateUI: ABFEventDelegate) {
        event.uiEventDelegate = delegateUI
    }

    /**
     * Linear search over the current list; returns -1 when no event has that id.
     */
    fun getIndexForEvent(id_event: String): Int {
        var index = 0
        for (event in this.events) {
            if (event.id_firebase == id_event) {
                return index
            }
            index += 1
        }
        return -1
    }

    fun sortEvent(){
        // Sorts ascending by date, then by status, and reverses the result, so the latest date
        // comes first and higher status wins among equal dates. For example, dates 1, 3, 2 end up
        // as 3, 2, 1.
        this.events = this.events.sortedWith(compareBy({it.date}, {it.status})).reversed().toMutableList()
    }

    companion object {
        val kWidthPicture = 700.0
        /**
         * Shared instance read directly by add, isOnline and the auth listener.
         */
        val sharedInstance = DataManager()

        /**
         * Queues a notification by writing a record to the database. Nothing is written when the
         * token list is empty.
         */
        fun sendNotifications(title: String, body: String, tokens: List<String>, event: ABFEvent) {
            if (tokens.isEmpty()) { return }

            val mRootRef = FirebaseDatabase.getInstance().reference

            // push creates a new unique child key, so each call adds a separate message instead of
            // overwriting an earlier one.
            val ref = mRootRef.child("/notifications/messages/").push()

            val map: MutableMap<String, Any> = HashMap()
            map["title"] = title

            map["event_id"] = event.id_firebase
            map["event_name"] = event.name
            map["body"] = body

            map["tokens"] = tokens

            // The write result is only printed to standard output and is not reported back to the
            // caller.
            ref.updateChildren(map) { databaseError: DatabaseError?, _: DatabaseReference ->
                val statusString = databaseError?.toString() ?: "no error"
                print(statusString)
            }

        }
    }

}

/*
 * Keeps one shared expense event in memory, keeps it in step with a Firebase Realtime Database
 * node, and works out who owes whom from its expenses. An event starts empty from init and is
 * filled by initFromDB from a snapshot. save writes it back: the first time it pushes a new key
 * and attaches listeners through setListener, and it saves each user and expense under the event
 * id. Per-path child listeners and updateFromDB apply remote changes to users, expenses, recurring
 * expenses and the sharing maps, report them to uiEventDelegate, and are detached again by
 * removeListener. The balance methods take each user's paid and consumed share per expense from
 * even, unequal, percentage or slice splits, check that each expense adds up, and reduce the
 * results to per-pair debts cached in balanceEvent, while the companion loads events by id and
 * handles joining an event through a sharing link.
 */
package gardeto.co.splitexpenses.Datas

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Date
import kotlin.random.Random
import gardeto.co.splitexpenses.MyApp
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity
import unnamed.DateFunction
import unnamed.Invite

/**
 * Implements FireBaseDataProtocol through classToDictionary. The Context given here is kept in
 * context and passed to every ABFUser and ABFExpense built from snapshots, to DataManager's
 * currentUser lookups and to storage uploads.
 */
class ABFEvent(c: Context): FireBaseDataProtocol {
    var theme: EventBackgroundType
    var id_firebase: String
    var status: EventStatus
    var currency: String
    var exported: Boolean
    var exported_url: String
    var exported_simple: Boolean
    var name: String
    var place: String // location
    var icon: String?
    var date: Date
    var users: MutableList<ABFUser>
    var expenses: MutableList<ABFExpense>
    var expensesRepeat: MutableList<ABFExpense>
    var custom_categories: MutableList<String>
    /**
     * Cache of the last computed debts, keyed by user id. simpleBalanceForEvent and
     * balanceForEvent each overwrite it with their own layout, and balanceForEvent(false) hands it
     * back unchanged.
     */
    var balanceEvent: HashMap<String, MutableList<ABFUserBalance>>
    /**
     * Storage path of the event photo. Null means no photo, and classToDictionary builds a path
     * from the event id once photo_data holds bytes.
     */
    var photo_path: String?
    var photo_data: ByteArray?
    var premium: EventPremiumStatus
    /**
     * Sharing state per key: user ids, the "Public" entry that decides whether any sharing link
     * opens the event, and the "linkId_" entries made by saveSharingLink. classToDictionary writes
     * it as numbers under Sharing_user.
     */
    var sharingUser: HashMap<String, SharingStatus>
    /**
     * Link URLs keyed by the same "linkId_" keys used in sharingUser. setListenerRemoveSharingUser
     * and accessEventAfterSharing remove both entries together.
     */
    var sharingLink: HashMap<String, String>
    /**
     * Colours derived from theme. initFromDB rebuilds it right after reading id_theme.
     */
    var themeColor: ColorEvent

    var context: Context

    /**
     * Receives change notices for new, updated and deleted users and expenses, event updates and
     * collaborator reloads. When it is null nobody is told, since every call site skips a null
     * delegate.
     */
    var uiEventDelegate: ABFEventDelegate? = null
    /**
     * Reference to this event's node; save sets it for a new event. setListener attaches
     * childListener to it and removeListener detaches it.
     */
    var dbReference: DatabaseReference? = null
    /**
     * Whole-node listener that passes each changed direct child to updateFromDB.
     */
    var childListener: ChildEventListener? = null
    // The listeners that the setListener* methods attach to the event's paths, for removeListener.
    var pathListeners: MutableList<Pair<DatabaseReference, ChildEventListener>> = mutableListOf()

    /**
     * Sets every field to its value for a new event. When the signed-in user has an id, it also
     * adds them as owner with "Public" accepted. photo_path ends up null and photo_data empty, so
     * no photo path is written until bytes are set.
     */
    init {
        this.context = c
        theme = EventBackgroundType.Green
        id_firebase = ""
        status = EventStatus.Open
        currency = "EUR"
        exported_url = ""
        name = ""
        place = ""
        date = Date()
        users = mutableListOf()
        expenses = mutableListOf()
        expensesRepeat = mutableListOf()
        custom_categories = mutableListOf()
        balanceEvent = hashMapOf()
        photo_path = ""
        photo_data = byteArrayOf()
        premium = EventPremiumStatus.classic
        sharingUser = hashMapOf()
        sharingLink = hashMapOf()
        themeColor = ColorEvent(EventBackgroundType.Green)
        photo_path = null
        theme = EventBackgroundType.Green
        id_firebase = ""
        status = EventStatus.Open
        premium = EventPremiumStatus.classic
        currency = "EUR"
        exported = false
        exported_simple = false
        exported_url = ""
        name = ""
        place = ""
        icon = ""
        users = mutableListOf()
        expenses = mutableListOf()
        expensesRepeat = mutableListOf()
        custom_categories = mutableListOf()
        sharingUser = hashMapOf()
        addSharingUserForAdminUser()
    }

    /**
     * A snapshot with no value, such as an event node that does not exist, leaves the init
     * defaults in place, owner entry included.
     */
    constructor(c: Context, datas: DataSnapshot): this(c) {
        if (datas.value == null) {
            return
        }

        initFromDB(datas)
    }

    /**
     * Fills a fresh event from its snapshot. Scalar fields fall back to defaults when missing;
     * users, expenses, recurring expenses and categories are appended to the lists init created;
     * and the photo is fetched in the background. Because it appends, a second call on the same
     * object would duplicate those entries.
     */
    fun initFromDB(datas: DataSnapshot) {
        this.theme = EventBackgroundType.initFromDB(FirebaseTools.getString("id_theme", datas) ?: "")
        this.themeColor = ColorEvent(this.theme)

        // The event id is the snapshot's own key, and the !! expects a snapshot of a child node
        // rather than of the database root.
        id_firebase = datas.key!!
        // A missing status or premium value reads as 0 and is mapped through the enums' value
        // functions.
        status = EventStatus.value(FirebaseTools.getInt("status", datas) ?: 0)
        val qPremium = FirebaseTools.getInt("premium", datas)
        premium = EventPremiumStatus.value(qPremium ?: 0)
        currency = FirebaseTools.getString("currency", datas) ?: ""
        exported = FirebaseTools.getBoolean("exported", datas) ?: false
        exported_url = FirebaseTools.getString("exported_url", datas) ?: ""
        exported_simple = FirebaseTools.getBoolean("exported_simple", datas) ?: false
        name = FirebaseTools.getString("name", datas) ?: ""
        place = FirebaseTools.getString("place", datas) ?: ""
        date = FirebaseTools.getDate("date", datas) ?: Date()

        for (uSnap in datas.child("Users").children) {
            users.add(ABFUser(context, uSnap))
        }

        // The stored entries replace the admin entries that init put in for a new event.
        sharingUser.clear()
        for (snap in datas.child("Sharing_user").children) {
            if (snap == null || snap.key == null) {
                continue
            }
            if (snap.key!!.isNotEmpty() && snap.key != null) {
                sharingUser[snap.key!!] = SharingStatus.value(FirebaseTools.getInt(snap.key!!, snap) ?: 0)
            }
        }
        for (snap in datas.child("Sharing_link").children) {
            sharingLink[snap.key!!] = FirebaseTools.getString(snap.key!!, snap) ?: ""
        }

        // add re-sorts by date after each insert, so the list is newest first once the loop ends.
        for (eSnap in datas.child("Expenses").children) {
            this.add(ABFExpense(context, eSnap))
        }

        for (eRepeatSnap in datas.child("Expenses_recurring").children) {
            this.addExpenseRepeat(ABFExpense(context, eRepeatSnap))
        }

        for (cSnap in datas.child("custom_categories").children) {
            // Each stored category must be a string, or the cast throws.
            this.custom_categories.add(cSnap.value as String)
        }

        // The icon name is lowercased, and a missing one becomes the empty string.
        icon = FirebaseTools.getString("icon", datas)?.lowercase() ?: ""

        photo_path = FirebaseTools.getString("photo_path", datas)

        // check bad save and reset photo_path
        if (photo_path == FirebaseTools.kEventsPath + ".jpeg") {
            // This is exactly the path classToDictionary builds while id_firebase is still empty.
            // Clearing it lets the next save build a path that contains the real id.
            photo_path = ""
        } else {
            if (photo_path != null && photo_path != "") {
                photo_data = byteArrayOf()
                // The download finishes later, and photo_data stays empty until then. An empty
                // result clears the path and saves the event so the empty file is no longer
                // referenced. A non-empty result is stored and reported through updateEvent, and a
                // null result changes nothing.
                FirebaseTools.getDatasFromStorage(photo_path!!) { data ->
                    if (data != null) {
                        if (data.size == 0) {
                            photo_path = ""
                            save()
                        } else {
                            photo_data = data
                            uiEventDelegate?.updateEvent(this)
                        }
                    }
                }
            }
        }

        // add the admin user if no sharing user is stored
        if (this.sharingUser.keys.size == 0) {
            // sharingUser is empty here because the stored node had no entries. The signed-in user
            // becomes owner, "Public" is accepted, and save writes both back at once.
            addSharingUserForAdminUser()
            save()
        }

    }

    /**
     * Starts each user's own photo load; what happens with the result is up to ABFUser.
     */
    fun getUserPhoto() {
        for (user in users) {
            user.getPhotoFromStorage()
        }
    }

    /**
     * Resets the date to now and saves by default. DataManager then re-sorts its events, and that
     * also happens when save is false.
     */
    fun updateDateToNow(save: Boolean = true) {
        date = Date()
        if (save) {
            save()
        }
        // update List Event
        DataManager.sharedInstance.sortEvent()
    }

    /**
     * Only runs when the current user has an id. Marking "Public" accepted means
     * accessEventAfterSharing lets any link into a new event until setPublicSharing(false) is
     * called.
     */
    private fun addSharingUserForAdminUser() {
        if (DataManager.sharedInstance.currentUser(context).id_firebase != "") {
            sharingUser[DataManager.sharedInstance.currentUser(context).id_firebase] = SharingStatus.owner
            sharingUser["Public"] = SharingStatus.accepted
        }
    }

    /**
     * Applies one changed direct child of the event node, as delivered by childListener, and
     * chooses the field by the child's key. A scalar field only changes when the value has the
     * expected type and differs from the current one. Any such change sets forUpdate, so
     * updateEvent fires once at the end. Users, Sharing_user, Sharing_link and custom_categories
     * notify the delegate themselves.
     */
    fun updateFromDB(datas: DataSnapshot) {
        var forUpdate = false
        var value: Any?

        if (datas.key == "id_theme") {
            value = datas.value
            if (value is String) {
                if (this.theme.rawValue() != value) {
                    forUpdate = true
                    this.theme = EventBackgroundType.initFromDB(value)
                }
            }
        }

        if (datas.key == "status") {
            value = datas.value
            // Realtime Database returns whole numbers as Long, so status and premium are read as
            // Long and narrowed to Int.
            if (value is Long) {
                if (status != EventStatus.value(value.toInt())) {
                    forUpdate = true
                    status = EventStatus.value(value.toInt())
                }
            }
        }

        if (datas.key == "premium") {
            value = datas.value
            if (value is Long) {
                if (premium != EventPremiumStatus.value(value.toInt())) {
                    forUpdate = true
                    premium = EventPremiumStatus.value(value.toInt())
                }
            }
        }

        if (datas.key == "currency") {
            value = datas.value
            if (value is String) {
                if (currency != value) {
                    forUpdate = true
                    currency = value
                }
            }
        }

        if (datas.key == "exported") {
            value = datas.value
            if (value is Boolean) {
                if (exported != value) {
                    forUpdate = true
                    exported = value
                }
            }
        }

        if (datas.key == "exported_simple") {
            value = datas.value
            if (value is Boolean) {
                if (exported_simple != value) {
                    forUpdate = true
                    exported_simple = value
                }
            }
        }

        if (datas.key == "exported_url") {
            value = datas.value
            if (value is String) {
                if (exported_url != value) {
                    forUpdate = true
                    exported_url = value
                }
            }
        }

        if (datas.key == "name") {
            value = datas.value
            if (value is String) {
                if (name != value) {
                    forUpdate = true
                    name = value
                }
            }
        }

        if (datas.key == "place") {
            value = datas.value
            if (value is String) {
                if (place != value) {
                    forUpdate = true
                    place = value
                }
            }
        }

        if (datas.key == "date") {
            // The date child must hold a string that fromFirebase can parse, or the cast or the !!
            // below throws.
            val dataDate = DateFunction.sharedInstance.fromFirebase(datas.value as String)
            if (date != dataDate) {
                date = dataDate!!
                forUpdate = true
            }
        }

        // Each user in the changed Users node is matched by id. A known user updates itself and is
        // reported with updateUser; an unknown one is built, appended and reported with newUser.
        // Users missing from the snapshot stay in the list, because setListenerRemoveUser handles
        // removals.
        if (datas.key == "Users") {
            for (userSnap in datas.children) {
                var isUpdate = false
                users.forEach {
                    if (userSnap.key == it.id_firebase) {
                        it.updateFromDB(userSnap)
                        isUpdate = true
                        uiEventDelegate?.updateUser(it)
                    }
                }
                if (!isUpdate) {
                    val user = ABFUser(this.context, userSnap)
                    users.add(user)
                    uiEventDelegate?.newUser(user)
                }
            }
        }

        // Entries are updated or added by reading each key from the parent snapshot. Keys that
        // disappeared are not removed here; setListenerRemoveSharingUser does that.
        if (datas.key == "Sharing_user") {
            for (snap in datas.children) {
                if (snap == null || snap.key == null) {
                    // This return leaves updateFromDB entirely, so neither
                    // reloadCollaborateUserData nor a pending updateEvent runs for this snapshot.
                    return
                }
                if (snap.key!!.isEmpty()) {
                    return
                }
                var found = false
                sharingUser.keys.forEach {
                    if (snap.key == it) {
                        sharingUser[it] = SharingStatus.value(FirebaseTools.getInt(it, datas) ?: 0)
                        found = true
                        return@forEach
                    }
                }
                if (!found) {
                    sharingUser[snap.key!!] = SharingStatus.value(FirebaseTools.getInt(snap.key!!, datas) ?: 0)
                }
            }
            uiEventDelegate?.reloadCollaborateUserData()
        }

        if (datas.key == "custom_categories") {
            for (snap in datas.children) {
                if (snap == null || snap.key == null) {
                    return
                }
                if (snap.key!!.isEmpty()) {
                    return
                }
                this.custom_categories.indexOf(snap.value)
            }
            uiEventDelegate?.reloadCollaborateUserData()
        }


        // Same update-or-add pass for link URLs; each child needs a key for the !! below.
        if (datas.key == "Sharing_link") {
            for (snap in datas.children) {
                var found = false
                sharingLink.keys.forEach {
                    if (snap.key == it) {
                        sharingLink[it] = FirebaseTools.getString(it, datas) ?: ""
                        found = true
                        return@forEach
                    }
                }
                if (found) {
                    continue
                }
                sharingLink[snap.key!!] = FirebaseTools.getString(snap.key!!, datas) ?: ""
            }
            uiEventDelegate?.reloadCollaborateUserData()
        }

        if (forUpdate) {
            uiEventDelegate?.updateEvent(this)
        }
    }

    /**
     * Attaches the seven per-path listeners, each recorded in pathListeners, and then
     * childListener on dbReference. dbReference must be set first, or childListener is built but
     * never attached. Each call adds a new set of listeners, so calls should be paired with
     * removeListener.
     */
    fun setListener() {
        setListenerAddUser()
        setListenerAddExpense()
        setListenerAddExpenseRepeat()
        setListenerRemoveExpense()
        setListenerRemoveExpenseRepeat()
        setListenerRemoveUser()
        setListenerRemoveSharingUser()

        // Only onChildChanged acts, because added and removed children of the event node are
        // handled by the per-path listeners.
        this.childListener = object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildChanged(dataSnapShot: DataSnapshot, previousChildName: String?) {
                updateFromDB(dataSnapShot)
            }

            override fun onChildMoved(dataSnapShot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildRemoved(dataSnapShot: DataSnapshot) {

            }
        }
        // Nothing is attached while dbReference is null.
        dbReference?.addChildEventListener(childListener!!)
    }

    /**
     * Detaches every listener recorded by the setListener* methods, empties the list, and then
     * detaches childListener. When dbReference is set, setListener must have run first, because
     * childListener is then dereferenced with !!.
     */
    fun removeListener() {
        val database = FirebaseDatabase.getInstance().getReference()
        val usersRef = database.child(FirebaseTools.kEventsPath + id_firebase + FirebaseTools.kUsersPath)
        usersRef.keepSynced(true)
        // Each recorded pair holds the reference and the listener that was attached to it.
        pathListeners.forEach { it.first.removeEventListener(it.second) }
        pathListeners.clear()
        dbReference?.removeEventListener(childListener!!)
    }

    /**
     * onChildAdded fires once for each user already stored when the listener attaches, and again
     * for each later addition. A user already in the list updates itself without a delegate call,
     * so it is not shown twice. Only unknown users are appended and reported with newUser.
     */
    fun setListenerAddUser() {
        val db = FirebaseDatabase.getInstance().getReference()
        val usersRef = db.child(FirebaseTools.kEventsPath + id_firebase + FirebaseTools.kUsersPath)
        pathListeners.add(usersRef to usersRef.addChildEventListener(object: ChildEventListener {
            override fun onChildAdded(dataSnapShot: DataSnapshot, previousChildName: String?) {
                if (dataSnapShot.key == null || dataSnapShot.key == "") {
                    return
                }
                var index = this@ABFEvent.getIndexForUser(dataSnapShot.key!!)
                if (index != -1) {
                    users[index].updateFromDB(dataSnapShot)
                    return
                }
                val user = ABFUser(context, dataSnapShot)
                users.add(user)
                uiEventDelegate?.newUser(user)
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }))
    }

    /**
     * Same pattern for expenses. add keeps the list sorted by date, so an index is looked up by id
     * each time rather than kept.
     */
    fun setListenerAddExpense() {
        val db = FirebaseDatabase.getInstance().getReference()
        val expensesRef = db.child(FirebaseTools.kEventsPath + id_firebase + FirebaseTools.kExpensesPath)
        pathListeners.add(expensesRef to expensesRef.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.key == null || snapshot.key == "") {
                    return
                }
                var index = this@ABFEvent.getIndexForExpense(snapshot.key!!)
                // getIndexForExpense never returns null; -1 means the id is not in the list.
                if (index != null && index != -1) {
                    expenses[index].updateFromDB(snapshot)
                    return
                }
                val expense = ABFExpense(context, snapshot)
                add(expense)
                this@ABFEvent.uiEventDelegate?.newExpense(expense)
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                // An unknown id makes getOrNull return null, and the change is ignored.
                // updateExpense is only called when the expense's own updateFromDB reports a
                // change.
                val expense = expenses.getOrNull(this@ABFEvent.getIndexForExpense(snapshot.key!!) ?: -1) ?: return
                if (expense.updateFromDB(snapshot)) this@ABFEvent.uiEventDelegate?.updateExpense(expense)
            }
            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }))
    }

    /**
     * Mirror of setListenerAddExpense for the recurring expenses path. New recurring expenses are
     * also reported through newExpense.
     */
    fun setListenerAddExpenseRepeat() {
        val db = FirebaseDatabase.getInstance().getReference()
        val expensesRef = db.child(FirebaseTools.kEventsPath + id_firebase + FirebaseTools.kExpensesRepeatPath)
        pathListeners.add(expensesRef to expensesRef.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.key == null || snapshot.key == "") {
                    return
                }
                var index = this@ABFEvent.getIndexForExpenseRepeat(snapshot.key!!)
                if (index != null && index != -1) {
                    expensesRepeat[index].updateFromDB(snapshot)
                    return
                }
                val expense = ABFExpense(context, snapshot)
                addExpenseRepeat(expense)
                this@ABFEvent.uiEventDelegate?.newExpense(expense)
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                val expense = expensesRepeat.getOrNull(this@ABFEvent.getIndexForExpenseRepeat(snapshot.key!!) ?: -1) ?: return
                if (expense.updateFromDB(snapshot)) this@ABFEvent.uiEventDelegate?.updateExpense(expense)
            }
            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }))
    }

    /**
     * Drops a removed expense from the list and reports it with deleteExpense.
     */
    fun setListenerRemoveExpense() {
        val db = FirebaseDatabase.getInstance().getReference()
        val expensesRef = db.child(FirebaseTools.kEventsPath + id_firebase + FirebaseTools.kExpensesPath)
        pathListeners.add(expensesRef to expensesRef.addChildEventListener(object : ChildEventListener {
            override fun onChildRemoved(dataSnapShot: DataSnapshot) {
                // delete() sets status to Delete before removing the event node, so the removals
                // that follow are not reported one expense at a time.
                if (status == EventStatus.Delete) {
                    return
                }
                var index = this@ABFEvent.getIndexForExpense(dataSnapShot.key!!)
                if (index != null && index != -1) {
                    val expense = this@ABFEvent.expenses[index]
                    this@ABFEvent.expenses.removeAt(index)

                    this@ABFEvent.uiEventDelegate?.deleteExpense(expense)
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }))
    }

    fun setListenerRemoveExpenseRepeat() {
        val db = FirebaseDatabase.getInstance().getReference()
        val expensesRef = db.child(FirebaseTools.kEventsPath + id_firebase + FirebaseTools.kExpensesRepeatPath)
        pathListeners.add(expensesRef to expensesRef.addChildEventListener(object : ChildEventListener {
            override fun onChildRemoved(dataSnapShot: DataSnapshot) {
                if (status == EventStatus.Delete) {
                    return
                }
                var index = this@ABFEvent.getIndexForExpenseRepeat(dataSnapShot.key!!)
                if (index != null && index != -1) {
                    val expense = this@ABFEvent.expensesRepeat[index]
                    this@ABFEvent.expensesRepeat.removeAt(index)

                    this@ABFEvent.uiEventDelegate?.deleteExpense(expense)
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }))
    }

    /**
     * Handles a user removed from the Users path; the same Delete guard skips removals caused by
     * delete().
     */
    fun setListenerRemoveUser() {
        val db = FirebaseDatabase.getInstance().getReference()
        val usersRef = db.child(FirebaseTools.kEventsPath + id_firebase + FirebaseTools.kUsersPath)
        pathListeners.add(usersRef to usersRef.addChildEventListener(object : ChildEventListener {
            override fun onChildRemoved(dataSnapShot: DataSnapshot) {
                if (status == EventStatus.Delete) {
                    return
                }
                var index = this@ABFEvent.getIndexForUser(dataSnapShot.key!!)
                if (index != -1) {
                    val user = this@ABFEvent.users[index]
                    // When the user has its own delegate, that delegate and the event delegate are
                    // told, but the user stays in the list here. Without one, the user is removed
                    // from the list before the event delegate is told.
                    if (user.uiUserDelegate != null) {
                        user.uiUserDelegate?.deleteUser(user)
                        if (this@ABFEvent.uiEventDelegate != null) {
                            this@ABFEvent.uiEventDelegate?.deleteUser(user)
                        }
                    } else {
                        this@ABFEvent.users.removeAt(index)
                        this@ABFEvent.uiEventDelegate?.deleteUser(user)
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }))
    }

    /**
     * Listens on the Sharing_user path for removals only.
     */
    fun setListenerRemoveSharingUser() {
        val db = FirebaseDatabase.getInstance().getReference()
        val usersRef = db.child(FirebaseTools.kEventsPath + id_firebase + FirebaseTools.kSharingUserPath)
        pathListeners.add(usersRef to usersRef.addChildEventListener(object : ChildEventListener {
            override fun onChildRemoved(snapshot: DataSnapshot) {
                if (status == EventStatus.Delete) {
                    return
                }
                // A removal is handled only for a key known in sharingUser. If the removed key is
                // the current user, that user's access to this event is revoked.
                if (sharingUser.containsKey(snapshot.key)) {
                    // If the current user lost its entry, DataManager's current user loses access
                    // to this event id.
                    if (DataManager.sharedInstance.currentUser(this@ABFEvent.context).id_firebase == snapshot.key) {
                        DataManager.sharedInstance.currentUser(this@ABFEvent.context).disableAccess(id_firebase)
                    }
                    sharingUser.remove(snapshot.key)
                    sharingLink.remove(snapshot.key)
                    uiEventDelegate?.reloadCollaborateUserData()
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }))
    }

    /**
     * Full save with no completion.
     */
    fun save() {
        save(false, null)
    }

    /**
     * Writes the event fields first, then, on success, each user, expense and recurring expense.
     * completion gets the event id after the server answers, or right away when offline, and
     * isCompletionRun keeps it from running twice. The current user is granted access to the id in
     * every case.
     */
    fun save(onlyEventData: Boolean? = false, completion: ((id: String) -> Unit)?) {
        var isCompletionRun = false
        val dbRef = FirebaseDatabase.getInstance().getReference()
        val eventsRef = dbRef.child(FirebaseTools.kEventsPath)

        // An event with neither icon nor photo path gets an icon name picked at random from
        // getIcons.
        if (this.icon == null && this.photo_path == null) {
            val index = Random.nextInt(ABFEvent.getIcons().size)
            this.icon = ABFEvent.getIcons()[index]
        }

        if (id_firebase == "") {
            // push creates a new unique key under the events path. It becomes id_firebase before
            // classToDictionary runs, so any photo path built there contains the real id.
            val eventRef = eventsRef.push()
            eventRef.keepSynced(true)
            id_firebase = eventRef.key!!
            // A new event follows the database from now on, as a loaded one does (GetFromDBListener).
            dbReference = eventRef
            // Listeners are attached before the first write. A user or expense that later arrives
            // on the listened paths and is already in the lists is matched by id and updated, not
            // added again.
            setListener()
            // setValue replaces the whole node. Users and expenses are not in the dictionary and
            // are saved one by one only after this write succeeds, so the write cannot erase them.
            eventRef.setValue(classToDictionary()) { err, _ ->
                print(err ?: "event " + id_firebase + " saved - no error")
                if (photo_path != null && photo_data != null) {
                    FirebaseTools.saveOnStorage(context, photo_data!!, photo_path!!)
                }
                if (err == null) {
                    users.forEach { user -> user.save(id_firebase) }
                    expenses.forEach { expense -> expense.save(id_firebase) }
                    expensesRepeat.forEach { expense -> expense.save(id_firebase) }
                    if (photo_path != null && photo_data != null) {
                        FirebaseTools.saveOnStorage(context, photo_data!!, photo_path!!)
                    }
                }
                // If the offline branch below already ran completion, the flag keeps it from
                // running a second time.
                if (completion != null && !isCompletionRun) {
                    completion(id_firebase)
                }
            }
        } else {
            val eventDict = classToDictionary()
            val eventRef = eventsRef.child(id_firebase)
            eventRef.keepSynced(true)
            // updateChildren replaces only the keys in the dictionary, each as a whole.
            // Sharing_user and Sharing_link on the server therefore become exactly the local maps,
            // while users and expenses are left to their own saves.
            eventRef.updateChildren(eventDict) { err, _ ->
                print(err ?: "no error")
                if (photo_path != null && photo_data != null) {
                    FirebaseTools.saveOnStorage(context, photo_data!!, photo_path!!)
                }
                if (err == null) {
                    users.forEach {
                        it.save(id_firebase)
                    }
                    expenses.forEach {
                        it.save(id_firebase)
                    }
                    expensesRepeat.forEach {
                        it.save(id_firebase)
                    }
                }
                if (completion != null && !isCompletionRun) {
                    completion(id_firebase)
                }
            }
        }

        // Offline, Firebase keeps the write and only calls back once it reaches the server, so
        // completion runs now and the flag blocks the later call.
        if (!DataManager.sharedInstance.isOnline()) {
            isCompletionRun = true
            completion?.invoke(id_firebase)
        }

        // Runs right away, whether or not the write has reached the server.
        DataManager.sharedInstance.currentUser(context).grantAccess(id_firebase)
    }

    /**
     * Registers a link under "linkId_" plus link_id, with its url in sharingLink and not_open in
     * sharingUser; accessEventAfterSharing accepts such an unused entry. After the save, the url
     * goes to success_completion.
     */
    fun saveSharingLink(link_id: String, url: String, success_completion: ((String?) -> Unit)?) {
        sharingLink["linkId_" + link_id] = url
        sharingUser["linkId_" + link_id] = SharingStatus.not_open
        this.save(false) {
            success_completion?.invoke(url)
        }
    }

    /**
     * Builds the map written to the event node: scalar fields, the theme id, status and premium
     * numbers, the sharing maps, the categories and the date as DateFunction formats it. Users and
     * expenses are left out, since their own save methods write them.
     */
    override fun classToDictionary(): HashMap<String, Any> {
        var dict = hashMapOf(
            Pair("currency", currency),
            Pair("exported", exported),
            Pair("exported_url", exported_url),
            Pair("exported_simple", exported_simple),
            Pair("id_theme", theme.rawValue()),
            Pair("status", status.value()),
            Pair("premium", premium.value()),
            Pair("name", name),
            Pair("icon", icon),
            Pair("Sharing_link", sharingLink),
            Pair("custom_categories", custom_categories),
            Pair("date", DateFunction.sharedInstance.toFirebase(date)),
            Pair("place", place)
        ) as HashMap<String, Any>

        // Statuses are stored by their numeric value, and entries whose value is null are skipped.
        val allSharingUser = HashMap<String, Int>()
        sharingUser.keys.forEach {
            val value = sharingUser[it]?.value()
            if (value != null) {
                allSharingUser[it] = value
            }
        }

        dict["Sharing_user"] = allSharingUser

        // photo_path is only written when photo bytes exist. An empty, missing or id-less path is
        // rebuilt as events path plus id plus ".jpeg", and this changes the field itself, not just
        // the map.
        if (photo_data != null && photo_data!!.size > 0) {
            if (photo_path == null || photo_path == "" || photo_path == FirebaseTools.kEventsPath + ".jpeg") {
                photo_path = FirebaseTools.kEventsPath + id_firebase + ".jpeg"
            }
            dict["photo_path"] = photo_path!!
        }

        return dict
    }

    /**
     * Inserts and re-sorts at once, so expenses stays newest first after every add.
     */
    fun add(expense: ABFExpense) {
        this.expenses.add(expense)
        this.sortExpenses()
    }

    fun addExpenseRepeat(expenseRepeat: ABFExpense) {
        this.expensesRepeat.add(expenseRepeat)
        this.sortExpensesRepeat()
    }

    /**
     * Each state change re-sorts DataManager's events before the save, so the list changes at once
     * even when the write waits for the network.
     */
    fun close(completion: ((id: String) -> Unit)? = null) {
        status = EventStatus.Close
        DataManager.sharedInstance.sortEvent()
        this.save(false, completion)
    }

    fun reopen(completion: ((id: String) -> Unit)? = null) {
        status = EventStatus.Open
        DataManager.sharedInstance.sortEvent()
        this.save(false, completion)
    }

    fun archive(completion: ((id: String) -> Unit)? = null) {
        status = EventStatus.Archive
        DataManager.sharedInstance.sortEvent()
        this.save(false, completion)
    }

    fun unarchive(completion: ((id: String) -> Unit)? = null) {
        status = EventStatus.Open
        DataManager.sharedInstance.sortEvent()
        this.save(false, completion)
    }

    /**
     * Copies the event to the deleted-events path, has users and expenses save with the Delete
     * status, uploads the photo and removes the live node. An unsaved event, with an empty id, is
     * left alone.
     */
    fun delete(completion: ((id: String) -> Unit)? = null) {
        if (id_firebase == "") {
            return
        }

        var isCompletionRun = false
        // Setting Delete first makes the remove listeners ignore the child removals that
        // removeValue causes below.
        status = EventStatus.Delete

        val dbRef = FirebaseDatabase.getInstance().getReference()
        val deletedEventsRef = dbRef.child(FirebaseTools.kEventsDeletePath)
        val eventDict = this.classToDictionary()
        deletedEventsRef.child(id_firebase).setValue(eventDict) { err, _ ->
            print(err ?: "no error")
            if (err == null) {
                users.forEach { it.save(id_firebase, status) }
                expenses.forEach { it.save(id_firebase, status) }
                expensesRepeat.forEach { it.save(id_firebase, status) }
                if (photo_path != null && photo_data != null) {
                    FirebaseTools.saveOnStorage(context, photo_data!!, photo_path!!)
                }
                val eventsRef = dbRef.child(FirebaseTools.kEventsPath)
                if (id_firebase == "") {
                    return@setValue
                }
                // The live node is only removed once the copy has been written without error.
                eventsRef.child(id_firebase).removeValue()
            }
            if (completion != null && !isCompletionRun) {
                completion(id_firebase)
            }
        }

        // Same offline handling as save: completion runs now and the flag blocks the later call.
        if (!DataManager.sharedInstance.isOnline()) {
            isCompletionRun = true
            completion?.invoke(id_firebase)
        }

        // The current user loses access right away, before the server confirms.
        DataManager.sharedInstance.currentUser(context).disableAccess(id_firebase)
    }

    /**
     * The expense removes itself given the event id and status, and completion gets the removed
     * expense's id.
     */
    fun delete(expense: ABFExpense, completion: ((id_expense: String) -> Unit)? = null) {
        expense.deleteOnDB(id_firebase, this.status) { id_expense ->
            completion?.invoke(id_expense)
        }
    }

    /**
     * The user removes itself as an event user given the event id and status, and completion gets
     * the removed user's id.
     */
    fun delete(user: ABFUser, completion: ((id_user: String) -> Unit)? = null) {
        user.deleteOnDB(UserType.event, id_firebase, this.status) { id_user ->
            completion?.invoke(id_user)
        }
    }

    /**
     * Assigns a new list sorted newest first, so a reference to the previous expenses list held
     * elsewhere no longer follows this event.
     */
    fun sortExpenses() {
        this.expenses = this.expenses.sortedWith(compareByDescending { it.date }).toMutableList()
    }

    fun sortExpensesRepeat() {
        this.expensesRepeat = this.expensesRepeat.sortedWith(compareByDescending { it.date }).toMutableList()
    }

    /**
     * Setting "Public" to removed means link access depends only on the per-link entries in
     * accessEventAfterSharing; accepted lets any link in.
     */
    fun setPublicSharing(isPublic: Boolean) {
        sharingUser["Public"] = if (isPublic) SharingStatus.accepted else SharingStatus.removed
        save()
    }

    /**
     * Invite.shareEvent reports a url and a link id. saveSharingLink records and saves them before
     * success_completion gets the url.
     */
    fun shareEvent(context: Context, success_completion: ((String?) -> Unit)? = null) {
        Invite.shareEvent(context, id_firebase, name,
            { url, link_id ->
                this.saveSharingLink(link_id, url, success_completion)
            })
    }

    // ---- for balance -----
    fun getTotalSpend(): Double {
        // Sums amount over expenses that are not paybacks, with no split or rate applied.
        var total = 0.0
        this.expenses.forEach { expense -> if (!expense.payback) total += expense.amount }
        return total
    }

    /**
     * Position of an expense by id, or -1; the nullable return type never carries null.
     */
    fun getIndexForExpense(id_expense: String): Int? {
        var index = 0
        this.expenses.forEach {
            if (it.id_firebase == id_expense) {
                return index
            }
            index++
        }
        return -1
    }

    fun getIndexForExpenseRepeat(id_expense: String): Int? {
        var index = 0
        this.expensesRepeat.forEach {
            if (it.id_firebase == id_expense) {
                return index
            }
            index++
        }
        return -1
    }

    /**
     * Position of a user by id, or -1. The user listeners use it to tell known users from new
     * ones.
     */
    fun getIndexForUser(id_user: String): Int {
        var index = 0
        this.users.forEach {
            if (it.id_firebase == id_user) {
                return index
            }
            index++
        }
        return -1
    }

    fun getUser(key: String): ABFUser? {
        users.forEach {
            if (it.id_firebase == key) {
                return it
            }
        }
        return null
    }

    /**
     * Total this user paid across expenses, converted with each expense's rate. With withPayback
     * false, payback expenses are skipped, and the argument must not be null because of the !!.
     */
    fun getPayedExpense(user: ABFUser, withPayback: Boolean? = true): Double {
        var sum = 0.0
        this.expenses.forEach {
            if (!withPayback!! && it.payback) {
                return@forEach
            }
            if (withPayback || !it.payback) {
                sum += getShareAmountPayingByUser(user, it, true)
            }
        }
        return sum
    }

    /**
     * Total spent for this user, returned as a negative number: shares of 20 and 10 give -30. Uses
     * the same payback filter as getPayedExpense.
     */
    fun getExpensesShare(user: ABFUser, withPayback: Boolean? = true): Double {
        var sum = 0.0
        this.expenses.forEach {
            if (!withPayback!! && it.payback) {
                return@forEach
            }
            if (withPayback || !it.payback) {
                sum -= getShareAmountPaidForUser(user, it, true)
            }
        }
        return sum
    }

    /**
     * Payback expenses whose beneficiaries include this user; getPaybackSendExpense below does the
     * same for payers.
     */
    fun getPaybackReceivedExpense(user: ABFUser): MutableList<ABFExpense> {
        val list = mutableListOf<ABFExpense>()
        this.expenses.forEach { exp ->
            if (exp.payback) {
                exp.paid_for_user.forEach {
                    if (it == user.id_firebase) {
                        list.add(exp)
                        return@forEach
                    }
                }
            }
        }
        return list
    }

    fun getPaybackSendExpense(user: ABFUser): MutableList<ABFExpense> {
        val list = mutableListOf<ABFExpense>()
        this.expenses.forEach { exp ->
            if (exp.payback) {
                exp.paying_by_user.forEach {
                    if (it == user.id_firebase) {
                        list.add(exp)
                        return@forEach
                    }
                }
            }
        }
        return list
    }

    /**
     * Net position in event currency: what the user paid minus the share spent for them, so a
     * positive value means others owe them. If A pays 30 for A, B and C at one person each, A gets
     * +20 and B and C get -10. Any expense failing checkExpense makes the result NaN, even the
     * excluded one, because the check comes first.
     */
    fun getBalance(user: ABFUser, excludeExpense: ABFExpense? = null): Double {
        var sum = 0.0
        this.expenses.forEach {
            if (!checkExpense(it)) {
                return Double.NaN
            }
            if (excludeExpense != null) {
                if (it.id_firebase == excludeExpense.id_firebase) {
                    return@forEach
                }
            }
            sum += getShareAmountPayingByUser(user, it, true) - getShareAmountPaidForUser(user, it, true)
        }
        return sum
    }

    /**
     * Users ordered by getBalance, lowest first. The comparator recomputes both balances on every
     * comparison.
     */
    val userSortedByBalance: MutableList<ABFUser> get() {
        val users = mutableListOf<ABFUser>()
        users.addAll(this.users)
        if (users.count() > 1) {
            users.sortWith(object: Comparator<ABFUser> {
                override fun compare(a: ABFUser, b: ABFUser): Int {
                    return compareValues(getBalance(a), getBalance(b))
                }
            })
        }

        return users
    }

    /**
     * With no advanced entries the even split is used, otherwise the advanced one. onEventCurrency
     * multiplies the result by the expense rate, or by 1 when no rate is set.
     */
    fun getSharePayingByUserForExpense(user: ABFUser, expense: ABFExpense, onEventCurrency: Boolean = false): Double {
        return expense.paying_by_user_advanced.count()
            .let { if (it == 0) getSharePayingByUserForSimpleExpense(user, expense) else getSharePayingByUserForAdvancedExpense(user, expense) }
            .let { if (onEventCurrency) it * (expense.rate ?: 1.0) else it }
    }

    /**
     * Even split among payers, weighted by number_people, where payer ids with no matching user
     * are left out of the count. Example: 90 paid by A (1 person) and B (2 people) gives nbPeople
     * 3, so B pays 60. A user who is not a payer gets 0.
     */
    fun getSharePayingByUserForSimpleExpense(user: ABFUser, expense: ABFExpense): Double {
        var found = false
        var nbPeople = 0.0
        expense.paying_by_user.forEach {
            if (user.id_firebase == it) {
                found = true
            }
            if (getUser(it) != null) {
                nbPeople += getUser(it)!!.number_people
            }
        }
        if (found) {
            return (expense.amountEntry / nbPeople) * user.number_people
        }
        return 0.0
    }

    /**
     * Turns a share into an amount for percentage and slice splits. For other kinds the share
     * already is an amount.
     */
    fun getShareAmountPayingByUser(user: ABFUser, expense: ABFExpense, onEventCurrency: Boolean = false): Double {
         // For a percentage split the share is a percent: 25 on an amountEntry of 200 gives 50.
         if (expense.paying_by_user_advanced["type"] == SplittingType.Percentage.value()) {
            return expense.amountEntry * getSharePayingByUserForExpense(user, expense, onEventCurrency) / 100
        } else if (expense.paying_by_user_advanced["type"] == SplittingType.Slice.value()) {
            // For slices, the total counts the stored slices plus number_people for payers without
            // a stored value. Example: 120 with A holding 2 slices and B unlisted with 1 person
            // makes 3 slices, so A pays 80 and B pays 40.
            val userShare = getSharePayingByUserForExpense(user, expense, onEventCurrency)
            val payersWithoutAmount = mutableListOf<String>()
            expense.paying_by_user.forEach { payersWithoutAmount.add(it) }
            var nbPeopleShare = 0.0
            expense.paying_by_user_advanced.forEach { (key, value) ->
                if (key != "type") {
                    nbPeopleShare += value
                    payersWithoutAmount.remove(key)
                }
            }
            payersWithoutAmount.forEach {
                nbPeopleShare += getUser(it)?.number_people ?: 0.0
            }
            return expense.amountEntry * userShare / nbPeopleShare
        }
        return getSharePayingByUserForExpense(user, expense, onEventCurrency)
    }

    /**
     * Share of a payer under an advanced split. A stored value for the user wins; otherwise the
     * remainder is spread over payers without a stored value, weighted by number_people.
     * Non-payers get 0.
     */
    fun getSharePayingByUserForAdvancedExpense(user: ABFUser, expense: ABFExpense): Double {
        var foundInPayingUser = false
        expense.paying_by_user.forEach {
            if (user.id_firebase == it) {
                foundInPayingUser = true
            }
        }
        if (!foundInPayingUser) {
            return 0.0
        }
        // A stored value is the user's share as is: an amount, a percent or a slice count,
        // depending on the split kind.
        var amountAdvanced = expense.paying_by_user_advanced[user.id_firebase]
        if (amountAdvanced != null) {
            return amountAdvanced
        }

        // Payers with a stored value are removed so that totalRepartition counts only the people
        // who share the remainder.
        val payersWithoutAmount = mutableListOf<String>()
        expense.paying_by_user.forEach { payersWithoutAmount.add(it) }
        expense.paying_by_user_advanced.forEach { (key, _) ->
            val index = payersWithoutAmount.indexOf(key)
            if (index != -1) {
                payersWithoutAmount.removeAt(index)
            }
        }

        var totalRepartition = 0.0
        payersWithoutAmount.forEach {
            totalRepartition += getUser(it)?.number_people ?: 0.0
        }

        var amountRepartition = 0.0
        expense.paying_by_user_advanced.forEach { (key, _) ->
            if (key != "type") {
                amountRepartition += expense.paying_by_user_advanced[key]!!
            }
        }

        // The base is the amount for unequal or untyped splits and 100 for percentages. Example:
        // 100 with A stored at 40 and B and C unlisted gives (100 - 40) / 2 = 30 each. With
        // percentages, A at 50 leaves 25 percent each.
        val amountEntry = if (expense.paying_by_user_advanced["type"] == null) {
            expense.amountEntry
        } else if (expense.paying_by_user_advanced["type"] == SplittingType.Unequally.value()) {
            expense.amountEntry
        } else if (expense.paying_by_user_advanced["type"] == SplittingType.Percentage.value()) {
            100.0
        } else if (expense.paying_by_user_advanced["type"] == SplittingType.Slice.value()) {
            // A slice share is a count, not an amount: an unlisted payer gets its number_people as
            // its count, and getShareAmountPayingByUser turns counts into amounts.
            amountAdvanced = expense.paying_by_user_advanced[user.id_firebase]
            if (amountAdvanced != null) {
                return amountAdvanced
            } else {
                return user.number_people
            }
        } else {
            expense.amountEntry
        }

        // Remainder after the stored values, divided by the unlisted people and multiplied by this
        // user's number_people.
        return ((amountEntry - amountRepartition) / totalRepartition) * user.number_people
    }

    /**
     * Same calculation for beneficiaries, except that a stored value is returned before checking
     * that the user is in paid_for_user.
     */
    fun getSharePaidForUserForAdvancedExpense(user: ABFUser, expense: ABFExpense): Double {
        val amountForUser = expense.paid_for_user_advanced[user.id_firebase]
        if (amountForUser != null) {
            return amountForUser
        }

        var found = false
        expense.paid_for_user.forEach {
            if (user.id_firebase == it) {
                found = true
            }
        }
        if (!found) {
            return 0.0
        }

        val beneficiariesWithoutAmount = mutableListOf<String>()
        expense.paid_for_user.forEach { beneficiariesWithoutAmount.add(it) }
        expense.paid_for_user_advanced.forEach {
            val index = beneficiariesWithoutAmount.indexOf(it.key)
            if (index != -1) {
                beneficiariesWithoutAmount.removeAt(index)
            }
        }

        var totalRepartition = 0.0
        beneficiariesWithoutAmount.forEach {
            // Every beneficiary without a stored value must match an event user, or the !! throws.
            totalRepartition += getUser(it)?.number_people!!
        }

        var amountRepartition = 0.0
        expense.paid_for_user_advanced.forEach {
            if (it.key != "type") {
                amountRepartition += expense.paid_for_user_advanced[it.key]!!
            }
        }

        var amountEntry = 0.0
        if (expense.paid_for_user_advanced["type"] == null) {
            amountEntry = expense.amountEntry
        } else if (expense.paid_for_user_advanced["type"] == SplittingType.Unequally.value()) {
            amountEntry = expense.amountEntry
        } else if (expense.paid_for_user_advanced["type"] == SplittingType.Percentage.value()) {
            amountEntry = 100.0
        } else if (expense.paid_for_user_advanced["type"] == SplittingType.Slice.value()) {
            val amount = expense.paid_for_user_advanced[user.id_firebase]
            if (amount != null) {
                return amount
            } else {
                return user.number_people
            }
        } else {
            amountEntry = expense.amountEntry
        }

        return ((amountEntry - amountRepartition) / totalRepartition) * user.number_people
    }

    /**
     * Even split among beneficiaries weighted by number_people, as in
     * getSharePayingByUserForSimpleExpense.
     */
    fun getSharePaidForUserForSimpleExpense(user: ABFUser, expense: ABFExpense): Double {
        var found = false
        var nbPeople = 0.0
        expense.paid_for_user.forEach {
            if (user.id_firebase == it) {
                found = true
            }
            if (getUser(it) != null) {
                nbPeople += getUser(it)!!.number_people
            }
        }
        if (found) {
            return (expense.amountEntry / nbPeople) * user.number_people
        }
        return 0.0
    }

    /**
     * Beneficiary counterpart of getSharePayingByUserForExpense, with the same choice between even
     * and advanced splits and the same rate handling.
     */
    fun getSharePaidForUserForExpense(user: ABFUser, expense: ABFExpense, onEventCurrency: Boolean = false): Double {
        return expense.paid_for_user_advanced.count()
            .let { if (it == 0) getSharePaidForUserForSimpleExpense(user, expense) else getSharePaidForUserForAdvancedExpense(user, expense) }
            .let { if (onEventCurrency) it * (expense.rate ?: 1.0) else it }
    }

    /**
     * Beneficiary counterpart of getShareAmountPayingByUser: percent and slice shares become
     * amounts, and the other kinds pass through.
     */
    fun getShareAmountPaidForUser(user: ABFUser, expense: ABFExpense, onEventCurrency: Boolean = false): Double {
        if (expense.paid_for_user_advanced["type"] == SplittingType.Percentage.value()) {
            return expense.amountEntry * getSharePaidForUserForExpense(user, expense, onEventCurrency) / 100
        } else if (expense.paid_for_user_advanced["type"] == SplittingType.Slice.value()) {
            val userShare = getSharePaidForUserForExpense(user, expense, onEventCurrency)
            val beneficiariesWithoutAmount = mutableListOf<String>()
            expense.paid_for_user.forEach { beneficiariesWithoutAmount.add(it) }
            var nbPeopleShare = 0.0
            expense.paid_for_user_advanced.forEach { (key, value) ->
                if (key != "type") {
                    nbPeopleShare += value
                    beneficiariesWithoutAmount.remove(key)
                }
            }
            beneficiariesWithoutAmount.forEach {
                nbPeopleShare += getUser(it)?.number_people ?: 0.0
            }
            return expense.amountEntry * userShare / nbPeopleShare
        }
        return getSharePaidForUserForExpense(user, expense, onEventCurrency)
    }

    /**
     * Splits expenses into those spent for the user (sharedExpense) and those the user paid
     * (payingExpense). An expense can be in both lists, and withPayback false skips paybacks.
     */
    fun getArraySharedExpensesAndPayedExpenses(user: ABFUser, withPayback: Boolean? = true): SharedExpenses {
        val arrayFor = mutableListOf<ABFExpense>()
        val arrayWho = mutableListOf<ABFExpense>()
        this.expenses.forEach { expense ->
            if (!withPayback!! && expense.payback) {
                return@forEach
            }
            if (withPayback || !expense.payback) {
                expense.paying_by_user.forEach {
                    if (user.id_firebase == it) {
                        arrayWho.add(expense)
                    }
                }
                expense.paid_for_user.forEach {
                    if (user.id_firebase == it) {
                        arrayFor.add(expense)
                    }
                }
            }
        }
        return SharedExpenses(arrayFor, arrayWho)
    }

    // BALANCE
    fun simpleBalanceForEvent(): HashMap<String, MutableList<ABFUserBalance>> {
        // SORTED BY ID FIREBASE
        val users = this.users.toMutableList() // a copy: callers may be iterating the event's list
        if (users.count() > 1) {
            users.sortWith(compareBy { it.id_firebase })
        }
        // No users means no debts: an empty map is returned without touching balanceEvent.
        if (users.count() == 0) {
            return hashMapOf()
        }

        // balance from expenses
        val balanceDict = hashMapOf<String, MutableList<ABFUserBalance>>()
        // Greedy pairing per expense, in id order for expenses, beneficiaries and payers, so the
        // result does not depend on map order. Each beneficiary's share is taken from the payers
        // in turn until it is used up. Example: A pays 30 for A, B and C at 10 each. A records
        // owing A 10, leaving A 20 to recover; B then owes A 10 and C owes A 10. The map is keyed
        // by debtor id, with positive amounts per creditor.
        this.expenses.sortedWith(compareBy { it.id_firebase }).forEach { expense ->  // SORTED
            val amountShouldLendTemp = hashMapOf<String, Double>()
            val amountShouldOwnTemp = hashMapOf<String, Double>()

            // Every id in paid_for_user and paying_by_user must match an event user, or the !!
            // calls below throw.
            expense.paid_for_user.sorted().forEach { id_firebase ->
                val user = getUser(id_firebase)!!     // USER WHO OWN AMOUNT
                var amountOwn = getShareAmountPaidForUser(user, expense, true)
                expense.paying_by_user.sorted().forEach { idLender ->
                    var listBalancePerUser = balanceDict[id_firebase]
                    if (listBalancePerUser == null) {
                        listBalancePerUser = mutableListOf()
                    }
                    var balance: ABFUserBalance? = null
                    listBalancePerUser.forEach {
                        if (it.id_firebase == idLender) {
                            balance = it
                            return@forEach
                        }
                    }
                    val userLend = getUser(idLender)!!    // USER WHO LEND AMOUNT
                    var amountLend = getShareAmountPayingByUser(userLend, expense, true)

                    if (amountShouldLendTemp[id_firebase] != null) {
                        amountOwn = amountShouldLendTemp[id_firebase]!!
                    }
                    if (amountShouldOwnTemp[idLender] != null) {
                        amountLend = amountShouldOwnTemp[idLender]!!
                    }

                    // A zero on either side means the beneficiary is settled or the payer has
                    // nothing left, so nothing is recorded.
                    if (amountLend == 0.0 || amountOwn == 0.0)
                    {
                        print("deja  a 0")
                    }
                    else if (amountLend >= amountOwn)
                    {
                        // The payer covers the whole remaining share: the beneficiary is settled,
                        // and the payer keeps the difference for the next beneficiary.
                        val amountForNextTime = amountLend - amountOwn

                        if (balance == null)
                            listBalancePerUser.add(ABFUserBalance(idLender, amountOwn))
                        else
                            balance!!.amount += amountOwn

                        amountShouldLendTemp[id_firebase] = 0.0
                        amountShouldOwnTemp[idLender] = amountForNextTime
                        balanceDict[id_firebase] = listBalancePerUser
                    }
                    else
                    {
                        // The payer covers only part: the beneficiary keeps owing the rest to the
                        // next payer.
                        if (balance == null)
                            listBalancePerUser.add(ABFUserBalance(idLender, amountLend))
                        else
                            balance!!.amount += amountLend
                        amountShouldLendTemp[id_firebase] = amountOwn - amountLend
                        amountShouldOwnTemp[idLender] = 0.0
                        balanceDict[id_firebase] = listBalancePerUser
                    }
                    balanceDict[id_firebase] = listBalancePerUser
                }
            }
        }

        // remove data for user
        // A user who both paid and benefited ends up owing itself, as A did in the example above.
        // Those self-entries are dropped here.
        balanceDict.forEach { (id, _) ->
            var array = balanceDict[id]
            array?.removeAll { it.id_firebase == id }
            balanceDict[id] = array!!
        }
        val balance = balanceDict

        // net out amounts that two users owe each other
        val keysUser = balance.keys
        // Sorting fixes the order in which users are visited, and the netting result depends on
        // which side is visited first.
        val keysUserSorted = keysUser.sorted()

        // This nets out mutual debts. If A owes B 50 and B owes A 20, A's entry becomes 30 and B's
        // entry toward A is removed. Only the larger side starts the netting; with equal amounts
        // the first user's entry drops to 0 and the other entry is removed.
        for (i in 0 until keysUserSorted.count()) {
            var thisUserId = ""
            var balancePerUser = mutableListOf<ABFUserBalance>()
            if (i < keysUserSorted.count()) {
                thisUserId = keysUserSorted[i]
                balancePerUser = balance[thisUserId] ?: mutableListOf()
            }

            // The loops run over copies because the netting adds to and removes from the lists
            // stored in balance.
            val balancesToNet = balancePerUser.toMutableList()

            balancesToNet.forEach { rm ->
                for (y in 0 until keysUserSorted.count()) {
                    var otherUserId = ""
                    var otherBalance = mutableListOf<ABFUserBalance>()
                    if (y < keysUserSorted.count()) {
                        otherUserId = keysUserSorted.sorted()[y]
                        otherBalance = balance[otherUserId] ?: mutableListOf()
                    }
                    if (thisUserId != otherUserId) {
                        otherBalance.toMutableList().forEach { otherRm ->
                            if (thisUserId == otherRm.id_firebase && otherUserId == rm.id_firebase) {
                                if (rm.amount >= otherRm.amount) {
                                    var thisUserBalance = balance[thisUserId] ?: mutableListOf()
                                    var balanceToOtherUser: ABFUserBalance? = null
                                    thisUserBalance.forEach {
                                        if (it.id_firebase == otherUserId) {
                                            balanceToOtherUser = it
                                        }
                                    }
                                    if (balanceToOtherUser == null)
                                        thisUserBalance.add(ABFUserBalance(otherUserId, rm.amount - otherRm.amount))
                                    else
                                        balanceToOtherUser!!.amount -= otherRm.amount

                                    balance[thisUserId] = thisUserBalance

                                    var otherUserBalance = balance[otherUserId]
                                    otherUserBalance?.removeAll { it.id_firebase == thisUserId }
                                    if (balance[otherUserId] != null) {
                                        if (balance[otherUserId]!!.isEmpty()) {
                                            balance.remove(otherUserId)
                                        }                                   }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Stored in the same cache that balanceForEvent(false) returns.
        this.balanceEvent = balance
        return balance
    }
    // Calculate the balance for a user and have all the balance in a Array of UserBalance
    fun balanceForEvent(force: Boolean): HashMap<String, MutableList<ABFUserBalance>> {
        // SORTED BY ID FIREBASE
        val users = this.users.toMutableList() // a copy: callers may be iterating the event's list
        // The copy holds the same ABFUser objects, so the balances written below are visible
        // through this.users.
        if (users.count() > 1) {
            users.sortWith(compareBy { it.id_firebase })
        }
        // balanceEvent is non-null and starts as an empty map, so without force the stored map is
        // always returned, even when it is empty.
        if (!force) {
            if (this.balanceEvent != null) {
                return this.balanceEvent
            }
        }

        // Checked after the cache, so with force false an event without users still returns the
        // cached map.
        if (this.users.count() == 0) {
            return hashMapOf()
        }

        // Each user's net balance is written to their balance field, and the loop below then
        // drives those fields to zero.
        val balanceReturn = hashMapOf<String, MutableList<ABFUserBalance>>()
        // For all the user calculate a simple balance
        // Balance = money should receive - money should give
        this.users.forEach { user ->
            user.balance = getBalance(user)
        }

        // calculate the summarize balance for all Users
        var index = 0
        // Sweeps creditors in id order and pairs each with debtors. A pair whose balances cancel
        // exactly is taken at once; once a full sweep finds none, shouldSummarizeReset allows
        // partial pairs too. Results are recorded both ways, with negative amounts in a creditor's
        // list and positive ones in a debtor's. Example: A +30, B -10, C -20. The first sweep
        // finds no exact pair. In the second, A settles B (A gets (B, -10), B gets (A, 10)), which
        // leaves A at +20, and that cancels C exactly.
        var isSummarized = false
        var shouldSummarizeReset = false
        var canReturnResult = false
        while (!canReturnResult) {
            val user = users[index]

            // getBalance returns NaN for every user when any expense fails checkExpense. Every
            // user then gets a single NaN entry against themselves, and this map is not cached.
            if (user.balance.isNaN()) {
                val balanceNaN = hashMapOf<String, MutableList<ABFUserBalance>>()
                this.users.forEach {
                    balanceNaN[it.id_firebase] = mutableListOf(ABFUserBalance(it.id_firebase, Double.NaN))
                }
                return balanceNaN
            }

            if (user.balance > 0) {
                var indexSecond = 0
                while (indexSecond < users.size) {
                    val user1 = users[indexSecond]
                    // Only a nonzero debtor other than the current creditor is paired, and only
                    // while the creditor still has a balance.
                    if (user.balance != 0.0 && user1.balance != 0.0 && user1.balance < 0 && indexSecond != index) {
                        print("--------\n")
                        print("user1 - " +user.name + " " + user.balance + "\n" )
                        print("user2 - " + user1.name+ " " + user1.balance.toString() +"\n")

                        when {
                            user1.balance + user.balance == 0.0 -> {
                                /* EQUAL */
                                balanceReturn[user.id_firebase]?.add(ABFUserBalance(user1.id_firebase, user1.balance)) ?: run {
                                    balanceReturn[user.id_firebase] = mutableListOf(ABFUserBalance(user1.id_firebase, user1.balance))
                                }
                                balanceReturn[user1.id_firebase]?.add(ABFUserBalance(user.id_firebase, user.balance)) ?: run {
                                    balanceReturn[user1.id_firebase] = mutableListOf(ABFUserBalance(user.id_firebase, user.balance))
                                }
                                user1.balance += user.balance
                                user.balance = 0.0
                                isSummarized = true
                            }
                            shouldSummarizeReset -> {
                                /* BIGGEST THAN */
                                when {
                                    // The debtor owes more than the creditor is owed: the creditor
                                    // is settled and the debtor keeps the rest.
                                    user.balance + user1.balance < 0 -> {
                                        balanceReturn[user.id_firebase]?.add(ABFUserBalance(user1.id_firebase, -user.balance)) ?: run {
                                            balanceReturn[user.id_firebase] = mutableListOf(ABFUserBalance(user1.id_firebase, -user.balance))
                                        }
                                        balanceReturn[user1.id_firebase]?.add(ABFUserBalance(user.id_firebase, user.balance)) ?: run {
                                            balanceReturn[user1.id_firebase] = mutableListOf(ABFUserBalance(user.id_firebase, user.balance))
                                        }
                                        user1.balance += user.balance
                                        user.balance = 0.0
                                        isSummarized = true
                                    }
                                    // The creditor is owed more: the debtor is settled and the
                                    // creditor keeps the rest.
                                    user.balance + user1.balance > 0 -> {
                                        /* LESS THAN */
                                        balanceReturn[user1.id_firebase]?.add(ABFUserBalance(user.id_firebase, -user1.balance)) ?: run {
                                            balanceReturn[user1.id_firebase] = mutableListOf(ABFUserBalance(user.id_firebase, -user1.balance))
                                        }
                                        balanceReturn[user.id_firebase]?.add(ABFUserBalance(user1.id_firebase, user1.balance)) ?: run {
                                            balanceReturn[user.id_firebase] = mutableListOf(ABFUserBalance(user1.id_firebase, user1.balance))
                                        }
                                        user.balance +=  user1.balance
                                        user1.balance = 0.0
                                        isSummarized = true
                                    }
                                }
                            }
                        }
                    }
                    indexSecond++
                }
            }

            index++
            if (index >= users.size) {
                // A full sweep without any pairing turns on partial pairs for the rest of the
                // call.
                if (!isSummarized) {
                    shouldSummarizeReset = true
                }
                index = 0
                isSummarized = false
            }

            // check if result is correct
            for (user1 in users) {
                print(user1.name + " " + user1.balance + "\n")
                // Balances are rounded half up to two decimals after each step. Building the
                // BigDecimal from the string form rounds the shortest decimal form of the double.
                user1.balance = BigDecimal(user1.balance.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
            }

            var totalUserNotEqual = 0
            canReturnResult = true
            for (user1 in users) {
                if (user1.balance != 0.0) {
                    canReturnResult = false
                    totalUserNotEqual++
                }
            }
            // A single nonzero balance left after rounding cannot be paired, so the loop stops; it
            // also stops when none is left.
            if (totalUserNotEqual == 1) {
                canReturnResult = true
            }
        }

        // The users' balance fields now hold what was left, mostly zero, not the values from
        // getBalance.
        this.balanceEvent = balanceReturn
        return balanceReturn
    }

    /**
     * Returns what is left to assign for the given selection and advanced values, together with
     * the number_people total of selected users that have no stored value. Example: a percentage
     * split with A at 30 and B and C selected without values gives (70, 2).
     */
    fun leftForExpense(expense: ABFExpense, listPeople: List<String>, advancedSharing: HashMap<String, Double>): Pair<Double, Double> {
        val selectedUser = mutableListOf<ABFUser>()
        users.forEach {
            if (listPeople.contains(it.id_firebase))
                selectedUser.add(it)
        }
        var amount = 0.0
        if (advancedSharing["type"] == null) {
            amount = expense.amountEntry
        } else if (advancedSharing["type"] == SplittingType.Unequally.value()) {
            amount = expense.amountEntry
        } else if (advancedSharing["type"] == SplittingType.Percentage.value()) {
            amount = 100.0
        } else if (advancedSharing["type"] == SplittingType.Slice.value()) {
            // For slices nothing is left once any slice weight exists, so the result is (0, 0);
            // otherwise the whole amount is left.
            var users = 0.0
            advancedSharing.forEach {
                if (it.key != "type")
                    users += it.value
            }
            // add other user - unreferenced -
            listPeople.forEach {
                if (!advancedSharing.containsKey(it)) {
                    users += getUser(it)!!.number_people
                }
            }

            return if (users > 0) {
                Pair(0.0, 0.0)
            } else {
                Pair(expense.amountEntry, 0.0)
            }
        } else {
            amount = expense.amountEntry
        }

        var usersPercentage = 0.0
        advancedSharing.forEach {
            if (it.key != "type") {
                amount -= it.value
                selectedUser.remove(getUser(it.key))
            }
        }
        selectedUser.forEach {
            usersPercentage += it.number_people
        }

        return Pair(amount, usersPercentage)
    }

    /**
     * Validates an expense once and caches the answer in isOk. The payers' shares, the
     * beneficiaries' shares and amountEntry must agree to two decimals, and every advanced key
     * except "type" must be in the matching user list. Shares are summed over event users in the
     * expense currency.
     */
    fun checkExpense(expense: ABFExpense): Boolean {
        if (expense.isOk != null) {
            return expense.isOk!!
        }
        val sumExpense = expense.amountEntry
        var sumPerUser = 0.0
        var sumPayedPerUser = 0.0

        this.users.forEach { user ->
            sumPerUser += this.getShareAmountPayingByUser(user, expense)
            sumPayedPerUser += this.getShareAmountPaidForUser(user, expense)
        }

        // Comparing formatted strings absorbs rounding error: 10 split three ways sums to about
        // 10, which formats as "10". Stored values of 40 and 40 on an expense of 100 sum to "80"
        // and fail.
        val df = DecimalFormat()
        df.maximumFractionDigits = 2
        val sumOk = df.format(sumPerUser)
        val sumPayedOk = df.format(sumPayedPerUser)
        val sumExpenseOk = df.format(sumExpense)

        if (sumOk != sumPayedOk || sumExpenseOk != sumPayedOk) {
            expense.isOk = false
            return false
        }

        // Advanced keys must name users in the matching list; "type" holds the split kind, not a
        // user.
        if (expense.paying_by_user_advanced.size > 0) {
            expense.paying_by_user_advanced.forEach { (key, _ ) ->
                if (key != "type" && !expense.paying_by_user.contains(key)) {
                    expense.isOk = false
                    return false
                }
            }
        }

        if (expense.paid_for_user_advanced.size > 0) {
            expense.paid_for_user_advanced.forEach { (key, _ ) ->
                if (key != "type" && !expense.paid_for_user.contains(key)) {
                    expense.isOk = false
                    return false
                }
            }
        }

        expense.isOk = true
        return true
    }

    /**
     * Id of the first user whose device_ids contain device_id, or null.
     */
    fun getUserIDFor(device_id: String): String? {
        this.users.forEach { user ->
            user.device_ids.forEach {
                if (it == device_id) {
                    return user.id_firebase
                }
            }
        }
        return null
    }

    /**
     * When exported is set, rebuilds the HTML with createHTML and uploads it under the export path
     * plus exported_url plus the event id. Otherwise nothing happens.
     */
    fun updateExportedURL(c: Context) {
        if (exported) {
            val stringData = createHTML(c, exported_simple)
            val data = stringData.toByteArray()
            FirebaseTools.saveOnStorage(c, data, FirebaseTools.kExportEventPath + exported_url + id_firebase + ".html")
        }
    }

    /**
     * Return type of getArraySharedExpensesAndPayedExpenses.
     */
    data class SharedExpenses(
        val sharedExpense: MutableList<ABFExpense>,
        val payingExpense: MutableList<ABFExpense>
    )

    companion object {
        /**
         * Reads once; keepSynced keeps a local copy of this path. The completion gets null when
         * the node is missing; a loaded event then follows the database (GetFromDBListener).
         */
        fun getFromDB(c: Context, id_event: String, completion: (ABFEvent?) -> Unit) {
            val db = FirebaseDatabase.getInstance().getReference()
            val eventRef = db.child(FirebaseTools.kEventsPath + id_event)
            eventRef.keepSynced(true)
            eventRef.addListenerForSingleValueEvent(GetFromDBListener(c, eventRef, completion))
        }

        /**
         * Returns a new list on each call; save picks from it at random.
         */
        fun getIcons(): MutableList<String> {
            val list = mutableListOf<String>()
            list.add("bs_birthday")
            list.add("bs_camping")
            list.add("bs_celebration")
            list.add("bs_concert")
            list.add("bs_dining")
            list.add("bs_family")
            list.add("bs_holiday")
            list.add("bs_home")
            list.add("bs_roadtrip")
            list.add("bs_shopping")
            list.add("bs_show")
            list.add("bs_ski")
            list.add("bs_sporting")
            list.add("bs_trip")
            list.add("bs_wedding")
            list.add("bs_winter_trip")
            return list
        }

        /**
         * Runs after a sharing link is opened. The event is loaded, and if it does not exist
         * nothing happens.
         */
        fun accessEventAfterSharing(context: Context, event_id: String, event_name: String, link_id: String) {
            ABFEvent.getFromDB(context, event_id) { event ->
                if (event != null) {
                    // Entry is offered when the event is public or when this link's entry is still
                    // unused.
                    if (event.sharingUser["Public"] == SharingStatus.accepted || event.sharingUser["linkId_$link_id"] == SharingStatus.not_open) {
                        val alert = AlertDialog.Builder((context.applicationContext as MyApp).getCurrentActivity())
                        alert.setTitle(localized("Sharing Event", context))
                        alert.setMessage(localized("Do you want to access the event:", context) + event_name)
                        // Accepting adds the event to DataManager, grants access and marks the
                        // current user accepted before saving.
                        alert.setPositiveButton(localized("Yes", context)) { dialogInterface, _ ->
                            DataManager.sharedInstance.add(event)
                            DataManager.sharedInstance.currentUser(context).grantAccess(event_id)
                            event.sharingUser[DataManager.sharedInstance.currentUser(context).id_firebase] = SharingStatus.accepted
                            // With public sharing off, a link is single use: its entries are
                            // deleted, and save writes the smaller maps, so the next person gets
                            // the error dialog.
                            if (event.sharingUser["linkId_$link_id"] == SharingStatus.not_open && event.sharingUser["Public"] == SharingStatus.removed) {
                                if (event.sharingLink.containsKey("linkId_$link_id")) {
                                    event.sharingLink.remove("linkId_$link_id")
                                }
                                event.sharingUser.remove("linkId_$link_id")
                            }
                            event.save()
                        }
                        // Declining revokes access, opens the event list and finishes the context,
                        // which must be an Activity for the cast.
                        alert.setNegativeButton(localized("No", context)) { dialogInterface, _ ->
                            dialogInterface.cancel()
                            DataManager.sharedInstance.currentUser(context).disableAccess(event_id)
                            val intent = Intent((context.applicationContext as MyApp).getCurrentActivity()!!, EventListActivity::class.java)
                            (context.applicationContext as MyApp).getCurrentActivity()!!.startActivity(intent)
                            (context as Activity).finish()
                        }
                        alert.create().show()
                    } else {
                        // Reached when the event is not public and the link's entry is missing or
                        // no longer not_open.
                        val alert = AlertDialog.Builder((context.applicationContext as MyApp).getCurrentActivity())
                        alert.setTitle(localized("Error", context))
                        alert.setMessage(localized("Sorry, this link has been used. Please, ask your friend to create a new one.", context))
                        alert.setPositiveButton(localized("Ok", context)) { dialogInterface, _ ->
                            dialogInterface.cancel()
                            DataManager.sharedInstance.currentUser(context).disableAccess(event_id)
                            (context as Activity).finish()
                        }
                        alert.create().show()
                    }
                }
            }
        }
    }
}

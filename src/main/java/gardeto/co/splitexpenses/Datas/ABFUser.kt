/*
 * Models a user record kept in the Firebase Realtime Database: the full profile under the users
 * path, plus smaller copies under event and expense nodes. Companion functions read a user once,
 * either through a callback or by blocking, and the snapshot constructor fills the fields through
 * initFromDB. setMainUserListener then sends every later change to updateFromDB, which compares it
 * with the known fields, loads or drops events in DataManager.sharedInstance as access flags
 * change, and notifies uiUserDelegate. Each save overload picks a node through getReference and
 * writes the field subset from classToDictionary. A new key is pushed when id_firebase is empty,
 * and completion is called right away when offline. fillUserImage draws the avatar from the photo
 * bytes, or from initials when there are none.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView

import com.amulyakhare.textdrawable.TextDrawable
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await

import gardeto.co.splitexpenses.FontCache

import unnamed.BananaBunch

class ABFUser : FireBaseDataProtocol {
    /**
     * Empty means the user has not been stored yet; save fills it with a pushed key, and equals
     * compares only this value.
     */
    var id_firebase = ""
    var number_people = 1.0
    var share_credit = 1
    /**
     * Declared as Number with an Int start value, but values loaded from the snapshot are Doubles,
     * and the default is 1.0 when the key is missing.
     */
    var share_credit_price: Number = 0
    var email = ""
    var name = ""
    var device_ids : MutableList<String> = mutableListOf<String>()
    var notification_ids : MutableList<String> = mutableListOf<String>()
    var photo_path = ""
    /**
     * Null means no photo was requested. An empty array means getPhotoFromStorage started a
     * download, and while it is empty classToDictionary leaves photo_path out.
     */
    var photo_data : ByteArray? = null
    var id_bunch = ""
    var premium = false
    /**
     * Maps an event id to its access flag: grantAccess writes 1 and disableAccess writes 0, and
     * updateFromDB loads or drops events when a flag changes.
     */
    var event_available = HashMap<String, Int?>()
    /**
     * Needed later by updateFromDB to fetch events and by save to upload the photo; when it is
     * null those steps are skipped.
     */
    var context : Context? = null
    var bunch : BananaBunch? = null
    var balance = 0.0

    var uiUserDelegate: ABFUserDelegateFragment? = null


    companion object {
        /**
         * Reads the node once. The completion gets null only when the read is cancelled; otherwise
         * it gets a user built from whatever the snapshot holds.
         */
        fun getFromDB(c : Context, uid : String, completion:(ABFUser?) -> Unit) {
            val database = FirebaseDatabase.getInstance()
            val ref = database.reference.child(FirebaseTools.kUsersPath + uid)
            ref.keepSynced(true)
            ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val user = ABFUser(c, dataSnapshot)

                    completion(user)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // Loading the user failed, log a message
                    println("loadPost:onCancelled " + databaseError.toException())
                    completion(null)
                }
            })
        }

        /**
         * Blocks the calling thread until the read finishes, so calling it on the main thread
         * stalls the UI; if the read fails, await throws to the caller.
         */
        fun getFromDBQuick (c : Context, uid : String) : ABFUser {
            val database = FirebaseDatabase.getInstance()
            val ref = database.reference.child(FirebaseTools.kUsersPath + uid)
            ref.keepSynced(true)
            return runBlocking {
                val snapshot = ref.get().await()
                ABFUser(c, snapshot)
            }
        }


        fun getBasicInfoFromDB (c : Context, uid : String, completion:(ABFUser?) -> Unit) {
            getFromDB(c, uid, {
                // When getFromDB yields null, completion gets null too.
                it?.let{ user ->
                    user.event_available = HashMap()
                    completion(user)
                } ?: completion(null)
            })
        }
    }

    constructor(c: Context?) {
        context = c
    }

    constructor(c: Context?, datas : DataSnapshot) : this(c) {

        // Any other snapshot reaches initFromDB, and the c!! there throws when the context is
        // null.
        if (datas.value is Unit)
            return


        initFromDB(c!!, datas)
    }

    /**
     * Each missing key falls back to the default written beside it. The bunch loads
     * asynchronously, so bunch is still null when this returns.
     */
    fun initFromDB (c: Context, datas : DataSnapshot) {
        id_firebase = datas.key!!
        number_people = FirebaseTools.getDouble("number_people", datas) ?: 1.0
        email = FirebaseTools.getString("email", datas) ?: ""
        name = FirebaseTools.getString("name", datas) ?: ""
        share_credit = FirebaseTools.getInt("share_credit", datas) ?: 1
        share_credit_price = FirebaseTools.getDouble("share_credit_price", datas) ?: 1.0
        premium = FirebaseTools.getBoolean("premium", datas) ?: false

        id_bunch = FirebaseTools.getString("id_bunch", datas) ?: ""

        if (id_bunch.length > 0) {
            // The callback assigns whatever getFromDB yields, so bunch can end up null.
            BananaBunch.getFromDB(c, id_bunch, { bunch = it})
        }

        // Get the events this user can access
        for (snap in datas.children) {
            if (snap.key == "event_available") {
                val event = ABFEventIdCollection(snap)
                event_available = event.eventsIds
            }
        }

        notification_ids = FirebaseTools.getStringArray("notification_ids", datas)?.toMutableList() ?: mutableListOf<String>()
        // The stored key is "device_id", singular, even though it holds a list.
        device_ids = FirebaseTools.getStringArray("device_id", datas)?.toMutableList() ?: mutableListOf<String>()


        photo_path = FirebaseTools.getString("photo_path", datas) ?: ""
    }

    fun getPhotoFromStorage() {
        // A path equal to the users path plus ".jpeg" is what classToDictionary builds when
        // id_firebase was still empty (the users path, then "", then ".jpeg"), so it is treated as
        // no photo.
        if (photo_path == FirebaseTools.kUsersPath + ".jpeg") {
            photo_path = ""
        }
        else if (photo_path != "") {
            // The empty array marks the download as in progress. If the download yields null, the
            // array stays empty and the delegate is not told.
            photo_data = byteArrayOf()
            FirebaseTools.getDatasFromStorage(photo_path) {
                it?.let {
                    photo_data = it

                    uiUserDelegate?.updateUser(this)
                }
            }
        }
    }

    /**
     * Each scalar field is overwritten only when its key is present and the value differs, and
     * that change sets need_update. The id lists only grow: ids removed remotely stay here, and
     * adding one does not notify the delegate.
     */
    fun updateFromDB (datas: DataSnapshot) {
        var need_update = false

        FirebaseTools.getDouble("number_people", datas)?.let {
            if (number_people != it) {
                number_people = it
                need_update = true
            }
        }
        FirebaseTools.getString("email", datas)?.let {
            if (email != it) {
                this.email = it
                need_update = true
            }
        }

        FirebaseTools.getString("id_bunch", datas)?.let {
            if (id_bunch != it) {
                id_bunch = it
                need_update = true
            }
        }

        FirebaseTools.getBoolean("premium", datas)?.let {
            if (premium != it) {
                premium = it
                need_update = true
            }
        }

        FirebaseTools.getStringArray("notification_ids", datas)?.forEach {
            if (!this.notification_ids.contains(it)) {
                this.notification_ids.add(it)
            }
        }

        FirebaseTools.getStringArray("device_id", datas)?.forEach {
            if (!this.device_ids.contains(it)) {
                this.device_ids.add(it)
            }
        }

        FirebaseTools.getInt("share_credit", datas)?.let {
            if (share_credit != it) {
                share_credit = it
                need_update = true
            }
        }

        FirebaseTools.getDouble("share_credit_price", datas)?.let {
            if (share_credit_price != it) {
                share_credit_price = it
                need_update = true
            }
        }

        FirebaseTools.getString("name", datas)?.let {
            if (name != it) {
                name = it
                need_update = true
            }
        }

        // Compare the event access flags with the known ones
        val events_collection = datas.child("event_available")
        val event_availables = ABFEventIdCollection(events_collection)

        // Example: the local map is {A:1} and the remote one is {A:0, B:1}. B is new with flag 1,
        // so it is stored, fetched and added to DataManager. A changed to 0, so it is removed from
        // the events list and its delegate is told. A new key whose flag is 0 is not recorded at
        // all.
        for ((k,v) in event_availables.eventsIds) {
            if (!event_available.containsKey(k)) {
                if (v == 1) {
                    event_available[k] = v
                    context?.let {
                        ABFEvent.getFromDB(it, k, { event ->
                            event?.let {
                                DataManager.sharedInstance.add(it)
                            }
                        })
                    }
                }
                continue
            }

            // Scans linearly for the matching key. Only an existing key is reassigned, so the
            // map's structure does not change during the iteration.
            for ((old_k, old_v) in event_available) {
                if (k == old_k) {
                    if (v != old_v) {
                        event_available[old_k] = v
                        if (v == 1) {
                            context?.let {
                                ABFEvent.getFromDB(it, old_k, { event ->
                                    event?.let {
                                        DataManager.sharedInstance.add(it)
                                    }
                                })
                            }
                        }
                        else {
                            // getIndexForEvent gives -1 when the event is not loaded, and then
                            // there is nothing to remove.
                            val index = DataManager.sharedInstance.getIndexForEvent(old_k)

                            if (index != -1) {
                                val event = DataManager.sharedInstance.events[index]
                                DataManager.sharedInstance.events.removeAt(index)
                                event?.let {
                                    event.uiEventDelegate?.deleteEvent(event)
                                }
                            }
                        }
                    }
                    break
                }
            }
        }

        // Notifies once, after all the scalar fields have been compared.
        if (need_update)
            uiUserDelegate?.updateUser(this)
    }

    /**
     * Event users live under the events path, then the event id, then the users path, and expense
     * users sit one level deeper under the expense id. Deleted events use the delete path instead,
     * and any other type points at the root users node.
     */
    fun getReference(userType : UserType, id_event : String?, id_expense : String?, status : EventStatus = EventStatus.Open) : DatabaseReference {
        val database = FirebaseDatabase.getInstance().reference

        val path
                = when (status) {
            EventStatus.Delete -> FirebaseTools.kEventsDeletePath
            else -> FirebaseTools.kEventsPath
        }


        return when (userType) {
            UserType.event -> database.child(path + id_event + FirebaseTools.kUsersPath)
            UserType.expense -> database.child(path + id_event + FirebaseTools.kExpensesPath + id_expense + FirebaseTools.kUsersPath)
            else -> database.child(FirebaseTools.kUsersPath)
        }
    }

    /**
     * Does nothing, and never calls completion, when id_firebase is empty.
     */
    fun deleteOnDB(userType : UserType, id_event : String, status : EventStatus = EventStatus.Open, completion: ((String) -> Unit)?) {
        val database = getReference(userType, id_event, "", status)

        if (id_firebase != "") {
            var has_callback = false
            val path = id_firebase

            // The error is ignored, so the completion gets the id even when the remove failed.
            database.child(path).removeValue { err, ref ->
                if (completion != null) {
                    if (!has_callback) {
                        completion(path)
                    }
                }
            }

            // Offline, the remove completes immediately. has_callback then stops a later server
            // acknowledgement from calling completion a second time.
            if (!DataManager.sharedInstance.isOnline()) {
                has_callback = true
                if (completion != null) {
                    completion(id_firebase)
                }
            }
        }
    }

    /**
     * The overloads differ only in the UserType they pass: the user's own node, the copy under an
     * event, or the copy under an expense.
     */
    fun save(completion: ((String) -> Unit)? = null) {
        save(UserType.user, "", "", EventStatus.Open, completion)
    }

    fun save(id_event : String?, status : EventStatus = EventStatus.Open, completion: ((String) -> Unit)? = null) {
        save(UserType.event,id_event, "", status, completion)
    }

    fun save(id_event : String?, id_expense : String?, status : EventStatus = EventStatus.Open, completion: ((String) -> Unit)? = null) {
        save(UserType.expense, id_event, id_expense, status, completion)
    }

    fun save(userType : UserType, id_event : String?, id_expense : String?, status : EventStatus = EventStatus.Open, completion: ((String) -> Unit)?) {
        val database = getReference(userType, id_event, id_expense, status)


        // The pushed key is stored before classToDictionary runs below, so a generated photo path
        // already contains the new id.
        val inner_database = if (id_firebase == "") {
            val reference = database.push()
            id_firebase = reference.key!!
            reference
        } else {
            database.child(id_firebase)
        }

        inner_database.keepSynced(true)

        var has_callback = false
        // classToDictionary can set photo_path as a side effect, and the callback below reads that
        // value. updateChildren writes only the listed keys, so the stored ones left out (such as
        // share_credit, or photo_path while the photo is not loaded) are kept.
        inner_database.updateChildren(classToDictionary(userType))
        { err, ref ->
            val save_error = err ?: "no error"
            // The error is only printed, and completion still gets the id.
            System.out.print(save_error)


            // Uploads the bytes to the same path that was just written into the record.
            if (photo_path != null && context != null && photo_data != null) {
                FirebaseTools.saveOnStorage(context!!, photo_data!!, photo_path)
            }

            if (completion != null) {
                if (!has_callback) {
                    completion(id_firebase)
                }
            }
        }

        // Offline writes never call back, so answer right away
        if (!DataManager.sharedInstance.isOnline()) {
            has_callback = true
            if (completion != null) {
                completion(id_firebase)
            }
        }
    }

    /**
     * Saves the whole user record, not just this flag.
     */
    fun grantAccess(id_event : String) {
        event_available[id_event] = 1
        save()
    }

    fun disableAccess(id_event : String) {
        // Stores 0 instead of removing the key, so other listeners see the flag change. The event
        // is then removed locally through DataManager when it is loaded.
        event_available[id_event] = 0
        save()

        val index = DataManager.sharedInstance.getIndexForEvent(id_event)
        if (index != -1) {
            val event = DataManager.sharedInstance.events[index]
            DataManager.sharedInstance.delete(event)
        }
    }

    /**
     * The protocol version always writes the full profile field set.
     */
    override fun classToDictionary() : HashMap<String, Any> {
        return classToDictionary(UserType.user)
    }


    fun classToDictionary(userType : UserType) : HashMap<String, Any> {
        // Expense copies carry only the name. Event copies add number_people, email and device
        // ids. The profile carries email, name, bunch id, access map, notification ids and
        // premium, and number_people is not in it.
        val dictionary: HashMap<String, Any> = when (userType) {
            UserType.expense -> {
                hashMapOf(
                    "name" to name
                )
            }

            UserType.event -> {
                hashMapOf(
                    "number_people" to number_people,
                    "email" to email,
                    "device_id" to device_ids,
                    "name" to name
                )
            }

            UserType.user -> {
                hashMapOf(
                    "email" to email,
                    "name" to name,
                    "id_bunch" to id_bunch,
                    "event_available" to event_available,
                    "notification_ids" to notification_ids,
                    "premium" to premium
                )
            }
        }


        // Without bytes, no photo_path is written. With empty bytes, the method returns early. An
        // existing real path is kept, and otherwise one is built from the id, so id "abc" gives
        // the users path followed by "abc.jpeg". Building it also changes photo_path itself.
        photo_data?.let {
            if (it.size == 0) {
                return dictionary
            }

            if (photo_path != "" && photo_path != FirebaseTools.kUsersPath + ".jpeg") {
                dictionary["photo_path"] = photo_path
            }
            else {
                photo_path = FirebaseTools.kUsersPath + id_firebase + ".jpeg"
                dictionary["photo_path"] = photo_path
            }
        }

        return dictionary
    }

    fun fillUserImage(c: Context, img: ImageView, fillColor: Int) {
        // Any bytes that Tools.getBitmap cannot turn into a bitmap fall through to the initials
        // badge.
        val thumbnail : Bitmap? = Tools.getBitmap(photo_data)



        if (thumbnail != null) {
            img.setImageBitmap(thumbnail)
        }
        else {
            val short_name = if (name != "") getShortName() else ""
            // A round 120×120 badge with the initials in white bold text on fillColor, turned into
            // a bitmap through Tools.drawableToBitmap.
            val drawable = TextDrawable.builder().beginConfig()
                .height(120)
                .width(120)
                .textColor(Color.WHITE)
                .useFont(FontCache.get(Constant.fontBold, c))
                .toUpperCase()
                .endConfig()
                .buildRound(short_name, fillColor)

            img.setImageBitmap(Tools.drawableToBitmap(drawable,150))
        }
    }

    /**
     * Takes the first character of each space-separated word and skips the empty parts that double
     * spaces leave, so "jean  luc" gives "jl". The badge makes it upper case.
     */
    fun getShortName() : String {
        var initials = ""
        for (s in name.split(" ")) {
            if (s != "")
                initials += s[0]
        }

        return initials
    }

    /**
     * Attaches a listener that is never removed here, and each call adds another one. With an
     * empty id_firebase it listens to the whole users node.
     */
    fun setMainUserListener() {

        val database = FirebaseDatabase.getInstance()
        val ref = database.reference.child(FirebaseTools.kUsersPath + id_firebase)


        val eventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                updateFromDB(dataSnapshot)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                println("loadPost:onCancelled " + databaseError.toException())
            }
        }

        ref.addValueEventListener(eventListener)

    }

    /**
     * Two unsaved users, both with an empty id, count as equal.
     */
    override fun equals(other: Any?): Boolean = when (other) {
        is ABFUser -> id_firebase == other.id_firebase
        else -> false
    }
}

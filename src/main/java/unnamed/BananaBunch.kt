/*
 * Holds one bunch record that is read from and written to the Firebase Realtime Database under
 * FirebaseTools.kBunchPath. getFromDB reads a snapshot once and builds the object through
 * initFromDB. initFromDB fills missing fields with defaults and collects member ids into users_id.
 * getUsersData must run next to turn those ids into ABFUser objects in users, because
 * classToDictionary builds the Users list from users, not from users_id. save writes that
 * dictionary and calls its completion either from the write callback or at once when offline.
 */
package unnamed

import android.content.Context
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.Date

import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.FirebaseTools

class BananaBunch {

    var id_firebase: String = ""
    var type: TypeBunch = TypeBunch.Four
    var active: Active = Active.On
    var name: String = ""
    var date: Date = Date()
    var users : MutableList<ABFUser> = mutableListOf<ABFUser>()
    var users_id : MutableList<String> = mutableListOf<String>()


    constructor(c:Context) {
    }

    /**
     * An empty snapshot leaves every field at its default, so id_firebase stays empty, and
     * getFromDB treats that as "not found".
     */
    constructor(c:Context, datas: DataSnapshot) {
        if (datas.value == null) {
            return
        }

        initFromDB(datas)
    }

    public fun initFromDB(datas: DataSnapshot) {
        this.id_firebase = datas.key!!

        val type = FirebaseTools.getString("type", datas)
        // A missing type falls back to "four", and any text other than "four" gives Eight.
        this.type = TypeBunch.value(type ?: "four")

        // BOOLS
        val active = FirebaseTools.getInt("active", datas)
        this.active = Active.value(active ?: 1)

        // DATES
        val date = FirebaseTools.getDate("date", datas)
        this.date = date ?: Date()

        // STRING
        this.name = FirebaseTools.getString("name", datas) ?: ""

        // ARRAY
        for (user in datas.child("Users").children) {
            // Each child under Users must hold a String, or this cast throws.
            this.users_id.add(user.value as String)
        }

        // Drops duplicate ids and keeps the order in which they were first seen, so [a, b, a]
        // becomes [a, b].
        this.users_id = this.users_id.toSet().toMutableList()
    }

    fun classToDictionary() :  HashMap<String, Any> {

        val dict = hashMapOf<String, Any>(

                "id_firebase" to this.id_firebase,
                "type" to this.type.value(),
                "name" to this.name,
                "active" to this.active.value(),
                "date" to DateFunction.sharedInstance.toFirebase(this.date)
        )

        var arrUsers = mutableListOf<String>()
        for (user in this.users) {
            arrUsers.add(user.id_firebase)
        }

        // Member ids are deduplicated here in the same way before they are stored.
        dict["Users"] = arrUsers.toSet().toList()

        return dict
    }



    fun getUsersData(c: Context) {
        for (user_id in this.users_id) {
            // Ids for which getFromDBQuick returns null are skipped, so users can end up shorter
            // than users_id.
            val user_data = ABFUser.getFromDBQuick(c, user_id)
            if (user_data != null) {
                this.users.add(user_data)
            }
        }
    }


    fun save(completion: ((bunch_id: String) -> Unit)?) {
        var completed = false
        FirebaseDatabase.getInstance().reference.child(FirebaseTools.kBunchPath).child(this.id_firebase).let {
            it.keepSynced(true)
            it.setValue(this.classToDictionary()) {
                error, _ ->
                print(error ?: "no error")

                if (completion != null && !completed) {
                    completion(this.id_firebase)
                }
            }

        }

        // Offline
        if (!DataManager.sharedInstance.isOnline()) {
            // This is set before the offline completion runs, so the write callback does not call
            // completion a second time if it fires later.
            completed = true
            if (completion != null) {
                completion(this.id_firebase)
            }
        }
    }


   companion object {
       fun getFromDB(c: Context, uid: String, completion: ((bunch: BananaBunch?) -> Unit)?) {

           val key = uid
           // Unlike save, which uses child(id), this appends the uid to kBunchPath as plain text.
           val databaseRef = FirebaseDatabase.getInstance().reference.child(FirebaseTools.kBunchPath + key)
           databaseRef.keepSynced(true)
           databaseRef.addListenerForSingleValueEvent(object: ValueEventListener {
               override fun onCancelled(databaseError: DatabaseError) {
                   // When the read is cancelled, completion is never called.
                   Log.d("TAG","canceled")
               }

               override fun onDataChange(datas: DataSnapshot) {
                   val banana_bunch = BananaBunch(c, datas)
                   // An empty id means the snapshot held no value, so the caller gets null.
                   if (banana_bunch.id_firebase != "") {
                       completion?.invoke(banana_bunch)
                       return
                   } else {
                       completion?.invoke(null)
                   }
               }
           })

       }
   }

}

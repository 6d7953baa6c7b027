/*
 * Reads typed fields out of Firebase Realtime Database snapshots and moves byte payloads to and
 * from Firebase Storage, with database path constants kept in the companion object. Each getter
 * first builds a key-to-value map: the snapshot's own value if it is a HashMap, or a one-entry map
 * when the snapshot itself carries the requested key. Any other snapshot yields null. The field is
 * then returned only if its stored type matches, otherwise null. saveOnStorage caches bytes
 * locally before uploading and reports the stored path through a callback, while
 * getDatasFromStorage downloads capped bytes and reports them, null, or an empty array for a
 * missing object.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata

import java.util.Date

import unnamed.DateFunction

class FirebaseTools {

    companion object {
        var kErrorInt: Int? = -999


        // CHECKSTYLE:OFF
        var kEventsPath = "/Events/"
        var kBunchPath = "/BunchOfBananas/"
        var kEventsDeletePath = "/Events_deleted/"
        var kUsersPath = "/Users/"
        var kSharingUserPath = "/Sharing_user/"
        var kExpensesPath = "/Expenses/"
        var kExpensesRepeatPath = "/Expenses_recurring/"
        var kStoragePath = "gs://YOUR_PROJECT_ID.appspot.com"
        var kURLWeb = "http://www.splitapp.example/AccountBetweenFriends/"
        var kExportEventPath = "/ExportEvent/"
        // CHECKSTYLE:ON

        fun getString(key: String, datas: DataSnapshot): String? {

            val map: HashMap<String, Any?>
            // A parent node's value arrives from the database as a HashMap of child key to child
            // value, so the requested field is looked up among those children.
            if (datas.value is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                map = datas.value as HashMap<String, Any?>
            } else if (datas.key == key) {
                if (datas.value == null) {
                    return null
                }
                // A leaf snapshot whose own key is the requested key is wrapped as a one-entry map
                // so the lookup below is shared, e.g. key "title" with value "Lunch" becomes
                // {title=Lunch}.
                map = object : HashMap<String, Any?>() {
                    init {
                        put(datas.key!!, datas.value!!)
                    }
                }
            } else {
                // A leaf under a different key cannot hold the field, so the result is null.
                return null
            }
            if (map[key] != null) {
                val value = map[key]
                // Only a String is returned; a number or map stored under the key gives null.
                if (value is String) {
                    return value
                }
            }
            return null
        }

        fun getInt(key: String, datas: DataSnapshot):  Int? {
            val map: HashMap<String, Any?>
            if (datas.value is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                map = datas.value as HashMap<String, Any?>
            } else if (datas.key == key) {
                if (datas.value == null) {
                    return null
                }
                map = object : HashMap<String, Any?>() {
                    init {
                        put(datas.key!!, datas.value!!)
                    }
                }
            } else {
                return null
            }

            if (map[key] != null) {
                val value = map[key]
                // The database delivers whole numbers as Long, so only Long is accepted; toInt
                // keeps the low 32 bits, so 3000000000 becomes -1294967296.
                if (value is Long) {
                    return value.toInt()
                }
            }
            return null
        }

        fun getDouble(key: String, datas: DataSnapshot) : Double? {
            val map: HashMap<String, Any?>
            if (datas.value is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                map = datas.value as HashMap<String, Any?>
            } else if (datas.key == key) {
                if (datas.value == null) {
                    return null
                }
                map = object : HashMap<String, Any?>() {
                    init {
                        put(datas.key!!, datas.value!!)
                    }
                }
            } else {
                return null
            }

            if (map[key] != null) {
                val value = map[key]
                // Whole numbers arrive as Long and fractional ones as Double, so both are widened,
                // e.g. a stored 12 returns 12.0.
                if (value is Long) {
                    return value.toDouble()
                } else if (value is Double) {
                    return value
                }
                else if (value is Int) {
                    return (value.toDouble())
                }
            }
            return null
        }

        fun getDate(key: String, datas: DataSnapshot) : Date? {
            val map: HashMap<String, Any?>
            if (datas.value is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                map = datas.value as HashMap<String, Any?>
            } else if (datas.key == key) {
                if (datas.value == null) {
                    return null
                }
                map = object : HashMap<String, Any?>() {
                    init {
                        put(datas.key!!, datas.value!!)
                    }
                }
            } else {
                return null
            }

            if (map[key] != null) {
                val value = map[key]
                // The stored text is turned into a Date by
                // DateFunction.sharedInstance.fromFirebase.
                return DateFunction.sharedInstance.fromFirebase(value as String)
            }
            return null
        }

        fun getBoolean(key: String, datas: DataSnapshot): Boolean? {
            val map: HashMap<String, Any?>
            if (datas.value is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                map = datas.value as HashMap<String, Any?>
            } else if (datas.key == key) {
                if (datas.value == null) {
                    return null
                }
                map = object : HashMap<String, Any?>() {
                    init {
                        put(datas.key!!, datas.value!!)
                    }
                }
            } else {
                return null
            }

            if (map[key] != null) {
                val value = map[key]
                // A present but non-Boolean value yields false, while an absent key yields null,
                // so callers can tell a missing field from one of another type.
                return if (value is Boolean) {
                    value
                } else {
                    false
                }
            }
            return null
        }
        
        fun saveOnStorage(c: Context, data: ByteArray?, name: String, completion: ((String?)->Unit)? = null) {

            // Null or empty data returns here without invoking completion, so a caller waiting on
            // the callback gets no answer.
            if (data == null || data.isEmpty()) {
                return
            }

            // Skip pictures without an id
            if (name != "/Events/.jpeg" &&
                name != "/Expenses/.jpeg" &&
                name != "/Users/.jpeg") {

                // Save a cache on the phone
                Tools.writeFileOnLocalStorage(c, name, data)

                // The local cache has already been written at this point, so it exists even if the
                // upload below fails.
                val storage = FirebaseStorage.getInstance()
                // Create a storage reference from our app
                val storageRef = storage.getReference(name)

                // The content type comes from the name suffix: names ending in "jpeg" are tagged
                // image/jpg and every other name text/html.
                val metadata = StorageMetadata.Builder().
                        setContentType(if (name.endsWith("jpeg")) {"image/jpg"} else {"text/html"}).
                        build()

                // Upload file and metadata
                val uploadTask = storageRef.putBytes(data, metadata)

                // Listen for errors and completion of the upload.
                uploadTask.addOnFailureListener {
                    // On failure an analytics event is logged and completion receives null.
                    FirebaseAnalytics.getInstance(c).logEvent("Error_saving_image", null)
                    completion?.invoke(null)
                }.addOnSuccessListener { taskSnapshot ->
                    val path: String? = taskSnapshot.metadata?.path
                    println("url :" + path)
                    // Completion receives the object's storage path from the upload metadata, not
                    // a download URL, and that path is null if the metadata is absent.
                    completion?.invoke(path)
                }
            }
        }

        fun getDatasFromStorage(path: String, completion: (ByteArray?)->Unit) {

            // An empty path or a picture path with no id between folder and extension is answered
            // with null at once, compared case-insensitively; these are the same names
            // saveOnStorage does not upload.
            if (path.equals("",true) || path.equals("/Events/.jpeg",true) ||
                path.equals("/Expenses/.jpeg",true) ||
                path.equals("/Users/.jpeg",true)) {
                completion.invoke(null)
                return
            }

            val storage = FirebaseStorage.getInstance()
            // Create a storage reference from our app
            val storageRef = storage.getReference(path)

            // 3 * 1024 * 1024 = 3145728 bytes; getBytes fails for larger objects, and that failure
            // reaches the listener below.
            val maxDownloadSize: Long = 3 * 1024 * 1024

            // Max download size is 3Mo to prevent mess
            storageRef.getBytes(maxDownloadSize).addOnSuccessListener {
                completion.invoke(it)

            }.addOnFailureListener {

                // A missing object is recognised by the exception's text and answered with an
                // empty array, so callers can tell "does not exist" from other failures, which
                // give null.
                if (it.toString()=="com.google.firebase.storage.StorageException: Object does not exist at location.") {
                    // Objet inexistant : on renvoie un tableau vide plutôt que null
                    // TODO : Trouver une autre façon car c'est pas forcément logique de faire çà
                    completion.invoke(ByteArray(0))
                } else {
                    completion.invoke(null)
                }
            }
        }

        fun getStringArray(key: String, datas: DataSnapshot) : List<String>? {
            val map: HashMap<String, Any?>
            if (datas.value is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                map = datas.value as HashMap<String, Any?>
            } else if (datas.key == key) {
                if (datas.value == null) {
                    return null
                }
                map = object : HashMap<String, Any?>() {
                    init {
                        put(datas.key!!, datas.value!!)
                    }
                }
            } else {
                return null
            }
            if (map[key] != null) {
                val value = map[key]

                // The database delivers lists as ArrayList; a copy is returned, cast to
                // MutableList<String> without checking the element types.
                if (value is ArrayList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    return value.toMutableList() as MutableList<String>
                }
            }

            return null
        }

    }
}

/*
 * Turns a database snapshot's children into a map from each child key to a count.
 */
package gardeto.co.splitexpenses.Datas

import com.google.firebase.database.DataSnapshot

class ABFEventIdCollection constructor(datas: DataSnapshot) {
    val eventsIds = hashMapOf<String,Int?>()

    init{

        for(child in datas.children){
            val id_firebase = child.key!!
            // A value stored as a Long, such as 3, becomes 3; any other value, or none, becomes
            // null.
            val count = (child.value as? Long)?.toInt()
            eventsIds[id_firebase] = count
        }

    }
}

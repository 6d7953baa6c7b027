package gardeto.co.splitexpenses.Datas

import com.google.firebase.database.DataSnapshot

class ABFEventIdCollection constructor(datas: DataSnapshot) {
    val eventsIds = hashMapOf<String,Int?>()

    init{

        for(children in datas.children){
            val id_firebase = children.key!!
            // A value that is not a Long, such as text or a nested map, is stored as a null count
            // rather than failing.
            val count = (children.value as? Long)?.toInt()
            eventsIds[id_firebase] = count
        }

    }
}

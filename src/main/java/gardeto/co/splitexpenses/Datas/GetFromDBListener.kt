/*
 * Hands an event read from a database reference to completion. onDataChange builds an ABFEvent
 * from the snapshot; an empty id_firebase is treated as not found and yields null. Otherwise the
 * event gets the reference, is kept synced, has its listener set and is passed on. A cancellation
 * also yields null.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class GetFromDBListener (
    private val c: Context,
    private val reference: DatabaseReference,
    private val completion: ((ABFEvent?) -> Unit)?
) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        Log.d("TAG", "canceled")
        completion?.invoke(null)
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val event = ABFEvent(c, snapshot)
        if (event.id_firebase != "") {
            event.dbReference = reference

            event.dbReference?.keepSynced(true)

            event.setListener()

            completion?.invoke(event)
        } else {
            completion?.invoke(null)
        }
    }
}

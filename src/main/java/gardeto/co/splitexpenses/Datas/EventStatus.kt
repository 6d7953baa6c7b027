/*
 * Gives an event one of four statuses, each with an integer id for storage and a display colour.
 * The companion turns a stored id back into a status and treats any unknown id as Open.
 */
package gardeto.co.splitexpenses.Datas

import android.graphics.Color

// Type du statut de l'évènement
enum class EventStatus(private val mValue: Int) {
    /**
     * The ids do not follow declaration order: Delete is 1 and Close is 2.
     */
    Open(0),
    // Evènement clos
    Close(2),
    // Evènement supprimé
    Delete(1),
    // Evènement archivé
    Archive(3);

    fun id(): Int = mValue

    // Statut
    fun value(): Int {
        return when (this) {
            Open -> 0
            Delete -> 1
            Close -> 2
            Archive -> 3
        }
    }

    // Couleur du type d'évènement
    fun color(): Int = when (this) {
        Open -> Constant.greenColor
        Delete -> Constant.redColor
        Close -> Constant.purpleMainColor
        Archive -> Color.BLUE
    }

    companion object {
        // Retourner un EventStatus
        fun value(status: Int?) : EventStatus = when (status) {
            // A null id or an unmatched one, such as 5, returns Open.
            Delete.id() -> {
                Delete
            }
            Close.id() -> {
                Close
            }
            Archive.id() -> {
                Archive
            }
            else -> {
                Open
            }
        }
    }
}

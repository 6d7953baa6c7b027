package gardeto.co.splitexpenses.Datas

import android.content.Context
import android.graphics.drawable.Drawable

// statut du partage
enum class SharingStatus(private val mValue: Int) {
    not_open(0), // qui n'a pas encore ouvert l'invitation
    accepted(1), // qui a accepté l'invitation
    removed(2), // qui a été supprimé du partage
    /**
     * The owner id 999 sits far outside the 0–2 range used by the other statuses.
     */
    owner(999); // le propriétaire

    fun id(): Int = mValue

    // header value
    fun text(): String = when(this) {
        // Accepted members show as "admin". not_open falls to the else branch and shows "invited".
        accepted -> "admin"
        removed -> "removed"
        owner -> "owner"
        else -> "invited"
    }

    // value in fireBase
    fun value() : Int {
        return when(this) {
            not_open -> 0
            accepted -> 1
            removed -> 2
            owner -> 999
        }
    }

    // Image view
    fun getImageView(c: Context): Drawable? = when(this) {
        // Accepted and removed share the same member icon.
        accepted -> Tools.getImageResource(c, "member_white_icon")
        removed -> Tools.getImageResource(c, "member_white_icon")
        owner -> Tools.getImageResource(c, "owner_white_icon")
        else ->  Tools.getImageResource(c, "invited_white_icon")
    }

    companion object {
        /**
         * Null or any unrecognised number, for example 3, gives not_open.
         */
        fun value(status: Int?) : SharingStatus = when (status) {
            accepted.id() -> {
                accepted
            }
            removed.id() -> {
                removed
            }
            owner.id() -> {
                owner
            }
            else ->  {
                not_open
            }
        }
    }
}

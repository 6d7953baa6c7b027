/*
 * Abstract fragment type requiring subclasses to handle ABFUser creation, update and deletion.
 */
package gardeto.co.splitexpenses.Datas

import androidx.fragment.app.Fragment

abstract class ABFUserDelegateFragment : Fragment() {
    abstract fun newUser(user: ABFUser)
    abstract fun updateUser(user: ABFUser)
    abstract fun deleteUser(user: ABFUser)
}

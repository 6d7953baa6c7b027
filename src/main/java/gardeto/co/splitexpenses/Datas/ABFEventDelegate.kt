/*
 * Abstract activity declaring callbacks for creating, updating and deleting events, expenses and
 * users, plus reloading collaborator user data; deleteEvent's delete flag defaults to true.
 */
package gardeto.co.splitexpenses.Datas

import androidx.appcompat.app.AppCompatActivity

abstract class ABFEventDelegate : AppCompatActivity() {
  abstract fun updateEvent(abfEvent:ABFEvent)
  abstract fun newEvent(abfEvent:ABFEvent,refresh:Boolean?)

  abstract fun deleteEvent(abfEvent:ABFEvent,delete:Boolean? = true)

  abstract fun updateExpense(abfExpense:ABFExpense)
  abstract fun newExpense(abfExpense:ABFExpense)
  abstract fun deleteExpense(abfExpense:ABFExpense)

  abstract fun updateUser(abfUser:ABFUser)
  abstract fun newUser(abfUser:ABFUser)
  abstract fun deleteUser(abfUser:ABFUser)

  abstract fun reloadCollaborateUserData()
}

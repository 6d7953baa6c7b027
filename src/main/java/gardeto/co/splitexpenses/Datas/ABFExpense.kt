/*
 * Models one expense of a shared event and keeps it in step with a Firebase Realtime Database
 * node. Data comes in through the snapshot constructor or updateFromDB, which read the same keys
 * that classToDictionary writes. save writes the expense under the event's expenses or repeat
 * path. For a recurring expense it also writes a separate cron entry, whose full path is
 * remembered in id_recurring_reference. The cron path is recomputed before the write so the stored
 * reference matches the new schedule. buildNextDate moves a past date to its next occurrence and
 * saves again, using datesOfCurrentMonth for the monthly by-weekday rule.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Date

import org.joda.time.DateTime

import gardeto.co.splitexpenses.Datas.Enum.Day
import gardeto.co.splitexpenses.Datas.Enum.EveryMonthByDateOption
import gardeto.co.splitexpenses.Datas.Enum.EveryMonthByDaysOption
import gardeto.co.splitexpenses.Datas.Enum.EveryWeekOption
import gardeto.co.splitexpenses.Datas.Enum.FortnightlyOption
import gardeto.co.splitexpenses.Datas.Enum.NoRepeatOption
import gardeto.co.splitexpenses.Datas.Enum.Repeat
import gardeto.co.splitexpenses.Datas.Enum.RepeatMonthOption

import unnamed.DateFunction

class ABFExpense : FireBaseDataProtocol {
    /**
     * Stays empty until save pushes a new key. While it is empty, deleteOnDB and deleteForCron
     * return at once without doing anything.
     */
    var id_firebase: String
    /**
     * Starts as an empty array. classToDictionary adds a photo_path key only when this holds at
     * least one byte.
     */
    var photo_data: ByteArray? = ByteArray(0)
    /**
     * Multiplier applied to amountEntry by the amount getter. A null rate counts as 1.0 there and
     * is written as 1 by classToDictionary.
     */
    var rate: Double? = null
    var category: String
    var repeatEvery: Repeat
    /**
     * Holds the option object that matches repeatEvery: EveryWeekOption, FortnightlyOption, or
     * EveryMonthByDaysOption or EveryMonthByDateOption for everyMonth, and null for noRepeat. The
     * casts in classToDictionaryForRepeat depend on this pairing.
     */
    var repeatDetails: Any? = null
    /**
     * Full database path of this expense's cron entry, set by getReferenceForCron. It is also
     * written back into the expense node.
     */
    var id_recurring_reference: String? = null
    var repeatTitleNotif: String? = null
    var repeatEventNotif: String? = null
    var repeatBodyNotif: String? = null

    /**
     * Copied into the cron entry with duplicates removed, and only when it is not empty.
     */
    var repeatUsersNotif: List<String>

    var context: Context

    /**
     * The amount as entered, stored under the "amount" key; the converted value is read through
     * amount.
     */
    var amountEntry: Double

    // Derived from amountEntry and rate; assignments are ignored.
    var amount: Double
        get() {
            // Example: amountEntry 20.0 with rate 1.5 gives 30.0; with a null rate it gives 20.0.
            return this.amountEntry * (this.rate ?: 1.0)
        }
        set(amount) {

        }

    /**
     * Read from the snapshot, but never put into the dictionary by classToDictionary.
     */
    var id_recurring_expense: String? = null

    var comment: String
    var commentDetails: String
    var date: Date
    var payback: Boolean

    /**
     * Stored under the "payed_for_user" key, while paying_by_user is stored under "paying_user".
     */
    var paid_for_user: MutableList<String>
    var paying_by_user: MutableList<String>

    /**
     * Builds an unsaved expense with neutral defaults: no id, zero amount, rate 1.0, the current
     * date and no repetition.
     */
    constructor(c: Context) {
        this.id_firebase = ""
        this.amountEntry = 0.0
        this.comment = ""
        this.commentDetails = ""
        this.date = Date()
        this.payback = false


        this.category = ""

        this.paid_for_user = ArrayList()
        this.paying_by_user = ArrayList()

        this.paid_for_user_advanced = HashMap()
        this.paying_by_user_advanced = HashMap()

        this.rate = 1.0

        this.repeatEvery = Repeat.noRepeat
        this.repeatDetails = null
        this.id_recurring_reference = null

        this.repeatTitleNotif = null
        this.repeatEventNotif = null
        this.repeatBodyNotif = null
        this.repeatUsersNotif = ArrayList()

        this.context = c
    }

    /**
     * Sets the same defaults as the other constructor, then overlays whatever the snapshot holds.
     * Most absent keys keep their default. rate, currencySymbol and photo_path take the read value
     * as it comes, so they can end up null.
     */
    constructor(c: Context, datas: DataSnapshot) {
        this.id_firebase = ""
        this.amountEntry = 0.0
        this.comment = ""
        this.commentDetails = ""
        this.date = Date()
        this.payback = false

        this.category = ""

        this.paid_for_user = ArrayList()
        this.paying_by_user = ArrayList()

        this.paid_for_user_advanced = HashMap()
        this.paying_by_user_advanced = HashMap()

        this.rate = 1.0

        this.repeatEvery = Repeat.noRepeat
        this.repeatDetails = null
        this.id_recurring_reference = null

        this.repeatTitleNotif = null
        this.repeatEventNotif = null
        this.repeatBodyNotif = null
        this.repeatUsersNotif = ArrayList()

        this.context = c


        // The snapshot's own key becomes the expense id, so later saves update this node instead
        // of pushing a new one.
        this.id_firebase = datas.key!!

        this.amountEntry = FirebaseTools.getDouble("amount", datas) ?: 0.0
        this.comment = FirebaseTools.getString("comment", datas) ?: ""
        this.commentDetails = FirebaseTools.getString("commentDetails", datas) ?: ""
        this.date = FirebaseTools.getDate("date", datas) ?: Date()
        this.payback = FirebaseTools.getBoolean("payback", datas) ?: false
        this.rate = FirebaseTools.getDouble("rate", datas)
        this.currencySymbol = FirebaseTools.getString("currencySymbol", datas)
        this.category = FirebaseTools.getString("category", datas) ?: ""

        if (this.id_firebase == "-N4iJFa_K1O6grntP-es") {
            Log.d("fff", "expense id " + this.id_firebase)
        }


        // Duplicates are dropped through toSet and entries that are not strings are skipped.
        // Example: ["a", "a", 5] becomes ["a"].
        this.paid_for_user = ArrayList()
        if (datas.child("payed_for_user").value != null) {
            val users = datas.child("payed_for_user").value as MutableList<*>
            val set = users.toSet()
            for (user in set) {
                if (user is String) {
                    this.paid_for_user.add(user)
                }
            }
        }

        this.paying_by_user = ArrayList()
        if (datas.child("paying_user").value != null) {
            val users = datas.child("paying_user").value as MutableList<*>
            val set = users.toSet()
            for (user in set) {
                if (user is String) {
                    this.paying_by_user.add(user)
                }
            }
        }

        // Numbers in these maps come back as Long or Double. A Long such as 3 is stored as 3.0,
        // and values of any other type are dropped.
        this.paying_by_user_advanced = HashMap()
        if (datas.child("paying_user_advanced").value != null) {
            val usersAdvanced = datas.child("paying_user_advanced").value as HashMap<String, Any>
            for (key in usersAdvanced.keys) {
                val amount = usersAdvanced[key]
                if (amount is Long) {
                    this.paying_by_user_advanced[key] = amount.toDouble()
                } else if (amount is Double) {
                    this.paying_by_user_advanced[key] = amount
                }
            }
        }

        this.paid_for_user_advanced = HashMap()
        if (datas.child("payed_for_user_advanced").value != null) {
            val usersAdvanced = datas.child("payed_for_user_advanced").value as HashMap<String, Any>
            for (key in usersAdvanced.keys) {
                val amount = usersAdvanced[key]
                if (amount is Long) {
                    this.paid_for_user_advanced[key] = amount.toDouble()
                } else if (amount is Double) {
                    this.paid_for_user_advanced[key] = amount
                }
            }
        }

        this.photo_path = FirebaseTools.getString("photo_path", datas)

        // A missing repeatEvery key is passed to Repeat.value as an empty string.
        val repeatEveryFB = FirebaseTools.getString("repeatEvery", datas)
        val repeatEveryValue = repeatEveryFB ?: ""
        this.repeatEvery = Repeat.value(repeatEveryValue)
        when (repeatEvery) {
            Repeat.noRepeat -> this.repeatDetails = null
            Repeat.everyWeek -> {
                // A weekly expense needs a stored "repeatDetails" day, because the !! throws when
                // it is missing. The fortnightly branch instead falls back to Monday and week
                // value 0.
                val repeatDetailsFB = FirebaseTools.getString("repeatDetails", datas)!!
                val day = Day.valueOf(repeatDetailsFB)

                this.repeatDetails = EveryWeekOption(day)
            }
            Repeat.fortnightly -> {
                val dayFB = FirebaseTools.getString("repeatDetails-day", datas)
                val day = Day.valueOf(dayFB ?: "Monday")

                val weekValueFB = FirebaseTools.getInt("repeatDetails-weekValue", datas)
                val weekValue = weekValueFB ?: 0

                this.repeatDetails = FortnightlyOption(day, weekValue)
            }
            Repeat.everyMonth -> {
                // The by-weekday form is used when "repeatDetails-day" exists; otherwise a stored
                // "repeatDetails" date is used. If neither exists, repeatDetails stays null.
                if (FirebaseTools.getString("repeatDetails-day", datas) != null) {
                    val dayFB = FirebaseTools.getString("repeatDetails-day", datas)!!
                    val day = Day.valueOf(dayFB)

                    val optionFB = FirebaseTools.getString("repeatDetails-option", datas)!!
                    val option = RepeatMonthOption.value(optionFB)
                    this.repeatDetails = EveryMonthByDaysOption(day, option)
                } else if (FirebaseTools.getString("repeatDetails", datas) != null) {
                    val dateFormatter = DateFunction.sharedInstance
                    val dateFB = FirebaseTools.getString("repeatDetails", datas)
                    val date = dateFormatter.fromFirebase(dateFB ?: "")
                    val dateK = DateTime(date)
                    this.repeatDetails = EveryMonthByDateOption(dateK)
                }
            }
        }

        this.id_recurring_expense = FirebaseTools.getString("id_recurring_expense", datas)

        this.id_recurring_reference = FirebaseTools.getString("id_recurring_reference", datas)

        this.repeatTitleNotif = FirebaseTools.getString("repeatTitleNotif", datas)

        this.repeatEventNotif = FirebaseTools.getString("repeatEventNotif", datas)

        this.repeatBodyNotif = FirebaseTools.getString("repeatBodyNotif", datas)

        this.repeatUsersNotif = FirebaseTools.getStringArray("repeatUsersNotif", datas) ?: ArrayList()
    }

    /**
     * Notified by updateFromDB whenever a sync changed a tracked field.
     */
    var uiExpenseDelegate: ABFExpenseDelegateFragment? = null
    var photo_path: String? = null
    var isOk: Boolean? = null
    var currencySymbol: String? = null
    /**
     * Per-user amounts keyed by user id. The same map can also carry a "type" entry, which the
     * splitting-type getters read and may add.
     */
    var paying_by_user_advanced: HashMap<String, Double>
    var paid_for_user_advanced: HashMap<String, Double>

    /**
     * A path equal to kExpensesPath + ".jpeg" is what classToDictionary builds from an empty id,
     * so it is cleared instead of downloaded. The download is asynchronous: photo_data is emptied
     * first, an empty result clears the path, and a null result leaves photo_data empty; completion
     * runs once the download has answered.
     */
    fun getPhotoFromStorage(completion: ((Unit) -> Unit)? = null) {
        if (photo_path == (FirebaseTools.kExpensesPath + ".jpeg")) {
            photo_path = ""
            return
        }

        photo_path?.apply {
            if (this == "") {
                return
            }
            photo_data = ByteArray(0)
            FirebaseTools.getDatasFromStorage(this) { datas ->
                if (datas != null && datas.size == 0) {
                    photo_path = ""
                } else if (datas != null) {
                    photo_data = datas
                }
                completion?.invoke(Unit)
            }
        }
    }


    fun getPayingBySplittingType(id_event: String): SplittingType {
        // The test is true only when the map is empty, so an empty map means Equally. A non-empty
        // map without "type" is treated as Unequally, and that type is written into the map and
        // saved. Example: {u1: 10.0} returns Unequally and becomes {u1: 10.0, type:
        // Unequally.value()} before the save runs.
        if (paying_by_user_advanced["type"] == null && !(paying_by_user_advanced.size > 0 && paying_by_user_advanced["type"] == null)) {
            return SplittingType.Equally
        }

        val typeValue = (paying_by_user_advanced["type"]
                ?: SplittingType.Unequally.value())
        val type = SplittingType.value(typeValue)
        if (paying_by_user_advanced.size > 0 && paying_by_user_advanced["type"] == null) {
            paying_by_user_advanced["type"] = type.value()
            save(id_event)
        }
        return type
    }

    fun getPaidForSplittingType(id_event: String): SplittingType {
        // Same rules as getPayingBySplittingType, applied to paid_for_user_advanced: an empty map
        // gives Equally, and a missing "type" in a non-empty map is filled in and saved.
        if (paid_for_user_advanced["type"] == null && !(paid_for_user_advanced.size > 0 && paid_for_user_advanced["type"] == null)) {
            return SplittingType.Equally
        }

        val typeValue = (paid_for_user_advanced["type"]
                ?: SplittingType.Unequally.value())

        val type = SplittingType.value(typeValue)
        if (paid_for_user_advanced.size > 0 && paid_for_user_advanced["type"] == null) {
            paid_for_user_advanced["type"] = type.value()
            save(id_event)
        }
        return type
    }

    fun getPayingBySplittingTypeLocalized(c: Context, id_event: String): String {
        // These localized getters go through the splitting-type getters, so calling them can
        // trigger a save of the expense.
        return getPayingBySplittingType(id_event).localizedText(c)
    }

    fun getPaidForSplittingTypeLocalized(c: Context, id_event: String): String {
        return getPaidForSplittingType(id_event).localizedText(c)
    }

    fun getPaidForSplittingTypeLocalizedSentence(c: Context, id_event: String): String {
        return getPaidForSplittingType(id_event).localizedSentenceText(c)
    }

    /* *
    * DATA
    * */

    /* --- get ref and path --- */
    fun getReference(id_event: String?, status: EventStatus = EventStatus.Open): DatabaseReference {
        // The path is the events root plus id_event plus the expenses path. EventStatus.Delete
        // selects the deleted-events root, and recurring expenses go under the repeat path. A null
        // id_event throws at the !!.
        val database = FirebaseDatabase.getInstance().reference

        val eventsPath = if (status === EventStatus.Delete) FirebaseTools.kEventsDeletePath else FirebaseTools.kEventsPath

        if (repeatEvery == Repeat.noRepeat) {
            return database.child(eventsPath + id_event!! + FirebaseTools.kExpensesPath)
        } else {
            return database.child(eventsPath + id_event!! + FirebaseTools.kExpensesRepeatPath)
        }
    }
    /* --- get ref and path --- */

    /* --- net method --- */
    fun save(id_event: String, status: EventStatus = EventStatus.Open, completion: ((String) -> Unit?)? = null) {
        // Each call has its own completionCalled flag, shared by the offline branch below and the
        // write listener, so completion fires at most once per call.
        var completionCalled = false
        val ref = getReference(id_event, status)
        val expenseRef: DatabaseReference
        // An empty id marks a new expense. push creates a key on the client, and it is stored
        // before the dictionary is built so the photo path and the cron path can use it.
        if (id_firebase == "") {
            expenseRef = ref.push()
            this.id_firebase = expenseRef.key!!
        } else {
            expenseRef = ref.child(this.id_firebase)
        }


        // Keeps this node cached and synced locally, so reads still work while the device is
        // offline.
        expenseRef.keepSynced(true)

        if (this.repeatEvery != Repeat.noRepeat) {
           // Running this before classToDictionary puts the new cron path into
           // id_recurring_reference, and so into the written data. It also deletes the previous
           // cron entry when the schedule changed.
           getReferenceForCron(id_event)
        }

        // updateChildren only touches the listed keys, so fields left out of the dictionary keep
        // their stored values. The photo upload and the cron write start only once this write
        // reports back without an error.
        expenseRef.updateChildren(this.classToDictionary()) { error, _ ->
            print(error ?: "no error")
            // The photo is uploaded only when both a path and data exist. On a write error it is
            // not uploaded.
            if (error == null && this.photo_path != null && this.photo_data != null) {
                FirebaseTools.saveOnStorage(this.context, this.photo_data!!, this.photo_path!!)
            }
            // For a recurring expense, completion waits until the cron entry is written. Otherwise
            // it runs as soon as the expense write answers.
            if (error == null && this.repeatEvery != Repeat.noRepeat) {
                saveForCron(id_event, completion = {
                    if (completion != null && !completionCalled) {
                        completion(this.id_firebase)
                    }
                })
            } else {
                if (completion != null && !completionCalled) {
                    completion(this.id_firebase)
                }
            }

        }

        // While offline the write listener fires only after the server acknowledges, so completion
        // is called now. completionCalled stops the listener from calling it a second time later.
        if (!DataManager.sharedInstance.isOnline()) {
            completionCalled = true
            completion?.invoke(this.id_firebase)
        }


    }

    fun updateFromDB(datas: DataSnapshot): Boolean {
        // Returns true when any tracked field changed, and in that case also notifies
        // uiExpenseDelegate. A scalar key that is missing from the snapshot never clears the local
        // value; it is simply skipped.
        var hasChanged = false

        val amountFB = FirebaseTools.getDouble("amount", datas)
        if (amountFB != null && amountFB != this.amountEntry) {
            this.amountEntry = amountFB
            hasChanged = true
        }

        val commentFB = FirebaseTools.getString("comment", datas)
        if (commentFB != null && commentFB != this.comment) {
            this.comment = commentFB
            hasChanged = true
        }
        val commentDetailsFB = FirebaseTools.getString("commentDetails", datas)
        if (commentDetailsFB != null && commentDetailsFB != this.commentDetails) {
            this.commentDetails = commentDetailsFB
            hasChanged = true
        }
        val rateFB = FirebaseTools.getDouble("rate", datas)
        if (rateFB != null && rateFB != this.rate) {
            this.rate = rateFB
            hasChanged = true
        }

        val currencySymbolFB = FirebaseTools.getString("currencySymbol", datas)
        if (currencySymbolFB != null && currencySymbolFB != this.currencySymbol) {
            this.currencySymbol = currencySymbolFB
            hasChanged = true
        }

        val categoryFB = FirebaseTools.getString("category", datas)
        if (categoryFB != null && categoryFB != this.category) {
            this.category = categoryFB
            hasChanged = true
        }
        val dateFB = FirebaseTools.getDate("date", datas)
        if (dateFB != null && dateFB != this.date) {
            this.date = dateFB
            hasChanged = true
        }
        val paybackFB = FirebaseTools.getBoolean("payback", datas)
        if (paybackFB != null && paybackFB != this.payback) {
            this.payback = paybackFB
            hasChanged = true
        }

        var paidForUserFB = ArrayList<String>()
        if (datas.child("payed_for_user").value != null) {
            val users = datas.child("payed_for_user").value as MutableList<*>
            val set = users.toSet()
            for (user in set) {
                if (user is String) {
                    paidForUserFB.add(user)
                }
            }
        }

        // The list is merged by difference instead of being replaced. Example: local [a, b] and
        // remote [b, c] remove a and add c, giving [b, c] and setting hasChanged.
        var paidForUserFBToDelete = ArrayList<String>()
        var paidForUserFBToAdd = ArrayList<String>()

        for (user in paidForUserFB) {
            if (!this.paid_for_user.contains(user)) {
                paidForUserFBToAdd.add(user)
            }
        }
        for (user in this.paid_for_user) {
            if (!paidForUserFB.contains(user)) {
                paidForUserFBToDelete.add(user)
            }
        }

        for (user in paidForUserFBToDelete) {
            this.paid_for_user.remove(user)
            hasChanged = true
        }
        for (user in paidForUserFBToAdd) {
            this.paid_for_user.add(user)
            hasChanged = true
        }



        var payingUserFB = ArrayList<String>()
        if (datas.child("paying_user").value != null) {
            val users = datas.child("paying_user").value as MutableList<*>
            val set = users.toSet()
            for (user in set) {
                if (user is String) {
                    payingUserFB.add(user)
                }
            }

        }

        var payingUserFBToDelete = HashMap<String, Double>()
        var payingUserFBToAdd = HashMap<String, Double>()

        var payingUsersAdvancedFB = HashMap<String, Double>()
        if (datas.child("paying_user_advanced").value != null) {
            val users = datas.child("paying_user_advanced").value as HashMap<String, Any>
            for (key in users.keys) {
                val amount = users[key]
                if (amount is Long) {
                 payingUsersAdvancedFB[key] = amount.toDouble()
                } else if (amount is Double) {
                    payingUsersAdvancedFB[key] = amount
                }
            }
        }

        // Keys that exist only remotely are added and keys that exist only locally are removed,
        // and either one sets hasChanged. Values for keys present on both sides are copied over
        // without setting hasChanged. Example: local {u1: 5.0} and remote {u1: 7.0} become {u1:
        // 7.0}, and the method reports no change.
        for (user in payingUsersAdvancedFB) {
            if (this.paying_by_user_advanced[user.key] == null) {
                payingUserFBToAdd[user.key] = user.value
            }
        }

        for (user in this.paying_by_user_advanced) {
            if (payingUsersAdvancedFB[user.key] == null) {
                payingUserFBToDelete[user.key] = user.value
            }
        }

        for (user in payingUsersAdvancedFB) {
            if (this.paying_by_user_advanced[user.key] != null) {
                this.paying_by_user_advanced[user.key] = user.value
            }
        }

        for (user in payingUserFBToDelete) {
            this.paying_by_user_advanced.remove(user.key)
            hasChanged = true
        }
        for (user in payingUserFBToAdd) {
            this.paying_by_user_advanced[user.key] = user.value
            hasChanged = true
        }






        var paidForUserAdvancedFB = HashMap<String, Double>()
        if (datas.child("payed_for_user_advanced").value != null) {
            val users = datas.child("payed_for_user_advanced").value as HashMap<String, Any>
            for (key in users.keys) {
                val amount = users[key]
                if (amount is Long) {
                    paidForUserAdvancedFB[key] = amount.toDouble()
                } else if (amount is Double) {
                    paidForUserAdvancedFB[key] = amount
                }
            }
        }

        var paidForUserAdvancedFBToDelete = HashMap<String, Double>()
        var paidForUserAdvancedFBToAdd = HashMap<String, Double>()

        // Same add, remove and overwrite rules as the paying map. Again, only added or removed
        // keys count as a change.
        for (user in paidForUserAdvancedFB) {
            if (this.paid_for_user_advanced[user.key] == null) {
                paidForUserAdvancedFBToAdd[user.key] = user.value
            }
        }
        for (user in this.paid_for_user_advanced) {
            if (paidForUserAdvancedFB[user.key] == null) {
                paidForUserAdvancedFBToDelete[user.key] = user.value
            }
        }

        for (user in paidForUserAdvancedFB) {
            if (this.paid_for_user_advanced[user.key] != null) {
                this.paid_for_user_advanced[user.key] = user.value
            }
        }




        for (user in paidForUserAdvancedFBToDelete) {
            this.paid_for_user_advanced.remove(user.key)
            hasChanged = true
        }
        for (user in paidForUserAdvancedFBToAdd) {
        this.paid_for_user_advanced[user.key] = user.value
            hasChanged = true
        }




        val repeatEveryFB = FirebaseTools.getString("repeatEvery", datas)
        val repeatEveryValue = repeatEveryFB ?: ""
        val repeatEveryFBTmp = Repeat.value(repeatEveryValue)
        // Enum entries are singletons, so the identity comparison here works as an equality check.
        if (this.repeatEvery !== repeatEveryFBTmp) {
            this.repeatEvery = repeatEveryFBTmp
            hasChanged = true
        }

        // repeatDetails is rebuilt from the snapshot on every call, using the same rules as the
        // constructor, but this never sets hasChanged.
        when (this.repeatEvery) {
            Repeat.noRepeat -> {
                this.repeatDetails = null
            }
            Repeat.everyWeek -> {
                val repeatDetailsFB = FirebaseTools.getString("repeatDetails", datas)!!
                val day = Day.valueOf(repeatDetailsFB)

                this.repeatDetails = EveryWeekOption(day)
            }
            Repeat.fortnightly -> {
                val dayFB = FirebaseTools.getString("repeatDetails-day", datas)
                val day = Day.valueOf(dayFB ?: "Monday")

                val weekValueFB = FirebaseTools.getInt("repeatDetails-weekValue", datas)
                val weekValue = weekValueFB ?: 0

                this.repeatDetails = FortnightlyOption(day, weekValue)
            }
            Repeat.everyMonth -> {
                if (FirebaseTools.getString("repeatDetails-day", datas) != null) {
                    val dayFB = FirebaseTools.getString("repeatDetails-day", datas)!!
                    val day = Day.valueOf(dayFB)

                    val optionFB = FirebaseTools.getString("repeatDetails-option", datas)!!
                    val option = RepeatMonthOption.value(optionFB)
                    this.repeatDetails = EveryMonthByDaysOption(day, option)
                } else if (FirebaseTools.getString("repeatDetails", datas) != null) {
                    val dateFormatter = DateFunction.sharedInstance
                    val dateFB = FirebaseTools.getString("repeatDetails", datas)
                    val date = dateFormatter.fromFirebase(dateFB ?: "")!!
                    val dateK = DateTime(date)
                    this.repeatDetails = EveryMonthByDateOption(dateK)
                }
            }
        }





        // The recurring ids and the notification texts are replaced only when the local value is
        // already non-null and differs from the remote one. A local null stays null, and none of
        // these updates sets hasChanged.
        val idRecurringExpenseFB = FirebaseTools.getString("id_recurring_expense", datas)
        if (idRecurringExpenseFB != null) {
            if (this.id_recurring_expense != null && idRecurringExpenseFB != this.id_recurring_expense) {
                this.id_recurring_expense = idRecurringExpenseFB
            }
        }
        val idRecurringReferenceFB = FirebaseTools.getString("id_recurring_reference", datas)

        if (idRecurringReferenceFB != null) {
            if (this.id_recurring_reference != null && idRecurringReferenceFB != this.id_recurring_reference) {
                this.id_recurring_reference = idRecurringReferenceFB
            }
        }

        val repeatBodyFB = FirebaseTools.getString("repeatBodyNotif", datas)
        if (repeatBodyFB != null) {
            if (this.repeatBodyNotif != null && repeatBodyFB != this.repeatBodyNotif) {
                this.repeatBodyNotif = repeatBodyFB
            }
        }
        val repeatTitleFB = FirebaseTools.getString("repeatTitleNotif", datas)
        if (repeatTitleFB != null) {
            if (this.repeatTitleNotif != null && repeatTitleFB != this.repeatTitleNotif) {
                this.repeatTitleNotif = repeatTitleFB
            }
        }

        val repeatEventFB = FirebaseTools.getString("repeatEventNotif", datas)
        if (repeatEventFB != null) {
            if (this.repeatEventNotif != null && repeatEventFB != this.repeatEventNotif) {
                this.repeatEventNotif = repeatEventFB
            }
        }

        // An empty or missing remote list leaves the local recipients unchanged.
        var repeatUsersFB = FirebaseTools.getStringArray("repeatUsersNotif", datas) ?: ArrayList()
        if (!repeatUsersFB.isEmpty()) {
            this.repeatUsersNotif = repeatUsersFB
        }

        if (hasChanged) {
            this.uiExpenseDelegate?.updateExpense(this)
        }

        return hasChanged
    }

    fun deleteOnDB(id_event: String, status: EventStatus = EventStatus.Open, completion: ((String) -> Unit?)?) {
        // An unsaved expense has no node to remove, so it returns without calling completion.
        if (this.id_firebase == "") {
            return
        }

        var completionCalled = false
        val ref = getReference(id_event, status)
        val expenseRef = ref.child(this.id_firebase)

        // Only the expense node is removed here. Completion follows the same once-only rule as in
        // save, including the call made right away while offline.
        expenseRef.removeValue { _, _ ->
            if (completion != null && !completionCalled) {
                completion(this.id_firebase)
            }
        }

        if (!DataManager.sharedInstance.isOnline()) {
            completionCalled = true
            completion?.invoke(this.id_firebase)
        }
    }

    /* --- net method --- */

    /* *
    * DATA
    * */

    /* *
    * FIREBASE
    * */
    override fun classToDictionary(): HashMap<String, Any> {

        // A null rate is written as the integer 1. Optional texts are written as empty strings,
        // and the date goes through DateFunction's Firebase format.
        val dict = hashMapOf<String, Any>(
                "amount" to this.amountEntry,
                "rate" to (this.rate ?: 1),
                "currencySymbol" to (this.currencySymbol ?: ""),
                "comment" to this.comment,
                "commentDetails" to this.commentDetails,
                "category" to this.category,
                "date" to DateFunction.sharedInstance.toFirebase(this.date),
                "payback" to this.payback,
                "payed_for_user" to this.paid_for_user,
                "paying_user" to this.paying_by_user,
                "payed_for_user_advanced" to this.paid_for_user_advanced,
                "paying_user_advanced" to this.paying_by_user_advanced
        )

        this.photo_data?.apply {
            // A usable existing path is kept. Otherwise the path is built from the id and stored
            // on the object. Example: id "abc" gives kExpensesPath + "abc.jpeg".
            if (this.count() != 0) {
                val imagePath = this@ABFExpense.photo_path
                if (imagePath != null && imagePath != (FirebaseTools.kExpensesPath + ".jpeg")) {
                    dict["photo_path"] = imagePath
                } else {
                    val imagePath = FirebaseTools.kExpensesPath + id_firebase + ".jpeg"
                    this@ABFExpense.photo_path = imagePath
                    dict["photo_path"] = imagePath
                }
            }
        }

        // Only recurring expenses get the repeat keys, so a one-off expense never writes
        // repeatEvery or repeatDetails.
        if (this.repeatEvery != Repeat.noRepeat) {
            return this.classToDictionaryForRepeat(dict)
        } else {
            return dict
        }
    }

    fun classToDictionaryForRepeat(dict: HashMap<String, Any>) : HashMap<String, Any> {
        // Writes the schedule under the same keys that the constructor and updateFromDB read back.
        // An everyWeek day or an EveryMonthByDateOption date goes under "repeatDetails", and split
        // forms go under "repeatDetails-day", "-weekValue" and "-option".
        dict["repeatEvery"] = this.repeatEvery.value()
        dict["id_recurring_reference"] = this.id_recurring_reference ?: ""

        when (this.repeatEvery) {
            Repeat.noRepeat -> {
                dict["repeatDetails"] = DateFunction.sharedInstance.toFirebase((this.repeatDetails as NoRepeatOption).date.toDate())
            }
            Repeat.everyWeek -> {
                dict["repeatDetails"] = (this.repeatDetails as EveryWeekOption).day.valueDay
            }
            Repeat.fortnightly -> {
                dict["repeatDetails-day"] = (this.repeatDetails as FortnightlyOption).day.valueDay
                dict["repeatDetails-weekValue"] = (this.repeatDetails as FortnightlyOption).weekValue
            }
            Repeat.everyMonth -> {
                val repeatDetails = this.repeatDetails
                if (repeatDetails is EveryMonthByDaysOption) {
                    dict["repeatDetails-day"] = repeatDetails.day.valueDay
                    dict["repeatDetails-option"] = repeatDetails.option.value()
                } else if (repeatDetails is EveryMonthByDateOption) {
                    dict["repeatDetails"] = DateFunction.sharedInstance.toFirebase(repeatDetails.date.toDate())
                }
            }
        }

        return dict
    }

    /* *
 * FIREBASE
 * */


    /* *
* FIREBASE CRON *
*/
    fun getReferenceForCron(id_event: String) : String? {
        // Builds the path as the repeat root plus the repeat kind, a schedule segment, id_event
        // and id_firebase, so entries with the same schedule share a parent node. Returns null for
        // noRepeat, and in that case leaves id_recurring_reference alone.
        var firebasePath = FirebaseTools.kExpensesRepeatPath + this.repeatEvery.stringValue()

        when (this.repeatEvery) {
            Repeat.noRepeat -> {
                print("no repeat")
                return null
            }
            Repeat.everyWeek -> {
                print("everyWeek")
                firebasePath += "/" + (this.repeatDetails as? EveryWeekOption)?.day?.rawValue()
            }
            Repeat.fortnightly -> {
                print("fortnightly")
                // The fortnightly segment is "weekValue-day". Example: week value 1 on a day whose
                // rawValue is R gives "/1-R".
                firebasePath += "/" + (this.repeatDetails as? FortnightlyOption)?.weekValue + "-" + (this.repeatDetails as? FortnightlyOption)?.day?.rawValue()
            }
            Repeat.everyMonth -> {
                print("everyMonth")
                val repeatDetails = this.repeatDetails
                if (repeatDetails is EveryMonthByDaysOption) {
                    firebasePath += "/ByDays/" + repeatDetails.option.stringValue() + "/" + repeatDetails.day.rawValue()

                } else if (repeatDetails is EveryMonthByDateOption) {
                    // "dd" gives a two-digit day of the month, so a date on the 5th lands under
                    // "/ByDates/05".
                    val dateFormatter = SimpleDateFormat("dd")
                    val dayString = dateFormatter.format(repeatDetails.date.toDate())
                    firebasePath += "/ByDates/" + dayString
                }
            }
        }


        firebasePath += "/" + id_event + "/" + this.id_firebase

        // delete oldPath
        if (firebasePath != this.id_recurring_reference) {
            this.id_recurring_reference?.apply {
                this@ABFExpense.deleteForCron(this)
            }
        }

        this.id_recurring_reference = firebasePath
        return firebasePath
    }

    fun saveForCron(id_event: String, completion: (String) -> Unit) {

        // The completion flag works as in save. When the expense does not repeat, completion is
        // never called.
        var completionCalled = false
        val firebasePath = this.getReferenceForCron(id_event)

        if (firebasePath != null && this.repeatEvery != Repeat.noRepeat) {
            val database = FirebaseDatabase.getInstance().reference
            val cronRef = database.child(firebasePath)
            cronRef.keepSynced(true)

            // The completion runs whether or not the write failed, and the error is only printed.
            cronRef.updateChildren(this.classToDictionaryForCron(id_event)) { error, _ ->
                print(error ?: "no error")

                if (!completionCalled) {
                    completion(this.id_firebase)
                }
            }

            if (!DataManager.sharedInstance.isOnline()) {
                completionCalled = true
                completion(this.id_firebase)
            }
        }



    }

    fun classToDictionaryForCron(id_event: String): HashMap<String, Any> {
        // Links the cron entry back to its event and expense. Null notification texts are written
        // as empty strings.
        val dict = hashMapOf<String, Any>(
                "id_event" to id_event,
                "id_recurring_expense" to this.id_firebase,
                "repeatBodyNotif" to (this.repeatBodyNotif ?: ""),
                "repeatEventNotif" to (this.repeatEventNotif ?: ""),
                "repeatTitleNotif" to (this.repeatTitleNotif ?: "")
        )

        if (!this.repeatUsersNotif.isEmpty()) {
            // Example: ["a", "a", "b"] is written as ["a", "b"]. An empty list leaves the key out,
            // so updateChildren keeps any value already stored there.
            dict["repeatUsersNotif"] = this.repeatUsersNotif.distinct()
        }
        return dict
    }


    fun deleteForCron(path: String, completion: ((String) -> Unit)? = null) {
        // The path comes from the caller, and getReferenceForCron passes the previous cron path
        // here. An expense that has no id yet skips the removal.
        if (this.id_firebase == "") {
            return
        }


        var completionCalled = false
        val database = FirebaseDatabase.getInstance().reference
        val cronRef = database.child(path)

        cronRef.removeValue { _, _ ->
            if (completion != null && !completionCalled) {
                completion(this.id_firebase)
            }
        }

        if (!DataManager.sharedInstance.isOnline()) {
            completionCalled = true
            completion?.invoke(this.id_firebase)
        }
    }
    /* *
     * FIREBASE CRON *
     *
     * */
    /* *
    * BUSINESS FUNCTION
    * */

    fun buildNextDate(id_event: String) {
        // Acts only when the stored date is not after now. It moves the date forward to the next
        // occurrence of the schedule and saves, and does nothing for noRepeat.
        var date = DateTime(this.date)
        if (!(date.isAfter(DateTime()))) {
            when (this.repeatEvery) {
                Repeat.everyWeek -> {
                    val repeatDetails = this.repeatDetails
                    val weekOption = repeatDetails as? EveryWeekOption

                    // If the date already falls on the chosen weekday, exactly seven days are
                    // added. Otherwise days are added one at a time until the chosen weekday is
                    // reached on or after now.
                    if (Day.getDayFrom(date) == weekOption?.day) {
                        date = date.plusDays(7)
                    } else {
                        do {
                            date = date.plusDays(1)
                        } while (!(Day.getDayFrom(date) == weekOption?.day && !date.isBefore(DateTime())))
                    }

                    this.date = date.toDate()
                    this.save(id_event)
                }
                Repeat.fortnightly -> {
                    val repeatDetails = this.repeatDetails
                    val fortnightlyOption = repeatDetails as? FortnightlyOption

                    // The parity of the week of the weekyear picks which week of the pair is used.
                    // Example: week 14 gives 0 and week 15 gives 1.
                    val weekValue = (date.getWeekOfWeekyear() % 2)

                    // Both the weekday and the week parity must match. A match adds fourteen days;
                    // otherwise the search steps day by day until a match that is not before
                    // tomorrow.
                    if (Day.getDayFrom(date) == fortnightlyOption?.day && (fortnightlyOption != null && weekValue == fortnightlyOption.weekValue)) {
                        date = date.plusDays(14)
                    } else {
                        do {
                            date = date.plusDays(1)
                        } while (!(Day.getDayFrom(date) == fortnightlyOption?.day && (fortnightlyOption != null && (date.getWeekOfWeekyear() % 2) == fortnightlyOption.weekValue) && !date.isBefore(DateTime().plusDays(1))))
                    }

                    this.date = date.toDate()
                    this.save(id_event)
                }
                Repeat.everyMonth -> {
                    val repeatDetails = this.repeatDetails
                    if (repeatDetails is EveryMonthByDaysOption) {

                        var monthByDaysOption = repeatDetails
                        // Starting one below the current month means the first pass of the loop
                        // checks the date's own month. Joda months run from 1 to 12, so 12 rolls
                        // over to January of the next year.
                        var month = date.getMonthOfYear() - 1
                        var year = date.getYear()

                        do {
                            month += 1
                            if (month > 12) {
                                year += 1
                                month = 1
                            }


                            // Each pass takes the chosen weekday's dates in that month and picks
                            // by position. Example: with option second and a month of four
                            // Tuesdays, index 1 gives the second Tuesday.
                            val datesOfTheMonth = datesOfCurrentMonth(monthByDaysOption.day, month, year)

                            if (monthByDaysOption.option == RepeatMonthOption.first) {
                                date = DateTime(datesOfTheMonth[0])
                            } else if (monthByDaysOption.option == RepeatMonthOption.second) {
                                date = DateTime(datesOfTheMonth[1])
                            } else if (monthByDaysOption.option == RepeatMonthOption.secondToLast) {
                                // A month holds four or five of any weekday, so second-to-last is
                                // always index size - 2.
                                date = DateTime(datesOfTheMonth[datesOfTheMonth.size - 2])
                            } else if (monthByDaysOption.option == RepeatMonthOption.last) {
                                date = DateTime(datesOfTheMonth[datesOfTheMonth.size - 1])
                            }

                        } while (date.isBefore(DateTime()));

                        this.date = date.toDate()
                        this.save(id_event)
                    } else if (repeatDetails is EveryMonthByDateOption) {
                        val monthByDatesOption = repeatDetails

                        // When the day of the month already matches, one month is added. Joda
                        // clamps this to the last valid day, so the 31st moves to the end of a
                        // shorter month.
                        if (date.getDayOfMonth() == DateTime(monthByDatesOption.date).getDayOfMonth()) {
                            date = date.plusMonths(1)
                        } else {
                            do {
                                // Otherwise the loop steps day by day until the day of the month
                                // matches on or after tomorrow. Months too short for the target
                                // day are passed over.
                                date = date.plusDays(1)
                            } while (!(date.getDayOfMonth() == DateTime(monthByDatesOption.date).getDayOfMonth() && !date.isBefore(DateTime().plusDays(1))));
                        }

                        this.date = date.toDate()
                        this.save(id_event)
                    }
                }
                else -> {}
            }
        }


    }

    fun datesOfCurrentMonth(weekday: Day,  ofMonth: Int,  ofYear: Int): List<DateTime> {
        // Returns every date in the month that falls on the weekday, starting from the first one,
        // so the list holds four or five entries.
        var date = LocalDate.of(ofYear, ofMonth, 1).with(TemporalAdjusters.firstInMonth(weekday.getDay()))
        val list = ArrayList<DateTime>()
        do {
            // Each date is converted at local midnight in the device's default time zone before it
            // is wrapped as a Joda DateTime.
            val instant = Date.from(date.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant())
            list.add(DateTime(instant))
            // next always moves forward by one week, and the loop ends as soon as the result
            // leaves the requested month.
            date = date.with(TemporalAdjusters.next(weekday.getDay()))
        } while (date.getMonthValue() == ofMonth)
        return list
    }
    /* *
    * BUSINESS FUNCTION
    * */
}

/*
 * Feeds a RecyclerView with a list of events, either as grouped sections or, when isArchived is
 * true, as a flat list of archived events only. In grouped mode the rows run as an Open header,
 * the open events, a Close header, the closed events, and a final row that summarizes the archived
 * events. getItemCount, getItemViewType and onBindViewHolder each work out this same row layout on
 * their own from the events map and the archived list, so a change to one must be mirrored in the
 * others. The holders read the shared delegate Context for text, fonts and starting share
 * activities, and send row clicks to delegateOnClick.
 */
package gardeto.co.splitexpenses.UI.ListEvent

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.HashMap
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ColorEvent
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.EventBackgroundType
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.databinding.RowEventListEventBinding
import gardeto.co.splitexpenses.databinding.RowEventListSectionBinding

class EventListRecyclerAdapter(
    var events: HashMap<EventStatus, MutableList<ABFEvent>>,
    var archived: MutableList<ABFEvent>,
    var isArchived: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be set before any row is bound, because the holders dereference it with !! for
     * localization, fonts, colors and starting activities.
     */
    public var delegate: Context? = null
    /**
     * Optional receiver of row clicks; when it is null, taps on rows do nothing.
     */
    var delegateOnClick: EventListActivity.OnEventClickedListener? = null

    /**
     * Shows one event row with its image, title, member names and invite controls; in grouped mode
     * it also draws the archive summary row.
     */
    class EventHolder(binding: RowEventListEventBinding, adapter: EventListRecyclerAdapter, isArchived: Boolean = false)
        : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        override fun onClick(view: View?) {
            if (adapter != null && event != null) {
                adapter.delegateOnClick?.onEventClicked(event!!)
            }
        }

        var binding: RowEventListEventBinding = binding
        var isArchived: Boolean = isArchived
        protected var adapter: EventListRecyclerAdapter = adapter
        private var event: ABFEvent? = null

        init {
            binding.root.setOnClickListener(this)
        }

        /**
         * In grouped mode an Archive-status event is the summary row, so it shows only the
         * localized label and the archived count and returns early. In archived mode the same
         * status is drawn as a full event row.
         */
        fun bindEvent(event: ABFEvent) {
            this.event = event
            if (!isArchived && event.status == EventStatus.Archive) {
                binding.eventImg.setImageBitmap(null)
                binding.eventTitle.text = "Archived".localized(adapter.delegate!!) + " (" + adapter.archived.size + ")"
                binding.eventMemberTV.visibility = View.GONE
                binding.shareBtn.visibility = View.GONE
                binding.shareTV.visibility = View.GONE
                return
            }

            // Holders are recycled, so a holder that last showed the summary row would keep these
            // views hidden without this reset.
            binding.eventMemberTV.visibility = View.VISIBLE
            binding.shareBtn.visibility = View.VISIBLE
            binding.shareTV.visibility = View.VISIBLE


            // Picks the image in priority order: decoded photo bytes first, then a named icon
            // resource, then the icon of the event's theme.
            if (this.event!!.photo_data != null && this.event!!.photo_data!!.isNotEmpty()) {
                val bitmap = Tools.getBitmap(event.photo_data)
                binding.eventImg.setImageBitmap(bitmap)
            } else if (this.event!!.icon!!.length > 0) {
                binding.eventImg.setImageDrawable(Tools.getImageResource(adapter.delegate!!, this.event!!.icon!!)!!)
            } else {
                binding.eventImg.setImageDrawable(event.theme.icon(binding.root.context))
            }

            // Every event row uses the same blue color set for its title, members text and share
            // tint.
            var rowColor = ColorEvent(EventBackgroundType.Blue)

            binding.eventTitle.text = event.name

            binding.eventTitle.setTextColor(rowColor.fontColor(adapter.delegate!!))
            Tools.setFont(adapter.delegate!!, binding.eventTitle, Constant.fontMedium, 14f)

            // Joins the member names with ", ", so users A, B and C give "A, B, C".
            var usernames = ""
            for (user in event.users) {
                if (usernames == "") {
                    usernames += user.name
                } else {
                    usernames += ", " + user.name
                }
            }
            binding.eventMemberTV.text = usernames
            binding.eventMemberTV.setTextColor(rowColor.fontColor(adapter.delegate!!))
            Tools.setFont(adapter.delegate!!, binding.eventMemberTV, Constant.fontLight, 12f)

            binding.shareBtn.setColorFilter(
                    PorterDuffColorFilter(rowColor.actionColor(adapter.delegate!!), PorterDuff.Mode.SRC_ATOP)
            )

            // The share button and the Invite text both wait for shareEvent to supply a link
            // through its callback. The button passes that link to Tools.shareEventLink.
            binding.shareBtn.setOnClickListener() {
                event.shareEvent(adapter.delegate!!) { link ->
                    Log.d("SHARE", "done")
                    Tools.shareEventLink(adapter.delegate!!, link)
                }
            }

            binding.shareTV.text = "Invite".localized(adapter.delegate!!)

            // The Invite text builds its own plain-text ACTION_SEND intent around the link and
            // opens a chooser from the delegate Context.
            binding.shareTV.setOnClickListener() {
                event.shareEvent(adapter.delegate!!) { link ->
                    val subject = "app_name".localized(adapter.delegate!!)
                    val shareIntent = Intent(android.content.Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject)
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Tap on this link to access details of the event " + link + "\n " + "download_this_app_".localized(adapter.delegate!!) + "\n https://play.google.com/store/apps/details?id=gardeto.co.splitexpenses \n https://apps.apple.com/us/app/split-expenses-bills-costs/id497258676?ls=1")
                    adapter.delegate!!.startActivity(Intent.createChooser(shareIntent, "Share account"))
                }
            }
            binding.shareTV.setTextColor(rowColor.actionColor(adapter.delegate!!))
            Tools.setFont(adapter.delegate!!, binding.shareTV, Constant.fontRegular, 8f)
        }
    }


    /**
     * Shows a section header whose title is the status name of the event it is given.
     */
    class EventSectionHolder(binding: RowEventListSectionBinding, adapter: EventListRecyclerAdapter)
        : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        override fun onClick(view: View?) {
            if (adapter != null && event != null) {
                adapter.delegateOnClick?.onEventClicked(event!!)
            }
        }

        var binding: RowEventListSectionBinding = binding
        protected var adapter: EventListRecyclerAdapter = adapter
        private var event: ABFEvent? = null

        init {
            binding.root.setOnClickListener(this)
        }

        fun bindEvent(event: ABFEvent) {
            binding.sectionBackground.setBackgroundColor(Constant.grayHeaderSection)
            binding.sectionTitle.text = event.status.toString()
            Tools.setFont(adapter.delegate!!, binding.sectionTitle, Constant.fontMedium, 12f)
            binding.sectionTitle.setTextColor(Constant.purpleMainColor)
        }
    }

    /**
     * Counts each present Open or Close list plus one for its header, and one more for the archive
     * row. For example, 2 open, 3 closed and a non-empty archive give (2+1) + (3+1) + 1 = 8.
     */
    override fun getItemCount(): Int {
        if (isArchived) {
            return archived.size
        }

        var count = 0
        if (events[EventStatus.Open] != null) {
            count += events[EventStatus.Open]!!.size + 1
        }

        if (events[EventStatus.Close] != null) {
            count += (events[EventStatus.Close])!!.size + 1
        }

        if (archived.isNotEmpty()) {
            count++
        }

        return count
    }

    /**
     * Type 1 and every row in archived mode use the event layout. Any other type gets the section
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (isArchived) {
            val inflater = LayoutInflater.from(parent.context)
            val binding: RowEventListEventBinding = RowEventListEventBinding.inflate(inflater, parent, false)
            return EventHolder(binding, this, isArchived)
        } else if (viewType == 1) {
            val inflater = LayoutInflater.from(parent.context)
            val binding: RowEventListEventBinding = RowEventListEventBinding.inflate(inflater, parent, false)
            return EventHolder(binding, this, isArchived)
        }

        val inflater = LayoutInflater.from(parent.context)
        val binding: RowEventListSectionBinding = RowEventListSectionBinding.inflate(inflater, parent, false)
        return EventSectionHolder(binding, this)
    }

    /**
     * Turns an adapter position into an event. Header and archive rows get a new ABFEvent that
     * carries only a status.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isArchived) {
            (holder as EventHolder).bindEvent(archived[position])
            return
        }
        var event: ABFEvent

        var opens = events[EventStatus.Open]
        val sizeOpen = if (opens != null) opens.size else 0
        var closes = events[EventStatus.Close] ?: mutableListOf()

        // Rows: open header, open events, close header, close events, then the archive row
        if (archived.isNotEmpty() && position == itemCount - 1) {
            event = ABFEvent(delegate!!)
            event.status = EventStatus.Archive
        } else if (opens != null && position == 0) {
            event = ABFEvent(delegate!!)
            event.status = EventStatus.Open
        } else if ((opens != null && position == sizeOpen + 1) || (opens == null && position == 0)) {
            event = ABFEvent(delegate!!)
            event.status = EventStatus.Close
        } else if (position - 1 < sizeOpen) {
            event = opens!![position - 1]
        } else if (opens != null) {
            event = closes[position - 2 - sizeOpen]
        } else {
            // When there is no open list, the Close header sits at 0 and closes[position-1]
            // follows it.
            event = closes[position - 1 - sizeOpen]
        }

        // Placeholder events without a firebase id are section headers, except the archive row
        if (event.id_firebase == "" && !(!isArchived && event.id_firebase == "" && event.status == EventStatus.Archive)) {
            (holder as EventSectionHolder).bindEvent(event)
            return
        }

        (holder as EventHolder).bindEvent(event)
    }

    // 0 = section header, 1 = event row
    override fun getItemViewType(position: Int): Int {
        // The archive row is type 1 because EventHolder draws it. Position 0 is always a header,
        // either Open or Close when there are no open events.
        var viewType = 0
        if (archived.isNotEmpty() && position == itemCount - 1) {
            viewType = 1
        } else if (position == 0) {
            viewType = 0
        } else if (events[EventStatus.Open] != null && position == (events[EventStatus.Open] ?: mutableListOf()).size + 1) {
            viewType = 0
        } else {
            viewType = 1
        }
        return viewType
    }
}

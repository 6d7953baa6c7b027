/*
 * Shows the fixed icon set from ABFEvent.getIcons() as tappable image rows and reports the chosen
 * icon name to the IconsActivity listener. Counting and binding both read that same list. Images
 * are resolved with the activity as context, so delegate must be set before the first bind.
 */
package gardeto.co.splitexpenses.UI.EventTabs.User

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.UI.EventDetails.IconsActivity
import gardeto.co.splitexpenses.databinding.RowIconsEventBinding

public class IconsRecyclerAdapter : RecyclerView.Adapter<IconsRecyclerAdapter.IconHolder>() {

    public var delegate: IconsActivity? = null
    public var delegateOnClick: IconsActivity.OnIconClickedListener? = null


    public override fun getItemCount(): Int {
        // Must match the list that bindIcon reads by position; a shorter list there would be
        // indexed past its end.
        return ABFEvent.getIcons().size;
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconHolder {
        val inflater = LayoutInflater.from(parent.getContext())
        val binding = RowIconsEventBinding.inflate(inflater, parent, false)
        return IconHolder(binding, this)
    }

    public override fun onBindViewHolder(holder: IconHolder, position: Int) {
        holder.bindIcon(ABFEvent.getIcons()[position])
    }

    public class IconHolder(
        binding: RowIconsEventBinding,
        adapter: IconsRecyclerAdapter
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        public val binding: RowIconsEventBinding
        protected var adapter: IconsRecyclerAdapter
        /**
         * Icon name of the bound row, handed back unchanged on click.
         */
        private var icon: String? = null

        init {
            this.adapter = adapter
            this.binding = binding
            binding.root.setOnClickListener(this)
        }

        public override fun onClick(v: View) {
            if (adapter.delegateOnClick != null) {
                // Only reached when a listener is set; icon is non-null because the row was bound
                // before it was shown.
                adapter.delegateOnClick!!.onIconClicked(this.icon!!)
            }
        }

        public fun bindIcon(icon: String) {
            this.icon = icon
            // Tools.getImageResource turns the icon string into a drawable, with the activity as
            // context.
            binding.iconImage.setImageDrawable(
                Tools.getImageResource(
                    adapter.delegate!!,
                    icon
                )
            )
        }
    }

}

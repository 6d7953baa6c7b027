/*
 * Shows the people and pending invitation links that an event is shared with, one row per key of
 * the fragment's cleanSharingUser map. The adapter reads all of its data through its delegate
 * fragment when it counts and binds rows. Each holder keeps a reference back to the adapter so it
 * can reach that delegate. Keys containing linkId are drawn as invitation placeholders, and other
 * keys are filled from a user lookup. A tap hands the row's key back through delegateOnClick,
 * which may stay null to leave taps without effect.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.databinding.RowShareUserListEventBinding

/**
 * One row per key of the delegate's cleanSharingUser map. The delegate must be set before the
 * list is laid out, because counting and binding both dereference it with !!.
 */
public class ShareListPageRecyclerAdapter :
    RecyclerView.Adapter<ShareListPageRecyclerAdapter.ShareUserHolder>() {

    public var delegate: ShareListPageFragment? = null
    /**
     * Optional; while it is null, row taps are ignored rather than failing.
     */
    public var delegateOnClick: ShareListPageFragment.OnUserClickedListener? = null


    public override fun getItemCount(): Int {
        return (delegate!!.cleanSharingUser.keys.size);
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareUserHolder {
        val inflater = LayoutInflater.from(parent.getContext())
        val binding = RowShareUserListEventBinding.inflate(inflater, parent, false)
        return ShareUserHolder(binding, this)
    }

    public override fun onBindViewHolder(holder: ShareUserHolder, position: Int) {
        // Position indexes the keys in the map's iteration order, the same collection that
        // getItemCount sizes, so both must see an unchanged map for positions to stay in range.
        holder.bindUser((delegate!!.cleanSharingUser.keys.toList()).get(position))
    }

    public class ShareUserHolder(
        binding: RowShareUserListEventBinding,
        adapter: ShareListPageRecyclerAdapter
    ) : RecyclerView.ViewHolder(binding.getRoot()), View.OnClickListener {
        public lateinit var binding: RowShareUserListEventBinding
        protected var adapter: ShareListPageRecyclerAdapter
        /**
         * Key of the bound row, set by bindUser; onClick unwraps it with !!, which relies on a row
         * being bound before it can be tapped.
         */
        private var user_id: String? = null

        init {
            this.adapter = adapter
            this.binding = binding
            binding.getRoot().setOnClickListener(this)
        }

        public override fun onClick(v: View) {
            if (adapter.delegateOnClick != null) {
                adapter.delegateOnClick!!.onUserClicked(this.user_id!!)
            }
        }

        public fun bindUser(user_id: String) {
            this.user_id = user_id
            // Fonts are applied on every bind, because a recycled holder may be rebound for any
            // row.
            Tools.setFont(
                adapter.delegate!!.localContext,
                binding.userName,
                Constant.fontRegular,
                16F
            );
            Tools.setFont(
                adapter.delegate!!.localContext,
                binding.userLinkTV,
                Constant.fontLight,
                10F
            );
            Tools.setFont(
                adapter.delegate!!.localContext,
                binding.shareUserStatusTV,
                Constant.fontLight,
                10F
            );
            adapter.delegate!!.eventPagerActivity;
            // Invitation link entries have no user yet
            if (user_id.contains("linkId")) {
                binding.userName.text =
                    "Waiting for a guest".localized(adapter.delegate!!.localContext);
                // The key must be present in the event's sharingUser map or the !! throws; the
                // same lookup is repeated for the status image after the branch.
                binding.shareUserStatusTV.text = adapter.delegate!!.eventPagerViewModel.event.sharingUser.get(
                    user_id
                )!!.text()
                    .localized(adapter.delegate!!.localContext)
                // INVISIBLE keeps the avatar's space, so placeholder rows line up; the link text
                // is cleared because the holder may still show text from a previously bound user.
                binding.userImg.visibility = View.INVISIBLE
                binding.userLinkTV.text = ""
                adapter.delegate!!.eventPagerViewModel.event.sharingLink[user_id]
            } else {
                ABFUser.getBasicInfoFromDB(
                    adapter.delegate!!.localContext,
                    user_id
                ) { user: ABFUser? ->
                    if (user != null) {
                        binding.userImg.visibility = View.VISIBLE
                        binding.userName.text = user.name
                        var userName = ""
                        // The key is matched against each event user's device_ids, and the first
                        // match wins. For example, key d1 with a user named Ana listing d1 gives
                        // "User: Ana", while no match, or a match with an empty name, gives
                        // "Unknown user".
                        for (u: ABFUser in adapter.delegate!!.eventPagerViewModel.event.users) {
                            if (u.device_ids.contains(user_id)) {
                                userName = u.name
                                break
                            }
                        }
                        binding.userLinkTV.text = if (userName != "") {
                            "User".localized(adapter.delegate!!.localContext) + ": " + userName
                        } else {
                            "Unknown user".localized(adapter.delegate!!.localContext)
                        }
                        user.fillUserImage(
                            adapter.delegate!!.localContext,
                            binding.userImg,
                            adapter.delegate!!.eventPagerViewModel.event.themeColor.lightColor(
                                adapter.delegate!!.localContext
                            )
                        )
                        binding.shareUserStatusTV.text =
                            adapter.delegate!!.eventPagerViewModel.event.sharingUser.get(user_id)!!
                                .text()
                                .localized(adapter.delegate!!.localContext)
                    }
                }
            }
            // This is set outside the lookup callback, so the status icon is applied on both
            // branches even when the lookup yields no user.
            binding.shareUserStatusImg.setImageDrawable(
                adapter.delegate!!.eventPagerViewModel.event.sharingUser.get(
                    user_id
                )!!.getImageView(adapter.delegate!!.eventPagerActivity)
            )
        }
    }

}

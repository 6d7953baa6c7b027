/*
 * Builds share links for events and bunches as query-string URLs on a fixed host.
 */
package unnamed

import android.content.Context

import java.net.URLEncoder

class Invite {
    companion object {
        fun getShareLink(event_id: String, event_name: String, dateStr: String) : String {
            // Only event_name is URL-encoded, while event_id and dateStr are inserted as given.
            return "https://www.links.example/bananaSplit?event_id=" + event_id + "&event_name=" + URLEncoder.encode(event_name, "utf-8") + "&link_id=" + dateStr
        }

        fun shareEvent(context: Context, event_id: String, event_name: String, success_completion: ((link: String, link_id: String)->Unit)?) {
            // Link id is the current time in seconds
            val dateStr: String = (System.currentTimeMillis() / 1000).toString()

            val share_link = getShareLink(event_id, event_name, dateStr)


            if (success_completion != null) {
                // The completion gets the link and its id together and runs synchronously, before
                // shareEvent returns.
                success_completion(share_link, dateStr)
            }

        }


        fun getShareBananaBunch(bunch: BananaBunch) : String {
            return "https://www.links.example/bananaSplit?id_bunch=" + bunch.id_firebase
        }

    }
}

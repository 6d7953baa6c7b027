/*
 * Answers two questions asynchronously, whether ads should be shown and whether the user has
 * premium access, by combining the current user from DataManager with customer info fetched from
 * RevenueCat. Both functions report through an optional callback, which each code path calls at
 * most once: from the RevenueCat callback or, in is_premium, right away when the bunch test
 * passes. A RevenueCat error gives false in both cases, which hides ads but denies premium.
 */
package gardeto.co.splitexpenses.Datas.InApp

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import gardeto.co.splitexpenses.Datas.DataManager
import unnamed.Active

class InAppPurchase {

    companion object {
        /**
         * These identifiers are compared against purchased SKUs and entitlement keys in the checks
         * below.
         */
        val REMOVE_ADS_SKU_ID = "gardeto.co.splitexpenses.remove_ads"
        val PREMIUM_1_MONTH_SKU_ID = "splitExpenses.monthly.premium"
        val PREMIUM_1_YEAR_SKU_ID = "splitExpenses.annual.premium"

        /**
         * Passes false (no ads) when the user has a non-empty Firebase id and the premium flag,
         * owns the remove-ads SKU, or has an active monthly or yearly entitlement. The checks run
         * in that order and the first match wins; true is passed only when none of them hold.
         */
        fun displayAds (completion: ((Boolean) -> Unit)? = null) {

            Purchases.sharedInstance.getCustomerInfo(object: ReceiveCustomerInfoCallback {

                override fun onReceived(customerInfo: CustomerInfo) {

                    // The user is read when the RevenueCat response arrives, so the result
                    // reflects the user data at that moment.
                    val me = DataManager.sharedInstance.currentUser(null)

                    if ((me.id_firebase != "") && me.premium) {

                        completion?.let {
                            it(false)
                        }

                    } else if (customerInfo.allPurchasedSkus.contains(REMOVE_ADS_SKU_ID)) {

                        completion?.let {
                            it(false)
                        }

                    } else if (customerInfo.entitlements[PREMIUM_1_MONTH_SKU_ID]?.isActive == true) {

                        completion?.let {
                            it(false)
                        }

                    } else if (customerInfo.entitlements[PREMIUM_1_YEAR_SKU_ID]?.isActive == true) {

                        completion?.let {
                            it(false)
                        }
                    }else {
                        completion?.let {
                            it(true)

                        }
                    }

                }

                // A failed fetch means ads are not shown.
                override fun onError(error: PurchasesError) {
                    completion?.let {
                        it(false)

                    }
                }
            })
        }

        /**
         * Returns true without contacting RevenueCat when the current user belongs to an active
         * bunch whose users_id contains their Firebase id. Otherwise it falls back to the stored
         * premium flag and the entitlement checks.
         */
        fun is_premium(completion: ((Boolean) -> Unit)? = null) {

            // The null check on bunch comes first, so the !! accesses that follow only run on a
            // non-null bunch.
            if (DataManager.sharedInstance.currentUser(null).bunch != null && DataManager.sharedInstance.currentUser(null).bunch!!.active == Active.On && DataManager.sharedInstance.currentUser(null).bunch!!.users_id.contains(DataManager.sharedInstance.currentUser(null).id_firebase)) {
                completion?.let {
                    it(true)

                }
                // Returning here skips the RevenueCat fetch, so completion is not called a second
                // time.
                return
            }



            Purchases.sharedInstance.getCustomerInfo(object: ReceiveCustomerInfoCallback {

                override fun onReceived(customerInfo: CustomerInfo) {

                    val me = DataManager.sharedInstance.currentUser(null)

                    if ((me != null && me.id_firebase != "") && me.premium) {
                        completion?.let {
                            it(true)

                        }
                    } else if (customerInfo.entitlements[PREMIUM_1_YEAR_SKU_ID]?.isActive == true) {
                        completion?.let {
                            it(true)

                        }
                    } else if (customerInfo.entitlements[PREMIUM_1_MONTH_SKU_ID]?.isActive == true) {
                        completion?.let {
                            it(true)

                        }
                    } else if (customerInfo.entitlements[REMOVE_ADS_SKU_ID]?.isActive == true) {
                        completion?.let {
                            it(true)

                        }
                    } else {
                        completion?.let {
                            it(false)

                        }

                    }

                }

                // A failed fetch reports the user as not premium.
                override fun onError(error: PurchasesError) {
                    completion?.let {
                        it(false)

                    }
                }
            })
        }
    }

}

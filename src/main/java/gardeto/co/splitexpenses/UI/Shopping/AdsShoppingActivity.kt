/*
 * Sells monthly and annual subscriptions through RevenueCat and lets the user restore earlier
 * purchases. onCreate inflates the view binding, sets fonts and wires the buy, restore and back
 * buttons. Each buy button asks whether subscriptions can be paid for, then, in that callback,
 * fetches offerings and buys the first package of the matching type in the current offering.
 * onStart initializes Hawk and calls setupPrice, which fetches offerings again and writes the
 * store prices into the labels. Every call goes through Purchases.sharedInstance, so Purchases has
 * to be configured before this screen opens.
 */
package gardeto.co.splitexpenses.UI.Shopping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.orhanobut.hawk.Hawk
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.models.BillingFeature
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.purchasePackageWith
import com.revenuecat.purchases.purchaseWith
import com.revenuecat.purchases.restorePurchasesWith
import es.dmoral.toasty.Toasty
import gardeto.co.splitexpenses.Datas.ColorEvent
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.EventBackgroundType
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.databinding.ActivityShoppingAdsBinding

class AdsShoppingActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "AdsShoppingActivity"
        /**
         * Builds an explicit intent for this activity; callers pass it to startActivity.
         */
        fun newIntent(context: Context): Intent = Intent(context, AdsShoppingActivity::class.java)
    }

    /**
     * Set in onCreate before any listener or setupPrice can read it; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityShoppingAdsBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShoppingAdsBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        window.statusBarColor = ColorEvent(EventBackgroundType.Yellow).mainColor(this)
        // Pack titles use bold at 26, price lines light at 20, feature labels bold at 12 and buy
        // labels light at 12.
        Tools.setFont(this, binding.packTV1Month, Constant.fontBold, 26f)
        Tools.setFont(this, binding.priceTV1Month, Constant.fontLight, 20f)
        Tools.setFont(this, binding.packTV1Year, Constant.fontBold, 26f)
        Tools.setFont(this, binding.priceTVYear, Constant.fontLight, 20f)
        Tools.setFont(this, binding.supportTV, Constant.fontBold, 12f)
        Tools.setFont(this, binding.adsTV, Constant.fontBold, 12f)
        Tools.setFont(this, binding.repeatTV, Constant.fontBold, 12f)
        Tools.setFont(this, binding.currencyTV, Constant.fontBold, 12f)
        Tools.setFont(this, binding.moreFeaturesTV, Constant.fontBold, 12f)
        Tools.setFont(this, binding.buy1Year, Constant.fontLight, 12f)
        Tools.setFont(this, binding.buy1Month, Constant.fontLight, 12f)
        binding.buy1Month.setOnClickListener { v: View? ->
            Log.d(TAG, "Purchase button clicked.")
            Purchases.canMakePayments(this, listOf(BillingFeature.SUBSCRIPTIONS)) {b->
                Purchases.sharedInstance.getOfferingsWith({
                },
                    { offerings ->
                        val current = offerings.current
                        if (current != null) {
                            // takeIf returns null for an empty list, so the safe call skips the
                            // loop entirely.
                            current.availablePackages.takeIf { it.isNotEmpty() }?.forEach { it ->
                                if (it.packageType == PackageType.MONTHLY) {
                                    // Starts the store purchase flow from this activity; the toast
                                    // shows only after the purchase succeeds.
                                    Purchases.sharedInstance.purchasePackageWith(
                                        this,
                                        it,
                                        { error, userCancelled ->
                                        },
                                        { purchaserInfo: StoreTransaction, customerInfo ->
                                            Toasty.success(this, "success!").show()
                                        })
                                    // Only the first monthly package is purchased
                                    return@getOfferingsWith
                                }

                            }

                        }
                    })

        }
        }
        binding.buy1Year.setOnClickListener { v: View? ->
            Log.d(TAG, "Purchase button clicked.")
            Purchases.canMakePayments(this, listOf(BillingFeature.SUBSCRIPTIONS)) {b->
                Purchases.sharedInstance.getOfferingsWith({
                },
                    { offerings ->
                        val current = offerings.current
                        if (current != null) {
                            current.availablePackages.takeIf { it.isNotEmpty() }?.forEach { it ->
                                if (it.packageType == PackageType.ANNUAL) {
                                    // Builds the purchase from the package's product instead of
                                    // passing the package itself, as the monthly path does.
                                    val params = PurchaseParams.Builder(this,it.product).build()

                                    Purchases.sharedInstance.purchaseWith(
                                        params,
                                        { error, userCancelled ->
                                        },
                                        { purchaserInfo: StoreTransaction?, customerInfo ->

                                        })
                                    // Only the first annual package is purchased
                                    return@getOfferingsWith
                                }

                            }

                        }
                    })

            }
        }
        binding.restore.setOnClickListener { v: View? ->
            Log.d(
                TAG,
                "Restore button clicked."
            )
            // The toast appears only when the restore succeeds.
            Purchases.sharedInstance.restorePurchasesWith { info: CustomerInfo ->
                Toasty.success(
                    this,
                    "restored"
                ).show()
            }
        }
        // Goes through the dispatcher, so any registered back callbacks run before the activity
        // finishes.
        binding.backBtn.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, before setupPrice.
        Hawk.init(this).build()
        setupPrice()
    }

    /**
     * Walks every offering, not only the current one, and later matches overwrite earlier ones. If
     * two offerings both hold a monthly package, priced 2.99 and 4.99, the labels show whichever
     * the map yields last.
     */
    final fun setupPrice() {
        Purchases.sharedInstance.getOfferingsWith({
            // On failure the message goes to standard output only, and the labels keep their
            // layout text.
            System.out.print("Error" + it.message)
        }, { offerings ->
            offerings.all.forEach { (key, offering) ->
                offering.availablePackages.forEach { pack ->
                    if (pack.packageType == PackageType.MONTHLY) {
                        binding.packTV1Month.text =
                            "${pack.product.price.formatted}${"per_month".localized(this)}"
                        binding.priceTV1Month.text =
                            "Billed_monthly".localized(this, pack.product.price.formatted)
                    } else if (pack.packageType == PackageType.ANNUAL) {
                        binding.packTV1Year.text =
                            "${pack.product.price.formatted}${
                                "per_year".localized(
                                    this
                                )
                            }"
                        binding.priceTVYear.text =
                            "Billed_annually".localized(this, pack.product.price.formatted)
                    }
                }
            }
        })
    }
}

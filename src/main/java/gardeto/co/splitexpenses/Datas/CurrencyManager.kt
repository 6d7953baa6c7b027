/*
 * Holds the app's list of supported currencies, formats amounts, and converts between currencies
 * using rates fetched over the network. getCurrencyRates starts a background task that downloads a
 * rates JSON, caches its text in the private file currency.dat and parses it into the shared
 * currencyRates map; if the download fails, it parses the cached file instead. offlineConversion
 * derives a factor from that map, while convertAmount first asks the historical-rates endpoint for
 * a given day and falls back to offlineConversion on any exception. The rate map is the state
 * shared between the background task and callers, so a conversion made before the task has filled
 * it returns 0.0.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import org.json.JSONException
import org.json.JSONObject

class CurrencyManager {
    companion object {
        /**
         * Shared instance whose rate map is filled by getCurrencyRates and read by
         * offlineConversion; the constructor stays public, so a second instance would have its
         * own, separately filled map.
         */
        val sharedInstance = CurrencyManager()
    }

    /**
     * "TRYY" is kept as listed here; formatting and both conversions map it to "TRY" ("try" in
     * the rate map) before using it as a currency code.
     */
    val currency = listOf(
        CurrencyItem("EUR"),
        CurrencyItem("USD"),
        CurrencyItem("GBP"),
        CurrencyItem("JPY"),
        CurrencyItem("ARS"),
        CurrencyItem("AUD"),
        CurrencyItem("BSD"),
        CurrencyItem("BHD"),
        CurrencyItem("BBD"),
        CurrencyItem("XOF"),
        CurrencyItem("BRL"),
        CurrencyItem("XAF"),
        CurrencyItem("CAD"),
        CurrencyItem("CLP"),
        CurrencyItem("CNY"),
        CurrencyItem("HRK"),
        CurrencyItem("CZK"),
        CurrencyItem("DKK"),
        CurrencyItem("XCD"),
        CurrencyItem("EGP"),
        CurrencyItem("EEK"),
        CurrencyItem("FJD"),
        CurrencyItem("HKD"),
        CurrencyItem("HUF"),
        CurrencyItem("ISK"),
        CurrencyItem("INR"),
        CurrencyItem("IDR"),
        CurrencyItem("ILS"),
        CurrencyItem("JMD"),
        CurrencyItem("KES"),
        CurrencyItem("KRW"),
        CurrencyItem("LVL"),
        CurrencyItem("LTL"),
        CurrencyItem("MYR"),
        CurrencyItem("MXN"),
        CurrencyItem("MAD"),
        CurrencyItem("ANG"),
        CurrencyItem("NZD"),
        CurrencyItem("NOK"),
        CurrencyItem("OMR"),
        CurrencyItem("PKR"),
        CurrencyItem("PAB"),
        CurrencyItem("PEN"),
        CurrencyItem("PHP"),
        CurrencyItem("PLN"),
        CurrencyItem("QAR"),
        CurrencyItem("RON"),
        CurrencyItem("RUB"),
        CurrencyItem("SAR"),
        CurrencyItem("RSD"),
        CurrencyItem("SGD"),
        CurrencyItem("ZAR"),
        CurrencyItem("LKR"),
        CurrencyItem("SEK"),
        CurrencyItem("CHF"),
        CurrencyItem("TWD"),
        CurrencyItem("THB"),
        CurrencyItem("TTD"),
        CurrencyItem("TRYY"),
        CurrencyItem("AED"),
        CurrencyItem("VEF"),
        CurrencyItem("VND"),
        CurrencyItem("AFN"),
        CurrencyItem("ALL"),
        CurrencyItem("AMD"),
        CurrencyItem("AOA"),
        CurrencyItem("AWG"),
        CurrencyItem("BAM"),
        CurrencyItem("BDT"),
        CurrencyItem("BGN"),
        CurrencyItem("BIF"),
        CurrencyItem("BMD"),
        CurrencyItem("BND"),
        CurrencyItem("BOB"),
        CurrencyItem("BTN"),
        CurrencyItem("BWP"),
        CurrencyItem("BYR"),
        CurrencyItem("BZD"),
        CurrencyItem("CDF"),
        CurrencyItem("CLF"),
        CurrencyItem("COP"),
        CurrencyItem("CRC"),
        CurrencyItem("CUP"),
        CurrencyItem("CVE"),
        CurrencyItem("DJF"),
        CurrencyItem("DOP"),
        CurrencyItem("DZD"),
        CurrencyItem("ETB"),
        CurrencyItem("FKP"),
        CurrencyItem("GEL"),
        CurrencyItem("GHS"),
        CurrencyItem("GIP"),
        CurrencyItem("GMD"),
        CurrencyItem("GNF"),
        CurrencyItem("GTQ"),
        CurrencyItem("GYD"),
        CurrencyItem("HNL"),
        CurrencyItem("HTG"),
        CurrencyItem("IQD"),
        CurrencyItem("IRR"),
        CurrencyItem("JOD"),
        CurrencyItem("KGS"),
        CurrencyItem("KHR"),
        CurrencyItem("KMF"),
        CurrencyItem("KPW"),
        CurrencyItem("KWD"),
        CurrencyItem("KZT"),
        CurrencyItem("LAK"),
        CurrencyItem("LBP"),
        CurrencyItem("LRD"),
        CurrencyItem("LSL"),
        CurrencyItem("LYD"),
        CurrencyItem("MDL"),
        CurrencyItem("MGA"),
        CurrencyItem("MKD"),
        CurrencyItem("MMK"),
        CurrencyItem("MNT"),
        CurrencyItem("MOP"),
        CurrencyItem("MRO"),
        CurrencyItem("MUR"),
        CurrencyItem("MVR"),
        CurrencyItem("MWK"),
        CurrencyItem("MZN"),
        CurrencyItem("NAD"),
        CurrencyItem("NGN"),
        CurrencyItem("NIO"),
        CurrencyItem("NPR"),
        CurrencyItem("PGK"),
        CurrencyItem("PYG"),
        CurrencyItem("RWF"),
        CurrencyItem("SBD"),
        CurrencyItem("SCR"),
        CurrencyItem("SDG"),
        CurrencyItem("SHP"),
        CurrencyItem("SLL"),
        CurrencyItem("SOS"),
        CurrencyItem("STD"),
        CurrencyItem("SVC"),
        CurrencyItem("SYP"),
        CurrencyItem("SZL"),
        CurrencyItem("TJS"),
        CurrencyItem("TND"),
        CurrencyItem("TOP"),
        CurrencyItem("TZS"),
        CurrencyItem("UAH"),
        CurrencyItem("UGX"),
        CurrencyItem("UYU"),
        CurrencyItem("UZS"),
        CurrencyItem("VUV"),
        CurrencyItem("WST"),
        CurrencyItem("XDR"),
        CurrencyItem("XPF"),
        CurrencyItem("YER"),
        CurrencyItem("AZN"),
        CurrencyItem("BTC"),
        CurrencyItem("CUC"),
        CurrencyItem("ERN"),
        CurrencyItem("GGP"),
        CurrencyItem("IMP"),
        CurrencyItem("JEP"),
        CurrencyItem("KYD"),
        CurrencyItem("MTL"),
        CurrencyItem("TMT"),
        CurrencyItem("XAG"),
        CurrencyItem("XAU"),
        CurrencyItem("XPD"),
        CurrencyItem("XPT"),
        CurrencyItem("ZMW")
    )

    /**
     * Written from the download task's background thread and read from callers' threads, hence the
     * concurrent map. Keys are the codes exactly as they appear in the rates JSON. Entries are
     * overwritten on each load and never removed, so a code dropped from a newer file keeps its
     * older rate.
     */
    private var currencyRates = ConcurrentHashMap<String, Double>()

    // Where the rates come from; the system properties point them elsewhere (a local rates server).
    private val ratesUrl = System.getProperty("currency.rates.url", "https://www.rates-mirror.example/currency/currencyV4.json")
    /**
     * convertAmount appends a yyyy-MM-dd day and ".json" directly to this value, so it must end
     * with a path separator.
     */
    private val historicalRatesUrl = System.getProperty("currency.historical.url", "https://openexchangerates.org/api/historical/")

    fun getShortSymbol(mContext: Context, currency: String): String {
        // Builds the resource key by appending "Short" to the code, for example "EUR" becomes
        // "EURShort", and passes it to localized.
        return (currency + "Short").localized(mContext)
    }

    fun getFullName(mContext: Context, currency: String): String {
        return currency.localized(mContext)
    }

    /**
     * An empty code formats as EUR. maximumFractionDigits is set after the currency, so it caps
     * output at two decimals even for a currency whose default is three, such as BHD.
     */
    fun getString(amount: Double, currency: String, absolute: Boolean = false): String {

        // Tags crash reports with the code. Currency.getInstance throws IllegalArgumentException
        // for a code it does not know (BTC, GGP, IMP, JEP), which is then shown as its own symbol.
        FirebaseCrashlytics.getInstance().setCustomKey("Currency", currency)
        val formatter = NumberFormat.getCurrencyInstance()
        if (currency.isEmpty()) {
            formatter.currency = Currency.getInstance("EUR")
        } else {
            if (currency == "TRYY") {
                formatter.currency = Currency.getInstance("TRY")
            } else {
                try {
                    formatter.currency = Currency.getInstance(currency)
                } catch (e: IllegalArgumentException) {
                    (formatter as DecimalFormat).decimalFormatSymbols = formatter.decimalFormatSymbols.apply { currencySymbol = currency }
                }
            }
        }
        formatter.maximumFractionDigits = 2
        if (absolute) {
            return formatter.format(Math.abs(amount))
        }

        return formatter.format(amount)
    }

    /**
     * Plain number formatting in the default locale, with no currency symbol.
     */
    fun getString(amount: Double, absolute: Boolean = false, forEdit: Boolean = false): String {

        val formatter = NumberFormat.getNumberInstance()
        formatter.maximumFractionDigits = 2
        // Dropping grouping keeps the text parseable when edited: in an English locale, 1234.5
        // shows as 1234.5 rather than 1,234.5.
        if (forEdit) {
            formatter.isGroupingUsed = false
        }
        if (absolute) {
            return formatter.format(abs(amount))
        }
        return formatter.format(amount)

    }

    /**
     * MODE_PRIVATE replaces any earlier currency.dat, so the file holds only the latest text
     * written. A failure is only logged.
     */
    private fun writeToFile(data: String, c: Context) {
        try {
            val outputStreamWriter = OutputStreamWriter(c.openFileOutput("currency.dat", Context.MODE_PRIVATE))
            outputStreamWriter.use { it.write(data) }
        } catch (e: IOException) {
            Log.e("Exception", "File write failed: $e")
        }
    }

    /**
     * Returns the whole cached file as one string, or an empty string when the file is missing or
     * unreadable. An empty result then fails JSON parsing in getCurrencyDataFromData, which leaves
     * the rate map unchanged.
     */
    private fun readFromFile(c: Context): String {

        var ret = ""

        try {
            val inputStream: InputStream? = c.openFileInput("currency.dat")

            if (inputStream != null) {
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                val stringBuilder = StringBuilder()
                var receiveString: String? = ""
                // The lambda assigns the next line and returns it, so the loop stops at end of
                // file. readLine drops line breaks, so the lines are joined with no separator,
                // which JSON tolerates between tokens.
                while ({ receiveString = bufferedReader.readLine();receiveString }() != null) {
                    stringBuilder.append(receiveString)
                }

                inputStream.close()
                ret = stringBuilder.toString()
            }
        } catch (e: FileNotFoundException) {
            Log.e("login activity", "File not found: $e")
        } catch (e: IOException) {
            Log.e("login activity", "Can not read file: $e")
        }

        return ret
    }

    /**
     * Returns at once; the map is filled later on the task's thread, so call this before relying
     * on offlineConversion.
     */
    fun getCurrencyRates(c: Context) {
        DownloadFileTask(c).execute(0)
    }

    /**
     * Expects an object with a "rates" object mapping codes to numbers, and merges those entries
     * into the map. A value that is not a number throws JSONException partway through, which keeps
     * the codes already stored and skips the rest.
     */
    fun getCurrencyDataFromData(data: String) {
        try {
            val jsonObject = JSONObject(data)
            val rates = jsonObject.getJSONObject("rates")

            val keyArray = rates.names()
            for (i in 0 until (keyArray.length())) {
                val code = keyArray.getString(i)
                val rate = rates.getDouble(code)

                currencyRates[code] = rate
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun convertAmount(
        fromCurrency: CurrencyItem,
        toCurrency: CurrencyItem,
        date: Date? = null
    ): Double? {
        // Formatting in UTC makes the requested day the UTC calendar day of date, which can differ
        // from the local day near midnight.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // Any exception here, from formatting the date, the blocking network read or parsing,
        // falls back to offlineConversion. On Android's main thread, the network call itself is
        // rejected and lands in the same fallback.
        try {

            var url =
                historicalRatesUrl + simpleDateFormat.format(date) + ".json" + "?app_id=YOUR_APP_ID"
            url += "&base=" + rateCode(fromCurrency)
            url += "&symbols=" + rateCode(toCurrency)
            val response = URL(url).readText()

            val result = (Parser().parse(StringBuilder(response)) as JsonObject)
            val rates = result.get("rates") as JsonObject
            return String.format("%.4f", rates.get(toCurrency.code.replace("TRYY", "TRY")) as? Double).replace(",", ".").toDouble()
        } catch (e: Exception) {
            return offlineConversion(fromCurrency, toCurrency)
        }
    }

    // The code rates are asked and stored under: the listed "TRYY" is the Turkish lira, "try".
    private fun rateCode(currency: CurrencyItem): String = currency.codeName().replace("tryy", "try")

    /**
     * Returns a factor to multiply amounts by, not a converted amount. Both rates are relative to
     * the same base, so with usd 1.1 and gbp 0.85 in the map, USD to GBP gives 0.85 * (1 / 1.1) ≈
     * 0.7727. If either code is absent, for example before the first load, the result is 0.0
     * rather than null.
     */
    fun offlineConversion(fromCurrency: CurrencyItem, toCurrency: CurrencyItem): Double? {

        val currencyto = rateCode(toCurrency)
        val currencyfrom = rateCode(fromCurrency)
        val rateto = currencyRates.get(currencyto)
        val ratefrom = currencyRates.get(currencyfrom)
        if (ratefrom != null && rateto != null) {
            return rateto * (1 / ratefrom)
        }
        return 0.0
    }

    /**
     * Inner class, so it can use the outer instance's URL, file helpers and rate map.
     */
    private inner class DownloadFileTask(c: Context) :
        AsyncTask<Int, Int, Int>() {
        var context: Context = c

        /**
         * Runs off the main thread. The raw body is saved before parsing, so currency.dat holds
         * the most recent successful download. Any exception during the download switches to
         * parsing that cached copy. The return value is always 1.
         */
        override fun doInBackground(vararg params: Int?): Int? {
            try {
                // download the file
                val url = URL(ratesUrl)
                val connection = url.openConnection()

                val stream = connection.getInputStream()
                val reader = BufferedReader(InputStreamReader(stream))

                val buffer = StringBuffer()
                var line: String? = ""
                line = reader.readLine()
                while (line != null) {
                    buffer.append(line)
                    line = reader.readLine()
                }


                writeToFile(buffer.toString(), context)
                getCurrencyDataFromData(buffer.toString())
            } catch (e: Exception) {
                Log.e("App", "Exception", e)
                val buffer = readFromFile(context)
                getCurrencyDataFromData(buffer)
            }
            return 1
        }


        protected fun onProgressUpdate(vararg progress: Int) {
        }

        /**
         * Runs on the main thread once doInBackground has returned, whether the rates came from
         * the network or from the cache.
         */
        override fun onPostExecute(result: Int?) {
            Log.d("Split Expenses", "Currency downloaded")
        }
    }


}

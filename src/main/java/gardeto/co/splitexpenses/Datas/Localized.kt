package gardeto.co.splitexpenses.Datas

import android.content.Context

/** The call form most screens use: the same lookup as the extension `key.localized(c, param)`. */
fun localized(key: String, c: Context, param: String? = null): String = key.localized(c, param)

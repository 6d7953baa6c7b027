/*
 * Looks up string resources by the receiver text, and returns that text when no resource is found.
 */
@file:JvmName("ToolsKt")

package gardeto.co.splitexpenses.Datas

import android.content.Context

/**
 * When the resource exists, params must hold at least two entries, which fill its first two
 * placeholders.
 */
fun String.localizedWithFormat(mContext: Context, params: List<String>? = null): String {
    var text = this
    val resId = mContext.resources
        .getIdentifier(this, "string", mContext.packageName)
    if (resId != 0) {
        text = mContext.getString(resId, params!![0], params[1])
    }
    return text
}

/**
 * Passes params as the only format argument.
 */
fun String.localized(mContext: Context, params: String? = null): String {
    var text = this
    val resId = mContext.resources
        .getIdentifier(this, "string", mContext.packageName)
    if (resId != 0) {
        text = mContext.getString(resId, params)
    }
    return text
}

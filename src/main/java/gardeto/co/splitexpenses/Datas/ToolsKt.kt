@file:JvmName("ToolsKt")

package gardeto.co.splitexpenses.Datas

import android.content.Context

/**
 * The receiver is a string resource name. If that resource exists, params must hold at least two
 * entries. Otherwise the name is returned unchanged.
 */
fun String.localizedWithFormat(mContext: Context, params: List<String>? = null): String {
    var _string = this
    val resId = mContext.resources
        .getIdentifier(this, "string", mContext.packageName)
    if (resId != 0) {
        _string = mContext.getString(resId, params!![0], params[1])
    }
    return _string
}

fun String.localized(mContext: Context, params: String? = null): String {
    var _string = this
    val resId = mContext.resources
        .getIdentifier(this, "string", mContext.packageName)
    if (resId != 0) {
        _string = mContext.getString(resId, params)
    }
    return _string
}

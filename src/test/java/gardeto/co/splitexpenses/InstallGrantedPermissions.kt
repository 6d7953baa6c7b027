package gardeto.co.splitexpenses

import android.Manifest
import android.content.pm.PackageManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/**
 * Grants what Android grants when the app is installed: the normal permissions its manifest asks for.
 * Robolectric grants none by itself, and RevenueCat refuses to start without INTERNET.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
class InstallGrantedPermissions : ShadowContextImpl() {
    @Implementation
    override fun checkCallingOrSelfPermission(permission: String): Int =
        if (permission == Manifest.permission.INTERNET || permission == Manifest.permission.ACCESS_NETWORK_STATE) PackageManager.PERMISSION_GRANTED
        else super.checkCallingOrSelfPermission(permission)
}

package gardeto.co.splitexpenses

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.orhanobut.hawk.Hawk

/**
 * Follows the whole process: once no activity is visible, "wasBackground" is set in Hawk.
 * SplashActivity.goToListEventActivity resets it.
 */
class AppLifecycleListener(private val app: MyApp) : DefaultLifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        if (!Hawk.isBuilt()) Hawk.init(app).build()
        Hawk.put("wasBackground", true)
    }
}

// Stand-in for the app's ad banner controller: no ad network is reached and no ad shows.
package ads

import android.app.Activity

class AdController(private var activity: Activity?) {
    fun destroy() {
        activity = null
    }
}

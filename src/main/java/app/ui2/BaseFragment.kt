/*
 * Provides a base Fragment that keeps its attaching Context and, on attach, creates a
 * FirebaseAnalytics instance and saves the app instance id string under tokenKey once that
 * asynchronous task succeeds. Its view cache is emptied in onDestroyView.
 */
package app.ui2

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.ads.AppConstants
import app.ads.PrefUtils
import com.google.firebase.analytics.FirebaseAnalytics

open class BaseFragment : Fragment {
    val viewCache = mutableMapOf<Int, View>()
    lateinit var mContext: Context
    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    constructor() : this(0)

    constructor(contentLayoutId: Int) : super()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mContext is lateinit, so reading it before onAttach throws
        // UninitializedPropertyAccessException.
        mContext = context
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        // Store the string returned by the analytics task
        firebaseAnalytics.appInstanceId.addOnCompleteListener {
            if (it.isSuccessful) {
                val id = it.result
                PrefUtils.putString(
                    context, AppConstants.PrefKeys.tokenKey, id,
                    AppConstants.PrefKeys.prefName
                )
            }
        }
    }
}

package kotlinx.android.synthetic.main.fragment_child_search.view

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.lanlatec.R

/*
 * The view accessors of layout fragment_child_search, looked up under a view of it, that
 * SearchNewsDetailFragment imports, in the form kotlinx.android.synthetic gave them (its compiler
 * plugin does not run with Kotlin 2).
 */

val View.wvNewsDetailSearch: WebView
    get() = findViewById(R.id.wvNewsDetailSearch)

val View.headerImage: ImageView
    get() = findViewById(R.id.headerImage)

val View.tvTitle: TextView
    get() = findViewById(R.id.tvTitle)

val View.flTitle: View
    get() = findViewById(R.id.flTitle)

val View.ivBlack: View
    get() = findViewById(R.id.ivBlack)

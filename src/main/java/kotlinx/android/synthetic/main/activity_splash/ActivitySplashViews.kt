package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.ImageView
import com.lanlatec.R

/*
 * The view accessors of layout activity_splash that SplashActivity imports, in the form
 * kotlinx.android.synthetic gave them (its compiler plugin does not run with Kotlin 2).
 */

val Activity.splash: ImageView
    get() = findViewById(R.id.splash)

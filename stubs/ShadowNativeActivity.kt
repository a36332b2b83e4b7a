// Stand-in for the host's native side, for tests under Robolectric: a shadow of NativeActivity.
// The real onCreate loads the game's native library, which this project does not hold; this one
// runs Activity's own onCreate and loads no native code. robolectric.properties registers it.
package com.evtetia.mobile.stubs

import android.app.Activity
import android.app.NativeActivity
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(NativeActivity::class)
class ShadowNativeActivity : ShadowActivity() {

    @RealObject private lateinit var nativeActivity: NativeActivity

    @Implementation
    protected fun onCreate(savedInstanceState: Bundle?) {
        reflector(ActivityReflector::class.java, nativeActivity).onCreate(savedInstanceState)
    }

    @ForType(Activity::class)
    private interface ActivityReflector {
        @Direct fun onCreate(savedInstanceState: Bundle?)
    }
}

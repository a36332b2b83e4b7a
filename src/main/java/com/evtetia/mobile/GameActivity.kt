package com.evtetia.mobile

import android.app.NativeActivity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController

/**
 * NativeActivity subclass with virtual-keyboard support and a few helper
 * calls for the game.
 */
class GameActivity : NativeActivity() {

    private lateinit var keyboard: KeyboardBridge

    // Bottom inset of the on-screen keyboard, updated from the system insets
    // listener and read through `imeHeight` below.
    @Volatile private var imeBottom: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        keyboard = KeyboardBridge(this)
        // A 1x1 view stays effectively invisible but is attached to the window, so it can take
        // focus and receive IME input.
        addContentView(keyboard, ViewGroup.LayoutParams(1, 1))

        // Measure the on-screen keyboard's height from the window insets.
        window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            imeBottom = insets.getInsets(WindowInsets.Type.ime()).bottom
            // Passing the insets on keeps the decor view's default inset handling.
            v.onApplyWindowInsets(insets)
        }
    }

    /** Current on-screen keyboard height, in pixels. */
    fun imeHeight(): Int = imeBottom

    /** Opens the external web registration page. */
    fun openRegister() = openPage("https://www.game-portal.example/?module=account&action=create")

    /** Opens the privacy-policy page. */
    fun openPrivacy() = openPage("https://www.game-portal.example/privacy-policy.html")

    /**
     * runCatching swallows the exception startActivity throws when no app can open the URL, so the
     * game keeps running.
     */
    private fun openPage(url: String) = runOnUiThread {
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    fun showKeyboard() = runOnUiThread { keyboard.show() }

    fun hideKeyboard() = runOnUiThread { keyboard.hide() }

    /** Returns all text typed since the last call (empty if nothing). */
    fun takeText(): String = keyboard.takeText()

    /**
     * Hiding is reapplied on every focus gain because the bars can come back while the window is
     * unfocused.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Keep the game fullscreen/immersive
        if (hasFocus)
            window.insetsController?.apply {
                hide(WindowInsets.Type.systemBars())
                // A swipe shows the bars only briefly; they then hide again by themselves.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
    }
}

/*
 * Robolectric tests that start GameActivity from the package's launch intent and check how it
 * hosts the game: launch theme and label, hidden system bars once focused, the keyboard inset
 * height, showing and hiding the soft keyboard, text and keys arriving through the
 * KeyboardBridge's input connection, and opening web pages. Each test builds a fresh activity with
 * launch(), drives it through its ActivityController or the bridge's input connection, and reads
 * results back through activity methods such as takeText and imeHeight.
 */
package com.evtetia.mobile

import android.content.Intent
import android.graphics.Insets
import android.os.Looper
import android.text.InputType
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowInstrumentation

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    /** Starts the app as the launcher does, from the package's launch intent. */
    private fun launch(): ActivityController<GameActivity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Checking the launch intent's component proves the manifest's launcher entry points at
        // GameActivity, not just that the class can be built.
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start, resume and visible, so the bridge is
        // attached to the window before any test uses it.
        return Robolectric.buildActivity(GameActivity::class.java, intent).setup()
    }

    /**
     * Only direct children of the content view are searched, and single() fails the test if there
     * is no bridge or more than one.
     */
    private val GameActivity.bridge: KeyboardBridge
        get() = findViewById<ViewGroup>(android.R.id.content)!!.let { content ->
            (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<KeyboardBridge>().single()
        }

    @Test
    fun startsFromLauncher() {
        val activity = launch().get()
        // Comparing entry names rather than ids keeps the check independent of generated resource
        // ids.
        assertEquals("Launch", activity.resources.getResourceEntryName(activity.themeResId))
        assertEquals("app_name", activity.resources.getResourceEntryName(activity.applicationInfo.labelRes))
        assertTrue(activity.bridge.isAttachedToWindow)
    }

    @Test
    fun hidesSystemBarsOnFocus() {
        // The focus change is delivered before the insets controller is read, since bar hiding is
        // expected to follow window focus.
        val controller = launch().windowFocusChanged(true)
        val bars = controller.get().window.insetsController!!
        // Masking with systemBars() requires that neither status nor navigation bars stay
        // requested visible.
        assertEquals(0, bars.requestedVisibleTypes and WindowInsets.Type.systemBars())
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.systemBarsBehavior)
    }

    @Test
    fun reportsKeyboardHeight() {
        val activity = launch().get()
        val decor = activity.window.decorView
        // A bottom IME inset of 420 must come back as the height; the empty insets that follow
        // must give 0, so the value tracks the latest insets.
        decor.dispatchApplyWindowInsets(
            WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 420)).build())
        assertEquals(420, activity.imeHeight())
        decor.dispatchApplyWindowInsets(WindowInsets.Builder().build())
        assertEquals(0, activity.imeHeight())
    }

    @Test
    fun showsAndHidesKeyboard() {
        // In touch mode, as on a phone, the window gives no view focus by itself.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true)
        val activity = launch().get()
        // The bridge starts unfocused, so the focus checked after showKeyboard comes from that
        // call.
        assertFalse(activity.bridge.isFocused)
        val imm = shadowOf(activity.getSystemService(InputMethodManager::class.java))
        activity.showKeyboard()
        assertTrue(activity.bridge.isFocused)
        assertTrue(imm.isSoftInputVisible)
        activity.hideKeyboard()
        assertFalse(imm.isSoftInputVisible)
    }

    @Test
    fun collectsTypedText() {
        val activity = launch().get()
        assertEquals("", activity.takeText())
        val info = EditorInfo()
        val input = activity.bridge.onCreateInputConnection(info)
        input.commitText("Hi", 1)
        input.setComposingText(" there", 1)
        input.finishComposingText()
        // Committed and finished composing text join in order; the empty second read shows
        // takeText clears what it returns.
        assertEquals("Hi there", activity.takeText())
        assertEquals("", activity.takeText())
        // A keyboard that resends the growing word, then commits it, types the word once.
        input.setComposingText("o", 1)
        input.setComposingText("ok", 1)
        // Each composing update replaces the previous one, so "o", "ok" and the commit of "ok"
        // yield "ok" once, not "ook" or "okok".
        input.commitText("ok", 1)
        assertEquals("ok", activity.takeText())
        assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType and InputType.TYPE_MASK_CLASS)
        assertTrue(info.inputType and InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS != 0)
        assertEquals(EditorInfo.IME_ACTION_SEND, info.imeOptions and EditorInfo.IME_MASK_ACTION)
        val flags = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        assertEquals(flags, info.imeOptions and flags)
    }

    @Test
    fun sendsBackspaceAndEnter() {
        val activity = launch().windowFocusChanged(true).get()
        val keys = mutableListOf<Pair<Int, Int>>()
        // The listener returns true to consume each event and records action and code pairs in
        // arrival order.
        activity.bridge.setOnKeyListener { _, code, event -> keys += event.action to code; true }
        activity.showKeyboard()
        val input = activity.bridge.onCreateInputConnection(EditorInfo())
        // Deleting two characters must arrive as two separate DEL down and up pairs.
        input.deleteSurroundingText(2, 0)
        input.performEditorAction(EditorInfo.IME_ACTION_SEND)
        // Idling the main looper runs any posted work, so key events sent that way are recorded
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        val del = listOf(KeyEvent.ACTION_DOWN to KeyEvent.KEYCODE_DEL, KeyEvent.ACTION_UP to KeyEvent.KEYCODE_DEL)
        assertEquals(del + del + listOf(KeyEvent.ACTION_DOWN to KeyEvent.KEYCODE_ENTER,
            KeyEvent.ACTION_UP to KeyEvent.KEYCODE_ENTER), keys)
    }

    @Test
    fun opensWebPages() {
        val activity = launch().get()
        activity.openRegister()
        // nextStartedActivity removes the intent it returns, so each one is read right after its
        // own call.
        val register = shadowOf(activity).nextStartedActivity
        activity.openPrivacy()
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, register.action)
        assertTrue(register.dataString!!.contains("action=create"))
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertTrue(privacy.dataString!!.endsWith("privacy-policy.html"))
        // With no app to open a page, startActivity throws; the game must keep running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        activity.openRegister()
    }
}

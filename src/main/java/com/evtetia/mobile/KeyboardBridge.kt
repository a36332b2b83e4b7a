package com.evtetia.mobile

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager

/**
 * A tiny, invisible, focusable IME bridge.
 *
 * Text committed or composed by the IME is collected into a buffer that the
 * game drains with takeText; Backspace and the editor action are forwarded
 * as key events.
 */
class KeyboardBridge(context: Context) : View(context) {

    /**
     * Accessed only inside synchronized methods, so appends from IME callbacks never interleave
     * with a drain.
     */
    private val pending = StringBuilder()

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /** Returns the text typed since the last call, clearing the buffer. */
    @Synchronized
    fun takeText(): String {
        // Reading and clearing under one lock means text pushed between the two steps is never
        // lost.
        val s = pending.toString()
        pending.setLength(0)
        return s
    }

    @Synchronized
    private fun pushText(chars: CharSequence) { pending.append(chars) }

    /**
     * The game receives a complete keystroke instead of a lone press.
     */
    private fun sendKey(ic: BaseInputConnection, code: Int) {
        // Full down+up pair for the given key code.
        ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /**
     * This makes the system treat the view as a text editor and ask it for an input connection.
     */
    override fun onCheckIsTextEditor(): Boolean = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        // Plain text with no suggestions, a "Send" action and no fullscreen
        // or extract UI.
        outAttrs.inputType = android.text.InputType.TYPE_CLASS_TEXT or
            android.text.InputType.TYPE_TEXT_VARIATION_FILTER or
            android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        outAttrs.imeOptions = EditorInfo.IME_ACTION_SEND or
            EditorInfo.IME_FLAG_NO_FULLSCREEN or
            EditorInfo.IME_FLAG_NO_EXTRACT_UI
        // With fullEditor false, the IME does not treat this connection as a full editor with text
        // it can read back.
        return object : BaseInputConnection(this@KeyboardBridge, false) {
            private var composing: CharSequence = ""
            override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
                composing = ""; pushText(text); return true
            }
            override fun setComposingText(text: CharSequence, newCursorPosition: Int): Boolean {
                // Each call replaces the last composing text; it is passed on
                // once the IME commits or finishes it.
                composing = text; return true
            }
            /**
             * Passes on the composing text as it stands.
             */
            override fun finishComposingText(): Boolean {
                pushText(composing); composing = ""; return true
            }
            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                // No buffer text to delete here — forward each deleted
                // character as a Backspace key event instead.
                repeat(beforeLength) { sendKey(this, KeyEvent.KEYCODE_DEL) }
                return true
            }
            // IME action key: fire an Enter keystroke.
            override fun performEditorAction(actionCode: Int): Boolean {
                sendKey(this, KeyEvent.KEYCODE_ENTER); return true
            }
        }
    }

    fun show() {
        // The view must hold focus before showSoftInput will target it.
        requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, 0)
    }

    fun hide() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}

/*
 * Compound input field made of an inflated layout with an edit text, a floating hint label, an
 * optional icon and an underline bar, configured from custom XML attributes. Focus changes, text
 * edits and setError all feed updateHintColor and the up/down hint animations. An error message
 * replaces the label text and turns the label and bar red until the next edit clears it. Only this
 * view's own state is saved and restored, not its children's.
 */
package pl.evtario.mkarta.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.view_edit_text_register.view.*
import pl.evtario.mkarta.R

class RegisterEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle, defStyleRes) {

    lateinit var editText: AppCompatEditText
    var hint: String = ""
    /**
     * Starts true, so the check on attach plays the down animation for an empty unfocused field
     * and never an up animation.
     */
    private var hintIsUp: Boolean = true

    var errorText: String? = null

    private val goUp: Animation
    private val goDown: Animation

    /**
     * When text arrives in an empty unfocused field, for example set from code, the label is
     * lifted first; otherwise its scale is reset to full size.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            if (editText.text.toString().isEmpty() && !editText.isFocused) {
                startHintGoUpAnimation()
            } else {
                hint_tv.scaleX = 1f
                hint_tv.scaleY = 1f
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Any edit clears the error, which restores the hint text and the normal colors.
            setError(null)
        }

        override fun afterTextChanged(text: Editable) {
            // Clears the inner hint that setError puts into the edit text.
            editText.hint = ""
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_edit_text_register, this, true)
        editText = findViewById(R.id.text_ed)
        // Runs after inflation because it configures the inflated children.
        setUpAttributes(attrs, context)

        goUp = AnimationUtils.loadAnimation(context, R.anim.hint_up)
        goDown = AnimationUtils.loadAnimation(context, R.anim.hint_down)

        editText.setOnFocusChangeListener { _, hasFocus -> setupViewOnFocus(hasFocus) }

        editText.addTextChangedListener(textWatcher)
    }

    var text: String
        get() = editText.text.toString()
        set(text) {
            editText.setText(text)
        }

    /**
     * A null or empty error restores the hint label. Otherwise the error takes the label's place,
     * the original hint moves into the edit text itself, and the label is lifted.
     */
    fun setError(error: String?) {
        errorText = error

        // Must follow the assignment, since the colors are chosen from errorText.
        updateHintColor()

        if (error.isNullOrEmpty()) {
            hint_tv.text = hint
            editText.error = null
        } else {
            editText.hint = hint
            hint_tv.text = error
            checkIfSomethingIsWritten()
        }
    }

    fun addTextChangedListener(watcher: TextWatcher) {
        editText.addTextChangedListener(watcher)
    }

    fun removeTextChangedListener(watcher: TextWatcher) {
        editText.removeTextChangedListener(watcher)
    }

    private fun setUpAttributes(attrs: AttributeSet?, context: Context) {
        // Without attributes, for instance when built from code, the hint property stays empty and
        // the children keep their layout defaults.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RegisterEditText, 0, 0)

            val imgRes = a.getResourceId(R.styleable.RegisterEditText_retImage, 0)
            if (imgRes != 0) {
                img.setImageResource(imgRes)
                img.visibility = View.VISIBLE
            }

            // Set up hint text
            hint_tv.text = resources.getText(a.getResourceId(R.styleable.RegisterEditText_retHint, R.string.default_hint))
            // The hint property mirrors the resolved label so that setError can restore it later.
            hint = hint_tv.text.toString()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val autofillHints = a.getString(R.styleable.RegisterEditText_android_autofillHints)
                if (!autofillHints.isNullOrBlank())
                    editText.setAutofillHints(autofillHints)
            }

            // Zero means not set, which keeps the layout's input type.
            val ip = a.getInt(R.styleable.RegisterEditText_android_inputType, 0)
            if (ip != 0) {
                editText.inputType = ip
            }

            val focusable = a.getBoolean(R.styleable.RegisterEditText_android_focusable, true)
            editText.isFocusable = focusable

            val blockSpaces = a.getBoolean(R.styleable.RegisterEditText_retBlockSpaces, false)
            if (blockSpaces) {
                // Rejects any typed or pasted chunk that contains whitespace
                val filter = InputFilter { source, start, end, _, _, _ ->
                    var keepOriginal = true

                    for (i in start until end) {
                        if (Character.isWhitespace(source[i]) || source[i] == '\n') {
                            keepOriginal = false
                        }
                    }

                    // Returning null accepts the chunk unchanged, while an empty string drops all
                    // of it, so pasting "a b" inserts nothing.
                    if (keepOriginal)
                        null
                    else {
                        ""
                    }

                }
                editText.filters = arrayOf(filter)
            }

            // Added to the filters already set, so a whitespace filter stays.
            val maxlength = a.getInt(R.styleable.RegisterEditText_android_maxLength, 0)
            if (maxlength != 0) editText.filters = editText.filters + arrayOf<InputFilter>(
                InputFilter.LengthFilter(maxlength)
            )

            val singleLine = a.getBoolean(R.styleable.RegisterEditText_retSingleLine, false)
            if (singleLine) {
                editText.setSingleLine()
                editText.maxLines = 1
            }
            // Applied last, so it overrides any android:inputType read above.
            if (a.getBoolean(R.styleable.RegisterEditText_retNumericPassword, false)) {
                editText.inputType = InputType.TYPE_NUMBER_VARIATION_PASSWORD or InputType.TYPE_CLASS_NUMBER
            }

            // Returns the typed array to the framework; it must not be read after this.
            a.recycle()
        }
    }

    /**
     * An error takes precedence and makes the label and bar red. Without an error, focus gives
     * both the accent color, and no focus gives a gray label on a black bar.
     */
    fun updateHintColor() {
        if (errorText.isNullOrEmpty()) {
            if (editText.hasFocus()) {
                val color = ContextCompat.getColor(context, R.color.colorAccent)
                bar.backgroundTintList = ColorStateList.valueOf(color)
                hint_tv.setTextColor(color)
            } else {
                hint_tv.setTextColor(ContextCompat.getColor(hint_tv.context, R.color.gray))
                bar.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
            }
        } else {
            hint_tv.setTextColor(ContextCompat.getColor(hint_tv.context, R.color.red))
            bar.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red))
        }
    }

    fun setupViewOnFocus(hasFocus: Boolean) {
        updateHintColor()
        if (hasFocus) {
            // On focus the cursor moves to the end of the existing text.
            editText.setSelection(editText.text.toString().length)
            if (editText.text.isNullOrEmpty()) {
                startHintGoUpAnimation()
            }
        } else {
            // While an error is shown, the label stays up even when focus is lost, because it is
            // carrying the message.
            if (errorText.isNullOrBlank()) {
                if (editText.text.isNullOrEmpty()) {
                    startHintGoDownAnimation()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkIfSomethingIsWritten()
    }

    fun checkIfSomethingIsWritten() {
        // The label goes up while the field is focused or showing an error, and goes down only
        // when the field is empty. Unfocused non-empty text leaves the label where it is.
        if (editText.isFocused || !errorText.isNullOrBlank()) {
            startHintGoUpAnimation()
        } else if (editText.text.toString().isEmpty()) {
            startHintGoDownAnimation()
        }
    }

    private fun startHintGoUpAnimation() {
        // Guarded by hintIsUp so that repeated calls don't replay the animation.
        if (!hintIsUp) {
            hint_tv.startAnimation(goUp)
            hintIsUp = true
        }
    }

    private fun startHintGoDownAnimation() {
        if (hintIsUp) {
            hint_tv.startAnimation(goDown)
            hintIsUp = false
        }
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        // Children are skipped, so the framework does not restore the inner edit text by id.
        // Instances share the same child ids, so their saved states would otherwise overwrite each
        // other.
        super.dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        super.dispatchThawSelfOnly(container)
    }
}

package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.raltalor.purple.android.app.purple.ColorIds
import com.raltalor.purple.android.app.purple.DrawableIds
import com.raltalor.purple.android.app.purple.KioskViewIds
import com.raltalor.purple.android.commons.view.ViewUtils
import com.raltalor.purple.android.ui.graphics.ColorUtils

/**
 * A custom [LinearLayout] containing an inflated [SearchView].
 */
class AppMenuSearchView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle), TextWatcher {

    private lateinit var searchView: SearchView

    private lateinit var searchTextView: EditText

    override fun afterTextChanged(editable: Editable) {
        savedQuery = editable.toString()
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        // unused
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // unused
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        searchView = findViewById(KioskViewIds.editSearchField)
        searchTextView = searchView.findViewById(KioskViewIds.searchSrcText)
        searchTextView.setTextColor(ContextCompat.getColor(context, ColorIds.textColor))
        searchTextView.setHintTextColor(ContextCompat.getColor(context, ColorIds.hintColor))

        searchTextView.addTextChangedListener(this)

        // set max query length
        searchTextView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(255))

        // set text of search view to the last entered query, which is kept in a static field
        searchTextView.setText(savedQuery)

        // set icons to correct style
        val searchIcon = ColorUtils.tintDrawable(
            context,
            ContextCompat.getDrawable(context, DrawableIds.searchIcon),
            ColorIds.iconTint
        )
        val searchMagIcon = searchView.findViewById<ImageView>(KioskViewIds.searchMagIcon)
        val searchButton = searchView.findViewById<ImageView>(KioskViewIds.searchButton)
        searchMagIcon.setImageDrawable(searchIcon)
        searchButton.setImageDrawable(searchIcon)

        // remove search plate backgrounds
        val searchPlateBackgroundPaddingView = searchView.findViewById<View>(KioskViewIds.searchPlate)
        ViewUtils.setBackground(searchPlateBackgroundPaddingView, ColorDrawable(Color.TRANSPARENT))

        // set style of search close button
        val searchClose = searchView.findViewById<ImageView>(KioskViewIds.searchCloseButton)
        val closeIcon = searchClose.drawable
        searchClose.setImageDrawable(ColorUtils.tintDrawable(context, closeIcon, ColorIds.iconTint))
    }

    /**
     * Sets a listener for QueryText changes
     *
     * @param listener listener to handle query
     */
    fun setOnQueryTextListener(listener: SearchView.OnQueryTextListener) {
        searchView.setOnQueryTextListener(listener)
    }

    /**
     * Sets the query string in the text field.
     *
     * @param query new query text
     */
    fun setQuery(query: String) {
        searchTextView.setText(query)
    }

    companion object {
        private var savedQuery: String? = null
    }
}

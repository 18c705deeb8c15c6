/*
 * All three view constructors call setFont, so the font applies whether the view is inflated from
 * XML or created in code.
 */
package com.meldadex.Controller

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView drawn in the Tahoma font from assets/fonts/Tahoma.ttf.
 */
class Tahoma : TextView {

    constructor(context: Context) : super(context) {
        setFont()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setFont()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setFont()
    }

    /**
     * The asset is loaded again for every Tahoma view that is created.
     */
    private fun setFont() {
        typeface = Typeface.createFromAsset(context.assets, "fonts/Tahoma.ttf")
    }
}

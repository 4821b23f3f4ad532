// Stand-in for the Phoenix picker's PreviewViewPager (not served here): a plain support ViewPager.
package com.guoxiaoxing.phoenix.picker.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class PreviewViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)

/*
 * Declares an empty Activity with no behaviour beyond the framework Activity.
 */
package com.syratia.app.wxapi

import android.app.Activity

class WXEntryActivity : Activity()

// Stand-in for the Phoenix picker's MediaEntity (not served here): only the members this app calls.
package com.guoxiaoxing.phoenix.core.model

/** One picked item; finalPath is a readable local copy of it in the app's cache dir. */
class MediaEntity(val finalPath: String)

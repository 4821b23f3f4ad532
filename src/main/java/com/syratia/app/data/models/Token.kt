/*
 * Wraps one nullable token string; as a plain class it compares by identity.
 */
package com.syratia.app.data.models

class Token (
    val token: String?
)

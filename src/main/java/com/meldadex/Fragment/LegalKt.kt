@file:JvmName("LegalKt")

package com.meldadex.Fragment

/**
 * Private to this file, so only code in LegalKt can read these keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

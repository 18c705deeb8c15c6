/*
 * Declares two file-private argument key strings and no other code.
 */
package com.meldadex.Fragment

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

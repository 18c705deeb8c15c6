package com.meldadex.Model

/**
 * One cancel reason row; selected is "1" for the picked row and "0" for the others.
 */
class Reason (
    val reason: String,
    var selected: String
)

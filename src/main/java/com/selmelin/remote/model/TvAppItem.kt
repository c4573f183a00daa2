/*
 * Describes one app by package name and label, with an optional icon string.
 */
package com.selmelin.remote.model

data class TvAppItem(
    val packageName: String,
    val label: String,
    val isLeanback: Boolean = true,
    val icon: String? = null
)

/*
 * Describes one deck panel entry with icon, text and mutable hidden flag.
 */
package com.selmelin.remote.model

data class DeckPanelItem(
    val id: String,
    val iconEmoji: String,
    val title: String,
    val description: String,
    var isHidden: Boolean = false
)

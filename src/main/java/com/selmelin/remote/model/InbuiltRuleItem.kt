/*
 * Describes one inbuilt rule: a domain with its vendor, category and description.
 */
package com.selmelin.remote.model

data class InbuiltRuleItem(
    val domain: String,
    val vendor: String,
    val category: String,
    val description: String
)

/*
 * Holds a success flag with allowed and blocked lists. The inbuilt and allBlocked lists default to
 * empty.
 */
package com.selmelin.remote.model

data class DnsRulesResponse(
    val success: Boolean,
    val allowed: List<String>,
    val blocked: List<String>,
    val inbuilt: List<InbuiltRuleItem> = emptyList(),
    val allBlocked: List<String> = emptyList()
)

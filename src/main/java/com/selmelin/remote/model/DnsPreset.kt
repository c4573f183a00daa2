/*
 * Describes a DNS resolver choice and keeps a fixed catalog of them. Each preset carries an id,
 * display text, a primary and an optional secondary IPv4 address, an optional dotHostname and a
 * tag label. The companion object builds nine presets and lists them in ALL_PRESETS. It also maps
 * a stored id back to a preset, with a fallback, and checks typed IPv4 strings.
 */
package com.selmelin.remote.model

/**
 * When tag is not given, it is derived from isAdBlocker, which works because a default may use an
 * earlier parameter. For example, isAdBlocker = true alone gives "AD-BLOCK", and false gives
 * "STANDARD". Every preset below passes tag explicitly, so its value overrides this default.
 */
data class DnsPreset(
    val id: String,
    val name: String,
    val primaryIp: String,
    val secondaryIp: String = "",
    val dotHostname: String = "",
    val description: String,
    val isAdBlocker: Boolean = false,
    val tag: String = if (isAdBlocker) "AD-BLOCK" else "STANDARD"
) {
    companion object {
        val CONTROLD_ADBLOCK = DnsPreset(
            id = "controld_adblock",
            name = "ControlD (Ads & Malware)",
            primaryIp = "76.76.2.2",
            secondaryIp = "76.76.10.2",
            dotHostname = "p2.freedns.controld.com",
            description = "High-efficiency ad & tracker blocking. Proven with Hotstar & streaming.",
            isAdBlocker = true,
            tag = "AD-BLOCK"
        )

        /**
         * The primary and secondary addresses are the same, and dotHostname is empty, so this
         * preset offers one resolver with no hostname.
         */
        val SMARTDNS_SWISS = DnsPreset(
            id = "smartdns_swiss",
            name = "SmartDNS (Switzerland)",
            primaryIp = "81.17.17.170",
            secondaryIp = "81.17.17.170",
            dotHostname = "",
            description = "Swiss SmartDNS relay. Unlocks ad-free Amazon Prime & European streaming.",
            isAdBlocker = true,
            tag = "SWISS / AD-FREE"
        )

        val ADGUARD_DNS = DnsPreset(
            id = "adguard",
            name = "AdGuard DNS",
            primaryIp = "94.140.14.14",
            secondaryIp = "94.140.15.15",
            dotHostname = "dns.adguard-dns.com",
            description = "Popular global ad, tracker, and analytics blocking resolver.",
            isAdBlocker = true,
            tag = "AD-BLOCK"
        )

        val NEXTDNS = DnsPreset(
            id = "nextdns",
            name = "NextDNS",
            primaryIp = "45.90.28.0",
            secondaryIp = "45.90.30.0",
            dotHostname = "dns.nextdns.io",
            description = "Cloud-customizable security and ad-filtering DNS service.",
            isAdBlocker = true,
            tag = "CUSTOMIZABLE"
        )

        val CONTROLD_UNFILTERED = DnsPreset(
            id = "controld_unfiltered",
            name = "ControlD (Unfiltered)",
            primaryIp = "76.76.2.0",
            secondaryIp = "76.76.10.0",
            dotHostname = "freedns.controld.com",
            description = "Ultra-fast direct resolution with zero filtering.",
            isAdBlocker = false,
            tag = "RAW SPEED"
        )

        val CLOUDFLARE = DnsPreset(
            id = "cloudflare",
            name = "Cloudflare (1.1.1.1)",
            primaryIp = "1.1.1.1",
            secondaryIp = "1.0.0.1",
            dotHostname = "one.one.one.one",
            description = "Fastest global response times with strict privacy standards.",
            isAdBlocker = false,
            tag = "FAST / PRIVACY"
        )

        val QUAD9 = DnsPreset(
            id = "quad9",
            name = "Quad9 (Security & Malware)",
            primaryIp = "9.9.9.9",
            secondaryIp = "149.112.112.112",
            dotHostname = "dns.quad9.net",
            description = "Blocks malicious domains, phishing, and cyber threats.",
            isAdBlocker = true,
            tag = "THREAT DEFENSE"
        )

        val GOOGLE = DnsPreset(
            id = "google",
            name = "Google Public DNS",
            primaryIp = "8.8.8.8",
            secondaryIp = "8.8.4.4",
            dotHostname = "dns.google",
            description = "Universal, highly reliable global DNS fallback.",
            isAdBlocker = false,
            tag = "GLOBAL FALLBACK"
        )

        /**
         * This preset starts with the same primary IP as CONTROLD_ADBLOCK, an empty secondary and
         * no dotHostname. The user's own address is expected to replace the primary.
         */
        val CUSTOM = DnsPreset(
            id = "custom",
            name = "Custom DNS IP",
            primaryIp = "76.76.2.2",
            secondaryIp = "",
            dotHostname = "",
            description = "User-defined DNS server (e.g. Pi-hole or AdGuard Home).",
            isAdBlocker = false,
            tag = "USER DEFINED"
        )

        /**
         * The list order is the order callers get, and findById returns the first preset whose id
         * matches. All nine ids here are distinct.
         */
        val ALL_PRESETS = listOf(
            CONTROLD_ADBLOCK,
            SMARTDNS_SWISS,
            ADGUARD_DNS,
            NEXTDNS,
            CONTROLD_UNFILTERED,
            CLOUDFLARE,
            QUAD9,
            GOOGLE,
            CUSTOM
        )

        fun findById(id: String): DnsPreset {
            // This never returns null: an unknown, empty or mistyped id falls back to the
            // ad-blocking preset. For example, findById("quad9") gives QUAD9, while
            // findById("missing") gives CONTROLD_ADBLOCK.
            return ALL_PRESETS.find { it.id == id } ?: CONTROLD_ADBLOCK
        }

        fun isValidIpv4(ip: String): Boolean {
            if (ip.isBlank()) return false
            val parts = ip.split(".")
            // Splitting "1.2.3" gives three parts and "1.2.3.4.5" gives five, so both are rejected
            // here.
            if (parts.size != 4) return false
            return parts.all { p ->
                val num = p.toIntOrNull()
                num != null && num in 0..255 && (!p.startsWith("0") || p.length == 1)
            }
        }
    }
}

/*
 * Holds fixed catalogues of OS images, server plans and zones, preset firewall rule lists and a
 * random password generator. The three option lists are built once, when the object is first
 * accessed, and are shared by every caller. Each preset function builds a new list on every call,
 * so two calls never return the same list instance. No state changes after initialisation.
 */
package com.example.data.model

import java.security.SecureRandom

object MasterData {
    /**
     * Fourteen entries with ids "1" to "14" in list order, grouped by the last argument into six
     * distributions; only Debian 12 and Ubuntu 24.04 pass true as the fourth argument.
     */
    val OS_OPTIONS = listOf(
        OsOption("1", "Debian 12 (Bookworm)", "01000000-0000-4000-8000-000020070100", true, "Debian"),
        OsOption("2", "Debian 13 (Trixie)", "01000000-0000-4000-8000-000020080100", false, "Debian"),
        OsOption("3", "Ubuntu 22.04 LTS", "01000000-0000-4000-8000-000030220200", false, "Ubuntu"),
        OsOption("4", "Ubuntu 24.04 LTS", "01000000-0000-4000-8000-000030240200", true, "Ubuntu"),
        OsOption("5", "Ubuntu 26.04 LTS", "01000000-0000-4000-8000-000030260200", false, "Ubuntu"),
        OsOption("6", "Rocky Linux 8", "01000000-0000-4000-8000-000150010100", false, "Rocky"),
        OsOption("7", "Rocky Linux 9", "01000000-0000-4000-8000-000150020100", false, "Rocky"),
        OsOption("8", "Rocky Linux 10", "01000000-0000-4000-8000-000150030100", false, "Rocky"),
        OsOption("9", "AlmaLinux 8", "01000000-0000-4000-8000-000140010100", false, "AlmaLinux"),
        OsOption("10", "AlmaLinux 9", "01000000-0000-4000-8000-000140020100", false, "AlmaLinux"),
        OsOption("11", "AlmaLinux 10", "01000000-0000-4000-8000-000140030100", false, "AlmaLinux"),
        OsOption("12", "CentOS Stream 9", "01000000-0000-4000-8000-000050020100", false, "CentOS"),
        OsOption("13", "CentOS Stream 10", "01000000-0000-4000-8000-000050030100", false, "CentOS"),
        OsOption("14", "Fedora 42", "01000000-0000-4000-8000-000040420100", false, "Fedora")
    )

    /**
     * Twelve plans, six each in the DEV and PREMIUM groups; the third argument repeats the label's
     * core and memory figures as a code such as DEV-2xCPU-4GB, and the integer rises through each
     * group, from 20 to 160 for DEV and from 50 to 400 for PREMIUM.
     */
    val PLAN_OPTIONS = listOf(
        PlanOption("1", "1 Core / 1GB — DEV", "DEV-1xCPU-1GB", 20, "DEV"),
        PlanOption("2", "1 Core / 2GB — DEV", "DEV-1xCPU-2GB", 30, "DEV"),
        PlanOption("3", "2 Core / 4GB — DEV", "DEV-2xCPU-4GB", 60, "DEV"),
        PlanOption("4", "4 Core / 8GB — DEV", "DEV-4xCPU-8GB", 80, "DEV"),
        PlanOption("5", "8 Core / 16GB — DEV", "DEV-8xCPU-16GB", 100, "DEV"),
        PlanOption("6", "16 Core / 32GB — DEV", "DEV-16xCPU-32GB", 160, "DEV"),
        PlanOption("7", "2 Core / 4GB — PREMIUM", "PREMIUM-2xCPU-4GB", 50, "PREMIUM"),
        PlanOption("8", "2 Core / 8GB — PREMIUM", "PREMIUM-2xCPU-8GB", 100, "PREMIUM"),
        PlanOption("9", "4 Core / 8GB — PREMIUM", "PREMIUM-4xCPU-8GB", 160, "PREMIUM"),
        PlanOption("10", "4 Core / 16GB — PREMIUM", "PREMIUM-4xCPU-16GB", 200, "PREMIUM"),
        PlanOption("11", "8 Core / 16GB — PREMIUM", "PREMIUM-8xCPU-16GB", 300, "PREMIUM"),
        PlanOption("12", "8 Core / 32GB — PREMIUM", "PREMIUM-8xCPU-32GB", 400, "PREMIUM")
    )

    /**
     * Eight zones, each with an id, a display name, a code made of a two-letter prefix, a dash,
     * three letters and a digit, and a flag emoji.
     */
    val ZONE_OPTIONS = listOf(
        ZoneOption("1", "Singapore", "sg-sin1", "🇸🇬"),
        ZoneOption("2", "Japan (Osaka)", "jp-osa1", "🇯🇵"),
        ZoneOption("3", "Amsterdam", "nl-ams1", "🇳🇱"),
        ZoneOption("4", "Frankfurt", "de-fra1", "🇩🇪"),
        ZoneOption("5", "London", "uk-lon1", "🇬🇧"),
        ZoneOption("6", "New York", "us-nyc1", "🇺🇸"),
        ZoneOption("7", "Stockholm", "se-sto1", "🇸🇪"),
        ZoneOption("8", "Sydney", "au-syd1", "🇦🇺")
    )

    // Presets
    fun getPresetDefault(): List<FirewallRuleDefinition> = listOf(
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "22", "22", "SSH"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "80", "80", "HTTP"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "443", "443", "HTTPS")
    )

    /**
     * Same three TCP rules as getPresetDefault plus an IPv4 ICMP rule, which passes null in both
     * port positions because ICMP has no ports.
     */
    fun getPresetWebServer(): List<FirewallRuleDefinition> = listOf(
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "22", "22", "SSH"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "80", "80", "HTTP"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "443", "443", "HTTPS"),
        FirewallRuleDefinition("in", "accept", "IPv4", "icmp", null, null, "Ping")
    )

    /**
     * A single rule: inbound TCP 22 over IPv4.
     */
    fun getPresetSshOnly(): List<FirewallRuleDefinition> = listOf(
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "22", "22", "SSH")
    )

    /**
     * Extends the default three rules with TCP 3306 and 5432, labelled MySQL and PostgreSQL.
     */
    fun getPresetWebDb(): List<FirewallRuleDefinition> = listOf(
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "22", "22", "SSH"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "80", "80", "HTTP"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "443", "443", "HTTPS"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "3306", "3306", "MySQL"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "5432", "5432", "PostgreSQL")
    )

    /**
     * Ten rules: the first five cover TCP 22, 80 and 443, UDP 53 and ICMP over IPv4, and the last
     * five repeat them for IPv6.
     */
    fun getPresetTrial(): List<FirewallRuleDefinition> = listOf(
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "22", "22", "SSH"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "80", "80", "HTTP"),
        FirewallRuleDefinition("in", "accept", "IPv4", "tcp", "443", "443", "HTTPS"),
        FirewallRuleDefinition("in", "accept", "IPv4", "udp", "53", "53", "DNS"),
        FirewallRuleDefinition("in", "accept", "IPv4", "icmp", null, null, "Ping IPv4"),
        FirewallRuleDefinition("in", "accept", "IPv6", "tcp", "22", "22", "SSH"),
        FirewallRuleDefinition("in", "accept", "IPv6", "tcp", "80", "80", "HTTP"),
        FirewallRuleDefinition("in", "accept", "IPv6", "tcp", "443", "443", "HTTPS"),
        FirewallRuleDefinition("in", "accept", "IPv6", "udp", "53", "53", "DNS"),
        FirewallRuleDefinition("in", "accept", "IPv6", "icmp", null, null, "Ping IPv6")
    )

    /**
     * Generates a secure password with custom length (default 16) containing uppercase, lowercase, digits, and special symbols.
     */
    fun generateRandomPassword(length: Int = 16): String {
        // 70 symbols: 26 upper-case letters, 26 lower-case letters, 10 digits and the 8 characters
        // !@#$%^&*; the backslash only keeps the dollar sign out of Kotlin string templates.
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#\$%^&*"
        // A new SecureRandom is created on each call, and nothing is kept between calls.
        val random = SecureRandom()
        // Each position is drawn independently from the 70 symbols, so length 16 makes 16 draws; a
        // length of 0 or below gives an empty range and returns an empty string.
        return (1..length)
            .map { chars[random.nextInt(chars.length)] }
            .joinToString("")
    }
}

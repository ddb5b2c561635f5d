package com.velsavio.madsandroidsdk.mediation.network

object NetworkNameResolver {
    /** Returns the name of the first known network whose pattern matches, else the name with spaces replaced by underscores. */
    @JvmStatic
    fun resolveNetworkName(name: String): String {
        val lowercased = name.lowercase()
        return NetworkAlias.entries.firstOrNull { it.pattern.toRegex().containsMatchIn(lowercased) }
            ?.name ?: name.replace(" ", "_")
    }
}

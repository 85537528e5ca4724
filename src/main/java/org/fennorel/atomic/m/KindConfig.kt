/*
 * Versioned list of site configurations, where the version defaults to 0 when omitted.
 */
package org.fennorel.atomic.m

data class KindConfig (
        val version:Int = 0,
        val sites:List<SiteConfig>
)

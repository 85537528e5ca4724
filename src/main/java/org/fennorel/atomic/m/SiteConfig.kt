/*
 * Immutable site settings record where every field has a default, and act defaults to 1.
 */
package org.fennorel.atomic.m

data class SiteConfig(
    val version: Int = 0,
    val file: String = "",
    val host: String = "",
    val name: String = "",
    val url: String = "",
    val act: Int = 1
)

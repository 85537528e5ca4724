/*
 * A site row that is Serializable, so it can be put into Bundles and Intent extras.
 */
package org.fennorel.cm.m

import java.io.Serializable

/**
 * One row of SITE (SiteDao). System 1 rows come from the site config, system 0 are the user's.
 * Kind: 0 hidden, 1 shown, 2 pinned, 3 new since the last refresh.
 */
class Site(
    var sid: String = "",
    var system: Int = 0,
    var kind: Int = 1,
    var flag: Int = 0,
    var title: String = "",
    var url: String = "",
    var host: String = "",
    var tags: String? = null,
    var sort: Int = 0,
    var ext1: Int = 0
) : DbAction(), Serializable {
    /**
     * Hides the site by setting kind 0 and saving the row at once.
     */
    fun hide() {
        kind = 0
        save(true)
    }
}

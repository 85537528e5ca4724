/*
 * Keeps the locally saved Site records in step with site lists read from NovelSource, and looks up
 * sites by URL host. refreshSites compares a stored kind version with the fetched one to decide
 * whether to skip, add or reset system sites. syncSites merges the site configs into the user
 * sites. Both give new sites a descending sort number when none is supplied, and mark sites added
 * after the first run with kind 3. getSiteName caches names by host in a map in memory.
 */
package unnamed

import android.content.Context
import org.fennorel.atomic.m.NetNovel
import org.fennorel.cm.m.Site
import org.fennorel.cm.m.toMd5

object SiteManager {
    var simpleKindVer by Pref("skmv", 0)
    private var nameCache = mutableMapOf<String, String>()

    fun getSiteName(ctx: Context, url: String): String {
        // The host is the third part of the url split on "/"
        val host = url.split("/").getOrNull(2) ?: return ""
        // A null name is not cached, so a later call for the same host asks NovelSource again.
        if (nameCache.containsKey(host)) return nameCache[host]!!
        val name = NovelSource(ctx, NetNovel(url = url)).siteName
        if (name != null) nameCache[host] = name
        return name ?: ""
    }

    fun refreshSites(ctx: Context, forced: Boolean = false) {
        var cancel = forced
        val kinds = NovelSource(ctx, NetNovel(url = "")).kindConfig
        val kindSites = kinds.sites
        // The counter counts down from 10 plus the number of sites. With 3 sites it starts at 13,
        // and the loop hands out the sorts 12, 11 and 10.
        var si = 10 + kindSites.size
        // A forced call counts as a first run, so the stored version is overwritten even when it
        // would drop.
        val isFirst = simpleKindVer <= 0 || cancel
        if (isFirst) {
            simpleKindVer = kinds.version
        } else {
            if (simpleKindVer != kinds.version) {
                // A version jump of 10 or more, for example from 5 to 15, is treated like a forced
                // reset.
                if (kinds.version - simpleKindVer >= 10) {
                    cancel = true
                }
                // Kept only when it went up, so a failed fetch (version 0) does not reset it.
                if (kinds.version > simpleKindVer) simpleKindVer = kinds.version
            } else {
                if (simpleKindVer == kinds.version) {
                    return
                }
            }
        }

        // si still equals 10 plus the site count here, so the system sites are only deleted when
        // there are more than 10 kind sites.
        if (cancel && si > 20) {
            BookDataSource.getInstance()?.deleteSystemSites()
        }
        val oldmap = mutableMapOf<String, Site>()
        if (!isFirst) {
            BookDataSource.getInstance()?.querySystemSites(true)?.forEach { site ->
                oldmap[site.sid] = site
            }
        }
        for (site in kindSites) {
            si--
            val e = Site()
            // The sid is taken from the name, so a renamed site gets a new sid and is treated as
            // new.
            e.sid = site.name.toMd5().substring(0, 7)
            e.system = 1
            e.title = site.name
            e.flag = 0
            e.flag = site.version
            // An act value of 1 or more is used as the sort directly. Otherwise the sort comes
            // from the countdown.
            e.sort = if (site.act < 1) si else site.act
            val ds = site.file
            if (ds != null && ds.length > 1) {
                e.tags = ds
            }
            if (oldmap.containsKey(e.sid)) {
                if (e.kind == 0) {
                    e.save()
                    continue
                }
                // An existing site whose stored kind is 0 is left alone. Otherwise it is rewritten
                // only when its flag changed, and it keeps its old kind when the old flag is above
                // 1.
                oldmap[e.sid]?.let { old ->
                    if (old.kind == 0) return@let
                    if (old.flag != e.flag) {
                        if (old.flag > 1)
                            e.kind = old.kind
                        e.save()
                    }
                }
            } else {
                if (!isFirst && !cancel) {
                    e.kind = 3
                }
                e.save()
            }
        }
    }

    fun syncSites(ctx: Context) {
        val oldmap = mutableMapOf<String, Site>()
        val sites = BookDataSource.getInstance()?.queryUserSites(true)
        // With no user sites saved yet, every config is saved without kind 3.
        val isFirst = sites == null || sites.size < 1
        sites?.forEach { site ->
            oldmap[site.sid] = site
        }
        val configs = NovelSource(ctx, NetNovel(url = "")).siteConfigs
        var si = 10 + configs.size

        configs?.forEach { cf ->
            si--
            val e = Site()
            e.applySiteConfig(cf)
            // hasSort records whether the config gave its own sort, before the fallback below
            // fills one in.
            val hasSort = e.sort > 0
            if (e.sort <= 0) e.sort = si
            if (oldmap.containsKey(e.sid)) {
                if (e.kind == 0) {
                    e.save()
                    return@forEach
                }
                // Only a sort that came from the config is copied onto the existing record. A
                // countdown sort never changes it.
                if (hasSort) {
                    oldmap[e.sid]?.let { old ->
                        if (old.sort != e.sort) {
                            old.sort = e.sort
                            old.save()
                        }
                    }
                }
            } else {
                if (!isFirst) {
                    e.kind = 3
                }
                e.save()
            }
        }
    }

    fun findSiteByUrl(url: String): Site? {
        val host = url.split("/").getOrNull(2)
        // Hosts containing ".book.com" skip the lookup and return null. Otherwise the first user
        // site whose host matches exactly is returned.
        if (host != null && !host.contains(".book.com")) {
            BookDataSource.getInstance()?.queryUserSites(true)?.forEach { site ->
                if (host == site.host) {
                    return site
                }
            }
        }

        return null
    }
}

/*
 * Lets subclasses persist themselves through the shared DAO session, either by insert-or-replace
 * (save) or by plain insert (sync).
 */
package org.fennorel.cm.m

import unnamed.BookDataSource

open class DbAction {
    open fun save(setIdentity : Boolean = false) : Long? {
        val id = BookDataSource.getInstance()?.daoSession?.insertOrReplace(this)!!
        if (setIdentity) {
            BookDataSource.getInstance()?.daoSession?.clear()
        }
        return id
    }

    // Plain insert; returns 0 when it fails.
    open fun sync() : Long? {
        var id = 0L
        try {
            // A missing source or session throws at !! inside the try, so it also yields 0.
            id = BookDataSource.getInstance()?.daoSession?.insert(this)!!
        } catch (ex : Exception) {}
        return id
    }
}

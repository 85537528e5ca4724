/*
 * Carries an action code and up to four untyped, optional payloads.
 */
package org.fennorel.cm.m

data class EventMsg (
    val act : Int = 0,
    val obj : Any? = null,
    val obj1 : Any? = null,
    val obj2 : Any? = null,
    val obj3 : Any? = null
)

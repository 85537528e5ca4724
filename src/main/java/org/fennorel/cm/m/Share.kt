package org.fennorel.cm.m

/**
 * One row of SHARE (ShareDao): a setting value of one kind, synced with the account.
 */
class Share(
    var Id: String? = null,
    var kind: String? = null,
    var intVal: Int = 0,
    var floatVal: Float = 0f,
    var longVal: Long = 0,
    var stringVal: String? = null
) : DbAction()

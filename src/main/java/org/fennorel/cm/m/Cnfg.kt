/*
 * Data class holding a single integer command code, cmd.
 */
package org.fennorel.cm.m

data class Cnfg (
     val cmd : Int
)

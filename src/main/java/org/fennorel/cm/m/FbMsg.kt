/*
 * Data class of six String fields and one Int field, Ct.
 */
package org.fennorel.cm.m

data class FbMsg (
    val Did : String,
    val name : String,
    val time : String,
    val Ct : Int,
    val msg : String,
    val ver : String,
    val build : String
)

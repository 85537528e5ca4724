/*
 * Holds seven required fields with value equality: one Int, Ct, and six Strings.
 */
package org.fennorel.cm.m

data class UFback(val Did:String,val name:String,val time:String,val Ct:Int,val msg:String,val ver:String,val build:String)

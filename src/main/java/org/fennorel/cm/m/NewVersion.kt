/*
 * Holds fields with value equality and a list of VName pairs; only noe has a default, which is
 * zero.
 */
package org.fennorel.cm.m

data class NewVersion(val cmd: Int, val act: Int, val zone: String, val key: String, val name: List<VName>,
                      val limit:Int, val title: String, val message:String,
                      val download:String, val gid:String ,
                      val noe: Int = 0)

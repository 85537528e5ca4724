/*
 * Pairs a String n with an Int v; NewVersion keeps a list of these.
 */
package org.fennorel.cm.m

data class VName(val n: String, val v: Int)

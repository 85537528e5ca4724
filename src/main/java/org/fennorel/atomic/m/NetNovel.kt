/*
 * Novel listing record in which every field has a default, so incomplete data still constructs.
 */
package org.fennorel.atomic.m

        data class NetNovel (
                var author:String = "暫無作者",
        val authoronly:Boolean = false,
        var category:String = "暫無",
        val cover:String = "",
        val intro:String = "此小說暫無簡介",
        val name:String = "",
        val sep:Boolean = false,
        var update:String = "",
        var site:String = "",
        val url:String = "",
        var chapter:Int = 0,
        var status:Int = 0,
        var uptime:Int = 0,
        var vip:Boolean = false,
        var resid:String = "" )

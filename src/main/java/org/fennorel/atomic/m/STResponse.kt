/*
 * Defines the response shapes of a novel API. List answers wrap their items in data.dataList, a
 * detail answer puts one object in data, and a source list puts its array straight in data. Every
 * field has a default, so each class also gets a no-argument constructor.
 */
package org.fennorel.atomic.m

/**
 * Answers of the novel api that StoSource reads through NovelApi; names follow its JSON.
 */
data class STResponse(val data: STList<STData>? = null)

/**
 * The same generic wrapper serves both book lists and chapter lists.
 */
data class STList<T>(val dataList: List<T>? = null)

data class STData(
        val id: String = "",
        val name: String? = null,
        val author: String? = null,
        val cover: String? = null,
        val desc: String? = null,
        val tag_name: String? = null
)

data class STDetailResponse(val data: STDetailData? = null)

data class STDetailData(
        val id: String = "",
        val name: String? = null,
        val author: String? = null,
        val cover: String? = null,
        val desc: String? = null,
        val status: String = "",
        val updateTime: String? = null
)

data class STSourceListResponse(val data: List<STSourceDetail>? = null)

data class STSourceDetail(
        val id: String = "",
        val source: String? = null,
        val chaptercount: String? = null,
        val updatetime: String? = null,
        val newchapter: STChapter? = null
)

data class STChapterResponse(val data: STList<STChapter>? = null)

/**
 * sort is kept as text, so comparing it as a String puts "10" before "9".
 */
data class STChapter(
        val id: String = "",
        val name: String? = null,
        val sort: String = ""
)

data class STChapterText(val data: STContent? = null)

data class STContent(val content: String? = null)

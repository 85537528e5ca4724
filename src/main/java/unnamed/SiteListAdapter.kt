/*
 * Shows a list of NSource entries as rows built in code with Anko, and reports row clicks back to
 * the caller by position. Each row has a name line with a smaller gray source tag beside it, and a
 * gray line below with the chapter info. The row for the source whose sid matches the selected id
 * is highlighted. The click callback has to be set before the list asks for its views, because
 * each row only takes the callback that is present when it is built.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import org.fennorel.cm.m.NSource
import org.jetbrains.anko.*

open class SiteListAdapter(data: List<NSource>, seled: String,
                 closure: Boolean = false) : BaseAdapter() {
    // When closure is true, the list is copied with toMutableList, so later changes to the
    // caller's list do not show here.
    private var sources : List<NSource> = if(closure) data.toMutableList() else data
    private var onItemClickListener: ((Int) -> Unit)? = null
    private var onItemLongClickListener: ((Int) -> Unit)? = null
    private var selectedSid: String = ""

    init {
        selectedSid = seled
    }

    override fun getItemId(position: Int) = position.toLong()
    override fun getItem(position: Int): Any = getSourceAt(position)
    open fun getSourceAt(position: Int): NSource = sources[position]
    override fun getCount(): Int = sources.size

    // convertView is never reused, so every call builds a fresh row tree and attaches the current
    // listeners to the row root.
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return parent!!.context.verticalLayout {
            var cs : TextView? = null
            var cs2 : TextView? = null
            linearLayout {
                orientation = LinearLayout.HORIZONTAL
                cs = textView {
                }.lparams(width = wrapContent, height = wrapContent) {
                    topMargin = dip(10)
                    leftMargin = dip(20)
                }
                cs2 = textView {
                    textSize = 10f
                    textColor = Color.GRAY
                }.lparams(width = wrapContent, height = wrapContent) {
                    topMargin = dip(10)
                    leftMargin = dip(10)
                }
            }

            val info = textView {
                textSize = 10f
                textColor = Color.GRAY
            }.lparams(width = wrapContent, height = wrapContent) {
                // Here the width is the parent's pixel width minus 40, which replaces the
                // wrapContent width given above.
                width = parent.width - 40
                leftMargin = dip(20)
            }
            val source = sources.get(position)
            source?.let {
                var desc = "(來自"+it.source+")"
                // Only the first position gets the extra tag after the source name, whatever that
                // source is.
                if(position == 0){
                    desc += " [推薦]"
                }
                cs?.text = it.name
                cs2?.text = desc
                info.text = "共${it.chapter}章，${it.nchapter}"
                // The name text turns red only when this row's sid equals the sid passed to the
                // constructor.
                if(it.sid.equals(selectedSid)){
                    cs?.textColor = Color.RED
                }
                // Inside let, setOnLongClickListener and setOnClickListener act on the row layout
                // itself. Returning true marks the long press as handled.
                onItemLongClickListener?.let { l ->
                    setOnLongClickListener {
                        l.invoke(position)
                        true
                    }
                }
                onItemClickListener?.let { l ->
                    setOnClickListener { l.invoke(position) }
                }
            }
        }
    }

    fun setOnItemClickListener(l: (position: Int) -> Unit){
        this.onItemClickListener = l
    }
}

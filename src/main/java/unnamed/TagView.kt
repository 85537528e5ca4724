package unnamed

import android.content.Context
import android.graphics.Color
import android.widget.TextView

/** A tag in a site's category box: its name, the url (or "+") it stands for, a colour by position. */
class TagView(ctx: Context, index: Int, text: String, textColor: Int = Color.WHITE, tag: Any? = null) : TextView(ctx) {
    init {
        this.text = text
        this.tag = tag
        val p = (6 * resources.displayMetrics.density).toInt()
        setPadding(2 * p, p, 2 * p, p)
        setTextColor(textColor)
        setBackgroundColor(COLORS[index % COLORS.size])
    }

    companion object {
        private val COLORS = intArrayOf(0xFF3F51B5.toInt(), 0xFF00796B.toInt(), 0xFFC62828.toInt(), 0xFF6A1B9A.toInt())
    }
}

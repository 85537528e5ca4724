/*
 * A RecyclerView subclass that supplies a list adapter and a selectable, long-press-managed row
 * behaviour for subclasses to fill in. Rows are bound through the inner CAdapter, which delegates
 * to the open convert and then highlights the last tapped row. The init block runs initViews
 * before setupListeners, and setupListeners is the first access to mAdapter, so whatever viewId
 * holds at that moment is the row layout used from then on.
 */
package org.fennorel.cm.us

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import com.v3reader.book.R as CoverConstants
import org.jetbrains.anko.alert
import org.jetbrains.anko.selector

open class Catalog(context: Context) : RecyclerView(context) {

	/**
	 * Row layout resource; only a change made inside initViews reaches the adapter, since the lazy
	 * adapter is created right after it.
	 */
	var viewId: Int = CoverConstants.layout.catlog

	/**
	 * The index picked here reaches onItemOptionSelected as optionIndex; index 0 is the only one
	 * treated as removal.
	 */
	val longClickAction = mutableListOf("移除此站", "置頂此站", "解除置頂")

	/**
	 * Row background colours; only mColor[0] is used here, to mark the selected row.
	 */
	val mColor = listOf(Color.parseColor("#f0f0f0"), Color.parseColor("#ffffff"), Color.parseColor("#fff8dc"), Color.parseColor("#EEEED1"))

	/**
	 * Adapter position of the last tapped row; -1 means none, so the first tap refreshes no
	 * earlier row.
	 */
	var lastSelected = -1

	private val adapterLazy: Lazy<CAdapter> = lazy{ CAdapter(viewId)}
	val mAdapter: CAdapter
		get() = adapterLazy.value

	/**
	 * These overrides run from the base constructor, before any subclass property initializers.
	 */
	init {
		initViews()
		setupListeners()
	}

	open fun convert(helper: BaseViewHolder, item: Any) {
	}

	open fun initViews() {

	}

	open fun createLayoutManager(): RecyclerView.LayoutManager {
		return LinearLayoutManager(context)
	}

	open fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {

	}

	open fun onItemOptionSelected(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int, optionIndex: Int) {

	}

	/**
	 * Returning true marks the long press as handled.
	 */
	open fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
		context.selector("請選擇:", longClickAction) { dlg, wid ->
			when (wid) {
				// The first option removes the item, but only after confirmation
				0 -> context.alert("移除後無法恢復，確定要移除嗎?") {
					negativeButton(android.R.string.cancel) { it.dismiss() }
					positiveButton(android.R.string.ok) {
						// The hook runs before adapter.remove, so it can still read the item at
						// position.
						onItemOptionSelected(adapter, view, position, wid)
						adapter.remove(position)
					}
				}.show()
				else -> {
					onItemOptionSelected(adapter, view, position, wid)
					// Rebinding lets convert redraw the row after the hook has changed its item.
					mAdapter.notifyItemChanged(position)
					dlg.dismiss()
				}
			}
		}
		return true
	}

	/**
	 * as? yields null when the view found is not a TextView.
	 */
	fun getTitleView(helper: BaseViewHolder):TextView? {
		val view = helper.getView<View>(CoverConstants.id.catlog_title)
		return (view as? TextView)
	}

	inner class CAdapter(layoutResId: Int) :
			BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {
		override fun convert(helper: BaseViewHolder, item: Any) {

			this@Catalog.convert(helper, item)
			// Applied after the subclass binding, so the highlight wins over any background set
			// there and survives row recycling.
			if(lastSelected == helper.adapterPosition) {
				helper.itemView?.setBackgroundColor(mColor[0])
			}
		}

	}
	fun setupListeners(){
		mAdapter.setOnItemClickListener { adapter, view, position ->
			if (lastSelected >= 0) {
				// The earlier row is rebound so convert can redraw it without the highlight.
				mAdapter.notifyItemChanged(lastSelected)
			}
			lastSelected = position
			// Set directly so the new row changes at once, before any rebind.
			view.setBackgroundColor(mColor[0])

			this.onItemClick(adapter, view, position)
		}

		mAdapter.setOnItemLongClickListener { adapter, view, position ->
			this.onItemLongClick(adapter, view, position)
		}
	}

	/**
	 * Installs this adapter on the RecyclerView passed in, not on this view.
	 */
	fun attachTo(view: RecyclerView) {
		view?.layoutManager = createLayoutManager()
		view?.adapter = mAdapter
	}

	fun setData(data: List<Any>) {
		mAdapter.setNewData(data)
	}
}

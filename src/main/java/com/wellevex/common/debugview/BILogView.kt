/*
 * Shows a list of BI log entries with a row of buttons, each of which narrows the list to one BI
 * source. It builds on the parent log view's content view, adapter and recycler view, and it wires
 * its buttons only after the parent setup has run. Each button filters the adapter by a source
 * tag, asks the list to redraw, and then scrolls to the last remaining entry.
 */
package com.wellevex.common.debugview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.wellevex.common.R

/**
 * Log view for BI logs, with buttons that filter the list by BI source.
 */
@SuppressLint("ViewConstructor")
class BILogView(logType: LogType) : LogView(logType) {


    /**
     * These stay null until initView runs, and any of them also stays null if its id is not in the
     * inflated layout; the safe calls below then skip that button.
     */
    private var mFunctionArea: LinearLayout? = null
    private var mAllButton: Button? = null
    private var mSdkButton: Button? = null
    private var mGameButton: Button? = null
    private var mPushButton: Button? = null
    private var mWebButton: Button? = null
    private var mAdButton: Button? = null
    private var mCPButton: Button? = null


    override fun initView(context: Context) {
        // Runs before the lookups below, which read contentView through safe calls.
        super.initView(context)
        mFunctionArea = contentView?.findViewById(R.id.function_area)
        mAllButton = contentView?.findViewById(R.id.function_all)
        mSdkButton = contentView?.findViewById(R.id.function_sdk)
        mGameButton = contentView?.findViewById(R.id.function_game)
        mPushButton = contentView?.findViewById(R.id.function_push)
        mWebButton = contentView?.findViewById(R.id.function_web)
        mAdButton = contentView?.findViewById(R.id.function_ad)
        mCPButton = contentView?.findViewById(R.id.function_crosspromotion)

        // Only this subclass reveals the filter row.
        mFunctionArea?.visibility = View.VISIBLE

        mAllButton?.setOnClickListener {
            // Clicks that arrive before the parent reports the view as initialised do nothing.
            if (isInitedView) {
                adapter?.let {
                    it.filterLog("")
                    // The adapter's filtered data changes in place, so the whole list is redrawn
                    // rather than single rows.
                    it.notifyDataSetChanged()
                    // An empty result skips scrolling, because the last index would be -1; with 10
                    // matches it scrolls to position 9, the newest entry at the end.
                    if (it.itemCount > 0) {
                        recyclerView?.scrollToPosition(it.itemCount - 1)
                    }
                }
            }
        }

        mSdkButton?.setOnClickListener {
            if (isInitedView) {
                adapter?.let {
                    // Each source button passes a fixed tag, and the adapter narrows its entries
                    // to that tag.
                    it.filterLog("BI<sdk>")
                    it.notifyDataSetChanged()
                    if (it.itemCount > 0) {
                        recyclerView?.scrollToPosition(it.itemCount - 1)
                    }
                }

            }
        }

        mGameButton?.setOnClickListener {
            if (isInitedView) {
                adapter?.let {
                    it.filterLog("BI<game>")
                    it.notifyDataSetChanged()
                    if (it.itemCount > 0) {
                        recyclerView?.scrollToPosition(it.itemCount - 1)
                    }
                }
            }
        }

        mPushButton?.setOnClickListener {
            if (isInitedView) {
                adapter?.let {
                    it.filterLog("BI<push_sdk>")
                    it.notifyDataSetChanged()
                    if (it.itemCount > 0) {
                        recyclerView?.scrollToPosition(it.itemCount - 1)
                    }
                }
            }
        }

        mWebButton?.setOnClickListener {
            if (isInitedView) {
                adapter?.let {
                    it.filterLog("BI<webview>")
                    it.notifyDataSetChanged()
                    if (it.itemCount > 0) {
                        recyclerView?.scrollToPosition(it.itemCount - 1)
                    }
                }
            }
        }

        mAdButton?.setOnClickListener {
            if (isInitedView) {
                adapter?.let {
                    it.filterLog("BI<wellevex_ads_sdk>")
                    it.notifyDataSetChanged()
                    if (it.itemCount > 0) {
                        recyclerView?.scrollToPosition(it.itemCount - 1)
                    }
                }

            }
        }

        mCPButton?.setOnClickListener {
            if (isInitedView) {
                adapter?.let {
                    // This handler follows the same filter, redraw and scroll steps as the other
                    // source buttons.
                    it.filterLog("BI<cross_promotion_sdk>")
                    it.notifyDataSetChanged()
                    if (it.itemCount > 0) {
                        recyclerView?.scrollToPosition(it.itemCount - 1)
                    }
                }

            }
        }


    }

}

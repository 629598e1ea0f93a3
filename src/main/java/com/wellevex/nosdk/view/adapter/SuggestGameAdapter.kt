/*
 * Adapter for a list of suggested games. Each card shows an icon, a title and a play label, and a
 * tap reports an event and then launches the game or its store page. Card width is computed once
 * in init from the screen width and dimension resources, then forced onto every inflated item.
 * setGames only swaps the list reference, and getItemCount treats a null list as empty.
 */
package com.wellevex.nosdk.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.bean.GamesListItem
import com.wellevex.nosdk.utils.ImageUtils
import com.wellevex.nosdk.utils.ResourceUtils2
import kotlin.math.roundToInt

class SuggestGameAdapter(private val mContext: Context) :
    RecyclerView.Adapter<SuggestGameAdapter.SuggestGameViewHolder>() {

    // item的宽度
    private var itemWidth: Int
    private var games: List<GamesListItem>? = null

    /**
     * Example: with margin 20, default width 400 and screen 1080, 1080/420 ≈ 2.57 ≥ 2.2, so 400 is
     * kept; on a 720 screen, 720/420 ≈ 1.71, so the width becomes 720/2.2 − 20 ≈ 307.
     */
    init {
        val margin = mContext.resources.getDimension(R.dimen.n_sdk_margin_suggest_game_item)
        val screenWidth = DeviceUtils.getScreenWidth(mContext)
        // 一屏显示2.2个游戏时的宽度
        val width = screenWidth / 2.2
        val itemW: Double
        val defaultW = mContext.resources.getDimension(R.dimen.n_sdk_width_suggest_game_item)
        itemW = if (screenWidth / (defaultW + margin) >= 2.2) {
            // 如果默认宽度能显示2.2个以上游戏，就使用默认宽度
            defaultW.toDouble()
        } else {
            // 否则按一屏显示2.2个游戏计算宽度
            width - margin
        }
        itemWidth = itemW.roundToInt()
        LogUtils.d("计算出来的推荐游戏的宽度为：$defaultW")
    }

    /**
     * Stores the reference only; nothing here notifies the adapter, so views change on the next
     * rebind.
     */
    fun setGames(games: List<GamesListItem>?) {
        this.games = games
    }

    override fun getItemCount(): Int {
        return games?.size ?: 0
    }

    override fun onBindViewHolder(holder: SuggestGameViewHolder, position: Int) {
        // games is non-null whenever this runs, because a null list reports zero items.
        holder.bind(games?.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestGameViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(
            R.layout.n_sdk_suggest_game_item,
            parent,
            false
        )
        // Inflating with the parent but without attaching gives params from the parent, which then
        // take the computed width.
        itemView.layoutParams = itemView.layoutParams.apply {
            width = itemWidth
        }
        return SuggestGameViewHolder(mContext, itemView)
    }

    class SuggestGameViewHolder(private val context: Context, itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val icon = itemView.findViewById<ImageView>(R.id.iv_game_icon)
        private val gameName = itemView.findViewById<TextView>(R.id.tv_game_name)
        private val playButton = itemView.findViewById<TextView>(R.id.tv_play_now)

        /**
         * A null item leaves the recycled views unchanged.
         */
        fun bind(item: GamesListItem?) {
            item?.let {
                gameName.text = item.title
                playButton.text = ResourceUtils2.getString(R.string.n_sdk_button_play)
                // Inside this lambda, this is the view holder and it is the clicked view.
                itemView.setOnClickListener {
                    openGame(item, this, it)
                }
                ImageUtils.displayImage(icon, item.imageUrl)
            }
        }

        /**
         * Logs the event first, then opens the installed app by package; otherwise asks the Play
         * Store app for the package and, if that returns false, opens the Play web page in an
         * outside browser.
         */
        private fun openGame(game: GamesListItem, holder: SuggestGameViewHolder, v: View) {
            BiReporter.logSdkEventDefault(
                "intersect_game",
                EventParams.factory.reGameParams(game.reGameID)
            )
            if (AppUtils.checkAppInstalled(
                    holder.context,
                    game.gamePackageName
                )
            ) {
                //  本地游戏  打开游戏
                AppUtils.openApp(holder.context, game.gamePackageName)
            } else {
                //  本地未安装游戏  浏览器前往 google play
                val isGoogleOpen = AppUtils.goToMarket(
                    holder.context,
                    game.gamePackageName,
                    "com.android.vending"
                )
                if (!isGoogleOpen) {
                    val webUrl =
                        "https://play.google.com/store/apps/details?id=" + game.gamePackageName
                    AppUtils.goToOutsideWeb(holder.context, webUrl)
                }
            }
        }
    }
}

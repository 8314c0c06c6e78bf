/*
 * Builds and runs the board of a card-matching game on an activity's existing layout, and reports
 * game progress as events on the inherited bus. The init block binds views, waits for the progress
 * bar's first measured width, picks the card back by level and collects every numbered image
 * drawable. setDimensions must run once to build the grid and give each random pair of cards a
 * shared image. onCardClick flips cards and uses the two slot arrays to compare a pair; it trusts
 * the caller's flipped count, which the view itself updates only by posting SetFlippedCountEvent.
 * updateScore and the other setters refresh the timer bar, score and level labels.
 */
package com.garrerel.matching.ui.view

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.garrerel.matching.R
import com.garrerel.matching.custom.animations.FlipAnimation
import com.garrerel.matching.extensions.fullWidthAsSize
import com.garrerel.matching.ui.activities.MainActivity
import com.nerdscorner.mvplib.events.view.BaseActivityView
import java.util.LinkedList
import java.util.Random
import kotlin.math.min

class MainView(activity: MainActivity, levelNumber: Int) : BaseActivityView<MainActivity>(activity) {
    private val imageResources = LinkedList<Int>()
    private var rows = 0
    private var columns = 0
    private lateinit var rowsContainer: LinearLayout
    private lateinit var scoreTextView: TextView
    private lateinit var timeCounter: TextView
    private lateinit var subLevel: TextView
    private lateinit var adLayout: LinearLayout
    private lateinit var progressBarBackground: LinearLayout
    /**
     * Full width of the timer bar as first measured; it stays 0 until the first pre-draw pass, and
     * updateScore does nothing until then.
     */
    private var initialProgressBarWidth = 0

    /**
     * Slot 0 holds the first card flipped in a turn and slot 1 the second, matching
     * rootFlippedLayouts index for index.
     */
    internal val flipAnimations = arrayOfNulls<FlipAnimation>(2)
    internal val rootFlippedLayouts = arrayOfNulls<RelativeLayout>(2)
    /**
     * Grid positions encoded as row * 10 + column that have not yet been given an image during
     * setDimensions.
     */
    private val unmarkedCards = LinkedList<Int>()
    private val cardBackground: Int
    /**
     * Exclusive upper bound of the window that getNextRandomImage draws from; the position it
     * names holds the most recently drawn image.
     */
    private var randomMaxIndex = 0

    class CardClickEvent(
            val root: RelativeLayout,
            val front: View,
            val rear: View
    )

    class CardsNotMatchEvent
    class CardsMatchEvent
    class SetFlippedCountEvent(val value: Int)
    class GameWonEvent

    init {
        rowsContainer = activity.findViewById(R.id.rowsContainer)
        scoreTextView = activity.findViewById(R.id.score)
        timeCounter = activity.findViewById(R.id.timeCunter)
        subLevel = activity.findViewById(R.id.subLevel)
        adLayout = activity.findViewById(R.id.adLayout)
        progressBarBackground = activity.findViewById(R.id.progress_bar_background)
        // Measurement is not ready during construction, so the listener keeps firing until a
        // positive width appears, then removes itself; returning true lets each frame draw
        // normally.
        progressBarBackground.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val width = progressBarBackground.measuredWidth
                if (width > 0) {
                    progressBarBackground.viewTreeObserver.removeOnPreDrawListener(this)
                    initialProgressBarWidth = width
                }
                return true
            }
        })
        // levelNumber indexes a four-entry array, so it must be 0 to 3.
        cardBackground = BACKGROUNDS[levelNumber]
        loadDynamicResources(activity)
        // Starts the draw window at the last index of the collected images.
        randomMaxIndex = imageResources.size - 1
    }

    /**
     * Draws an image without repeating until the window is used up: it picks a position below
     * randomMaxIndex, swaps that image to randomMaxIndex and shrinks the window. With 5 images the
     * first call picks from positions 0 to 3 and moves the result to position 4; the next picks
     * from 0 to 2. When the window reaches 0 it reopens to the whole list.
     */
    private fun getNextRandomImage(): Int {
        val next = RANDOM.nextInt(randomMaxIndex)
        val toReturn = imageResources[next]
        imageResources[next] = imageResources[randomMaxIndex]
        imageResources[randomMaxIndex] = toReturn
        randomMaxIndex--
        if (randomMaxIndex <= 0) {
            randomMaxIndex = imageResources.size - 1
        }
        return toReturn
    }

    /**
     * Removing the chosen position ensures no card is paired twice; the encoding assumes fewer
     * than 10 columns, so row 2, column 3 is 23.
     */
    private fun getUnmarkedCard(): View {
        // Card positions are encoded as row * 10 + column
        val unmarkedPair = unmarkedCards.removeAt(RANDOM.nextInt(unmarkedCards.size))
        val column = unmarkedPair % 10
        val row = unmarkedPair / 10
        val rowContainer = rowsContainer.getChildAt(row) as LinearLayout
        return rowContainer.getChildAt(column)
    }

    /**
     * Collects drawables named img1, img2 and so on, stopping at the first name getIdentifier
     * cannot resolve (it returns 0); if img1 to img12 exist and img13 does not, 12 ids are kept.
     */
    private fun loadDynamicResources(activity: Activity) {
        var index = 1
        val res = activity.resources
        var drawableId: Int

        do {
            val resourceName = java.lang.String.format(IMG_FORMAT, index++)
            drawableId = res.getIdentifier(resourceName, DRAWABLE, activity.packageName)
            if (drawableId != 0) {
                imageResources.add(drawableId)
            }
        } while (drawableId != 0)
    }

    /**
     * Adds rows to the container rather than replacing them, so call it once per board; rows *
     * columns must be even or the pairing loop finds no partner for the last card.
     */
    fun setDimensions(rows: Int, columns: Int) {
        activity?.let { activity ->
            this.rows = rows
            this.columns = columns
            var index = 0
            for (row in 0 until rows) {
                val rowContainer = LinearLayout(activity)
                val containerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                rowContainer.layoutParams = containerParams
                rowContainer.orientation = LinearLayout.HORIZONTAL
                rowContainer.gravity = Gravity.CENTER
                for (column in 0 until columns) {
                    // Pre-increment numbers the cards from 1, giving resource names card1, card2
                    // and so on.
                    rowContainer.addView(addCard(++index))
                    unmarkedCards.add(10 * row + column)
                }
                rowsContainer.addView(rowContainer)
            }
            // Pairing pass: each card still without an image gets a fresh image, and one other
            // random unassigned card gets the same one.
            for (row in 0 until rows) {
                val rowContainer = rowsContainer.getChildAt(row) as LinearLayout
                for (column in 0 until columns) {
                    if (!cardMarkedImageSet(row, column)) {
                        val image = getNextRandomImage()
                        val card = rowContainer.getChildAt(column)
                        setCardImage(card, image)
                        // The card is removed before a partner is drawn so it cannot be paired
                        // with itself.
                        unmarkedCards.remove(10 * row + column)
                        setCardImage(getUnmarkedCard(), image)
                    }
                }
            }
        }
    }

    /**
     * True once the position has left unmarkedCards, meaning it already received an image as
     * either half of a pair.
     */
    private fun cardMarkedImageSet(row: Int, column: Int): Boolean {
        return !unmarkedCards.contains(10 * row + column)
    }

    private fun addCard(cardId: Int): View? {
        return activity?.let { activity ->
            val cardFront = activity.layoutInflater.inflate(R.layout.fragment_card_front, null)
            val cardRear = activity.layoutInflater.inflate(R.layout.fragment_card_rear, null)
            val frontImage = cardFront.findViewById<View>(R.id.cardImageFront)
            val rearImage: ImageView = cardRear.findViewById(R.id.cardImageRear)

            // Both faces show the level's panel background; the picture itself is set on the rear
            // image later by setCardImage.
            frontImage.setBackgroundResource(cardBackground)
            rearImage.setBackgroundResource(cardBackground)

            val root = RelativeLayout(activity).apply {
                id = activity.resources.getIdentifier(CARD + cardId, ID, activity.packageName)
                // The rear is added first so the front, added later, is drawn on top and hides the
                // picture until the card flips.
                addView(cardRear)
                addView(cardFront)
                gravity = RelativeLayout.CENTER_IN_PARENT
                setOnClickListener {
                    // Sends the card root and both faces so the receiver can call onCardClick with
                    // them.
                    bus.post(CardClickEvent(this, cardFront, cardRear))
                }
            }

            cardFront.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            cardRear.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            root.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                val margin = activity.resources.getDimension(R.dimen.default_card_margin).toInt()
                topMargin = margin
                rightMargin = margin
                bottomMargin = margin
                leftMargin = margin
            }
            root
        }
    }

    /**
     * Compares the image ids that setCardImage stored as tags; both slots must be filled, so it is
     * only called once two cards are flipped.
     */
    private fun checkCardMatch(): Boolean {
        val firstImageResource = rootFlippedLayouts[0]?.getTag(R.id.cardImageResource) as Int
        val secondImageResource = rootFlippedLayouts[1]?.getTag(R.id.cardImageResource) as Int
        return firstImageResource == secondImageResource
    }

    /**
     * Flags both cards as solved, then fades them out after FLIP_CARD_DELAY over
     * FLIP_CARD_FADE_OUT; fillAfter keeps them invisible afterwards.
     */
    internal fun markAsSolved() {
        val cardRoot1 = rootFlippedLayouts[0]
        val cardRoot2 = rootFlippedLayouts[1]
        cardRoot1?.setTag(R.id.cardSolved, true)
        cardRoot2?.setTag(R.id.cardSolved, true)
        val fadeOut = AlphaAnimation(1f, 0f).apply {
            duration = FLIP_CARD_FADE_OUT
            startOffset = FLIP_CARD_DELAY
            fillAfter = true
        }
        // Only the first fade has a listener, so the flipped count is reset and the win check runs
        // once per pair.
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                bus.post(SetFlippedCountEvent(0))
                fadeOut.setAnimationListener(null)
                if (checkGameWon()) {
                    bus.post(GameWonEvent())
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        cardRoot1?.startAnimation(fadeOut)
        val fadeOut2 = AlphaAnimation(1f, 0f).apply {
            duration = FLIP_CARD_FADE_OUT
            startOffset = FLIP_CARD_DELAY
            fillAfter = true
        }
        cardRoot2?.startAnimation(fadeOut2)
    }

    /**
     * Every card carries a cardSolved tag from setCardImage, so the Boolean cast holds; the first
     * unsolved card ends the scan early.
     */
    private fun checkGameWon(): Boolean {
        for (row in 0 until rows) {
            val rowContainer = rowsContainer.getChildAt(row) as LinearLayout
            for (column in 0 until columns) {
                val cardRoot = rowContainer.getChildAt(column)
                val tag = cardRoot.getTag(R.id.cardSolved) as Boolean
                if (!tag) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * The picture goes on the rear face, hidden under the front until a flip, and the tags supply
     * checkCardMatch and the solved checks.
     */
    private fun setCardImage(card: View, cardImageResource: Int) {
        val rearImage = card.findViewById<ImageView>(R.id.cardImageRear)
        rearImage.setImageResource(cardImageResource)
        card.setTag(R.id.cardImageResource, cardImageResource)
        card.setTag(R.id.cardSolved, false)
    }

    /**
     * flippedCount must be 0 or 1, the count last posted by this view; returns false only when a
     * solved card is tapped.
     */
    fun onCardClick(root: RelativeLayout, front: View, rear: View, flippedCount: Int): Boolean {
        if (root.getTag(R.id.cardSolved) as Boolean) {
            return false
        }

        // Tapping the one face-up card again reverses its own flip and resets the count to 0
        // instead of filling slot 1.
        if (flippedCount == 1 && root.id == rootFlippedLayouts[0]?.id) {
            flipAnimations[0]?.reverse()
            rootFlippedLayouts[0]?.startAnimation(flipAnimations[0])
            bus.post(SetFlippedCountEvent(0))
            return true
        }

        val flipAnimation = FlipAnimation(front, rear)
        root.startAnimation(flipAnimation)
        // The flipped count doubles as the slot index, so the first card goes to slot 0 and the
        // second to slot 1.
        rootFlippedLayouts[flippedCount] = root
        flipAnimations[flippedCount] = flipAnimation
        val newFlippedCount = flippedCount + 1
        bus.post(SetFlippedCountEvent(newFlippedCount))
        if (newFlippedCount == 2) {
            // The match is decided now, while both slots are filled, but acted on only after the
            // second flip ends plus a FLIP_CARD_DELAY pause on the current thread's looper.
            val solved = checkCardMatch()
            flipAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    Handler().postDelayed({
                        if (solved) {
                            markAsSolved()
                            bus.post(CardsMatchEvent())
                        } else {
                            bus.post(CardsNotMatchEvent())
                            // On a mismatch both flips are reversed and replayed, and the count
                            // returns to 0 only when the first reversal ends, so new taps see 2
                            // until then.
                            flipAnimations[0]?.reverse()
                            flipAnimations[1]?.reverse()
                            rootFlippedLayouts[0]?.startAnimation(flipAnimations[0])
                            rootFlippedLayouts[1]?.startAnimation(flipAnimations[1])
                            flipAnimations[0]?.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {}
                                override fun onAnimationEnd(animation: Animation) {
                                    bus.post(SetFlippedCountEvent(0))
                                    flipAnimations[0]?.setAnimationListener(null)
                                }

                                override fun onAnimationRepeat(animation: Animation) {}
                            })
                            // Clears the listener left on the second flip, which by now is still
                            // the one that scheduled this block.
                            flipAnimations[1]?.setAnimationListener(null)
                        }
                    }, FLIP_CARD_DELAY)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        return true
    }

    private fun setScoreText(score: Int) {
        activity?.let {
            scoreTextView.text = it.getString(R.string.score_x, score)
        }
    }

    fun setTimeRemaining(timeRemaining: Int) {
        timeCounter.text = timeRemaining.toString()
    }

    /**
     * Shrinks the timer bar in proportion to time left: with maxTime 60, timeElapsed 15 and a
     * 400-pixel bar, the width becomes 300 and 45 is shown; elapsed time above maxTime is clamped,
     * giving width 0 and 0 remaining.
     */
    fun updateScore(timeElapsed: Int, maxTime: Int, score: Int) {
        if (initialProgressBarWidth == 0) {
            return
        }

        val timePassed = min(timeElapsed, maxTime)
        val percentage = 1 - timePassed.toFloat() / maxTime
        val params = progressBarBackground.layoutParams
        params?.width = (initialProgressBarWidth * percentage).toInt()
        progressBarBackground.layoutParams = params
        setTimeRemaining(maxTime - timePassed)
        setScoreText(score)
    }

    fun setSubLevelNumber(subLevelNumber: Int) {
        activity?.let {
            subLevel.text = it.getString(R.string.level_x, subLevelNumber)
        }
    }

    fun setStartingScore(startingScore: Int) {
        activity?.let {
            scoreTextView.text = it.getString(R.string.score_x, startingScore)
        }
    }

    /**
     * Each call adds another banner to adLayout; the request is tagged child-directed with a G
     * content rating.
     */
    fun loadBannerAd() {
        activity?.let {
            val adView = AdView(it)
            adView.adSize = it.fullWidthAsSize
            adView.visibility = View.VISIBLE
            adView.setBackgroundColor(Color.TRANSPARENT)
            adView.adUnitId = it.getString(R.string.home_banner_id)
            val adRequest = AdRequest.Builder()
                    .tagForChildDirectedTreatment(true)
                    .setMaxAdContentRating(AdRequest.MAX_AD_CONTENT_RATING_G)
                    .build()
            adView.loadAd(adRequest)
            adLayout.addView(adView)
        }
    }

    companion object {
        private const val CARD = "card"
        private const val ID = "id"
        private const val DRAWABLE = "drawable"
        private const val IMG_FORMAT = "img%d"
        /**
         * Milliseconds used both as the pause before a flipped pair is resolved and as the fade's
         * start offset.
         */
        private const val FLIP_CARD_DELAY = 150L
        private const val FLIP_CARD_FADE_OUT = 300L
        private val RANDOM = Random(System.currentTimeMillis())
        private val BACKGROUNDS = intArrayOf(
                R.drawable.blue_panel,
                R.drawable.green_panel,
                R.drawable.yellow_panel,
                R.drawable.red_panel
        )
    }
}

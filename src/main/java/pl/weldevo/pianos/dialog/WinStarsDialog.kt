/*
 * A result dialog that fills starsCount star images one at a time in starsLayout once its view is
 * created. An RxJava interval drives the filling, and its ticks are handled on the main thread.
 * Each of the first three stars reports its own event. onStop disposes the subscription so no tick
 * touches the views afterwards. Both buttons dismiss the dialog and send the same event; the first
 * then asks the view model to start lessons, and the second runs onClose.
 */
package pl.weldevo.pianos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import butterknife.BindView
import butterknife.ButterKnife
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import logging.errorLogger
import pl.weldevo.pianolessons.R
import util.dpToPx

class WinStarsDialog : CustomDialog() {

    @JvmField
    @BindView(R.id.starsLayout)
    var starsLayout: LinearLayout? = null

    var onClose: () -> Unit = {}
    /**
     * Read once in onCreateView; zero or a negative value shows no animation.
     */
    var starsCount: Int = 0
    private var starsSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.end_play_stars_dialog, container)
        dialog!!.setCancelable(false)
        unbinder = ButterKnife.bind(this, root)
        dialogTitleTextView!!.text = title
        dialogTextView!!.text = message

        // firstButtonText and secondButtonText are not applied here, so the labels are those of
        // the inflated views.
        firstButton!!.setOnClickListener(::onFirstButtonClick)

        secondButton!!.setOnClickListener(::onSecondButtonClick)

        animateStars(starsCount, starsLayout)

        return root
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        // This runs after the base onStart has set transparency and dim, and replaces only the
        // size, with 424 by 310 dp.
        window.setLayout(424.dpToPx(), 310.dpToPx())
    }

    override fun onStop() {
        super.onStop()
        starsSubscription?.dispose()
    }

    private fun onFirstButtonClick(view: View) {
        dismiss()
        viewModel.sendEvent(14)
        viewModel.startLessons()
    }

    private fun onSecondButtonClick(view: View) {
        dismiss()
        viewModel.sendEvent(14)
        onClose()
    }

    // Fills one star every 500 ms until the earned count is shown.
    private fun animateStars(count: Int, starsLayout: LinearLayout?) {
        if (context == null || count <= 0) return
        // intervalRange emits starting at 0, count values in all, with the first after 500 ms. For
        // example, count 3 emits 0, 1 and 2 at 500, 1000 and 1500 ms. observeOn moves each tick to
        // the main thread before the views are changed.
        starsSubscription = Observable.intervalRange(
            0,
            count.toLong(),
            500,
            500,
            TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { index -> revealStar(starsLayout, index) },
                errorLogger("WinStarsDialog.showStars: ")
            )
    }

    private fun revealStar(starsLayout: LinearLayout?, i: Long) {
        val index = i.toInt()
        // The tick value is used directly as the child index of the star to fill.
        starsLayout!!.getChildAt(index).also {
            (it as ImageView).setImageResource(R.drawable.ic_star_filled_32)
            // index + 1 is the number of stars shown so far.
            reportStarMilestone(index + 1)
        }
    }

    private fun reportStarMilestone(starIndex: Int) {
        // Counts above 3 send no event.
        when (starIndex) {
            1 -> viewModel.sendEvent(18)
            2 -> viewModel.sendEvent(19)
            3 -> viewModel.sendEvent(20)
        }
    }

    companion object
}

/*
 * Animates a card-style flip of a view around its vertical axis. At the midpoint the first view is
 * hidden and the second is shown. The initialize method records the view size to get the pivot
 * that applyTransformation rotates about. The reverse method swaps both the turning direction and
 * the two views, so the same animation can flip back.
 */
package com.garrerel.matching.custom.animations

import android.graphics.Camera
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation

class FlipAnimation(private var fromView: View?, private var toView: View?) : Animation() {

    private var centerX = 0f
    private var centerY = 0f
    private var forward = true
    private var camera: Camera? = null

    init {
        duration = 700
        fillAfter = false
        interpolator = AccelerateDecelerateInterpolator()
    }

    /**
     * Call this between runs to flip back the other way, showing the view that was hidden before.
     */
    fun reverse() {
        forward = !forward
        val temp = toView
        toView = fromView
        fromView = temp
    }

    /**
     * The pivot is the centre of the animated view itself, not of its parent.
     */
    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        centerX = (width / 2).toFloat()
        centerY = (height / 2).toFloat()
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // This works out to interpolatedTime times 180, so 0.25 gives 45 degrees.
        var degrees = (interpolatedTime * Math.PI * 180.0 / Math.PI).toFloat()
        // In the second half, 180 is subtracted so the face turns from -90 back to 0 and is not
        // mirrored; for example, 0.75 gives 135 - 180 = -45.
        if (interpolatedTime >= .5f) {
            degrees -= 180f
            fromView?.visibility = View.INVISIBLE
            toView?.visibility = View.VISIBLE
        }

        // A forward flip turns the opposite way from a reversed one.
        if (forward) {
            degrees = -degrees
        }

        val matrix = t.matrix
        camera?.save()
        // The view moves away from the camera as it turns edge-on: at the midpoint |degrees| is
        // 90, which gives a depth of 180.
        camera?.translate(0f, 0f, Math.abs(degrees) * 2)
        camera?.getMatrix(matrix)
        camera?.rotateY(degrees)
        camera?.getMatrix(matrix)
        camera?.restore()
        // The matrix is shifted before and after so that the rotation happens about the view
        // centre and not its top-left corner.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
    }

}

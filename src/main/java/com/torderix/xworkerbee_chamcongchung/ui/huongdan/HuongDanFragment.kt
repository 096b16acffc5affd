/*
 * Shows a single image fetched by URL, stretched to the screen width. The view model is created
 * and the image view found in onCreateView. The fragment observes the image URL in onViewCreated
 * and asks for the fetch in onActivityCreated. Each posted URL is loaded as a bitmap with Glide
 * and laid out at full width, with a height that keeps the bitmap's aspect ratio.
 */
package com.torderix.xworkerbee_chamcongchung.ui.huongdan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.torderix.xworkerbee_chamcongchung.R
import com.torderix.xworkerbee_chamcongchung.base.BaseFragment
import com.torderix.xworkerbee_chamcongchung.module.GlideApp

class HuongDanFragment : BaseFragment() {

    /**
     * Set in onCreateView, which runs before onViewCreated and onActivityCreated read it, so both
     * see it initialized.
     */
    private lateinit var huongDanViewModel: HuongDanViewModel
    private lateinit var imageHuongDan: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        huongDanViewModel = ViewModelProviders.of(this).get(HuongDanViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_huong_dan, container, false)
        imageHuongDan = root.findViewById(R.id.image_huong_dan)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner ties the observer to the view, so it stops when the
        // view is destroyed and the last URL is delivered again to a recreated view.
        huongDanViewModel.getImageUrlLiveData().observe(viewLifecycleOwner, Observer { imageUrl ->
            GlideApp.with(view)
                    .asBitmap()
                    .load(imageUrl)
                    .into(object : CustomTarget<Bitmap>() {

                        // Runs once Glide has decoded the bitmap; the layout params are resized
                        // before the bitmap is set, so the view lays out at the scaled size.
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val intrinsicWidth: Int = resource.width
                            val intrinsicHeight: Int = resource.height
                            val dm = DisplayMetrics()
                            (context as Activity?)?.windowManager?.defaultDisplay?.getMetrics(dm)
                            // Scale the image to the screen width, keeping its aspect ratio
                            val width = dm.widthPixels
                            // Multiplies before dividing so integer truncation happens once, e.g.
                            // a 1080 px screen and an 800 x 1200 bitmap give 1080 * 1200 / 800 =
                            // 1620 px.
                            val height = width * intrinsicHeight / intrinsicWidth
                            val lp = imageHuongDan.layoutParams
                            lp.width = width
                            lp.height = height
                            imageHuongDan.layoutParams = lp
                            imageHuongDan.setImageBitmap(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            // this is called when imageView is cleared on lifecycle call or for
                            // some other reason.
                            // if you are referencing the bitmap somewhere else too other than this imageView
                            // clear it here as you can no longer have the bitmap
                        }
                    })
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        huongDanViewModel.fetchHuongDan()
    }
}

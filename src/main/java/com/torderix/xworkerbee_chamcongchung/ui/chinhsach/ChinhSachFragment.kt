/*
 * Shows one remotely loaded image whose URL comes from ChinhSachViewModel. onCreateView must run
 * first, since it assigns the lateinit view model and image view that the later callbacks use.
 * onViewCreated then subscribes to the URL and onActivityCreated starts the fetch, so a result
 * posted at any point still reaches the image.
 */
package com.torderix.xworkerbee_chamcongchung.ui.chinhsach

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.torderix.xworkerbee_chamcongchung.R
import com.torderix.xworkerbee_chamcongchung.base.BaseFragment
import com.torderix.xworkerbee_chamcongchung.module.GlideApp

class ChinhSachFragment : BaseFragment() {
    private lateinit var chinhSachViewModel: ChinhSachViewModel
    private lateinit var imageChinhSach: ImageView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        chinhSachViewModel =
            ViewModelProviders.of(this).get(ChinhSachViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_chinh_sach, container, false)

        imageChinhSach = root.findViewById(R.id.image_chinh_Sach)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner so the observer is dropped when the view is destroyed, and a
        // URL the view model already holds is redelivered when the view is recreated.
        chinhSachViewModel.imageUrlLiveData.observe(viewLifecycleOwner, Observer {

            GlideApp.with(view).load(it).into(imageChinhSach)

        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        chinhSachViewModel.fetchChinhSach()
    }
}

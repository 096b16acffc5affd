/*
 * Shows employees in a RecyclerView list, one row per entry in the shared data list. Each holder
 * looks up its avatar, name and code views once when it is created, and binding reuses them for
 * whichever employee the row shows. Binding loads the avatar with Glide and fills in the name and
 * code text.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torderix.xworkerbee_chamcongchung.Constrains
import com.torderix.xworkerbee_chamcongchung.R
import com.torderix.xworkerbee_chamcongchung.inflate
import com.torderix.xworkerbee_chamcongchung.models.EmployeeModel
import com.torderix.xworkerbee_chamcongchung.module.GlideApp

/**
 * The adapter reads this list directly, so edits to it appear only after the caller notifies the
 * adapter.
 */
class EmployeeAdapter(val data: MutableList<EmployeeModel> = ArrayList()) : RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder>() {
    /**
     * Receives this adapter and the clicked row's position.
     */
    var onItemClickListener: ((RecyclerView.Adapter<*>, Int) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmployeeViewHolder {
        val view = parent.inflate(R.layout.item_employee, false)
        return EmployeeViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: EmployeeViewHolder, position: Int) {
        // The avatar URL is the base image URL followed by the employee's image path. The
        // placeholder shows until the load finishes, and corners are rounded by 14 pixels.
        GlideApp
                .with(holder.view.context)
                .load(Constrains.BASE_IMAGE_URL + data[position].anhDaiDien)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(14)))
                .placeholder(R.mipmap.ic_no_image)
                .into(holder.avatar)
        holder.employeeName.text = data[position].hoTen
        holder.employeeCode.text = data[position].maNhanVien
        // Recycled holders get a new listener on every bind, replacing the one from their previous
        // row.
        holder.view.setOnClickListener {
            // Reports the row's current position, which moves when rows are inserted or removed
            // before it. Clicks do nothing while no listener is set.
            onItemClickListener?.invoke(this@EmployeeAdapter, holder.adapterPosition)
        }
    }

    /**
     * Looking views up once here keeps findViewById out of every bind.
     */
    class EmployeeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.item_employee_avatar_img)
        val employeeName: TextView = view.findViewById(R.id.item_employee_name_tv)
        val employeeCode: TextView = view.findViewById(R.id.item_employee_ma_nv_tv)
    }
}

/*
 * Runs one check-in and check-out screen. The user picks an employee from a searchable list, and
 * the fragment then loads that employee's details, the ca table and the current ca through
 * HomeViewModel. It also compares the device location with the employee's allowed places. Replies
 * arrive as LiveData handled in subscribeData, which updates the views and the shared fields
 * mCurrentEmployeeModel, mCurrentCa, employeeLocation, isValidLocation and mCheckinCheckoutMode.
 * The check button opens CustomCameraActivity, and the returned image path goes through
 * onActivityResult into checkin or checkout together with those fields. onCreateView must run
 * before onViewCreated, since it creates the job and view model that every later step uses.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torderix.xworkerbee_chamcongchung.Constrains
import com.torderix.xworkerbee_chamcongchung.R
import com.torderix.xworkerbee_chamcongchung.activity.CustomCameraActivity
import com.torderix.xworkerbee_chamcongchung.base.BaseFragment
import com.torderix.xworkerbee_chamcongchung.common.AppSettings
import com.torderix.xworkerbee_chamcongchung.convertTimeStampToString
import com.torderix.xworkerbee_chamcongchung.models.CaModel
import com.torderix.xworkerbee_chamcongchung.models.CurrentCaModel
import com.torderix.xworkerbee_chamcongchung.models.EmployeeModel
import com.torderix.xworkerbee_chamcongchung.module.GlideApp
import com.torderix.xworkerbee_chamcongchung.showKeyboard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import reactivecircus.flowbinding.android.view.clicks
import timber.log.Timber
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Being its own CoroutineScope lets initAction call launch directly. Being the LocationListener
 * means startLocation registers this fragment itself, so onDestroyView has to unregister it.
 */
class HomeFragment : BaseFragment(), CoroutineScope, LocationListener {

    /**
     * The coroutines launched in initAction run on the main thread under this job. Cancelling it
     * in onDestroyView stops the text and click collectors.
     */
    private lateinit var job: Job
    /**
     * Read on every launch, so job must already be set. It is lateinit, so reading it before
     * onCreateView throws.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    /**
     * ViewModelProviders.of(this) scopes the view model to the fragment, so it outlives a
     * recreated view but not the fragment.
     */
    private lateinit var homeViewModel: HomeViewModel

    lateinit var mEmployeeRv: RecyclerView
    lateinit var mNoteSearchTv: TextView
    lateinit var mSearchTv: EditText
    lateinit var mReloadBtn: ImageView
    lateinit var mQrCodeBtn: ImageView
    lateinit var mViewContentEmployeeLayout: ConstraintLayout
    lateinit var mEmployeeAvatarImg: ImageView
    lateinit var mEmployeeDepartmentTv: TextView
    lateinit var mEmployeeUsernameTv: TextView
    lateinit var mEmployeeNameTv: TextView
    lateinit var mCurrentCaTv: TextView
    lateinit var mCheckinCheckoutBtn: Button
    lateinit var mMessageCheckinCheckoutTv: TextView
    lateinit var mTableLayoutCa: TableLayout
    lateinit var mEmployeeAdapter: EmployeeAdapter
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var btnCloseUnsuccess: Button
    lateinit var tvCheckInOutUnsuccess: TextView
    private lateinit var llUnsuccess: LinearLayout
    private lateinit var llSuccess: LinearLayout
    private lateinit var btnCloseSuccess: Button
    private lateinit var tvTime: TextView
    private lateinit var tvCheckInOutSuccess: TextView
    private lateinit var imgCheckInOut: ImageView
    /**
     * The employee chosen in the list; null means no selection. reload clears it. While it is
     * null, refreshData, onLocationChanged, startCheckin and startCheckout skip their
     * employee-specific work.
     */
    internal var mCurrentEmployeeModel: EmployeeModel? = null
    /**
     * Latest fix handed to onLocationChanged. It is null when startLocation finds no last known
     * fix from either provider, and then the radius check measures nothing.
     */
    var employeeLocation: Location? = null
    private lateinit var clDialog: ConstraintLayout

    var mLocationManager: LocationManager? = null
    /**
     * Holds the full list from employeeListLiveData and is refilled in place on each emission. The
     * adapter keeps its own data list, which reload empties separately.
     */
    var mDataEmployee = ArrayList<EmployeeModel>()
    private var mCurrentCa: CurrentCaModel? = null
    /**
     * Written only by showMessageLocationValid and showMessageLocationNotValid, so the flag and
     * the status text always change together.
     */
    internal var isValidLocation = false

    /**
     * Filled from AppSettings in onViewCreated and passed to every employer-level fetch; before
     * that it is empty.
     */
    private var employerId: String = ""
    private var employeeId: String = ""

    /**
     * Stays -1 until currentCaLiveData reports KEY_VERIFY_NEED_CHECK_IN or
     * KEY_VERIFY_NEED_CHECK_OUT. Any other ketQua hides the button but leaves the previous mode in
     * place. startCheckinCheckout does nothing for values other than those two.
     */
    private var mCheckinCheckoutMode = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new Job is made for each view, replacing the one cancelled in onDestroyView, so
        // coroutineContext is valid before initAction launches.
        job = Job()
        homeViewModel =
            ViewModelProviders.of(this).get(HomeViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        return root
    }

    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        mEmployeeRv = view.findViewById(R.id.fragment_home_employee_rv)
        mNoteSearchTv = view.findViewById(R.id.fragment_home_note_tv)
        mSearchTv = view.findViewById(R.id.fragment_home_search_edt)
        mReloadBtn = view.findViewById(R.id.fragment_home_reset_img)
        mQrCodeBtn = view.findViewById(R.id.fragment_home_qr_code_img)
        mViewContentEmployeeLayout = view.findViewById(R.id.content_checkin_checkout)
        mEmployeeAvatarImg = view.findViewById(R.id.content_checkin_checkout_avatar_img)
        mEmployeeDepartmentTv = view.findViewById(R.id.content_checkin_checkout_department_tv)
        mEmployeeUsernameTv = view.findViewById(R.id.content_checkin_checkout_username_tv)
        mEmployeeNameTv = view.findViewById(R.id.content_checkin_checkout_employee_name_tv)
        mCurrentCaTv = view.findViewById(R.id.content_checkin_checkout_ca_tv)
        imgCheckInOut = view.findViewById(R.id.fragment_cham_cong_img_check_in_out)
        clDialog = view.findViewById(R.id.fragment_cham_cong_cl_dialog)
        tvCheckInOutSuccess = view.findViewById(R.id.fragment_cham_cong_tv_check_in_out_status)
        tvTime = view.findViewById(R.id.fragment_cham_cong_check_in_out_time)
        btnCloseSuccess = view.findViewById(R.id.fragment_cham_cong_btn_close_dialog)
        llSuccess = view.findViewById(R.id.fragment_cham_cong_ll_success)
        llUnsuccess = view.findViewById(R.id.fragment_cham_cong_ll_unsuccess)
        tvCheckInOutUnsuccess =
            view.findViewById(R.id.fragment_cham_cong_tv_check_in_out_status_fail)
        btnCloseUnsuccess = view.findViewById(R.id.fragment_cham_cong_btn_close_dialog_fail)
        mMessageCheckinCheckoutTv =
            view.findViewById(R.id.content_checkin_checkout_location_status_tv)
        mCheckinCheckoutBtn = view.findViewById(R.id.content_checkin_checkout_btn)
        mTableLayoutCa = view.findViewById(R.id.content_checkin_checkout_list_ca_tbv)

        // Must come before the fetches below, because they all pass employerId.
        employerId = AppSettings.getInstance().getUserId()

        // These first fetches carry no employee id. Their observers are attached later in
        // subscribeData, and LiveData still hands the latest value to an observer when it starts
        // observing, so an early reply is kept.
        homeViewModel.fetchEmployeeList(employerId = employerId)
        showLoading()
        homeViewModel.fetchCaTrongNgay(employerId = employerId)
        homeViewModel.fetchCurrentCa(employerId = employerId)
        // The adapter has to exist before initAction, which sets
        // mEmployeeAdapter.onItemClickListener.
        initEmployeeRecyclerView()
        initAction()
        subscribeData()
        // Without any location permission this shows the request dialog instead. A grant then
        // reaches onRequestPermissionsResult, which calls startLocation itself.
        checkLocationPermission {
            startLocation()
        }
    }

    /**
     * Asks both GPS and network for updates with a 1 ms minimum time and a 1 m minimum distance,
     * so fixes come as often as the providers give them. The last known network fix, or else the
     * GPS one, is pushed through onLocationChanged straight away, so validation does not wait for
     * a fresh fix. If both are missing, employeeLocation is set to null.
     */
    @SuppressLint("MissingPermission")
    fun startLocation() {
        mLocationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        mLocationManager?.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, 1L, 1F, this
        )
        mLocationManager?.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER, 1L, 1F, this
        )
        val location = mLocationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            ?: mLocationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        onLocationChanged(location)
    }

    /**
     * Rebuilds the whole table inside post, on the view's message queue. The order is header, a
     * line, then for each CaModel a content row and a line, and finally the bottom row. Two items
     * give seven children: header, line, row, line, row, line, bottom. An empty list still gives
     * header, line and bottom.
     */
    private fun showLayoutListCa(list: List<CaModel>) {
        mTableLayoutCa.post {
            // Clearing first keeps a repeated emission from appending a second table below the
            // first.
            mTableLayoutCa.removeAllViews()
            mTableLayoutCa.addView(
                LayoutInflater.from(context)
                    .inflate(R.layout.table_row_header, null, false)
            )
            mTableLayoutCa.addView(
                LayoutInflater.from(context)
                    .inflate(R.layout.table_row_line, null, false)
            )
            list.forEach {
                val rowContent =
                    LayoutInflater.from(context)
                        .inflate(R.layout.table_row_content, null, false)
                rowContent.findViewById<TextView>(R.id.table_row_content_name_tv).text = it.tenCa
                rowContent.findViewById<TextView>(R.id.table_row_content_checkin_tv).text =
                    it.checkin

                rowContent.findViewById<TextView>(R.id.table_row_content_checkout_tv).text =
                    it.checkout

                mTableLayoutCa.addView(rowContent)
                mTableLayoutCa.addView(
                    LayoutInflater.from(context)
                        .inflate(R.layout.table_row_line, null, false)
                )
            }
            mTableLayoutCa.addView(
                LayoutInflater.from(context)
                    .inflate(R.layout.table_row_bottom, null, false)
            )

        }
    }


    /**
     * The dialog can't be cancelled, so the user must pick a button. Agreeing asks the system for
     * fine location. Refusing marks the location invalid with its own message.
     */
    private fun showDialogRequestPermission() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Thông báo")
        builder.setMessage("Chưa được cho phép định vị!.\nBạn vui lòng cho phép ứng dụng truy cập vị trí để chức năng chấm công hoạt động được.")
        builder.setCancelable(false)
        // There is no explicit cancel here; an AlertDialog button dismisses its dialog by default.
        builder.setPositiveButton("Đồng ý", DialogInterface.OnClickListener { dialog, id ->
            requestLocationPermission()

        })
        builder.setNegativeButton("Huỷ", DialogInterface.OnClickListener { dialog, id ->
            showMessageLocationNotValid("Bạn chưa cho phép định vị!")
            dialog.cancel()
        })
        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun requestLocationPermission() {
        // The fragment's own requestPermissions is used, so the answer comes back to this
        // fragment's onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION_CODE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.d("onRequestPermissionsResult" + permissions)
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first entry is read, matching the single permission asked for. A denial, or
            // an empty result from an interrupted request, starts nothing and leaves the status
            // text unchanged.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation()
            }
        }
    }

    /**
     * Returns 0 when location services are off, after offering the location settings screen.
     * Returns 2 when fine location is not granted: it asks again if the system says a rationale is
     * due, and otherwise offers the app's settings page. Returns -1 when both checks pass.
     */
    @SuppressLint("MissingPermission")
    private fun checkModeLocation(): Int {
        if (!isLocationEnabled(requireContext())) {
            showDialogSettingLocation(
                "Bạn chưa bật định vị!",
                "Bạn vui lòng bật định vị để cho phép ứng dụng truy cập được vị trí."
            )
            return 0
        }
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                requestLocationPermission()
            } else {
                showDialogSettingPermission(
                    "Chưa được cho phép định vị!",
                    "Bạn vui lòng cho phép ứng dụng truy cập vị trí để chức năng chấm công hoạt động được."
                )
            }

            return 2
        }
        return -1
    }

    /**
     * The positive button opens the system location source settings. The negative button is
     * handled by SettingLocationDialogCancel. Unlike the permission dialogs, this one stays
     * cancelable.
     */
    private fun showDialogSettingLocation(title: String, message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("Cài đặt", DialogInterface.OnClickListener { dialog, which ->
            val locationSettingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            activity?.startActivity(locationSettingsIntent)
        })
        builder.setNegativeButton("Huỷ", SettingLocationDialogCancel)
        builder.create().show()
    }

    /**
     * The package URI opens this app's own details page in system settings, where the location
     * permission can be switched on by hand.
     */
    private fun showDialogSettingPermission(title: String, content: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setCancelable(false)
        builder.setMessage(content)
        builder.setPositiveButton(
            "Cài đặt"
        ) { dialog, _ ->
            startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(
                        "package:com.torderix.xworkerbee_chamcongchung"
                    )
                )
            )
            dialog.cancel()
        }
        builder.setNegativeButton("Huỷ", SettingPermissionDialogCancel)
        builder.create().show()

    }

    /**
     * From API 28 the LocationManager flag is read directly. Older versions read
     * Settings.Secure.LOCATION_MODE, which defaults to LOCATION_MODE_OFF when the setting is
     * absent, and count any other mode as enabled.
     */
    private fun isLocationEnabled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lm = context
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
            lm.isLocationEnabled
        } else {
            Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            ) != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so observers stop with the view and do not
     * pile up when onViewCreated adds them again. Most of them hide the loading indicator and stop
     * the swipe refresh, because any reply ends the wait.
     */
    private fun subscribeData() {
        homeViewModel.employeeListLiveData.observe(viewLifecycleOwner, Observer {
            hideLoading()
            swipeRefreshLayout.isRefreshing = false
            mDataEmployee.apply {
                clear()
                addAll(it)
            }
        })
        homeViewModel.messageLiveData.observe(viewLifecycleOwner, Observer {
            hideLoading()
            swipeRefreshLayout.isRefreshing = false
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })
        homeViewModel.caListLiveData.observe(viewLifecycleOwner, Observer {
            hideLoading()
            swipeRefreshLayout.isRefreshing = false
            showLayoutListCa(it)
        })
        homeViewModel.locationsLiveData.observe(viewLifecycleOwner, Observer {
            hideLoading()
            swipeRefreshLayout.isRefreshing = false
            // checkBanKinhPB chooses the path. -1 reports that no location was found. 1 checks the
            // places' radii. Any other value accepts the location with no distance check.
            if (it.checkBanKinhPB == -1) {
                showMessageLocationNotValid("Không tìm thấy vị trí của bạn!")
                return@Observer
            }
            if (it.checkBanKinhPB == 1) {
                // A place whose checkBanKinh is 0 makes the location valid at once, before any
                // distance is measured.
                val placeWithoutRadius = it.listDiaDiem.find { location ->
                    location.checkBanKinh == 0
                }
                if (placeWithoutRadius != null) {
                    showMessageLocationValid()
                    Timber.e("Location hợp lệ")
                    return@Observer
                }
                // Each place becomes a Location with kinhDo as longitude and viDo as latitude.
                // distanceTo gives metres, which are compared directly with banKinh, and the first
                // place in range accepts. For example, a fix 80 from a place with banKinh 100 is
                // valid; at 120 the loop moves to the next place. If no place matches, or
                // employeeLocation is null, the location is marked invalid.
                it.listDiaDiem.forEach { location ->
                    val diaDiem = Location("")
                    diaDiem.longitude = location.kinhDo
                    diaDiem.latitude = location.viDo
                    employeeLocation?.run {
                        val distance = this.distanceTo(diaDiem)
                        if (distance <= location.banKinh) {
                            showMessageLocationValid()
                            Timber.e(
                                "Location hợp lệ: $distance " +
                                        "\n                                $location" +
                                        "\n                                $employeeLocation"
                            )
                            return@Observer
                        }
                    }
                }
                showMessageLocationNotValid()
                Timber.e("Location không hợp lệ")
                return@Observer
            }
            showMessageLocationValid()


        })

        homeViewModel.employeeLiveData.observe(viewLifecycleOwner, Observer {
            hideLoading()
            swipeRefreshLayout.isRefreshing = false
            showInformationEmployee(it)
        })
        homeViewModel.currentCaLiveData.observe(viewLifecycleOwner, Observer {
            hideLoading()
            // mCurrentCa below is stored whatever ketQua is, including -1. Since -1 is neither
            // check value, the else branch also hides the button again, along with the message.
            if (it.ketQua == -1) {
                mCheckinCheckoutBtn.visibility = View.INVISIBLE
            }
            mCurrentCa = it
            mCurrentCaTv.text = "Ca: ${mCurrentCa?.tenCa}"
            // Only these two results show the button, pick its drawable and set
            // mCheckinCheckoutMode. Every other result hides both the button and the location
            // message.
            if (it.ketQua == Constrains.KEY_VERIFY_NEED_CHECK_IN || it.ketQua == Constrains.KEY_VERIFY_NEED_CHECK_OUT) {
                when (it.ketQua) {
                    Constrains.KEY_VERIFY_NEED_CHECK_IN -> {
                        mCheckinCheckoutBtn.background =
                            resources.getDrawable(R.drawable.ic_checkin, null)
                        mCheckinCheckoutMode = Constrains.KEY_VERIFY_NEED_CHECK_IN
                    }
                    Constrains.KEY_VERIFY_NEED_CHECK_OUT -> {
                        mCheckinCheckoutBtn.background =
                            resources.getDrawable(R.drawable.ic_checkout, null)
                        mCheckinCheckoutMode = Constrains.KEY_VERIFY_NEED_CHECK_OUT

                    }
                }

                mMessageCheckinCheckoutTv.visibility = View.VISIBLE
                mCheckinCheckoutBtn.visibility = View.VISIBLE
            } else {
                mMessageCheckinCheckoutTv.visibility = View.INVISIBLE
                mCheckinCheckoutBtn.visibility = View.INVISIBLE
            }

        })

        // refreshData runs first, so the list, ca table, places and current ca reload after every
        // checkout reply, failed ones included. ketQua 1 reads message as the path of the captured
        // photo for the success panel. 0 shows the failure panel, -1 only shows a toast, and any
        // other value shows nothing.
        homeViewModel.checkoutStatusLiveData.observe(viewLifecycleOwner, Observer {
            refreshData()
            when (it.ketQua) {
                1 -> {
                    val file = File(it.message!!)
                    showDialogSuccess(false, file)
                }
                0 -> {
                    showDialogUnSuccess(false)
                }
                -1 -> {
                    Toast.makeText(
                        context, "Kiểm tra kết nối internet", Toast.LENGTH_SHORT
                    ).show()
                }
            }

        })

        // Same handling as the checkout reply, with isCheckIn true so both panels use the check-in
        // wording.
        homeViewModel.checkinStatusLiveData.observe(viewLifecycleOwner, Observer {
            refreshData()
            when (it.ketQua) {
                1 -> {
                    val file = File(it.message!!)
                    showDialogSuccess(true, file)
                }
                0 -> {
                    showDialogUnSuccess(true)
                }
                -1 -> {
                    Toast.makeText(
                        context, "Kiểm tra kết nối internet", Toast.LENGTH_SHORT
                    ).show()
                }
            }

        })
        // Network failures end the wait the same way as other replies but change no screen state.
        homeViewModel.networkErrorExceptionLiveData.observe(viewLifecycleOwner, Observer {
            hideLoading()
            swipeRefreshLayout.isRefreshing = false
            Toast.makeText(
                context, "Vui lòng kiểm tra kết nối mạng!", Toast.LENGTH_SHORT
            ).show()
        })
    }

    /**
     * Shows the in-layout clDialog with the success panel brought to the front and Glide loading
     * the local photo file. The time comes from the device clock when the reply is shown,
     * formatted HH:mm:ss, such as 08:05:30. Each call replaces the close listener, so there is
     * only ever one listener.
     */
    private fun showDialogSuccess(isCheckIn: Boolean, file: File) {
        clDialog.visibility = View.VISIBLE
        llSuccess.visibility = View.VISIBLE
        llSuccess.bringToFront()
        llUnsuccess.visibility = View.INVISIBLE
        if (isCheckIn) tvCheckInOutSuccess.text = "Check in thành công"
        else tvCheckInOutSuccess.text = "Check out thành công"
        tvTime.text = convertTimeStampToString(System.currentTimeMillis(), "HH:mm:ss")
        GlideApp.with(requireContext()).load(file).into(imgCheckInOut)
        btnCloseSuccess.setOnClickListener {
            clDialog.visibility = View.INVISIBLE
            reload()
        }
    }

    /**
     * Mirrors showDialogSuccess without a photo or time. Closing it also runs reload, so the
     * screen returns to employee search.
     */
    private fun showDialogUnSuccess(isCheckIn: Boolean) {
        clDialog.visibility = View.VISIBLE
        llSuccess.visibility = View.INVISIBLE
        llUnsuccess.visibility = View.VISIBLE
        llUnsuccess.bringToFront()
        if (isCheckIn) tvCheckInOutUnsuccess.text = "Check in không thành công"
        else tvCheckInOutUnsuccess.text = "Check out không thành công"
        btnCloseUnsuccess.setOnClickListener {
            clDialog.visibility = View.INVISIBLE
            reload()
        }
    }

    /**
     * Puts the screen back in its search state. It drops the selection, clears the search text,
     * shows the hint note, hides the detail panel and empties the adapter, so no rows show until
     * the list is filled again. The employee list is fetched with the user id read fresh from
     * AppSettings.
     */
    private fun reload() {
        mSearchTv.clearFocus()
        homeViewModel.fetchEmployeeList(employerId = AppSettings.getInstance().getUserId())
        mCurrentEmployeeModel = null
        mSearchTv.setText("")
        mNoteSearchTv.visibility = View.VISIBLE
        mEmployeeAdapter.data.clear()
        mEmployeeAdapter.notifyDataSetChanged()

        showLoading()
        hideViewEmployeeDetail()
        showViewListEmployee()
    }

    /**
     * The avatar URL is BASE_IMAGE_URL followed by anhDaiDien, drawn with 14 px rounded corners
     * and the no-image placeholder. This runs once with the list row's model and again when
     * employeeLiveData delivers the fetched one.
     */
    private fun showInformationEmployee(employeeModel: EmployeeModel) {
        GlideApp.with(requireContext()).load(
            Constrains.BASE_IMAGE_URL + employeeModel.anhDaiDien
        ).apply(
            RequestOptions.bitmapTransform(
                RoundedCorners(14)
            )
        ).placeholder(R.mipmap.ic_no_image).into(mEmployeeAvatarImg)
        mEmployeeNameTv.text = employeeModel.hoTen
        mEmployeeUsernameTv.text = employeeModel.tenDangNhap
        mEmployeeDepartmentTv.text = employeeModel.tenPhongBan
    }

    private fun showMessageLocationValid() {
        isValidLocation = true
        mMessageCheckinCheckoutTv.text = getString(R.string.txt_location_status_ok)
    }

    /**
     * The default message is built with getString at call time, so the fragment must be attached
     * when it is used.
     */
    private fun showMessageLocationNotValid(message: String = getString(R.string.txt_status_location_invalid)) {
        isValidLocation = false
        mMessageCheckinCheckoutTv.text = message
    }

    /**
     * Request codes that tell results apart: 1000 for the permission prompt, and 1001 and 1002 for
     * the camera opened for check in or check out.
     */
    companion object {
        const val REQUEST_PERMISSION_CODE = 1000
        const val REQUEST_CHECK_IN_CODE = 1001
        const val REQUEST_CHECK_OUT_CODE = 1002
    }


    private fun hideListEmployee() {
        mEmployeeRv.visibility = View.INVISIBLE
    }

    /**
     * Needs fine or coarse location to go on. With neither, it asks again, stops the spinner and
     * fetches nothing. Otherwise it restarts location updates and reloads the employer's list. For
     * a selected employee it also reloads that employee's details, ca table, places and current
     * ca.
     */
    private fun refreshData() {
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showDialogRequestPermission()
            swipeRefreshLayout.isRefreshing = false
            return
        }

        startLocation()
        homeViewModel.fetchEmployeeList(employerId = employerId)
        mCurrentEmployeeModel?.let {
            Timber.e(it.toString())
            homeViewModel.fetchEmployee(it.idNhanVien ?: "", employerId)
            homeViewModel.fetchCaTrongNgay(it.idNhanVien, employerId)
            homeViewModel.fetchLocations(it.idNhanVien)
            homeViewModel.fetchCurrentCa(it.idNhanVien, employerId)
        }
    }

    private fun initAction() {
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true
            refreshData()
        }

        // The selected row becomes mCurrentEmployeeModel before showEmployeeDetail runs. That
        // order matters: startLocation inside it calls onLocationChanged, which fetches places
        // only when a selection exists.
        mEmployeeAdapter.onItemClickListener = { adapter, itemPos ->
            val employeeModel = (adapter as EmployeeAdapter).data[itemPos]
            mCurrentEmployeeModel = employeeModel
            showEmployeeDetail(employeeModel)
            hideListEmployee()
        }
        mReloadBtn.setOnClickListener {
            reload()
            clearFocusEdtSearch()
        }

        // Searches by name, login name or employee code; empty text clears the list.
        launch {
            SearchQueryObserver(this@HomeFragment).observe()
        }

        launch {
            // Shows the Developing toast on each tap. It reopens the list only if isValidLocation
            // is already true and does not measure the location again.
            mQrCodeBtn.clicks().collect {
                Toast.makeText(context, "Developing", Toast.LENGTH_SHORT).show()
                if (isValidLocation) {
                    showMessageLocationValid()
                    showViewListEmployee()
                } else {
                    showMessageLocationNotValid(getString(R.string.txt_status_location_invalid))
                }

            }
        }
        // The click handling lives in CheckLocationClickListener, which is given this fragment.
        mCheckinCheckoutBtn.setOnClickListener(CheckLocationClickListener(this))
        // On focus the hint is cleared and the keyboard shown; when focus leaves, the hint comes
        // back.
        mSearchTv.setOnFocusChangeListener { view, isFocus ->
            if (isFocus) {
                showKeyboard(requireContext(), view)
                mSearchTv.hint = ""
            } else {
                mSearchTv.hint = "Nhập tên đăng nhập"
            }
        }

        // Focusability is granted only on a tap. clearFocusEdtSearch turns it off again, so after
        // that call a tap is needed before the field takes focus.
        mSearchTv.setOnClickListener {
            mSearchTv.isFocusableInTouchMode = true
            mSearchTv.isFocusable = true
            mSearchTv.requestFocus();
        }

    }

    internal fun clearFocusEdtSearch() {
        mSearchTv.isFocusableInTouchMode = false
        mSearchTv.isFocusable = false
        mSearchTv.clearFocus()
    }

    /**
     * Both branches show loading before sending, and startCheckin and startCheckout hide it again
     * when they cannot send.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CustomCameraActivity returns the image path in the "IMG_DATA" extra. A cancelled result
        // or a missing extra sends nothing.
        if (requestCode == REQUEST_CHECK_IN_CODE && resultCode == Activity.RESULT_OK) {
            val imagePath = data?.extras?.getString("IMG_DATA")
            Timber.e(imagePath)
            imagePath?.run {
                showLoading()
                startCheckin(this)
            }
        }
        if (requestCode == REQUEST_CHECK_OUT_CODE && resultCode == Activity.RESULT_OK) {
            val imagePath = data?.extras?.getString("IMG_DATA")
            Timber.e(imagePath)
            imagePath?.run {
                showLoading()
                startCheckout(this)
            }
        }
    }


    private fun startCheckout(imagePath: String) {
        // The request goes out only when an employee is selected, a current shift is loaded and a
        // location fix exists. If any of them is null, nothing is sent and the loading is hidden.
        mCurrentEmployeeModel?.let { employee ->
            mCurrentCa?.let { ca ->
                employeeLocation?.let { location ->
                    homeViewModel.checkout(
                        employee.idNhanVien,
                        ca.idCa,
                        location.longitude.toString(),
                        location.latitude.toString(),
                        imagePath
                    )
                }
            }
        } ?: hideLoading()
    }

    /**
     * Same guard as startCheckout, sending checkin instead. The coordinates are passed as strings,
     * longitude first.
     */
    private fun startCheckin(imagePath: String) {
        mCurrentEmployeeModel?.let { employee ->
            mCurrentCa?.let { ca ->
                employeeLocation?.let { location ->
                    homeViewModel.checkin(
                        employee.idNhanVien,
                        ca.idCa,
                        location.longitude.toString(),
                        location.latitude.toString(),
                        imagePath
                    )
                }
            }
        } ?: hideLoading()
    }

    /**
     * Both modes open the same camera screen. Only the request code differs, and onActivityResult
     * uses it to choose checkin or checkout.
     */
    internal fun startCheckinCheckout() {
        if (mCheckinCheckoutMode == Constrains.KEY_VERIFY_NEED_CHECK_IN) {
            startActivityForResult(
                Intent(requireContext(), CustomCameraActivity::class.java),
                REQUEST_CHECK_IN_CODE
            )
        } else if (mCheckinCheckoutMode == Constrains.KEY_VERIFY_NEED_CHECK_OUT) {
            startActivityForResult(
                Intent(requireContext(), CustomCameraActivity::class.java),
                REQUEST_CHECK_OUT_CODE
            )
        }
    }

    internal fun showViewListEmployee() {
        mEmployeeRv.visibility = View.VISIBLE
    }

    internal fun hideViewEmployeeDetail() {
        mViewContentEmployeeLayout.visibility = View.INVISIBLE
    }

    /**
     * Shows the list row's fields at once while fetchEmployee reloads them, and employeeLiveData
     * later redraws them. Places are not fetched here; they follow from onLocationChanged once
     * startLocation runs, so without permission they are not fetched.
     */
    private fun showEmployeeDetail(employeeModel: EmployeeModel) {
        showLoading()
        mViewContentEmployeeLayout.visibility = View.VISIBLE
        homeViewModel.fetchEmployee(employeeModel.idNhanVien, employerId)
        showInformationEmployee(employeeModel)
        homeViewModel.fetchCaTrongNgay(employeeModel.idNhanVien, employerId)
        homeViewModel.fetchCurrentCa(employeeModel.idNhanVien, employerId)
        checkLocationPermission {
            startLocation()
        }
    }

    // The view's collectors and the location updates end with the view; onViewCreated starts
    // them again.
    override fun onDestroyView() {
        job.cancel()
        mLocationManager?.removeUpdates(this)
        super.onDestroyView()
    }

    /**
     * Relies on onCreateView having run, because job is lateinit.
     */
    override fun onDetach() {
        job.cancel()
        super.onDetach()
    }

    /**
     * Runs enable only when fine or coarse location is granted. Otherwise it shows the request
     * dialog and drops enable, so the caller's action is never retried from here. A later grant
     * goes through onRequestPermissionsResult, which calls startLocation directly.
     */
    fun checkLocationPermission(enable: (() -> Unit)?) {
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showDialogRequestPermission()
            return
        } else {
            enable?.invoke()
        }
    }

    /**
     * A plain vertical list, not reversed; the adapter is created before it is attached.
     */
    private fun initEmployeeRecyclerView() {
        val layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
        mEmployeeAdapter = EmployeeAdapter()
        mEmployeeRv.layoutManager = layoutManager
        mEmployeeRv.adapter = mEmployeeAdapter
    }

    /**
     * Called by both providers, and once directly from startLocation, possibly with null. The fix
     * is stored first, because the locationsLiveData reply measures distance from
     * employeeLocation. Each call, null included, fetches the selected employee's places again.
     */
    override fun onLocationChanged(location: Location?) {
        employeeLocation = location
        mCurrentEmployeeModel?.let {
            Timber.e(it.toString())
            homeViewModel.fetchLocations(it.idNhanVien)
        }
    }

    /**
     * The status and provider callbacks only log. Turning a provider off or on does not change
     * isValidLocation or the status text.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        Timber.e("onStatusChanged $provider")
    }

    @SuppressLint("MissingPermission")
    override fun onProviderEnabled(provider: String?) {
        Timber.e("onProviderEnabled $provider")
    }

    override fun onProviderDisabled(provider: String?) {
        Timber.e("onProviderDisabled $provider")

    }
}

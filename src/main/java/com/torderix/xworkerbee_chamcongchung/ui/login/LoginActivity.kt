/*
 * Runs a login screen. It fills the account field from stored settings, checks that both fields
 * are filled, shows a spinner and hands the credentials to LoginViewModel, whose two LiveData
 * streams end the wait. A message from the view model hides the spinner and shows that text as a
 * toast. A login result hides it, writes the user id, company name and account code into
 * AppSettings, opens MainActivity and closes this screen. On each start the device's Android ID is
 * read and shown so the user can copy it, and on creation any camera, storage or fine-location
 * permission not yet granted is requested in one batch.
 */
package com.torderix.xworkerbee_chamcongchung.ui.login

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.kaopiz.kprogresshud.KProgressHUD
import com.torderix.xworkerbee_chamcongchung.MainActivity
import com.torderix.xworkerbee_chamcongchung.R
import com.torderix.xworkerbee_chamcongchung.base.BaseActivity
import com.torderix.xworkerbee_chamcongchung.common.AppSettings
import com.torderix.xworkerbee_chamcongchung.common.Utils
import com.torderix.xworkerbee_chamcongchung.entries.LoginEntry
import com.torderix.xworkerbee_chamcongchung.models.UserModel
import timber.log.Timber

class LoginActivity : BaseActivity() {
    /**
     * Obtained through the viewModels delegate, so the same instance survives configuration
     * changes and the observers set up in subscribe keep receiving its results.
     */
    val mLoginViewModel : LoginViewModel by viewModels()

    private lateinit var etUserName : EditText
    private lateinit var etPassword : EditText

    private lateinit var mUUIDTv : TextView
    private lateinit var mUUIDCopyBtn: Button
    private lateinit var btnLogin: Button

    private var  user : UserModel?= null
    private lateinit var hud: KProgressHUD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.adjustFontScale(resources.configuration, this)
        supportActionBar?.hide()

        setContentView(R.layout.activity_login)
        // LiveData delivers to these observers only once the activity is started, which is after
        // the rest of onCreate has bound the views below.
        subscribe()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.black_color)
        }
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)

        etUserName = findViewById(R.id.etUserCode)
        // Prefills the account code saved by the last successful login and moves the caret to its
        // end, so a stored "NV01" leaves the cursor at position 4.
        etUserName.setText(AppSettings.getInstance().userName)
        etUserName.setSelection(etUserName.text.length)

        etPassword = findViewById(R.id.etPassword)

        mUUIDTv = findViewById(R.id.login_activity_uuid_tv)
        mUUIDCopyBtn = findViewById(R.id.login_activity_imei_copy_tv)

        btnLogin = findViewById<Button>(R.id.btnLogin)
        btnLogin.setOnClickListener {
            verifyLogin()
        }

        etPassword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyLogin()
            }
            false // Return false so the default handling still runs
        }
        // Copies whatever text mUUIDTv currently holds, which onStart sets to the Android ID.
        mUUIDCopyBtn.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("imei", mUUIDTv.text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, getString(R.string.message_copy_done), Toast.LENGTH_SHORT).show()
        }


        // check camera, location and storage permissions
        val cameraPermissionGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        )
        val fineLocationPermissionGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val externalStoragePermissionGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Collects only the permissions still missing, in the order camera, storage, location. If
        // camera alone is granted, the request holds two entries, and if all three are granted no
        // dialog is shown.
        val PERMISSIONS = ArrayList<String>()
        if (cameraPermissionGranted != PackageManager.PERMISSION_GRANTED)
            PERMISSIONS.add(Manifest.permission.CAMERA)
        if (externalStoragePermissionGranted != PackageManager.PERMISSION_GRANTED)
            PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (fineLocationPermissionGranted != PackageManager.PERMISSION_GRANTED)
            PERMISSIONS.add(Manifest.permission.ACCESS_FINE_LOCATION)
        if(PERMISSIONS.isNotEmpty()){
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS.toTypedArray(),
                REQUEST_PERMISSION_CODE
            )
        }
    }

    fun subscribe(){
        // hideLoading runs first so the spinner started in login() does not stay up after an error
        // reply.
        mLoginViewModel.messageLiveData.observe(this,Observer{ message ->
            hideLoading()
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })

        // finish after startActivity drops this screen from the back stack, so Back from
        // MainActivity does not return to the login form.
        mLoginViewModel.loginResultLiveData.observe(this,  Observer{ data ->
            hideLoading()
            saveToAppSetting(data)

            Toast.makeText(this, "Đăng nhập thành công", Toast.LENGTH_SHORT).show()
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()

        })

    }

    /**
     * The next onCreate reads userName back into the account field, so that field later shows the
     * account code returned in LoginEntry rather than the text that was typed.
     */
    private fun saveToAppSetting(data: LoginEntry) {
        AppSettings.getInstance().let {
            it.userId = data.idNguoiDung
            it.companyName = data.tenDoanhNghiep
            it.userName = data.maTaiKhoan
        }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the batch sent from onCreate.
         */
        private const val REQUEST_PERMISSION_CODE = 1000
        fun getUDID(c: Context): String {
            val android_id: String = Settings.System.getString(
                c.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            return android_id
        }
    }

    private fun hasPermissions():Boolean{
        val readPhoneStatePermissionGranted = ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_PHONE_STATE)
        return readPhoneStatePermissionGranted == PackageManager.PERMISSION_GRANTED
    }

    private fun showIMEI(imei:String){
        mUUIDTv.text = imei
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Grant and denial are treated alike here, and any other request code does nothing beyond
        // the superclass call.
        when(requestCode) {
            REQUEST_PERMISSION_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // no further action once granted
                }
                return
            }
        }
    }

    private fun verifyLogin(){
        // Both fields must be non-empty, but the text is not trimmed, so a field holding only
        // spaces counts as filled and is sent.
        if (etUserName.text.toString() == "" || etPassword.text.toString() == "") {
            val toast = Toast.makeText(this, "Vui lòng điền mã tài khoản, tên đăng nhập và mật khẩu", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
        else{
            login(etUserName.text.toString(), etPassword.text.toString())
        }
    }

    private fun login(accountCode: String, password: String) {
        // The spinner is shown before the view model is called, and both observers in subscribe
        // hide it again.
        showLoading()
        mLoginViewModel.login(accountCode, password)
    }

    override fun onStart() {
        super.onStart()
        // Read on every start rather than once in onCreate, so the label is refreshed whenever the
        // screen comes back to the foreground, and Timber logs it at error level.
        UDID = getUDID(this)
        Timber.e(UDID)
        showIMEI(UDID)
    }

    /**
     * Assigned in onStart, before showIMEI or the copy button can read the label it fills.
     */
    private lateinit var UDID: String



    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Applies Utils.adjustFontScale to a copy of the new configuration, as onCreate does, so
        // font scaling persists through configuration changes the activity handles itself.
        Utils.adjustFontScale(Configuration(newConfig), this)
    }
}

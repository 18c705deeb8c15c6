/*
 * Shows the user's name, email and mobile, read from pref, in read-only fields. It lets the user
 * edit and save them, change the profile picture, delete the account or start a password reset.
 * Tapping img_edit unlocks the fields. Tapping img_save runs one of two validation chains, chosen
 * by imagevalue, and ends in EditProfile. A picture picked from the gallery or taken with the
 * camera returns through onActivityResult. There getPath turns its Uri into a file path, copyFile
 * copies it under external storage, and getStringImage turns the decoded copy into Base64, which
 * is stored in pref. The fields imagevalue, encodedImage, copyimagepath and file carry that result
 * from the picker callback to the save and back-press steps. DeleteAccount and forgotpass post to
 * Config endpoints through VolleySingleton, and the listener objects passed to them handle the
 * replies.
 */
package com.meldadex.Activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.design.widget.TextInputLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.squareup.picasso.Picasso
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.Controller.Tahoma
import com.meldadex.R
import com.meldadex.Util.Pref_Master

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URISyntaxException
import java.util.HashMap

import org.json.JSONArray

@SuppressWarnings("ALL")

class Profile : AppCompatActivity() {
    var img_user: ImageView? = null
    var notify_bar: ImageView? = null
    var version: TextView? = null
    /**
     * Starts as "0" and becomes "1" when the img_edit handler switches the screen into edit mode.
     */
    internal var btn_change = "0"
    var context: Context? = null
    var img_edit: ImageView? = null
    var img_save: ImageView? = null
    var input_fname: TextInputLayout? = null
    var input_lname: TextInputLayout? = null
    var input_mail: TextInputLayout? = null
    var input_mobile: TextInputLayout? = null
    var input_pwd: TextInputLayout? = null
    var et_fname: EditText? = null
    var et_lname: EditText? = null
    var et_mobile: EditText? = null
    var et_email: EditText? = null
    var et_pwd: EditText? = null
    /**
     * Request code that onActivityResult matches to handle a gallery pick, which must carry a data
     * Uri.
     */
    val RESULT_LOAD_IMG = 1
    /**
     * Passed to requestPermissions so the grant result for this batch comes back tagged with this
     * code.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 55
    /**
     * Destination of the copied picture in the plain gallery and camera branches, deleted again by
     * onBackPressed. The Google Drive branch uses a local of the same name, so it leaves this
     * field unchanged.
     */
    internal var file: File? = null
    /**
     * File-system path that getPath resolved for the latest picture, or null when the provider
     * gave none.
     */
    internal var path: String? = null
    /**
     * Absolute path of the copy made in onActivityResult; it is the file decoded for display and
     * encoding.
     */
    internal var copyimagepath: String? = null
    internal var uri: Uri? = null
    /**
     * Base64 JPEG of the copied picture; the same string is also written to pref.user_image and
     * pref.imagebasetext.
     */
    internal var encodedImage: String? = null
    var pref: Pref_Master? = null
    var rr_delete: Tahoma? = null

    /**
     * Request code that onActivityResult matches to handle a camera result, whose bitmap is read
     * from the "data" extra.
     */
    val CAMERA_REQUEST = 1888
    /**
     * File-name part of copyimagepath, taken after the last slash, so "/dir/1234.jpg" gives
     * "1234.jpg".
     */
    internal var pre_path = ""

    /**
     * Dialog shown by DeleteAccount and handed to its error listener so that a failed request can
     * dismiss it.
     */
    var progress: ProgressDialog? = null
    /**
     * 0 until a picture is taken or picked, then 1; at 1 the save handler leaves out both email
     * checks.
     */
    var imagevalue: Int? = 0

    /**
     * Binds every view, loads stored values and registers all handlers; nothing is editable until
     * img_edit is tapped.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_profile);
        // The keyboard stays hidden on entry because every text field starts disabled.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        img_user = findViewById<View>(R.id.img_user) as ImageView;
        notify_bar = findViewById(R.id.notify_bar);
        version = findViewById(R.id.version);
        context = this;

        img_edit = findViewById<View>(R.id.img_edit) as ImageView;
        img_save = findViewById<View>(R.id.img_save) as ImageView;

        input_fname = findViewById<View>(R.id.input_fname) as TextInputLayout;
        input_lname = findViewById<View>(R.id.input_lname) as TextInputLayout;
        input_mobile = findViewById<View>(R.id.input_mobile) as TextInputLayout;
        input_mail = findViewById<View>(R.id.input_mail) as TextInputLayout;
        input_pwd = findViewById<View>(R.id.input_pwd) as TextInputLayout;

        et_fname = findViewById<View>(R.id.et_fname) as EditText;
        et_lname = findViewById<View>(R.id.et_lname) as EditText;
        et_mobile = findViewById<View>(R.id.et_mobile) as EditText;
        et_email = findViewById<View>(R.id.et_email) as EditText;
        et_pwd = findViewById<View>(R.id.et_pwd) as EditText;

        // pref must exist before the fields are filled from it and before the stored picture is
        // loaded.
        pref = Pref_Master(context!!);
        rr_delete = findViewById<View>(R.id.rr_delete) as Tahoma

        // permitAll lifts StrictMode's thread checks. The file copying and bitmap decoding in
        // onActivityResult therefore run on the main thread without StrictMode flagging them.
        var securitypolicy = StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(securitypolicy);

        // Fields start read-only. et_pwd is made non-focusable rather than disabled, so it still
        // delivers the click that PasswordClickListener handles instead of opening a keyboard.
        et_fname!!.setEnabled(false);
        et_lname!!.setEnabled(false);
        et_email!!.setEnabled(false);
        et_pwd!!.setFocusable(false);
        et_pwd!!.setFocusableInTouchMode(false);
        et_pwd!!.setClickable(false);
        et_mobile!!.setEnabled(false);
        img_user!!.setEnabled(false);
        et_pwd!!.setOnClickListener(PasswordClickListener(this))
        // Each watcher clears its layout's error after any change, so an error from the last save
        // attempt disappears once the user types. The password field has no watcher.
        et_fname!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                input_fname!!.setErrorEnabled(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        et_lname!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                input_lname!!.setErrorEnabled(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        et_mobile!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                input_mobile!!.setErrorEnabled(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        et_email!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                input_mail!!.setErrorEnabled(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Fills the fields with the values stored in pref; the password field is left as the
        // layout defines it.
        et_fname!!.setText(pref!!.user_fname);
        et_lname!!.setText(pref!!.user_lname);
        et_email!!.setText(pref!!.useremail);
        et_mobile!!.setText(pref!!.user_mobile);

        // Shows the app's version name. On NameNotFoundException the trace is only printed and the
        // version view keeps its layout text.
        try {
            val context = getApplicationContext()
            var pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version!!.setText(pInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The notify_bar image acts as a close button and finishes this activity.
        notify_bar!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()

            }
        })

        // An empty stored image loads the default drawable. Any other value is handed to Picasso
        // as the load target, with the same drawable as placeholder.
        if (pref!!.user_image.equals("")) {
            Picasso.get()
                    .load(R.drawable.personal)
                    .placeholder(R.drawable.personal)
                    .into(img_user)
        } else {
            Picasso.get()
                    .load(pref!!.user_image)
                    .placeholder(R.drawable.personal)
                    .into(img_user)
        }
        // Tapping rr_delete is handled by DeleteAccountDialogListener, which receives this
        // activity.
        rr_delete!!.setOnClickListener(DeleteAccountDialogListener(this))
        // Enters edit mode by swapping img_edit for img_save and unlocking the name and mobile
        // fields and the picture. Email stays disabled, so it cannot be changed from this screen.
        img_edit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                btn_change = "1"
                img_edit!!.setVisibility(View.GONE)
                img_save!!.setVisibility(View.VISIBLE)
                et_fname!!.setEnabled(true)
                et_fname!!.setClickable(true)
                et_lname!!.setEnabled(true)
                et_lname!!.setClickable(true)
                et_mobile!!.setEnabled(true)
                et_mobile!!.setClickable(true)
                et_email!!.setEnabled(false)
                et_email!!.setClickable(false)
                et_pwd!!.setClickable(true);
                img_user!!.setEnabled(true);

            }
        })
        // Validates in a fixed order, and the first failing field gets focus, a forced keyboard
        // and an error. When imagevalue is 1, the order is first name, last name, then mobile,
        // which must be non-empty and have at least 10 characters. Otherwise email also has to be
        // non-empty and match Patterns.EMAIL_ADDRESS. Only when every check passes are all errors
        // cleared and EditProfile called.
        img_save!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.e("the data_111", "::")

                if (imagevalue == 1) {

                    Log.e("the data_11", "::")
                    if (et_fname!!.text.toString() == "") {
                        et_fname!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_fname!!.setError(getString(R.string.Enter_first_name))
                    } else if (et_lname!!.text.toString() == "") {
                        // Clears the error left on the earlier field, since the chain has now
                        // moved past it.
                        input_fname!!.setErrorEnabled(false)
                        et_lname!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_lname!!.setError(getString(R.string.Enter_Last_name))
                    } else if (et_mobile!!.text.toString() == "") {
                        input_lname!!.setErrorEnabled(false)
                        et_mobile!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_mobile!!.setError(getString(R.string.Enter_mobile))

                    } else if (et_mobile!!.text.toString().length < 10) {
                        // The length check counts characters, not digits. "98765 4321" has length
                        // 10 and passes, while "12345" has length 5 and shows the Mobile_number
                        // error.
                        et_mobile!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_mobile!!.setError(getString(R.string.Mobile_number))

                    } else {

                        Log.e("the value_11", "::")
                        // All four layouts are cleared so that no old error stays on screen while
                        // the save proceeds.
                        input_mobile!!.setErrorEnabled(false)
                        input_lname!!.setErrorEnabled(false)
                        input_mail!!.setErrorEnabled(false)
                        input_fname!!.setErrorEnabled(false)
                        EditProfile()
                    }

                } else {

                    // Same chain as above, followed by the two email checks when no new picture
                    // has been chosen.
                    if (et_fname!!.text.toString() == "") {
                        et_fname!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_fname!!.setError(getString(R.string.Enter_first_name))
                    } else if (et_lname!!.text.toString() == "") {
                        input_fname!!.setErrorEnabled(false)
                        et_lname!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_lname!!.setError(getString(R.string.Enter_Last_name))
                    } else if (et_mobile!!.text.toString() == "") {
                        input_lname!!.setErrorEnabled(false)
                        et_mobile!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_mobile!!.setError(getString(R.string.Enter_mobile))
                    } else if (et_mobile!!.text.toString().length < 10) {
                        et_mobile!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_mobile!!.setError(getString(R.string.Mobile_number))

                    } else if (et_email!!.text.toString() == "") {
                        input_mobile!!.setErrorEnabled(false)
                        et_email!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_mail!!.setError(getString(R.string.Enter_Email_address))
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email!!.text.toString()).matches()) {
                        et_email!!.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        input_mail!!.setError(getString(R.string.Enter_valid_email_address))

                    } else {

                        input_mobile!!.setErrorEnabled(false)
                        input_lname!!.setErrorEnabled(false)
                        input_mail!!.setErrorEnabled(false)
                        input_fname!!.setErrorEnabled(false)
                        EditProfile()
                    }
                }

            }
        })
        // Tapping the picture is handled by ProfilePhotoClickListener. The picture only takes taps
        // after edit mode re-enables it.
        img_user!!.setOnClickListener(ProfilePhotoClickListener(this))
    }

    /**
     * Shows a progress dialog, then queues a POST to Config.deleteaccount. Its body is empty,
     * because only headers are overridden. The response listener receives this activity and the
     * error listener receives the dialog.
     */
    fun DeleteAccount() {
        progress = ProgressDialog(context)
        progress!!.setMessage("Loading..")
        progress!!.show()

        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Config.deleteaccount, DeleteAccountResponseListener<String>(this@Profile), DeleteAccountErrorListener(progress!!)) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                // The stored API token goes out as the Authorization header, converted with
                // toString.
                params["Authorization"] = pref!!.apitokentext.toString()
                Log.e("header", params.keys.toString())
                return params
            }
        }
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }


    /**
     * Fetches the Firebase instance ID asynchronously. The save continues in
     * EditProfileCompleteListener, which is given this activity and runs when that task completes.
     */
    private fun EditProfile() {
        val instanceID = FirebaseInstanceId.getInstance()
        instanceID.getInstanceId().addOnCompleteListener(EditProfileCompleteListener<InstanceIdResult>(this))
    }


    /**
     * Collects the camera and external-storage-write permissions that are not yet granted. If any
     * remain, it requests them and returns false, so the caller has to wait for the permission
     * result. It returns true only when both are already granted.
     */
    fun checkAndRequestPermissions(): Boolean {
        val camera = ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
        val location = ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION)
        val storage = ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val listPermissionsNeeded = java.util.ArrayList<String>()
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)

            return false
        }
        return true
    }

    /**
     * Deletes any picture copy recorded in file, then starts Home with NEW_TASK and CLEAR_TASK.
     * Home replaces this task instead of the activity simply being popped.
     */
    override fun onBackPressed() {
        if (file != null) {
            file!!.delete()
        }
        val i = Intent(getApplicationContext(), Home::class.java)
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
    }

    /**
     * Turns a picker Uri into a file-system path. A document Uri is first rewritten by its
     * authority. For external storage, "primary:DCIM/a.jpg" becomes the external storage directory
     * plus "/DCIM/a.jpg", whatever the volume part was. For media, "image:57" becomes the Images
     * table with _id=? and ["57"]. A content Uri then has its DATA column queried. A file Uri
     * returns its path, and any other case returns null.
     */
    @SuppressLint("NewApi")
    @Throws(URISyntaxException::class)
    private fun getPath(inputUri: Uri): String? {
        var uri = inputUri
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        // Document URIs (KITKAT and later) are resolved per provider
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                var split: List<String> = docId.split(":")

                // dropLastWhile removes trailing empty pieces, so a split of "primary:" becomes
                // ["primary"].
                val split1 = split.dropLastWhile { it.length == 0 }.toTypedArray()

                return Environment.getExternalStorageDirectory().toString() + "/" + split1[1]
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // Newer providers give a "raw:" path or a non-numeric id; only a number names a row here.
                if (id.startsWith("raw:")) return id.substring(4)
                id.toLongOrNull()?.let { uri = ContentUris.withAppendedId(android.net.Uri.parse("content://downloads/public_downloads"), it) }
            } else if (isMediaDocument(uri)) {
                var split: List<String> = DocumentsContract.getDocumentId(uri).split(":")

                val split1 = split.dropLastWhile { it.length == 0 }.toTypedArray()

                // The part before the colon selects the MediaStore table. An unknown type keeps
                // the document Uri, but the _id selection is still applied.
                val type = split1[0]
                if ("image" == type) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                } else if ("video" == type) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                selection = "_id=?"
                selectionArgs = arrayOf(split1[1])
            }
            // MediaStore (and general)
        }

        // Only the DATA column is asked for; its value is the path returned to callers.
        if ("content".equals(uri.getScheme()!!, ignoreCase = true)) {
            val projection = arrayOf(MediaStore.Images.Media.DATA)

            try {
                // use closes the cursor. If the query returns null, the !! throws; that exception,
                // like any other here, is caught, and the method then returns null.
                getContentResolver().query(uri, projection, selection, selectionArgs, null)!!.use { cursor ->
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index)
                }
                }
            } catch (e: Exception) {
            }
            // File
        } else if ("file".equals(uri.getScheme()!!, ignoreCase = true)) {
            return uri.path
        }

        return null
    }

    /**
     * These three authority checks decide which document-id format getPath parses; any other
     * authority skips the rewriting.
     */
    fun isExternalStorageDocument(uri: android.net.Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isDownloadsDocument(uri: android.net.Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isMediaDocument(uri: android.net.Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * Copies the whole source into destFile through file channels. A missing source returns at
     * once, so a destination the caller has already created stays empty.
     */
    @Throws(IOException::class)
    private fun copyFile(sourceFile: File, destFile: File) {
        if (!sourceFile.exists()) {
            return
        }

        val source = FileInputStream(sourceFile).getChannel()
        val destination = FileOutputStream(destFile).getChannel()
        if (destination != null && source != null) {
            destination.transferFrom(source, 0, source.size())
        }
        if (source != null) {
            source.close()
        }
        if (destination != null) {
            destination.close()
        }
    }

    /**
     * Inserts the bitmap into MediaStore images under the title "Title" and parses the returned
     * string into a content Uri. That Uri is one getPath can resolve through its DATA query.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return android.net.Uri.parse(path)
    }

    @SuppressWarnings("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK && null != data && data!!.getData() != null) {
            uri = data!!.getData()

            imagevalue = 1

            // Uris from this storage provider are not resolved by getPath directly. The stream is
            // decoded and the bitmap is re-inserted into MediaStore so that a file path becomes
            // available.
            if (uri.toString().startsWith("content://com.google.android.apps.docs.storage")) {
                var inputStream: InputStream? = null
                try {
                    inputStream = context!!.getContentResolver().openInputStream(uri)


                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }

                if (inputStream != null) {
                    // use closes the input stream once the bitmap is decoded from it.
                    val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }


                    uri = getImageUri(context!!, bitmap)
                    try {
                        path = getPath(uri!!)
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }

                    // A provider without a file path for the image gives none, and nothing is copied.
                    img_user!!.setImageURI(Uri.parse(path ?: return Toast.makeText(this, R.string.image_unreadable, Toast.LENGTH_LONG).show()))
                    // Source file to copy from, at the path getPath resolved for the re-inserted
                    // image.
                    val file1 = File(path)
                    // mkdirs creates the folder tree when it is missing and changes nothing when
                    // it already exists.
                    val dirName = Environment.getExternalStorageDirectory().toString() + "/" + "VoziDriver/GalleryImage"
                    val cDir = File(dirName)
                    cDir.mkdirs()
                    val DirectoryName = cDir.toString()
                    // The copy is named by seconds since the epoch, so 1234567 ms gives
                    // "1234.jpg".
                    val name = (System.currentTimeMillis() / 1000).toString()
                    var file: File? = null
                    var file2: File = File(DirectoryName, "$name.jpg")

                    val path2 = file2.absolutePath
                    file = File(path2)


                    // A second pick within the same second finds the file already there. The copy
                    // is then skipped and the earlier copy is shown again.
                    if (!file.exists()) {
                        try {
                            file.createNewFile()
                            copyFile(file1, file)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                    // From here the displayed picture comes from the copy, not from the picker's
                    // file.
                    copyimagepath = file.absolutePath

                    pre_path = copyimagepath!!.substring(copyimagepath!!.lastIndexOf("/") + 1)
                    Log.e("pre_path", pre_path)
                    run {
                        // The copy is decoded once; the same bitmap is shown in img_user and
                        // encoded at quality 50 for pref.
                        val myBitmap = BitmapFactory.decodeFile(copyimagepath)
                        img_user!!.setImageBitmap(myBitmap)
                        encodedImage = getStringImage(myBitmap)
                        pref!!.user_image = encodedImage
                        pref!!.imagebasetext = encodedImage

                    }
                    Log.e("GalleryDrive", copyimagepath)
                }
            } else {
                // A gallery Uri from any other provider goes straight to getPath.
                uri = data!!.getData()!!
                try {
                    path = getPath(uri!!)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }

                // A provider without a file path for the image gives none, and nothing is copied.
                val file1 = File(path ?: return Toast.makeText(this, R.string.image_unreadable, Toast.LENGTH_LONG).show())

                val dirName = Environment.getExternalStorageDirectory().toString() + "/" + "VoziDriver/GalleryImage"

                val cDir = File(dirName)
                cDir.mkdirs()
                val DirectoryName = cDir.toString()
                val name = (System.currentTimeMillis() / 1000).toString()


                // Sets the field that onBackPressed deletes; the local declared next points to the
                // same path.
                file = File(DirectoryName, "$name.jpg")
                val path2 = file!!.absolutePath
                val file = File(path2)


                if (!file.exists()) {
                    try {
                        file.createNewFile()
                        // copyFile runs only when createNewFile has just made the empty target,
                        // and an IOException from either call is only printed.
                        copyFile(file1, file)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
                copyimagepath = file.absolutePath

                pre_path = copyimagepath!!.substring(copyimagepath!!.lastIndexOf("/") + 1)
                Log.e("pre_path", pre_path)
                run {
                    // Same display and encoding step as the Drive branch, reading the copy from
                    // its own folder.
                    val myBitmap = BitmapFactory.decodeFile(copyimagepath)
                    img_user!!.setImageBitmap(myBitmap)
                    encodedImage = getStringImage(myBitmap)
                    pref!!.user_image = encodedImage
                    pref!!.imagebasetext = encodedImage

                }
                Log.e("GalleryDrive", copyimagepath)
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // The camera result carries its picture as a bitmap in the "data" extra rather than as
            // a Uri.
            val photo = data!!.getExtras()!!.get("data") as Bitmap

            imagevalue = 1


            // The bitmap is inserted into MediaStore first, so that getPath has a content Uri to
            // resolve to a file.
            uri = getImageUri(context!!, photo)


            try {
                path = getPath(uri!!)
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }


            // A provider without a file path for the image gives none, and nothing is copied.
            val file1 = File(path ?: return Toast.makeText(this, R.string.image_unreadable, Toast.LENGTH_LONG).show())

            // Camera shots are copied into a separate folder from gallery picks, named by the same
            // seconds rule.
            val dirName = Environment.getExternalStorageDirectory().toString() + "/" + "Joy/Cameraimage"
            val cDir = File(dirName)
            cDir.mkdirs()
            val DirectoryName = cDir.toString()
            val name = (System.currentTimeMillis() / 1000).toString()

            file = File(DirectoryName, "$name.jpg")
            val path2 = file!!.absolutePath
            val file = File(path2)


            if (!file.exists()) {
                try {
                    file.createNewFile()
                    copyFile(file1, file)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            copyimagepath = file.absolutePath

            pre_path = copyimagepath!!.substring(copyimagepath!!.lastIndexOf("/") + 1)
            Log.e("pre_path", pre_path)

            run {
                // The shot is shown and stored exactly as a gallery pick is, replacing pref's
                // previous picture.
                val myBitmap = BitmapFactory.decodeFile(copyimagepath)
                img_user!!.setImageBitmap(myBitmap)
                encodedImage = getStringImage(myBitmap)
                pref!!.user_image = encodedImage
                pref!!.imagebasetext = encodedImage

            }

            Log.e("Camera", copyimagepath)


        }
    }

    /**
     * Compresses at JPEG quality 50 and encodes with Base64.DEFAULT, which wraps the output with
     * line breaks every 76 characters.
     */
    fun getStringImage(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val imageBytes = baos.toByteArray()
        val encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT)
        return encodedImage
    }
    /*--------------------------forgot pass-----------------------------*/

    fun forgotpass(token: String) {
        // Shows a dialog and queues a POST to Config.forgotPassword built by
        // ForgotpassStringRequest with the given token. On success, the reply is read as a JSON
        // array whose element 0 is a status and element 1 a message. The message is always
        // toasted. A status equal to the number 200 opens ForgotOTP with the stored email,
        // clearing the task; a string "200" does not match.
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        val jsonArrayRequest = ForgotpassStringRequest(this, token, progressDialog, com.android.volley.Request.Method.POST, Config.forgotPassword, Response.Listener<String?> { response ->

            Log.e("Response", "received")

            val jresonse = JSONArray(response)

            Log.e("Status", "" + jresonse.get(0))

            progressDialog.dismiss()
            Toast.makeText(getApplicationContext(), "" + jresonse.get(1), Toast.LENGTH_LONG).show();
            if (jresonse.get(0).equals(200)) {
                val i = Intent(getApplicationContext(), ForgotOTP::class.java)
                i.putExtra("email", pref!!.useremail)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
            }

        }, ForgotpassErrorListener(progressDialog))

        // The request is added to the shared Volley queue; ForgotpassErrorListener receives the
        // dialog so that a failure can dismiss it.
        VolleySingleton.getInstance()?.addToRequestQueue(jsonArrayRequest)
    }
}

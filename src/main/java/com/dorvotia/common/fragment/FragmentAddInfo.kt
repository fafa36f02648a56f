/*
 * Drives one step of a create-user flow, chosen by the type fragment argument: name, birthday,
 * gender, the gender of interest, or a photo. onActivityCreated sets the title, reveals the
 * matching panel and wires the continue button, which copies the step's input into
 * mNextApi.newUser and asks the listener for the fragment at the next ordinal. The photo step
 * instead goes through a gallery or camera pick, a permission check, onActivityResult, face
 * detection, then photo upload, user creation and listener.onCompleteAccountKitLogin. imagePath
 * survives recreation through the saved state, and bitmap holds the last photo that passed
 * detection.
 */
package com.dorvotia.common.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.dorvotia.common.R
import com.dorvotia.common.analytics.AnalyticsManager
import com.dorvotia.common.api.BwfApiNextService
import com.dorvotia.common.model.enums.CreateUserErrorType
import com.dorvotia.common.model.enums.FragmentAddType
import com.dorvotia.common.utils.FileUtils
import com.dorvotia.common.utils.PhotoUtils
import com.dorvotia.common.views.LoadingDialogView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.face.FirebaseVisionFace
import com.master.permissionhelper.PermissionHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg
import org.androidannotations.annotations.UiThread

//type of this fragment fill in create user scenario(enter name, birthday, gender, photo, intresting)
@EFragment
class FragmentAddInfo : Fragment() {

    /**
     * Absolute path of the file handed to the camera app. It is set before the capture starts so
     * onActivityResult can decode it, and it is saved in onSaveInstanceState because the host may
     * be recreated while the camera app is open.
     */
    private var imagePath: String? = null
    /**
     * Set only by checkFaceInPhoto when exactly one face is found; postUserPhotoToSever uploads
     * this value.
     */
    private var bitmap : Bitmap? = null
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private val REQUEST_GALLERY:Int = 1
    private val REQUEST_CAMERA:Int = 2
    private val PERMISSION_REQUEST_CODE = 100
    /**
     * A single dialog serves face detection, photo upload and user creation, so each later stage
     * changes its message or shows an error on the same dialog.
     */
    private val loadingDialogView = LoadingDialogView()

    /**
     * Selects the step; onActivityCreated, onViewCreated, the continue handler and
     * getAnalyticsEventByType all switch on it.
     */
    @FragmentArg
    lateinit var type: FragmentAddType

    @Bean
    lateinit var mNextApi : BwfApiNextService

    /**
     * showNewAddingFragment receives the ordinal of the next type, and onCompleteAccountKitLogin
     * is called once the user has been created on the server.
     */
    interface FragmentAddInfoListener {
        fun showNewAddingFragment(newFragment: Int)
        fun onCompleteAccountKitLogin()
    }

    lateinit var listener : FragmentAddInfoListener

    companion object {

        @JvmStatic
        fun newInstance(typeInt: Int) : FragmentAddInfo {
            val type = FragmentAddType.fromInt(typeInt)
            return FragmentAddInfo_.builder().type(type).build()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_info, container, false)
    }


    /**
     * Runs after onViewCreated, so requireView is valid for all the setup below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The bundle is non-null only after recreation. In that case the camera path comes back,
        // and the listener is taken from the host activity, which must implement
        // FragmentAddInfoListener or the cast throws.
        savedInstanceState?.let {
            imagePath = it.getString("imagePath")
            // Restored by the fragment manager, which does not set the listener the host set.
            listener = activity as FragmentAddInfoListener
        }
        var title : String = ""
        when(type){
            FragmentAddType.NAME ->  {
                title = resources.getString(R.string.first_name_is)
            }
            FragmentAddType.BIRTHDAY -> {
                title = resources.getString(R.string.birthday_is)
            }
            FragmentAddType.GENDER -> {
                title = resources.getString(R.string.gender_is)
            }
            FragmentAddType.INTRESTING -> {
                title = resources.getString(R.string.looking_for)
            }
            FragmentAddType.PHOTO -> {
                title = resources.getString(R.string.best_pic)
            }

        }

        var continueButton = requireView().findViewById<Button>(R.id.btn_continue)
        continueButton.background = ResourcesCompat.getDrawable(resources,R.drawable.create_user_style,context?.theme)


        requireView().findViewById<TextView>(R.id.info_title).text = title
        when(type) {
            FragmentAddType.NAME -> {
                initFragmentWithName()
            }
            FragmentAddType.BIRTHDAY -> {
                initFragmentWithBirthday()
            }
            FragmentAddType.GENDER, FragmentAddType.INTRESTING -> {
                initFragmentWithRadioChoice()
            }
            FragmentAddType.PHOTO -> {
                initFragmentWithPhoto()
            }
        }
        // The analytics event is sent first, then the step's value is stored. For example, on the
        // name step the typed text goes to newUser.name and the listener is asked for ordinal + 1.
        requireView().findViewById<Button>(R.id.btn_continue).setOnClickListener {

            var event = getAnalyticsEventByType()
            event?.let {
                AnalyticsManager.sendAnalyticsEvent(requireContext(), it)
            }
            when(type){
                FragmentAddType.NAME -> {
                    mNextApi.newUser.name = requireView().findViewById<EditText>(R.id.et_name).text.toString()
                }
                FragmentAddType.BIRTHDAY -> {
                    // The text was written by onDateSet as d/m/yyyy, and getFormattedDate turns it
                    // into the server's timestamp form.
                    mNextApi.newUser.birthday = getFormattedDate(requireView().findViewById<TextView>(R.id.tv_birthday).text.toString())
                }
                FragmentAddType.GENDER -> {
                    // Stores the tag of the checked radio button. Continue is enabled only after a
                    // check, so in the normal flow a choice exists.
                    mNextApi.newUser.gender = (requireView().findViewById<RadioGroup>(R.id.rg_gender).findViewById<View>(requireView().findViewById<RadioGroup>(R.id.rg_gender).checkedRadioButtonId) as? RadioButton)?.tag.toString()
                }
                FragmentAddType.INTRESTING -> {
                    // Reads the same rg_gender group as the gender step;
                    // initFragmentWithRadioChoice also shows rb_both for this type.
                    mNextApi.newUser.intrestingIn = (requireView().findViewById<RadioGroup>(R.id.rg_gender).findViewById<View>(requireView().findViewById<RadioGroup>(R.id.rg_gender).checkedRadioButtonId) as? RadioButton)?.tag.toString()
                }
                FragmentAddType.PHOTO -> {
                    postUserPhotoToSever()
                }
            }
            // The photo step advances through the upload callbacks instead, ending in
            // onCompleteAccountKitLogin.
            if (type != FragmentAddType.PHOTO) {
                listener?.showNewAddingFragment(type.ordinal + 1)
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For types past the second in enum order, the continue button's top constraint is removed
        // and the button is pinned to the parent's bottom with a padding_x2 margin. The first two
        // types keep the placement from the layout.
        if(type.ordinal > 1){
            val set = ConstraintSet();
            set.clone(requireView().findViewById<ConstraintLayout>(R.id.cl_root));
            set.clear(requireView().findViewById<View>(R.id.btn_continue).id,ConstraintSet.TOP);
            set.connect(requireView().findViewById<View>(R.id.btn_continue).id,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,resources.getDimension(R.dimen.padding_x2).toInt());
            set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.cl_root));
        }
    }

    /**
     * Returns the event sent when continue is pressed. The photo step has none here because its
     * upload callbacks send their own events.
     */
    fun getAnalyticsEventByType(): String? {
        return when(type){
            FragmentAddType.NAME -> "profile_creation_name_entered"
            FragmentAddType.BIRTHDAY -> "profile_creation_dateofbirth_entered"
            FragmentAddType.GENDER -> "profile_creation_gender_selected"
            FragmentAddType.INTRESTING -> "profile_creation_gender_preference_selected"
            FragmentAddType.PHOTO -> null
        }
    }

    fun initFragmentWithName(){
        requireView().findViewById<ConstraintLayout>(R.id.cl_name).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(description: CharSequence, start: Int, before: Int, count: Int) {
                // Continue is enabled only for three or more characters: two letters keep it
                // disabled, and a third enables it.
                var enableButton = description.length > 2
                requireView().findViewById<Button>(R.id.btn_continue)?.isEnabled = enableButton
            }

        })
    }

    fun initFragmentWithBirthday(){
        requireView().findViewById<ConstraintLayout>(R.id.cl_birthday).visibility = View.VISIBLE

        // The latest date that can be picked is today minus 18 years, and the picker also opens on
        // that date until the user chooses one.
        var c = Calendar.getInstance()
        c.add(Calendar.YEAR, -18)
        var maxDate = c.timeInMillis
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)

        requireView().findViewById<TextView>(R.id.tv_birthday).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                var listener = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, mYear: Int, mMonth: Int, mDay: Int) {
                        // DatePicker months are zero-based, hence the +1: day 5, month index 2 and
                        // year Y show as 5/3/Y.
                        requireView().findViewById<TextView>(R.id.tv_birthday).setText("${mDay}/${(mMonth + 1)}/$mYear")
                        requireView().findViewById<Button>(R.id.btn_continue).isEnabled = true
                        // The captured year, month and day are updated so the next time the picker
                        // opens, it starts at the last chosen date.
                        year = mYear
                        month = mMonth
                        day = mDay
                    }
                }

                var datePicker =  DatePickerDialog(getContext(), R.style.CustomDatePickerDialog,listener, year, month, day);
                datePicker.datePicker.maxDate = maxDate
                datePicker.show()
            }
        })
    }

    /**
     * Used for both the gender and the interest step. Any check enables continue, and the continue
     * handler reads the chosen tag.
     */
    fun initFragmentWithRadioChoice(){
        requireView().findViewById<ConstraintLayout>(R.id.cl_gender).visibility = View.VISIBLE
        if (type == FragmentAddType.INTRESTING){
            requireView().findViewById<RadioButton>(R.id.rb_both).visibility = View.VISIBLE
        }
        requireView().findViewById<RadioGroup>(R.id.rg_gender).setOnCheckedChangeListener (object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                requireView().findViewById<Button>(R.id.btn_continue).isEnabled = true
            }
        })
    }

    fun initFragmentWithPhoto(){
        requireView().findViewById<ConstraintLayout>(R.id.cl_photo).visibility = View.VISIBLE
        // Item 0 of choose_image opens the gallery; any other item opens the camera.
        requireView().findViewById<ImageView>(R.id.iv_add_photo).setOnClickListener { _ ->
            val listDialog = resources.getStringArray(R.array.choose_image)
            AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(resources.getString(R.string.upload_image))
                    .setItems(listDialog) { _, which ->
                        if (which == 0) uploadImageFromGallery() else uploadImageFromCamera()}
                    .show()
        }
    }

    fun uploadImageFromCamera(){
        // Runs only once CAMERA is granted. The capture starts only if some app handles
        // ACTION_IMAGE_CAPTURE and FileUtils returns a file; otherwise nothing happens.
        checkForPermissions(arrayOf(Manifest.permission.CAMERA)) {
            context?.let {
                val capturePhotoFromCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (capturePhotoFromCamera.resolveActivity(it.packageManager) != null) {
                    val photoFile = FileUtils.createImageFile(it)
                    if(photoFile != null) {
                        imagePath = photoFile.absolutePath
                        // The authority must match a FileProvider declared as the package name
                        // plus .provider, or getUriForFile throws. The camera app writes the full
                        // image to this URI rather than returning it in the result.
                        val photoUrl = FileProvider.getUriForFile(
                                it,
                                it.packageName + ".provider",
                                photoFile)
                        capturePhotoFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUrl)
                        startActivityForResult(capturePhotoFromCamera, REQUEST_CAMERA)
                    }
                }

            }
        }
    }

    fun uploadImageFromGallery(){
        // The picker is launched only after storage read access is granted; the result comes back
        // under REQUEST_GALLERY.
        checkForPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            val takePictureIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(takePictureIntent, REQUEST_GALLERY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imagePath", imagePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        // The scale type switches to center crop on every result, including cancelled ones, before
        // the request code is checked.
        requireView().findViewById<ImageView>(R.id.iv_add_photo).scaleType = ImageView.ScaleType.CENTER_CROP
        if (requestCode == REQUEST_GALLERY) {
            if(resultCode == Activity.RESULT_OK) {
                val selectedImage = imageReturnedIntent?.data
                // Loads the picked image from its content URI. PhotoUtils.rotateImage receives the
                // URI and the bitmap, and its result becomes the preview.
                var bitmap = MediaStore.Images.Media.getBitmap(context?.contentResolver, selectedImage)
                bitmap = PhotoUtils.rotateImage(context, selectedImage, bitmap)
                requireView().findViewById<ImageView>(R.id.iv_add_photo).setImageBitmap(bitmap)

                checkFaceInPhoto(bitmap)
            }

        }
        else if (requestCode == REQUEST_CAMERA) {
            if(resultCode == Activity.RESULT_OK) {
                // Decodes the file the camera wrote at imagePath, which onActivityCreated restores
                // if the fragment was recreated in the meantime.
                var bitmap = BitmapFactory.decodeFile(imagePath)
                bitmap = PhotoUtils.rotateImage(imagePath, bitmap)
                requireView().findViewById<ImageView>(R.id.iv_add_photo).setImageBitmap(bitmap)

                checkFaceInPhoto(bitmap)
            }
        }
    }

    /**
     * Replaced on every checkForPermissions call. onRequestPermissionsResult forwards to it, so a
     * request must have been made before a result arrives.
     */
    private lateinit var permissionHelper : PermissionHelper
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Builds a new helper for the given permissions. The action runs when all permissions are
     * granted and also when only some are, a plain denial shows an explanatory dialog, and a
     * system-level denial opens the app's settings screen.
     */
    fun checkForPermissions(listOfPermission : Array<String>, onPermissionGranted: () -> Unit) {
        permissionHelper = PermissionHelper(this, listOfPermission, PERMISSION_REQUEST_CODE)
        permissionHelper.request(object :
                PermissionHelper.PermissionCallback {
            override fun onPermissionGranted() {
                onPermissionGranted.invoke()
            }

            override fun onIndividualPermissionGranted(grantedPermission: Array<out String>) {
                onPermissionGranted.invoke()
            }

            override fun onPermissionDenied() {
                AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(resources.getString(R.string.permission_denied))
                        .setMessage(resources.getString(R.string.permission_denied_message))
                        .setPositiveButton(resources.getString(android.R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
            }

            override fun onPermissionDeniedBySystem() {
                permissionHelper.openAppDetailsActivity()
            }
        })
    }

    /**
     * Parses d/m/yyyy text in the default locale and time zone and formats the same instant with
     * the output pattern, so 5/3/Y becomes Y-03-05T00:00:00.000Z. Text that cannot be parsed makes
     * parse throw ParseException.
     */
    fun getFormattedDate(oldFormattedString :  String) : String{
        val inputDateFormat : SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
        val outputDateFormat : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        val date : Date = inputDateFormat.parse(oldFormattedString)
        return outputDateFormat.format(date)
    }

    /**
     * Shows the loading dialog, then runs on-device face detection on the bitmap. The listeners
     * decide whether the photo is kept and whether continue is enabled.
     */
    fun checkFaceInPhoto(bitmap: Bitmap){
        loadingDialogView.showLoadingDialog(context, getString(R.string.finding_face))
        val firebaseVisionImage = FirebaseVisionImage.fromBitmap(bitmap)
        FirebaseVision.getInstance().visionFaceDetector.detectInImage(firebaseVisionImage).addOnSuccessListener(object :
                OnSuccessListener<List<FirebaseVisionFace>> {
            override fun onSuccess(faces: List<FirebaseVisionFace>?) {
                // The screen may have gone while the detection ran.
                val root = view ?: return
                // Exactly one face accepts the photo, stores it for upload and dismisses the
                // dialog. Every other outcome keeps the dialog open with an error.
                if(faces?.size == 1){
                    this@FragmentAddInfo.bitmap = bitmap
                    loadingDialogView.dismissDialog()
                    root.findViewById<Button>(R.id.btn_continue).isEnabled = true
                }
                else {
                    AnalyticsManager.sendAnalyticsEvent(requireContext(), "failed_firebase_detection")
                    root.findViewById<Button>(R.id.btn_continue).isEnabled = false

                    var string = R.string.isnt_face_on_photo
                    // Zero faces keeps isnt_face_on_photo. Any other count, or a null list (since
                    // null differs from 0), selects not_single_face_on_photo.
                    if(faces?.size != 0){
                        string = R.string.not_single_face_on_photo
                    }
                    loadingDialogView.setError(resources,  getString(string))
                }
            }
        }).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(it: Exception) {
                // A detection failure disables continue and shows the exception's message in the
                // dialog.
                val root = view ?: return
                root.findViewById<Button>(R.id.btn_continue).isEnabled = false
                loadingDialogView.setError(resources, it.localizedMessage)
            }
        })
    }

    /**
     * The first callback continues to account creation. The second maps the error to an analytics
     * event and keeps continue disabled so another photo must be picked. The third only sends the
     * upload event.
     */
    fun postUserPhotoToSever() {
        loadingDialogView.showLoadingDialog(context, getString(R.string.loading_photo))
        mNextApi.postUserPhotoToServer(bitmap,
                {
                    AnalyticsManager.sendAnalyticsEvent(requireContext(), "profile_creation_image_uploaded")
                    onSuccessValidateImage() },
                {
                    val eventType = if (it == CreateUserErrorType.FOUND_NUDITY){
                        "failed_safe_content"
                    } else {
                        "profile_creation_invalid_profile_pic"
                    }
                    AnalyticsManager.sendAnalyticsEvent(requireContext(), eventType)
                    onError(it, false)
                },
                {
                    AnalyticsManager.sendAnalyticsEvent(requireContext(), "profile_creation_image_uploaded")
                }
        )
    }

    /**
     * AndroidAnnotations runs this on the main thread, since it is called from an API callback and
     * updates the dialog.
     */
    @UiThread
    fun onSuccessValidateImage(){
        AnalyticsManager.sendAnalyticsEvent(requireContext(), "profile_creation_creating_account")
        // The dialog opened by postUserPhotoToSever stays up, with only its message changed, while
        // the user is posted.
        loadingDialogView.changeMessage(getString(R.string.creating_user))
        mNextApi.postUserToServer(
                {
                    AnalyticsManager.sendAnalyticsEvent(requireContext(), "profile_creation_account_created")
                    onSuccessCreateUser()
                },
                { onError(it, true) })
    }

    @UiThread
    fun onSuccessCreateUser(){
        // Closes the dialog that has stayed open since the upload began, then hands control back
        // to the host.
        loadingDialogView.dismissDialog()
        listener?.onCompleteAccountKitLogin()
    }

    @UiThread
    fun onError(errorType : CreateUserErrorType, shoulEnableButton: Boolean){
        var errorMessage = ""
        when(errorType){
            CreateUserErrorType.WRONG_IMAGE_URL -> errorMessage = resources.getString(R.string.wrong_image_url)
            CreateUserErrorType.WRONG_LOADING_IMAGE -> errorMessage = resources.getString(R.string.not_load_image)
            CreateUserErrorType.FOUND_NUDITY -> errorMessage = resources.getString(R.string.found_nudity)
            CreateUserErrorType.ERROR_CREATE_USER -> errorMessage = resources.getString(R.string.not_create_user)
        }
        loadingDialogView.setError(resources, errorMessage)
        requireView().findViewById<Button>(R.id.btn_continue).isEnabled = shoulEnableButton;
    }


}

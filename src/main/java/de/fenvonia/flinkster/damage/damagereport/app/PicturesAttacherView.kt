/*
 * Shows a wrapping row of round picture previews that ends in an add button, and keeps a map from
 * each preview's key to the picture's Uri. Pictures come from the gallery or from the camera,
 * through intents started on the host Activity. The host feeds each returned Uri back through
 * addImage. Every add or remove ends in endChanges, which shows or hides the add button and
 * notifies the listener. The Uri map and the pending camera Uri are saved with the view's state,
 * and the previews are rebuilt from them on restore.
 */
package de.fenvonia.flinkster.damage.damagereport.app

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

import de.fenvonia.flinkster.R.id
import de.fenvonia.flinkster.api.utils.Base64ImageFactory
import de.fenvonia.flinkster.dialog.DialogCreator
import de.fenvonia.flinkster.utils.DateUtils
import de.melbevan.carsharing.R
import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException

class PicturesAttacherView(context: Context, attrs: AttributeSet) : FlexboxLayout(context, attrs) {

    /**
     * Bundle key for the Uri map, used by both onSaveInstanceState and onRestoreInstanceState.
     */
    private val STATE_IMAGE_URIS = "imageUris"
    private var imagesChangedListener: (() -> Unit)? = null
    /**
     * Keys are Uri hash codes, and each preview's tag holds the same key, so removing a preview
     * also removes its entry; a SparseArray iterates in ascending key order, not in the order
     * pictures were added.
     */
    var imageUris = SparseArray<Uri>()
    /**
     * Lazy caches the first lookup, so the button is still reachable after endChanges detaches it
     * from this layout.
     */
    val addButton by lazy { findViewById<ImageButton>(R.id.add_picture_button) }
    /**
     * Set just before the camera is launched, so the photo's location is still known after the
     * camera returns and after a state restore.
     */
    var mCurrentPhotoUri: Uri? = null

    init {
        View.inflate(getContext(), R.layout.pictures_attacher_view, this)
        setFlexWrap(FlexWrap.WRAP)
        setAlignItems(AlignItems.FLEX_START)
        setAlignContent(AlignContent.FLEX_START)
        setShowDivider(SHOW_DIVIDER_BEGINNING or SHOW_DIVIDER_MIDDLE or SHOW_DIVIDER_END)
        setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.flexbox_divider))
    }

    /**
     * Each new child restarts the pop-in animation of all children and re-sets the button's click
     * handler.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        animateChilds()

        addButton.setOnClickListener { openAddImageDialog() }
    }

    fun setImagesChangedListener(listener: (() -> Unit)?) {
        imagesChangedListener = listener
    }

    fun openAddImageDialog() {
        // Worded by child count: a count of 1 picks the first hint, 2 the second, and anything
        // else the third.
        val hintTextId = when {
            childCount == 1 -> R.string.hint_attach_pictures_1
            childCount == 2 -> R.string.hint_attach_pictures_2
            else -> R.string.hint_attach_pictures_3
        }
        val hintText = getContext().getString(hintTextId)
        val dialog = Dialog(getContext()).apply {
            setTitle(R.string.label_attach_pictures)
            setContentView(R.layout.attach_picture_dialog)

            findViewById<RelativeLayout>(R.id.capture_layout).setOnClickListener {
                dispatchCapturePictureIntentWithCheck()
                dismiss()
            }

            findViewById<RelativeLayout>(R.id.select_layout).setOnClickListener {
                dispatchSelectPictureIntent()
                dismiss()
            }

            findViewById<TextView>(R.id.attach_picture_message).text = hintText
        }


        dialog.show()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        // The parent state is wrapped inside the bundle, so onRestoreInstanceState must unwrap it
        // before calling super.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putParcelable("currentUri", mCurrentPhotoUri)
        bundle.putSparseParcelableArray(STATE_IMAGE_URIS, imageUris)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            mCurrentPhotoUri = state.getParcelable("currentUri")
            val superState = state.getParcelable<Parcelable>("superState")
            // addImage puts the same keys back into this array while the loop walks it, which only
            // replaces values and so does not change its size. A Uri whose bitmap can no longer be
            // decoded keeps its entry but gets no preview.
            imageUris = state.getSparseParcelableArray(STATE_IMAGE_URIS) ?: SparseArray(0)
            run {
                var i = 0
                while (i < imageUris.size()) {
                    val uri = imageUris.valueAt(i)
                    addImage(uri)
                    i++
                }
            }
            super.onRestoreInstanceState(superState)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    private fun dispatchSelectPictureIntent() {
        val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        // The cast requires the view's context to be an Activity; that Activity receives the
        // result under REQUEST_IMAGE_SELECT.
        ActivityCompat.startActivityForResult(getContext() as Activity, intent, REQUEST_IMAGE_SELECT, null)
    }

    fun dispatchCapturePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority passed is the app's package name, so a FileProvider must be
                // declared under that authority.
                val photoURI = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName(), photoFile)
                this.mCurrentPhotoUri = photoURI
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Every activity that can handle the capture intent gets read and write access to
                // the Uri, because the camera app that the user picks is not known in advance.
                val resInfoList = getContext().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
                val appList = mutableListOf<String>()
                for (resolveInfo in resInfoList) {
                    appList.add(resolveInfo.activityInfo.packageName)
                }
                for (packageName in appList) {
                    getContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                ActivityCompat.startActivityForResult(getContext() as Activity, takePictureIntent, REQUEST_IMAGE_CAPTURE, null)
            }
        }
    }



    fun addImage(imageUri: Uri) {
        // Both bounds come from the same width dimension, so the bitmap is fitted into a square.
        val maxWidth =
                getResources().getDimensionPixelSize(R.dimen.image_preview_width)
        var maxHeight =
                getResources().getDimensionPixelSize(R.dimen.image_preview_width)

        // If decoding fails, nothing is recorded and no preview is added.
        val bitmap = Base64ImageFactory.createBitmap(context, imageUri, maxWidth, maxHeight) ?: return

        addImage(bitmap, imageUri)
    }

    private fun addImage(bitmap: Bitmap, uri: Uri) {
        val imageKey = uri.hashCode()
        this.imageUris.put(imageKey, uri)
        val imageView = LayoutInflater.from(getContext())
                .inflate(R.layout.damage_picture_item, this, false) as CircleImageView

        // The preview goes in just before the last child, which keeps the add button at the end
        // while it is attached.
        addView(imageView, childCount - 1)
        imageView.setImageBitmap(bitmap)
        imageView.tag = imageKey // FIXME just use the uri

        imageView.setOnClickListener { v -> openRemovePictureDialog(v) }
        imageView.setOnLongClickListener { v -> openRemovePictureDialog(v) }
        endChanges()
    }

    private fun openRemovePictureDialog(v: View): Boolean {
        DialogCreator.createRemovePictureDialog(getContext(), DialogInterface.OnClickListener { di, id ->
            imageUris.remove(v.tag as Int)
            removeView(v)
            endChanges()
        }).show()
        // Returns true so that, when used as a long-click handler, the event counts as consumed.
        return true
    }

    fun dispatchCapturePictureIntentWithCheck() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            dispatchCapturePictureIntent()
        } else {
            // Nothing is launched when the permission is missing; the capture has to be started
            // again once the permission result for REQUEST_CAMERA_PERMISSION arrives.
            ActivityCompat.requestPermissions(getContext() as Activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    private fun animateChilds() {
        for (i in 0 until childCount) {
            // Children pop in one after another, 150 ms apart: with three children the delays are
            // 150, 300 and 450 ms.
            val animation = scaleAnimation(from = 0f, to = 1f, delay = ((i + 1) * 150).toLong())
            getChildAt(i).startAnimation(animation)
        }
        // Add button animation
        val animation = scaleAnimation(from = 0f, to = 1f, delay = ((childCount + 1) * 150).toLong())
        addButton.startAnimation(animation)
    }

    private fun scaleAnimation(from: Float, to: Float, delay: Long): ScaleAnimation {
        // Scales both axes around the view's centre; fillAfter keeps the final scale, and the
        // overshoot makes the preview bounce slightly past full size.
        val scaleAnimation = ScaleAnimation(from, to, from, to, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(500)
        scaleAnimation.setFillAfter(true)
        scaleAnimation.setInterpolator(OvershootInterpolator(1.5f))
        scaleAnimation.setStartOffset(delay)
        return scaleAnimation
    }

    private fun endChanges() {
        // At six children the add button is detached. Once the count drops below six, it is
        // appended again at the end. For example, five previews plus the button make six, so the
        // button is hidden; removing one preview leaves four children, and the button comes back.
        if (childCount >= 6) {
            removeView(addButton)
        } else if (childCount < 6 && addButton.parent == null) {
            addView(addButton)
        }

        invalidate()
        imagesChangedListener?.invoke()
    }

    fun getAttachedImagesUri(): Collection<Uri> {
        // Results come in the array's key order, which is hash order.
        return (0 until imageUris.size())
                .map { imageUris.valueAt(it) }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = DateUtils.format("yyyyMMdd_HHmmss", DateUtils.now())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile adds a unique part between the prefix and ".jpg". If getExternalFilesDir
        // returns null, the file goes to the default temporary directory.
        return File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )
    }

    /**
     * Request codes the host Activity uses to route results and permission answers back to this
     * view.
     */
    companion object {
        val REQUEST_IMAGE_SELECT = 1
        val REQUEST_IMAGE_CAPTURE = 2
        val REQUEST_CAMERA_PERMISSION = 12
    }

}

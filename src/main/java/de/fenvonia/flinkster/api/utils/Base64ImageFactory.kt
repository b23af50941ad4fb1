/*
 * Prepares a content image for upload as Base64 text. createBitmap decodes a subsampled bitmap,
 * caps its longer side at MAX_DIM and rotates it by EXIF orientation. createBase64 then
 * PNG-encodes and Base64-wraps the result as image/png. The shrink and rotate steps recycle any
 * bitmap they replace, so callers must not reuse one they passed in.
 */
package de.fenvonia.flinkster.api.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import de.fenvonia.flinkster.api.hal3.damage.model.Base64Image
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.max

class Base64ImageFactory {
    companion object {
        private const val MAX_DIM = 800

        fun createBase64(context: Context, imageUri: Uri, imageTitle: String): Base64Image? {
            val bitmap = createBitmap(context, imageUri, MAX_DIM, MAX_DIM) ?: return null
            val base64String = bitmapToBase64(bitmap)
            return Base64Image(base64String, imageTitle, "image/png")
        }

        fun createBitmap(context: Context,
                         imageUri: Uri,
                         destWidth: Int,
                         destHeight: Int): Bitmap? {
            // Whatever destWidth and destHeight are, the shrink step caps the longer side at
            // MAX_DIM, so larger targets only change subsampling. An IOException while reading
            // EXIF returns the shrunk but unrotated bitmap.
            val resizedBitmap = createResizedBitmap(context, imageUri, destWidth, destHeight) ?: return null
            val shrunkenBitmap = shrinkToMaxDimension(resizedBitmap, MAX_DIM)
            return try {
                rotateImageIfRequired(context, shrunkenBitmap, imageUri)
            } catch (e: IOException) {
                e.printStackTrace()
                shrunkenBitmap
            }
        }

        /**
         * Scales proportionally so the longer side equals maxDim, truncating the other side;
         * squares take the width branch. Example: 600x1200 becomes 400x800. When neither side
         * exceeds maxDim, the same bitmap is returned; otherwise the input is recycled.
         */
        private fun shrinkToMaxDimension(bitmap: Bitmap, maxDim: Int): Bitmap {
            val height = bitmap.height
            val width = bitmap.width
            val newWidth: Int
            val newHeight: Int

            if (height > width && height > maxDim) {
                newHeight = maxDim
                newWidth = (width * (newHeight.toDouble() / height)).toInt()
            } else if (width > maxDim) {
                newWidth = maxDim
                newHeight = (height * (newWidth.toDouble() / width)).toInt()
            } else {
                return bitmap
            }
            val result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
            bitmap.recycle()
            return result
        }

        /**
         * Decodes in two passes, reopening the stream because the first pass consumes it: the
         * first pass reads only the bounds, the second decodes with an integer sample size.
         * Example: 4000x3000 with an 800x800 target gives max(5, 3) = 5, which the decoder rounds
         * down to 4, giving 1000x750. Images smaller than the target give 0, which is treated as
         * 1.
         */
        private fun createResizedBitmap(context: Context,
                                        imageUri: Uri, destWidth: Int, destHeight: Int): Bitmap? {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            var imageStream = context.contentResolver.openInputStream(imageUri)
            BitmapFactory.decodeStream(imageStream, null, options)
            imageStream?.close()

            val imageWidth = options.outWidth
            val imageHeight = options.outHeight
            val scaleFactor = max(imageWidth / destWidth, imageHeight / destHeight)
            options.inJustDecodeBounds = false
            options.inSampleSize = scaleFactor
            options.inPurgeable = true
            imageStream = context.contentResolver.openInputStream(imageUri)
            val result = BitmapFactory.decodeStream(imageStream, null, options)
            imageStream?.close()
            return result
        }

        /**
         * Reads EXIF orientation through a third stream and defaults to normal when that stream
         * cannot be opened. Only the 90, 180 and 270 degree cases rotate; mirrored orientations
         * leave the bitmap as is.
         */
        @Throws(IOException::class)
        private fun rotateImageIfRequired(context: Context, img: Bitmap, selectedImage: Uri): Bitmap {
            var rotatedImageBitmap = img
            val imageStream = context.contentResolver.openInputStream(selectedImage)
            val ei =  imageStream?.let {
                ExifInterface(it).also {
                    imageStream.close()
                }
            }
            val orientation = ei?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) ?: ExifInterface.ORIENTATION_NORMAL

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotatedImageBitmap = rotateImage(rotatedImageBitmap, 90)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotatedImageBitmap = rotateImage(rotatedImageBitmap, 180)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotatedImageBitmap = rotateImage(rotatedImageBitmap, 270)
            }
            return rotatedImageBitmap
        }

        /**
         * Recycles the input; at 90 and 270 degrees the result's width and height are swapped.
         */
        private fun rotateImage(img: Bitmap, degree: Int): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())
            val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
            img.recycle()
            return rotatedImg
        }

        /**
         * PNG is lossless, so the quality argument has no effect; Base64.DEFAULT inserts line
         * breaks into the output.
         */
        private fun bitmapToBase64(bitmap: Bitmap): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        }
    }
}

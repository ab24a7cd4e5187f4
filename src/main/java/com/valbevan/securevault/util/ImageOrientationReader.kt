/*
 * Reads an image file's EXIF orientation tag and turns it into a rotation in degrees plus
 * horizontal and vertical mirror factors, which callers can apply when displaying the image. A
 * file that cannot be opened for EXIF reading yields the identity values: rotation 0 and both
 * scales 1.
 */
package com.valbevan.securevault.util

import androidx.exifinterface.media.ExifInterface
import java.io.File

object ImageOrientationReader {

    fun readImageProperty(file: File): ImageProperty {
        val exif: ExifInterface
        try {
            exif = ExifInterface(file.path)
        } catch (e: Exception) {
            return ImageProperty()
        }

        val imageProperty = ImageProperty()

        // Tag value 1 is the default when the tag is absent, and it and any value not matched
        // below leave rotation 0 and both scales at 1.
        when (exif.getAttributeInt("Orientation", 1)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                imageProperty.orientation = 90
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                imageProperty.orientation = 180
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                imageProperty.orientation = 270
            }
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                imageProperty.scaleX = -1f
            }
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                imageProperty.scaleY = -1f
            }
            // Transpose is stored as a 90 degree rotation combined with a horizontal mirror, and
            // transverse pairs 270 with the same mirror.
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                imageProperty.orientation = 90
                imageProperty.scaleX = -1f
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                imageProperty.orientation = 270
                imageProperty.scaleX = -1f
            }
        }

        return imageProperty
    }

    data class ImageProperty(var orientation: Int = 0, var scaleX: Float = 1f, var scaleY: Float = 1f)
}

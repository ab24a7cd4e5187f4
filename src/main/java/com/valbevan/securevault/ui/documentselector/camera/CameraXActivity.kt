package com.valbevan.securevault.ui.documentselector.camera

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valbevan.securevault.R

/**
 * Hosts the camera navigation graph (PermissionsFragment, then CameraFragment) in
 * fragment_container. CameraFragment sets the result: RESULT_OK with the photo under "images".
 */
class CameraXActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_x)
    }
}

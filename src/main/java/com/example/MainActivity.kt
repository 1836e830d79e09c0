package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.util.UpCloudNotificationHelper

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        // Ensure notification channels are registered
        UpCloudNotificationHelper.initNotificationChannels(this)
        
        // Channels are registered before setContent, so anything composed in App() can post to
        // them.
        setContent {
            App()
        }
    }
}

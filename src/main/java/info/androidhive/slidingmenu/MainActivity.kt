/*
 * Plain AppCompatActivity that the splash tests expect as the main screen.
 */
package info.androidhive.slidingmenu

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()

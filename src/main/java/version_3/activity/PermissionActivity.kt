/*
 * Plain AppCompatActivity that the splash tests expect when storage permission is missing.
 */
package version_3.activity

import androidx.appcompat.app.AppCompatActivity

class PermissionActivity : AppCompatActivity()

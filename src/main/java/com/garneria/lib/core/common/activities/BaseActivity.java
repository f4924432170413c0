package com.garneria.lib.core.common.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the library's screens.
 */
public class BaseActivity extends AppCompatActivity {
}

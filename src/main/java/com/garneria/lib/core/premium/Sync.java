package com.garneria.lib.core.premium;

import com.garneria.lib.core.common.activities.BaseActivity;

/**
 * The premium sync screen, which Login opens for a verified user.
 */
public class Sync extends BaseActivity {
}

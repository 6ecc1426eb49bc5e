package com.peldelia.emp.client.core.activitys;

import com.peldelia.emp.client.core.BaseActivity;

/** Page slot 11 of the pool (App): shows one page script. */
public class Activity11 extends BaseActivity {
}

package com.peldelia.emp.client.core.activitys;

import com.peldelia.emp.client.core.BaseActivity;

/** Page slot 10 of the pool (App): shows one page script. */
public class Activity10 extends BaseActivity {
}

package com.peldelia.emp.client.core.activitys;

import com.peldelia.emp.client.core.BaseActivity;

/** Page slot 5 of the pool (App): shows one page script. */
public class Activity5 extends BaseActivity {
}

package com.yanzhenjie.permission;

import java.util.List;

/** Stand-in for AndPermission (its early 2.0 form): what runs with the granted or the denied permissions. */
public interface Action {
    void onAction(List<String> permissions);
}

package com.peldelia.emp.client.core.nativemodel;

/** A model with no view that gives pages a native ability (created by class name). */
public class AbilityNativeModel extends WidgetModel {
}

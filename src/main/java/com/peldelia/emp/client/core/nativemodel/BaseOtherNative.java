package com.peldelia.emp.client.core.nativemodel;

/** A model with no view for other native services (created by class name). */
public class BaseOtherNative extends WidgetModel {
}

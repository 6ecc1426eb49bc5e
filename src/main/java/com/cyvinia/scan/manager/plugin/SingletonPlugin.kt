package com.cyvinia.scan.manager.plugin

/**
 * A marker interface indicating that the plugin is singleton-like.
 */
interface SingletonPlugin

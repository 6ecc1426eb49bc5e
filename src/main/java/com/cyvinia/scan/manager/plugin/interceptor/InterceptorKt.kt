package com.cyvinia.scan.manager.plugin.interceptor

package com.norvavel.ule.api.service.android;

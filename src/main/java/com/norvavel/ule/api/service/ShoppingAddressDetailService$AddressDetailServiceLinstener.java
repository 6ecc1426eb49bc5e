package com.norvavel.ule.api.service;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.common.domain.AddressViewModle;

/**
 * Receives one address lookup's start, parsed address or final failure.
 */
public interface ShoppingAddressDetailService$AddressDetailServiceLinstener {

        void Start(httptaskresult rst);

        void Success(httptaskresult rst, AddressViewModle result);

        void Failure(httptaskresult rst);
    }

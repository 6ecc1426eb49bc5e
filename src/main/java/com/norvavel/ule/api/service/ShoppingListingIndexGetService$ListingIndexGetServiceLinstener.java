package com.norvavel.ule.api.service;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.common.domain.ListingIndexViewModle;

public interface ShoppingListingIndexGetService$ListingIndexGetServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ListingIndexViewModle model);

        void Failure(httptaskresult result);
    }

package com.norvavel.ule.api.service;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.common.domain.ResultViewModle;

/**
 * Receives one comment submission's start, parsed result or final failure.
 */
public interface ShoppingAddCommentService$AddCommentServiceLinstener {

        void Start(httptaskresult rst);

        void Success(httptaskresult rst, ResultViewModle result);

        void Failure(httptaskresult rst);
    }

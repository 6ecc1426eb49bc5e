package com.norvavel.ule.api.service;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.common.domain.PreOrederModle;

/**
 * Gets Start, then either Success with the parsed model or Failure once retries run out.
 */
public interface ShoppingPreOrderService$PreOrderServiceLinstener
{
	public void Success(httptaskresult result, PreOrederModle viewModle);

	public void Failure(httptaskresult result);

	public void Start(httptaskresult result);

}

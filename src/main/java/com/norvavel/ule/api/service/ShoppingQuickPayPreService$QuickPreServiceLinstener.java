package com.norvavel.ule.api.service;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.common.domain.QuickPreViewModle;

/**
 * Gets Start, then either Success or Failure after retries end.
 */
public interface ShoppingQuickPayPreService$QuickPreServiceLinstener
{
	public void Success(httptaskresult result, QuickPreViewModle viewModle);

	public void Failure(httptaskresult result);

	public void Start(httptaskresult result);

}

package com.norvavel.ule.api.service;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.common.domain.ResultViewModle;

/**
 * Gets Start, then either Success or Failure once retries are used up.
 */
public interface ShoppingQuickPayConfirmService$QuickPayConfirmServiceLinstener
{
	public void Success(httptaskresult result, ResultViewModle viewModle);

	public void Failure(httptaskresult result);

	public void Start(httptaskresult result);

}

package com.norvavel.ule.api.service;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.common.domain.UserViewModle;

/**
 * Gets Start, then either Success with the user model or Failure after retries end.
 */
public interface ShoppingRegisterByMobileService$RegisterByMobileServiceLinstener
{
	public void Success(httptaskresult result, UserViewModle viewModle);

	public void Failure(httptaskresult result);

	public void Start(httptaskresult result);

}

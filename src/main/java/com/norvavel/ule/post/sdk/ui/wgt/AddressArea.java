/*
 * Drives one ListView through three levels, each filled by its own request: provinces, the chosen
 * province's cities, then the chosen city's areas. A tap stores the chosen id and name in info and
 * loads the next level. level changes only once a reply has been parsed, so a failed request
 * leaves the current list and level as they were. Picking an area copies info into a new
 * AddressInfo, sends it to the parent WGTContainer as an UleEventArea and goes back. The back key
 * reloads the level above from the ids already stored in info.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetAreaService;
import com.norvavel.ule.api.service.ShoppingGetCityService;
import com.norvavel.ule.api.service.ShoppingGetProvinceService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetAreaService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetCityService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetProvinceService;
import com.norvavel.ule.common.domain.Area;
import com.norvavel.ule.common.domain.City;
import com.norvavel.ule.common.domain.Province;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.BackKeyHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.AreaAdapter;
import com.norvavel.ule.post.sdk.ui.adapter.CityAdapter;
import com.norvavel.ule.post.sdk.ui.adapter.ProvinceAdapter;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

import java.util.ArrayList;
import java.util.List;

import a.b.a.b;
import a.b.a.d;

/**
 * Picks the region of an address: a province, then one of its cities, then one of the city's
 * areas. The pick goes to AddressNew as event 1542 and the picker closes; the back key goes up one
 * level.
 */
@HeadFootVisibility(head = 0, foot = 2)
@Lifestyle(life = 0, refresh = 2, trace = 0)
@authenticate(aut = true, save = false)
public class AddressArea extends RelativeLayout implements IHeaderHandler, BackKeyHandler {
	public static final String DES = "AddressArea";
	private final ListView listView;
	/**
	 * Collects the pick across levels; values from earlier levels stay until a new tap overwrites
	 * them.
	 */
	private final AddressNew.AddressInfo info = new AddressNew.AddressInfo();
	/** 0 provinces, 1 cities, 2 areas. */
	private int level;
	/**
	 * Post codes of the shown areas, in the same order as the rows, so a row's position finds its
	 * code.
	 */
	private List<String> postCodes = new ArrayList<String>();

	public AddressArea(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.total_bg_com_norvavel_ule_android_lib));
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The type of the tapped item decides which level was picked, so one listener
				// serves all three lists.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Province) {
					info.provinceId = ((Province) item).provinceId;
					info.provinceName = ((Province) item).provinceName;
					loadCities();
				} else if (item instanceof City) {
					info.cityId = ((City) item).cityId;
					info.cityName = ((City) item).cityName;
					loadAreas();
				} else if (item instanceof Area) {
					info.areaId = ((Area) item).areaId;
					info.areaName = ((Area) item).areaName;
					// position indexes postCodes because both lists were built from the same reply
					// elements in the same order.
					info.areaPostCode = postCodes.get(position);
					picked();
				}
			}
		});
	}

	/** Starts with the provinces; the address keeps its current region until another is picked. */
	public void setData(AddressNew.AddressInfo current) {
		loadProvinces();
	}

	private void picked() {
		// A copy, so later changes to info do not reach the object that was sent.
		AddressNew.AddressInfo pick = new AddressNew.AddressInfo();
		pick.provinceId = info.provinceId;
		pick.provinceName = info.provinceName;
		pick.cityId = info.cityId;
		pick.cityName = info.cityName;
		pick.areaId = info.areaId;
		pick.areaName = info.areaName;
		pick.areaPostCode = info.areaPostCode;
		WGTContainer container = (WGTContainer) getParent();
		// With no parent, nothing is sent and the picker stays open.
		if (container != null) {
			container.dispatchUleEvent(new UleEventArea(pick));
			container.Back();
		}
	}

	/** The list under key in a reply, or null when the reply has none. */
	private static b list(httptaskresult result, ResultViewModle model, String key) {
		try {
			d json = new d((String) result.Response);
			// A missing reply model, a non-zero returnCode, a missing key or any exception while
			// reading the reply all give null, which callers treat as failure.
			return model != null && model.returnCode == 0 && json.i(key) ? json.e(key) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private void failed(ResultViewModle model) {
		// Shows the server's message when there is one, otherwise the no-network text.
		sdkcontext.openToast(getContext(), model != null && model.returnMessage != null ? model.returnMessage
				: getResources().getString(R.string.no_net_com_norvavel_ule_android_lib));
	}

	private void loadProvinces() {
		AsyncShoppingGetProvinceService service = new AsyncShoppingGetProvinceService(sdkcontext.config.SERVER_ULE,
				sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "addressarea&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson());
		service.setGetProvinceServiceLinstener(new ShoppingGetProvinceService.GetProvinceServiceLinstener() {
			public void Start(httptaskresult result) {
				sdkcontext.startLoading(getContext());
			}

			public void Success(httptaskresult result, ResultViewModle model) {
				sdkcontext.endLoading();
				b array = list(result, model, "provinceInfo");
				List<Province> items = new ArrayList<Province>();
				try {
					// An exception while building the items sets array to null, so the reply
					// counts as failed and the current list stays.
					for (int i = 0; array != null && i < array.a(); i++) {
						items.add(new Province(array.b(i)));
					}
				} catch (Exception e) {
					array = null;
				}
				if (array == null) {
					failed(model);
					return;
				}
				// Set together with the new adapter, so level always matches the list shown.
				level = 0;
				listView.setAdapter(new ProvinceAdapter(getContext(), 0, items));
			}

			public void Failure(httptaskresult result) {
				sdkcontext.endLoading();
				failed(null);
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadCities() {
		AsyncShoppingGetCityService service = new AsyncShoppingGetCityService(sdkcontext.config.SERVER_ULE,
				sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "addressarea&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(), info.provinceId);
		service.setGetCityServiceLinstener(new ShoppingGetCityService.GetCityServiceLinstener() {
			public void Start(httptaskresult result) {
				sdkcontext.startLoading(getContext());
			}

			public void Success(httptaskresult result, ResultViewModle model) {
				sdkcontext.endLoading();
				b array = list(result, model, "cityInfo");
				List<City> items = new ArrayList<City>();
				try {
					for (int i = 0; array != null && i < array.a(); i++) {
						items.add(new City(array.b(i)));
					}
				} catch (Exception e) {
					array = null;
				}
				if (array == null) {
					failed(model);
					return;
				}
				level = 1;
				CityAdapter adapter = new CityAdapter(getContext(), 0, items);
				// The chosen province name goes to the city adapter along with its items.
				adapter.setProvince(info.provinceName);
				listView.setAdapter(adapter);
			}

			public void Failure(httptaskresult result) {
				sdkcontext.endLoading();
				failed(null);
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAreas() {
		AsyncShoppingGetAreaService service = new AsyncShoppingGetAreaService(sdkcontext.config.SERVER_ULE,
				sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "addressarea&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(), info.cityId);
		service.setGetAreaServiceLinstener(new ShoppingGetAreaService.GetAreaServiceLinstener() {
			public void Start(httptaskresult result) {
				sdkcontext.startLoading(getContext());
			}

			public void Success(httptaskresult result, ResultViewModle model) {
				sdkcontext.endLoading();
				b array = list(result, model, "areaInfo");
				List<Area> items = new ArrayList<Area>();
				List<String> codes = new ArrayList<String>();
				try {
					for (int i = 0; array != null && i < array.a(); i++) {
						items.add(new Area(array.b(i)));
						// Each post code comes from the same element as its Area, keeping codes
						// and rows aligned.
						codes.add(array.b(i).o("postCode"));
					}
				} catch (Exception e) {
					array = null;
				}
				if (array == null) {
					failed(model);
					return;
				}
				level = 2;
				// Replaced only on success, so the old codes stay matched to the old list after a
				// failure.
				postCodes = codes;
				listView.setAdapter(new AreaAdapter(getContext(), 0, items));
			}

			public void Failure(httptaskresult result) {
				sdkcontext.endLoading();
				failed(null);
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackKeyDown() {
		// Goes up by requesting the level above again with the id stored in info; level changes
		// only when that reply arrives.
		if (level == 2) {
			loadCities();
			return true;
		}
		if (level == 1) {
			loadProvinces();
			return true;
		}
		// At the province level the key is not handled here.
		return false;
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.title = "所在地区";
		return data;
	}
}

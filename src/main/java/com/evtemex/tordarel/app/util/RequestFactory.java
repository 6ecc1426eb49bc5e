/*
 * Turns each argument object of the rate calculator into a ServiceRequest by passing name and
 * value pairs to the statically imported of helper. The overload is chosen by argument type. The
 * Geiji args go to the "Postage" method and the Calc args to "EmsRates", and each request sets a
 * "scope" of internal, international or hkmctw.
 */
package com.evtemex.tordarel.app.util;

import com.evtemex.tordarel.app.model.HkmctwCalcArgs;
import com.evtemex.tordarel.app.model.HkmctwGeijiArgs;
import com.evtemex.tordarel.app.model.InternalCalcArgs;
import com.evtemex.tordarel.app.model.InternalGeijiArgs;
import com.evtemex.tordarel.app.model.InternationalCalcArgs;
import com.evtemex.tordarel.app.model.InternationalGeijiArgs;
import com.evtemex.tordarel.app.net.service.ServiceRequest;

import static com.evtemex.tordarel.app.net.client.ServiceRequest.of;

/** Builds the requests of the rate service, one per kind of calculation. */
public final class RequestFactory {
    public static ServiceRequest create(InternalGeijiArgs a) {
        // Internal postage sends both the from and to county codes, plus insureFee.
        return of(new ServiceRequest("Postage"), "scope", "internal", "from", a.fromCountyCode, "to", a.toCountyCode,
                "packageType", a.packageTypeCode, "weight", a.packageWeight, "insureFee", a.insureFee);
    }

    public static ServiceRequest create(InternationalGeijiArgs a) {
        // International and hkmctw postage send only a destination, with no from code and no
        // insureFee.
        return of(new ServiceRequest("Postage"), "scope", "international", "to", a.countryCode,
                "packageType", a.packageTypeCode, "weight", a.packageWeight);
    }

    public static ServiceRequest create(HkmctwGeijiArgs a) {
        return of(new ServiceRequest("Postage"), "scope", "hkmctw", "to", a.areaCode,
                "packageType", a.packageTypeCode, "weight", a.packageWeight);
    }

    public static ServiceRequest create(InternalCalcArgs a) {
        // Takes the same parameters as internal postage but is sent to EmsRates.
        return of(new ServiceRequest("EmsRates"), "scope", "internal", "from", a.fromCountyCode, "to", a.toCountyCode,
                "packageType", a.packageTypeCode, "weight", a.packageWeight, "insureFee", a.insureFee);
    }

    public static ServiceRequest create(InternationalCalcArgs a) {
        // Unlike postage, the international rate also sends the origin county code and insureFee.
        return of(new ServiceRequest("EmsRates"), "scope", "international", "from", a.fromCountyCode,
                "to", a.toCountryCode, "packageType", a.packageTypeCode, "weight", a.packageWeight, "insureFee", a.insureFee);
    }

    public static ServiceRequest create(HkmctwCalcArgs a) {
        // The destination here is a region code, while the origin is still a county code.
        return of(new ServiceRequest("EmsRates"), "scope", "hkmctw", "from", a.fromCountyCode,
                "to", a.toRegionCode, "packageType", a.packageTypeCode, "weight", a.packageWeight, "insureFee", a.insureFee);
    }
}

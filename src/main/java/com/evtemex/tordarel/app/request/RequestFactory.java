/*
 * Turns each screen's inputs into a request named after its service method, filling parameters
 * through ServiceRequest.of so each value keeps its type: ints stay JSON numbers and CharSequences
 * become strings. The declared return type only decides which subclass is created. All subclasses
 * serialize the same way, so builders that differ only in that type, such as createDiscountRequest
 * and createDiscountListRequest, send identical JSON. Null arguments are sent as JSON null rather
 * than left out.
 */
package com.evtemex.tordarel.app.request;

import android.content.Context;

import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.model.AddressInfo;
import com.evtemex.tordarel.app.model.CityInfo;

import static com.evtemex.tordarel.app.net.client.ServiceRequest.of;

/** Builds the requests of the host's services, each typed for the client its screen uses. */
public final class RequestFactory {
    /**
     * Identifies the client to the ServiceList method with the platform string, the installed
     * version code from AppUtil and the package name, all read at call time.
     */
    public static com.evtemex.tordarel.app.http.service.ServiceRequest createServiceListRequest(Context context) {
        return of(new com.evtemex.tordarel.app.http.service.ServiceRequest("ServiceList"),
                "os", "android", "versionCode", AppUtil.getVersionCode(context), "package", context.getPackageName());
    }

    /**
     * Sends only rid; a null rid goes out as JSON null rather than being omitted.
     */
    public static com.evtemex.tordarel.app.http.service.ServiceRequest createInitRequest(String rid) {
        return of(new com.evtemex.tordarel.app.http.service.ServiceRequest("Init"), "rid", rid);
    }

    public static com.evtemex.tordarel.app.net.service.ServiceRequest createLoginRequest(String account, String password) {
        return of(new com.evtemex.tordarel.app.net.service.ServiceRequest("Login"), "account", account, "password", password);
    }

    public static com.evtemex.tordarel.app.net.http.ServiceRequest createVerifyCodeRequest(String type, String phone) {
        return of(new com.evtemex.tordarel.app.net.http.ServiceRequest("VerifyCode"), "type", type, "phone", phone);
    }

    /**
     * Register and ResetPassword send the same three parameters in the same order and differ only
     * in the method name.
     */
    public static com.evtemex.tordarel.app.net.http.ServiceRequest createRegisterRequest(String phone, String code, String password) {
        return of(new com.evtemex.tordarel.app.net.http.ServiceRequest("Register"),
                "phone", phone, "code", code, "password", password);
    }

    public static com.evtemex.tordarel.app.net.http.ServiceRequest createResetPasswordRequest(String phone, String code, String password) {
        return of(new com.evtemex.tordarel.app.net.http.ServiceRequest("ResetPassword"),
                "phone", phone, "code", code, "password", password);
    }

    /**
     * Sends the logged-in user's userId and token alongside both passwords, all four side by side
     * and unchanged.
     */
    public static com.evtemex.tordarel.app.webservice.client.ServiceRequest createChangePasswordRequest(
            String userId, String token, String oldPassword, String newPassword) {
        return of(new com.evtemex.tordarel.app.webservice.client.ServiceRequest("ChangePassword"),
                "userId", userId, "token", token, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    /**
     * The item kind goes out under the name packageType, not packageTypeCode; its value is
     * expected to be one of the codes that PackageTypes lists.
     */
    public static com.evtemex.tordarel.app.webservice.client.ServiceRequest createMaxWeightRequest(String countryCode, String packageTypeCode) {
        return of(new com.evtemex.tordarel.app.webservice.client.ServiceRequest("MaxWeight"),
                "countryCode", countryCode, "packageType", packageTypeCode);
    }

    public static com.evtemex.tordarel.app.net.http.ServiceRequest createAppInfoRequest(String appId) {
        return of(new com.evtemex.tordarel.app.net.http.ServiceRequest("AppInfo"), "appId", appId);
    }

    /**
     * Both arguments are CharSequences, so an EditText's text can be passed straight in; put
     * stores each one as a String.
     */
    public static com.evtemex.tordarel.app.http.client.ServiceRequest createFeedbackRequest(CharSequence content, CharSequence contact) {
        return of(new com.evtemex.tordarel.app.http.client.ServiceRequest("Feedback"), "content", content, "contact", contact);
    }

    /**
     * offset and size are ints and therefore go out as JSON numbers; branchTypes goes out under
     * the shorter name types.
     */
    public static com.evtemex.tordarel.app.service.client.ServiceRequest createOfficeQuery(int offset, int size,
            String provinceCode, String cityCode, String countyCode, String officeName, String branchTypes) {
        return of(new com.evtemex.tordarel.app.service.client.ServiceRequest("OfficeQuery"), "offset", offset, "size", size,
                "provinceCode", provinceCode, "cityCode", cityCode, "countyCode", countyCode,
                "officeName", officeName, "types", branchTypes);
    }

    /**
     * Paged like createOfficeQuery; postcode is sent as a string, so leading zeros are kept.
     */
    public static com.evtemex.tordarel.app.http.client.ServiceRequest byPostcode(int offset, int size, String postcode) {
        return of(new com.evtemex.tordarel.app.http.client.ServiceRequest("PostcodeByCode"),
                "offset", offset, "size", size, "postcode", postcode);
    }

    /**
     * queryType goes out under the short name qType; the three region codes and the keyword may
     * each be null and are then sent as JSON null.
     */
    public static com.evtemex.tordarel.app.http.client.ServiceRequest byAddress(int offset, int size, String queryType,
            String provinceCode, String cityCode, String countyCode, String keyword) {
        return of(new com.evtemex.tordarel.app.http.client.ServiceRequest("PostcodeByAddress"), "offset", offset,
                "size", size, "qType", queryType, "provinceCode", provinceCode, "cityCode", cityCode,
                "countyCode", countyCode, "keyword", keyword);
    }

    /**
     * mailType and mailNumber are sent unchanged, under their own names.
     */
    public static com.evtemex.tordarel.app.http.client.ServiceRequest mailTrack(String mailType, String mailNumber) {
        return of(new com.evtemex.tordarel.app.http.client.ServiceRequest("MailTrack"), "mailType", mailType, "mailNumber", mailNumber);
    }

    /**
     * Sends method Industries with an empty params object; createCategoryRequest builds the same
     * request as a net.client type.
     */
    public static com.evtemex.tordarel.app.http.client.ServiceRequest createIndustryRequest(Context context) {
        return new com.evtemex.tordarel.app.http.client.ServiceRequest("Industries");
    }

    public static com.evtemex.tordarel.app.net.client.ServiceRequest createCategoryRequest(Context context) {
        return new com.evtemex.tordarel.app.net.client.ServiceRequest("Industries");
    }

    /**
     * Passes its arguments unchanged to the shared discounts helper, as createDiscountListRequest
     * does, so the two differ only in the subclass returned.
     */
    public static com.evtemex.tordarel.app.http.client.ServiceRequest createDiscountRequest(String qType, String distance,
            String industryCode, String keywords, CityInfo city, AddressInfo address, String orderBy, int page, int size) {
        return discounts(new com.evtemex.tordarel.app.http.client.ServiceRequest("Discounts"),
                qType, distance, industryCode, keywords, city, address, orderBy, page, size);
    }

    public static com.evtemex.tordarel.app.net.client.ServiceRequest createDiscountListRequest(String qType, String distance,
            String industryCode, String keywords, CityInfo city, AddressInfo address, String orderBy, int page, int size) {
        return discounts(new com.evtemex.tordarel.app.net.client.ServiceRequest("Discounts"),
                qType, distance, industryCode, keywords, city, address, orderBy, page, size);
    }

    /**
     * Unwraps the optional city and address. With city null and an address given, cityCode is sent
     * as JSON null while latitude and longitude carry the address's values. page and size stay
     * JSON numbers.
     */
    private static <R extends com.evtemex.tordarel.app.net.client.ServiceRequest> R discounts(R request, String qType,
            String distance, String industryCode, String keywords, CityInfo city, AddressInfo address, String orderBy,
            int page, int size) {
        return of(request, "qType", qType, "distance", distance, "industryCode", industryCode, "keywords", keywords,
                "cityCode", city == null ? null : city.cityCode,
                "latitude", address == null ? null : address.latitude,
                "longitude", address == null ? null : address.longitude,
                "orderBy", orderBy, "page", page, "size", size);
    }

    /**
     * Sends the discount's idNo as the only parameter.
     */
    public static com.evtemex.tordarel.app.net.ws.ServiceRequest createDiscountDetailRequest(String idNo, Context context) {
        return of(new com.evtemex.tordarel.app.net.ws.ServiceRequest("DiscountDetail"), "idNo", idNo);
    }

    /**
     * Places an order with three parameters: the discount id, and the userId and token of the
     * user.
     */
    public static com.evtemex.tordarel.app.net.ws.ServiceRequest createDiscountOrderRequest(String id, String userId,
            String token, Context context) {
        return of(new com.evtemex.tordarel.app.net.ws.ServiceRequest("DiscountOrder"), "id", id, "userId", userId, "token", token);
    }

    /**
     * Selects the orders by account, the only parameter.
     */
    public static com.evtemex.tordarel.app.net.client.ServiceRequest createOrderListRequest(String account, Context context) {
        return of(new com.evtemex.tordarel.app.net.client.ServiceRequest("DiscountOrders"), "account", account);
    }

    /**
     * Sends method Cities with no parameters, typed for the remote.client client.
     */
    public static com.evtemex.tordarel.app.remote.client.ServiceRequest createCityRequest(Context context) {
        return new com.evtemex.tordarel.app.remote.client.ServiceRequest("Cities");
    }

    /**
     * Changes one profile field per call: key names the field and value holds its new text, so
     * updating two fields takes two requests.
     */
    public static com.evtemex.tordarel.app.net.service.ServiceRequest updateUserInfo(String id, String account, String key, String value) {
        return of(new com.evtemex.tordarel.app.net.service.ServiceRequest("UpdateUserInfo"),
                "id", id, "account", account, "key", key, "value", value);
    }
}

/*
 * A plain Serializable holder; the coordinates start at 0.0 and the city and address fields at
 * null.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** Where the device is: the last location fix and the city it lies in. */
public class AddressInfo implements Serializable {
    public double latitude;
    public double longitude;
    public String cityCode;
    public String cityName;
    public String address;
}

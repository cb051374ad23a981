// Stand-in for the map SDK class of this name, written from the app's calls: the parts of an address.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}

// Stand-in for the map SDK class of this name, written from the app's calls: a reverse-geocoding
// answer.
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}

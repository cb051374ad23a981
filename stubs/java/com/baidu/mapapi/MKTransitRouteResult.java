// Stand-in for the map SDK class of this name, written from the app's calls (named by the listener
// only; the stand-in never answers a transit search).
package com.baidu.mapapi;

public class MKTransitRouteResult {
}

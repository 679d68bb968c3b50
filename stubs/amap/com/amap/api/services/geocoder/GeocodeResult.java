// Stand-in for the AMap search SDK (a geocoding web service, not rebuilt): the answer to a forward
// geocode, which the app never asks for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

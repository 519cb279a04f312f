// Stand-in for the Google Maps SDK's PatternItem (no Google Play services here): one element of a line's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
}

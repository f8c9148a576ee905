// Stand-in for the Places SDK's PlacesClient, which can't be had here. The app only declares a
// field of this type (NuevoDispo6Fragment); its suggestions come from PlaceAutoSuggestAdapter.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}

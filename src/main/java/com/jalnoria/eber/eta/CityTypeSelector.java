/*
 * Loads city types once and reports the one matching a requested id to the subclass.
 * selectCityType records the id and starts the load. onCityTypesLoaded then looks the id up and
 * calls onCityTypeSelected only if a match is found.
 */
package com.jalnoria.eber.eta;

import android.content.Context;

import com.jalnoria.eber.models.datamodels.CityType;

import java.util.ArrayList;

public abstract class CityTypeSelector extends CityTypeLoader {
    private boolean requested = false;
    private String pendingCityId = null;

    public CityTypeSelector(Context context) {
        super(context);
    }

    abstract void onCityTypeSelected(CityType cityType);

    @Override
    void onCityTypesLoaded(ArrayList<CityType> cityTypes) {
        if (pendingCityId != null) {
            CityType selectedCityType = this.findCityTypeById(pendingCityId);
            if (selectedCityType != null)
                CityTypeSelector.this.onCityTypeSelected(selectedCityType);
        }
    }

    public void selectCityType(String cityTypeId, String id, String token, String country, double latitude, double longitude) {
        // The flag is never reset, so only the first call on an instance loads; later calls are
        // ignored even when they pass another id.
        if (requested) return;
        requested = true;
        pendingCityId = cityTypeId;
        loadCityTypes(id, token, country, latitude, longitude);
    }
}

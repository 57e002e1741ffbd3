package com.jalnoria.eber.adapter;

import com.jalnoria.eber.models.datamodels.ITripEntity;

import java.util.Comparator;

/**
 * Orders trip entities for TripHistoryAdapter by handing each pair to compareEntities.
 */
public final class TripEntityComparator implements Comparator<ITripEntity> {
    public final TripHistoryAdapter adapter;

    public TripEntityComparator(TripHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(ITripEntity first, ITripEntity second) {
        return this.adapter.compareEntities(first, second);
    }
}

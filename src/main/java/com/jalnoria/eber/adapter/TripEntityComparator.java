package com.jalnoria.eber.adapter;

import com.jalnoria.eber.models.datamodels.ITripEntity;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

/**
 * Orders trip entities for TripHistoryAdapter by handing each pair to compareEntities. The
 * remaining overrides forward to the default comparator helpers.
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

    @Override
    public Comparator reversed() {
        return Comparator.super.reversed();
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator.super.thenComparing(function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator.super.thenComparing(function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator.super.thenComparing(comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator.super.thenComparingDouble(function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator.super.thenComparingInt(function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator.super.thenComparingLong(function);
    }
}

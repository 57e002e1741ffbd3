package com.jalnoria.eber.adapter;

import com.jalnoria.eber.models.datamodels.ITripEntity;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Orders trip entities for TripHistoryAdapter by handing each pair to compareEntities. The
 * remaining overrides forward to the default comparator helpers.
 */
public final class TripEntityComparator implements Comparator, j$.util.Comparator {
    public final TripHistoryAdapter adapter;

    public TripEntityComparator(TripHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Non-ITripEntity arguments throw ClassCastException.
        return this.adapter.compareEntities((ITripEntity) obj, (ITripEntity) obj2);
    }

    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }
}

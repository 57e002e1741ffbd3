/*
 * Holds the application context and a preference helper for the main screen; MainDrawerActivity
 * gets it through ViewModelProviders, and it has only a constructor.
 */
package com.jalnoria.eber.main;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.jalnoria.eber.util.PreferenceHelper;

public final class MainViewModel extends AndroidViewModel {

    private final Application appContext;
    private PreferenceHelper preferenceHelper;

    public MainViewModel(Application context) {
        super(context);
        this.appContext = context;
        preferenceHelper = PreferenceHelper.getInstance(context);
    }
}

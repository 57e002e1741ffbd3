package com.jalnoria.eber.MainActivity;

/**
 * Callbacks the sign-in helpers use to show progress and errors on the screen.
 */
public interface SignInView {
    void showMessage(String message);
    void hideProgress();
    void showErrorMessage(String message);
}

/*
 * Shows, hides or toggles the soft keyboard through the system InputMethodManager. The Activity
 * overloads act on the view that currently has focus and do nothing when no view has focus. The
 * View overloads use the given view and its window token.
 */
package com.zalsarix.musicalbead.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

  public static void hideKeyboard(View aView, Context aContext) {
    InputMethodManager imm = (InputMethodManager) aContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Flag 0 places no condition on the hide, so the keyboard goes away however it was shown.
    imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
  }

  public static void hideKeyboard(Activity aContext) {
    View focusView = aContext.getCurrentFocus();
    if (focusView != null) {
      hideKeyboard(focusView, aContext);
    }
  }

  public static void showKeyboard(View aView, Context aContext) {
    InputMethodManager imm = (InputMethodManager) aContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
    // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
    imm.showSoftInput(aView, InputMethodManager.SHOW_FORCED);
  }

  public static void showKeyboard(Activity aContext) {
    View focusView = aContext.getCurrentFocus();
    if (focusView != null) {
      showKeyboard(focusView, aContext);
    }
  }

  public static void toggleKeyboard(Context aContext) {
    InputMethodManager inputMethodManager = (InputMethodManager) aContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Shows the keyboard with SHOW_FORCED when it is hidden, and otherwise hides it under
    // HIDE_IMPLICIT_ONLY.
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }
}

/*
 * Connects the ten clickable views of SubMeFragment's layout to its doClick method. The
 * constructor finds each id in the source view, keeps the view in a field, and sets a debouncing
 * listener that forwards the clicked view. findRequiredView throws if an id is missing from the
 * layout. unbind reverses all of this and rejects a second call.
 */
package com.allelin.xkay.ui.sub;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allelin.xkay.R;

public class SubMeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the check at the top of unbind uses this to detect a repeated call.
   */
  private SubMeFragment target;

  /**
   * The views are kept only so unbind can remove their listeners.
   */
  private View idLayLoginView;
  private View idBtnSignView;
  private View idBtnPersonalInfoView;
  private View idBtnTellFriendsView;
  private View idBtnPointsView;
  private View idBtnSuggestionFeedbackView;
  private View idBtnApkUpdateView;
  private View idBtnMoreView;
  private View idBtnModifyPasswordView;
  private View idBtnLogoutView;

  /**
   * Must run on the UI thread after inflation, with source as the fragment's root view.
   * DebouncingOnClickListener ignores further clicks until the main thread has moved on, so a fast
   * double tap reaches doClick once. doClick tells the buttons apart by the forwarded view's id.
   */
  @UiThread
  public SubMeFragment_ViewBinding(final SubMeFragment target, View source) {
    this.target = target;

    View view;
    // The description names the bound method and is used in the error raised when the id is not
    // found.
    view = Utils.findRequiredView(source, R.id.id_lay_login, "method 'doClick'");
    idLayLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_sign, "method 'doClick'");
    idBtnSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_personal_info, "method 'doClick'");
    idBtnPersonalInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_tell_friends, "method 'doClick'");
    idBtnTellFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_points, "method 'doClick'");
    idBtnPointsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_suggestion_feedback, "method 'doClick'");
    idBtnSuggestionFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_apk_update, "method 'doClick'");
    idBtnApkUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_more, "method 'doClick'");
    idBtnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_modify_password, "method 'doClick'");
    idBtnModifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_logout, "method 'doClick'");
    idBtnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  /**
   * Call once when the fragment's view is torn down. Clearing each listener stops the views from
   * holding the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    idLayLoginView.setOnClickListener(null);
    idLayLoginView = null;
    idBtnSignView.setOnClickListener(null);
    idBtnSignView = null;
    idBtnPersonalInfoView.setOnClickListener(null);
    idBtnPersonalInfoView = null;
    idBtnTellFriendsView.setOnClickListener(null);
    idBtnTellFriendsView = null;
    idBtnPointsView.setOnClickListener(null);
    idBtnPointsView = null;
    idBtnSuggestionFeedbackView.setOnClickListener(null);
    idBtnSuggestionFeedbackView = null;
    idBtnApkUpdateView.setOnClickListener(null);
    idBtnApkUpdateView = null;
    idBtnMoreView.setOnClickListener(null);
    idBtnMoreView = null;
    idBtnModifyPasswordView.setOnClickListener(null);
    idBtnModifyPasswordView = null;
    idBtnLogoutView.setOnClickListener(null);
    idBtnLogoutView = null;
  }
}

/*
 * Binds views found under a source view onto fields of a PianoActivity and attaches click handlers
 * that forward to its methods, then undoes both in unbind. The constructor looks up each view by
 * id, casting it where the field has a specific type. For each clickable view it keeps the View in
 * a private field of this binder. unbind may be called at most once after construction; it clears
 * the activity's fields and uses the kept views to detach every listener, so the activity no
 * longer holds the views and the views no longer call into the activity.
 */
package pl.weldevo.pianos;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.weldevo.pianolessons.R;
import pl.weldevo.pianos.keyboard.KeyboardView;

/**
 * Holds the activity only between construction and unbind; a null target marks the binding as
 * cleared.
 */
public final class PianoActivity_ViewBinding implements Unbinder {
    private PianoActivity target;

    /**
     * Views that got click listeners are kept here, not only on the activity, because most of them
     * (the four mini piano arrows and the settings, folders, about, rate and settings menu
     * buttons) have no activity field, and unbind needs each one to remove its listener.
     */
    private View drawerMenuView;
    private View moreAppsMenuView;
    private View miniPianoLeftView;
    private View miniPianoLeftFastView;
    private View miniPianoRightView;
    private View miniPianoRightFastView;
    private View settingsButtonView;
    private View foldersButtonView;
    private View aboutUsMenuView;
    private View rateUsView;
    private View settingsMenuView;

    /**
     * source is the root searched for every id. Each required lookup throws if the id is absent,
     * and the quoted description names the field or method in that error, so a missing view fails
     * binding at once instead of leaving a null field.
     */
    public PianoActivity_ViewBinding(final PianoActivity activity, View source) {
        this.target = activity;

        // findRequiredViewAsType also checks the view's class, so a view of another type fails
        // with an error naming the field rather than a bare cast exception later.
        activity.keyboardView = Utils.findRequiredViewAsType(source, R.id.keyboardView, "field 'keyboardView'", KeyboardView.class);
        activity.menuLayout = Utils.findRequiredView(source, R.id.menuLayout, "field 'menuLayout'");
        activity.titleImageView = Utils.findRequiredView(source, R.id.titleImageView, "field 'titleImageView'");
        activity.miniPianoLayout = Utils.findRequiredView(source, R.id.miniPianoLayout, "field 'miniPianoLayout'");
        activity.shadowImage = Utils.findRequiredViewAsType(source, R.id.shadowImage, "field 'shadowImage'", ImageView.class);
        activity.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        // The drawer menu is both a field and a click target, so it is found once as a plain View,
        // cast for the field, and the same View is reused for the listener. The local view
        // variable is then reassigned for each later click target.
        View view = Utils.findRequiredView(source, R.id.drawer_menu, "field 'drawerMenuLayout' and method 'closeDrawerMenu'");
        activity.drawerMenuLayout = Utils.castView(view, R.id.drawer_menu, "field 'drawerMenuLayout'", ConstraintLayout.class);
        drawerMenuView = view;
        // DebouncingOnClickListener drops further clicks until it re-enables itself, so a fast
        // double tap calls closeDrawerMenu only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.closeDrawerMenu();
            }
        });
        activity.settingsFragmentLayout = Utils.findRequiredViewAsType(source, R.id.settingsFragmentLayout, "field 'settingsFragmentLayout'", FrameLayout.class);
        activity.mainFragmentLayout = Utils.findRequiredViewAsType(source, R.id.mainFragmentLayout, "field 'mainFragmentLayout'", FrameLayout.class);
        activity.settingsTitleTextView = Utils.findRequiredViewAsType(source, R.id.settingsTitleTextView, "field 'settingsTitleTextView'", TextView.class);
        activity.playerStatusFirstTextView = Utils.findRequiredViewAsType(source, R.id.playerStatusFirstTextView, "field 'playerStatusFirstTextView'", TextView.class);
        activity.playerStatusSecondTextView = Utils.findRequiredViewAsType(source, R.id.playerStatusSecondTextView, "field 'playerStatusSecondTextView'", TextView.class);
        activity.likePlayerPianoStatusTextView = Utils.findRequiredViewAsType(source, R.id.likePlayerPianoStatusTextView, "field 'likePlayerPianoStatusTextView'", TextView.class);
        // The field is typed ImageView and is bound from the addSongPlayerPianoStatusImageVIew id;
        // the lookup checks that the found view really is an ImageView.
        activity.addPlayerPianoStatusTextView = Utils.findRequiredViewAsType(source, R.id.addSongPlayerPianoStatusImageVIew, "field 'addPlayerPianoStatusTextView'", ImageView.class);
        activity.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playButton, "field 'playPauseButton'", ImageView.class);
        activity.stopButton = Utils.findRequiredViewAsType(source, R.id.stopButton, "field 'stopButton'", ImageView.class);
        activity.recordButton = Utils.findRequiredViewAsType(source, R.id.recordButton, "field 'recordButton'", ImageView.class);
        activity.learnToPlay = Utils.findRequiredViewAsType(source, R.id.learnToPlay, "field 'learnToPlay'", ImageView.class);
        activity.multiAppsImageView = Utils.findRequiredView(source, R.id.multiAppsImageView, "field 'multiAppsImageView'");
        activity.multiAppsAdsTextView = Utils.findRequiredView(source, R.id.multiAppsAdsTextView, "field 'multiAppsAdsTextView'");
        activity.pianoAdButton = Utils.findRequiredViewAsType(source, R.id.pianoAdButton, "field 'pianoAdButton'", ImageView.class);
        // Like the drawer menu, this view is bound to a field and also kept for its click
        // listener, which forwards to openMoreApps.
        view = Utils.findRequiredView(source, R.id.moreAppsMenuImageView, "field 'moreAppsMenuImageView' and method 'openMoreApps'");
        activity.moreAppsMenuImageView = Utils.castView(view, R.id.moreAppsMenuImageView, "field 'moreAppsMenuImageView'", ImageView.class);
        moreAppsMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.openMoreApps();
            }
        });
        activity.drawerMenuAdsLine = Utils.findRequiredView(source, R.id.drawerMenuAdsLine, "field 'drawerMenuAdsLine'");
        // The four mini piano buttons share movePianoClick and pass the clicked view p0, so the
        // handler can tell whether the left, left fast, right or right fast button was pressed.
        view = Utils.findRequiredView(source, R.id.miniPianoLeft, "method 'movePianoClick'");
        miniPianoLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.movePianoClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.miniPianoLeftFast, "method 'movePianoClick'");
        miniPianoLeftFastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.movePianoClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.miniPianoRight, "method 'movePianoClick'");
        miniPianoRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.movePianoClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.miniPianoRightFast, "method 'movePianoClick'");
        miniPianoRightFastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.movePianoClick(p0);
            }
        });
        // These remaining targets have no activity field, so the kept View field is the binder's
        // only handle for clearing their listeners in unbind.
        view = Utils.findRequiredView(source, R.id.settingsButton, "method 'openDrawerMenu'");
        settingsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.openDrawerMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.foldersButton, "method 'foldersButtonClick'");
        foldersButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.foldersButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.aboutUsMenuImageView, "method 'openAbout'");
        aboutUsMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.openAbout();
            }
        });
        view = Utils.findRequiredView(source, R.id.rateUsImageView, "method 'openRateUs'");
        rateUsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.openRateUs();
            }
        });
        view = Utils.findRequiredView(source, R.id.settingsMenuImageView, "method 'showSettings'");
        settingsMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.showSettings();
            }
        });
    }

    /**
     * Must follow the constructor and runs once. The target is read into a local and nulled before
     * any clearing, so a second call throws IllegalStateException instead of touching views that
     * were already released.
     */
    @Override
    public void unbind() {
        PianoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled, so after unbinding the activity holds no
        // views of this layout.
        target.keyboardView = null;
        target.menuLayout = null;
        target.titleImageView = null;
        target.miniPianoLayout = null;
        target.shadowImage = null;
        target.drawerLayout = null;
        target.drawerMenuLayout = null;
        target.settingsFragmentLayout = null;
        target.mainFragmentLayout = null;
        target.settingsTitleTextView = null;
        target.playerStatusFirstTextView = null;
        target.playerStatusSecondTextView = null;
        target.likePlayerPianoStatusTextView = null;
        target.addPlayerPianoStatusTextView = null;
        target.playPauseButton = null;
        target.stopButton = null;
        target.recordButton = null;
        target.learnToPlay = null;
        target.multiAppsImageView = null;
        target.multiAppsAdsTextView = null;
        target.pianoAdButton = null;
        target.moreAppsMenuImageView = null;
        target.drawerMenuAdsLine = null;

        // Each listener is removed before its kept view is dropped. The listeners capture the
        // activity, so a view outliving the binding would otherwise still call into it. All eleven
        // kept fields are non-null here, because a constructor that returned has set every one of
        // them.
        drawerMenuView.setOnClickListener(null);
        drawerMenuView = null;
        moreAppsMenuView.setOnClickListener(null);
        moreAppsMenuView = null;
        miniPianoLeftView.setOnClickListener(null);
        miniPianoLeftView = null;
        miniPianoLeftFastView.setOnClickListener(null);
        miniPianoLeftFastView = null;
        miniPianoRightView.setOnClickListener(null);
        miniPianoRightView = null;
        miniPianoRightFastView.setOnClickListener(null);
        miniPianoRightFastView = null;
        settingsButtonView.setOnClickListener(null);
        settingsButtonView = null;
        foldersButtonView.setOnClickListener(null);
        foldersButtonView = null;
        aboutUsMenuView.setOnClickListener(null);
        aboutUsMenuView = null;
        rateUsView.setOnClickListener(null);
        rateUsView = null;
        settingsMenuView.setOnClickListener(null);
        settingsMenuView = null;
    }
}

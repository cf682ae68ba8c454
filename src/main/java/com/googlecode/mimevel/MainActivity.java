/*
 * Hosts the main menu: it picks one of two layouts from a saved theme flag, wires the menu and
 * share buttons, and sets up ads consent, the puzzle store and the optional news and
 * server-message dialogs. It can also step through an automatic tutorial run. In the animated
 * layout a repeating cycle runs: after menuDelayMs a Timer reaches startButtonPressAnimation
 * through a Handler and runOnUiThread, a shrink-and-grow ripples across the six menuButtons via
 * the listener classes, and the facebook spin at its end schedules the next cycle. animationToken
 * is bumped on pause, on theme change and at each start, so every pending callback drops itself
 * once it is stale.
 */
package com.googlecode.mimevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caa.sudoku.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.server.MessageRecord;
import com.googlecode.mimevel.server.MessageStore;
import com.googlecode.mimevel.server.ServerPostTask;
import com.googlecode.mimevel.source.SourceUtils;
import com.renvirio.java.OtherApps;
import com.pelsavia.tutorial.GameConfig;
import com.pelsavia.tutorial.SudokuStrategy;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends Activity {
    /**
     * Opened in onCreate, or in onResume if it is missing, and closed in onDestroy; it serves game
     * counts, folders and puzzle imports.
     */
    private PuzzleStore puzzleStore;
    /**
     * Rebound by bindButtons after every setContentView and enabled only when puzzleStore reports
     * saved games.
     */
    private Button resumeButton;
    private TextView titleTextView;
    private ImageView titleImageView;
    /**
     * Holds the latest dialog from showShareDialog; its cancel button and onResume dismiss
     * whichever instance is stored here.
     */
    private Dialog shareDialog;
    private Button whatsAppButton;
    private Button googlePlusButton;
    private Button facebookButton;
    private Button twitterButton;

    private ConsentInformation consentInfo;

    /**
     * Set by the first initializeMobileAdsSdk call, so MobileAds.initialize runs once even though
     * consent can allow ads on two paths.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private static final String TAG = MainActivity.class.getName();

    private void initMobileAds() {
        // get consent or initialize ads depending on consent
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // This callback runs after the consent info has been refreshed; a form is shown only when
        // the platform requires one, and ads start afterwards if consent now permits them.
        consentInfo.requestConsentInfoUpdate(this, params, () -> {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> {
                if (formError != null) {
                    // A form error is only logged; ads can still start on the next line if consent
                    // allows.
                    Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                }
                if (consentInfo.canRequestAds()) {
                    initializeMobileAdsSdk();
                }
            });
        },
            formError -> Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage())));
        // Checks consent kept from an earlier session straight away, so ads can start before the
        // update above returns; the atomic flag prevents a second start.
        if (consentInfo.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the old value, so only the first caller gets past this check.
        if (adsInitialized.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
    }

    /**
     * Stores the app code whose news dialog was last shown, in the same private preferences file
     * as the other menu settings.
     */
    private void saveNewsVersion(int newsVersion) {
        SharedPreferences sharedPref = getSharedPreferences("PreferenciasSudoku", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("versionUltimoMensajeNovedades", newsVersion);
        editor.commit();
    }

    private int getNewsVersion() {
        SharedPreferences sharedPref = getSharedPreferences("PreferenciasSudoku", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, so on a first launch it differs from any nonzero
        // GameConfig.appCode.
        int version = sharedPref.getInt("versionUltimoMensajeNovedades", 0);
        return version;
    }

    private void createBackupDirectory() {
        try {
            File externalStorageDirectory = getExternalFilesDir(null);
            File backupDirectory = new File(externalStorageDirectory, "backup");

            // mkdirs is tried only when the directory is missing; a failure is logged and startup
            // continues.
            if (!backupDirectory.isDirectory() && !backupDirectory.mkdirs()) {
                Log.e(TAG, "Could not create root directory \"backup\" on external storage");
            }
        } catch (Exception e) {
            // Any exception while resolving storage is printed and swallowed, so onCreate carries
            // on.
            e.printStackTrace();
        }
    }

    /**
     * Builds an asset name from three indices: mode 0..1, variant 0..6, level 0..4.
     * Anything else throws IllegalStateException. Example: (1, 2, 3) gives "squiggly_h_4", and (0,
     * 5, 0) gives "standard_d_1".
     */
    private String loadPuzzleLevel(int gameModeValue, int variantValue, int levelValue) {
        StringBuilder nameBuilder = new StringBuilder();

        switch (gameModeValue) {
            case 0:
                nameBuilder.append("standard_");
                break;
            case 1:
                nameBuilder.append("squiggly_");
                break;
            default:
                throw new IllegalStateException();
        }

        switch (variantValue) {
            case 0:
                nameBuilder.append("n_");
                break;
            case 1:
                nameBuilder.append("x_");
                break;
            case 2:
                nameBuilder.append("h_");
                break;
            case 3:
                nameBuilder.append("p_");
                break;
            case 4:
                nameBuilder.append("c_");
                break;
            case 5:
                nameBuilder.append("d_");
                break;
            case 6:
                nameBuilder.append("w_");
                break;
            default:
                throw new IllegalStateException();
        }

        // Level 0 is written as suffix 1, so valid inputs are 0 to 4.
        int n = levelValue + 1;
        if (n < 1 || n > 5) {
            throw new IllegalStateException();
        }

        nameBuilder.append(n);

        // Returns the source id that SourceUtils builds from the name; the tutorial methods pass
        // that id to PuzzleLauncher.launch.
        return SourceUtils.createGeneratorSourceId(nameBuilder.toString());
    }

    void openRatePage() {
        SharedPreferences sp = getSharedPreferences("PreferenciasSudoku", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The counter is committed before the store intent, so it is saved even when no store app
        // exists and the intent fails.
        editor.putInt("contadorPleaseEnterRate", 11);
        editor.commit();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.caa.sudoku")));
        } catch (ActivityNotFoundException e) {
            // no app-store application on the device
        }
    }

    void openResumeGame() { startActivity(new Intent(this, ResumeGameActivity.class)); }

    void openNewGame() { startActivity(new Intent(this, NewGameActivity.class)); }

    void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("BACKUPANDRESTORE_VISIBLE", true);
        startActivity(intent);
    }

    public Dialog createWhatsNewDialog() {
        // Set first so that onCreate skips showServerMessages when this dialog is about to show,
        // keeping launch to one dialog.
        whatsNewShown = true;
        final Dialog dialog = new Dialog(MainActivity.this, R.style.NewDialog_custom_animation_bottom);
        View view = getLayoutInflater().inflate(R.layout.dialog_whats_new, null);
        Button gotItBtn = view.findViewById(R.id.button_whatsnewgotit);
        gotItBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The back key also closes it, besides the got-it button.
        dialog.setCancelable(true);
        dialog.setContentView(view);
        return dialog;
    }

    void openStrategyTutorial() {
        LinearLayout llayout = (LinearLayout)findViewById(R.id.mainmenulinearlayout);
        // Measures the menu layout at click time, when it has already been laid out, and passes
        // width then height to GameConfig.layoutBoard before the tutorial activity starts.
        int alturaTablero = llayout.getHeight();
        int anchoTablero = llayout.getWidth();
        GameConfig.layoutBoard(anchoTablero, alturaTablero);
        startActivity(new Intent(this, SudokuStrategy.class));
    }

    void toggleTheme() {
        // Flips the theme flag in GameConfig and persists it under the key onCreate reads, so the
        // choice survives restarts.
        GameConfig.animationEnabled = !GameConfig.animationEnabled;
        SharedPreferences sharedPref = getSharedPreferences("PreferenciasSudoku", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean("new_theme_preference", GameConfig.animationEnabled);
        sharedPrefEditor.commit();
        // Replacing the content view discards the old views, so bindButtons must run again to wire
        // the new ones and to refresh resumeButton.
        setContentView(GameConfig.animationEnabled ? R.layout.main : R.layout.main_old);
        bindButtons();

        // Reads the store again so the new resume button reflects the saved games.
        boolean existingGames = puzzleStore.hasGames();
        resumeButton.setEnabled(existingGames);

        // As onPause: stops callbacks still pending from the previous layout, so the cycle can start again.
        animationToken = (animationToken + 1) % 1000;
        // scheduleButtonAnimations(true, ...) proceeds only while this flag is true, so it must be
        // set before startMenuAnimations runs.
        animationsPaused = true;
        // The old layout gets no share buttons and no animation cycle.
        if (GameConfig.animationEnabled) {
            setupShareButtons();
            startMenuAnimations();
        }
    }

    public boolean isPackageInstalled(String packagename) {
        // Scans every installed application for an exact package-name match and returns false if
        // none matches.
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packagename)) return true;
        }
        return false;
    }

    public void checkServerMessage(String messageName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        MessageRecord messageRecord = null;

        // Any other name leaves messageRecord null, and nothing is sent.
        switch (messageName) {
            case "server_maltadoku_message":
                // Limits each message to one request per day. The stored date string defaults to
                // "0", so a first check always passes; a stored time 25 hours ago also exceeds the
                // 24-hour limit and the message is read. A stored value that is not a number makes
                // parseLong throw here.
                if ((System.currentTimeMillis() - Long.parseLong(sp.getString("server_maltadoku_message_date", "0"))) >
                     TimeUnit.DAYS.toMillis(1L)) {
                    messageRecord = MessageStore.readMaltaDokuMessage(sp);
                }
                break;
            case "server_welcome_message": {
                if ((System.currentTimeMillis() - Long.parseLong(sp.getString("server_welcome_message_date", "0"))) >
                     TimeUnit.DAYS.toMillis(1L)) {
                    messageRecord = MessageStore.readWelcomeMessage(sp);
                }
                break;
            }
        }
        if (messageRecord != null) {
            // ServerPostTask runs with 0 and the record as arguments; its result is not read here.
            new ServerPostTask().execute(0, messageRecord);
        }
    }

    /**
     * Filled by scheduleButtonAnimations in a fixed order: resume, new game, settings, help,
     * tutorial, then the icon row. The listeners index into it and compare against its length, 6,
     * to find the last step.
     */
    View[] menuButtons;
    /**
     * Index of the first button in a cycle; scheduleButtonAnimations resets it to 0 and
     * StartAnimationRunnable reads it.
     */
    int animIndex = 0;
    /**
     * Wait in ms before each ripple starts; resetAnimationDelays restores it to 7500.
     */
    private int menuDelayMs = 7500;
    /**
     * Base duration in ms: the shrink and the grow each take it, the press pause takes 4/9 of it
     * and the social spins take twice it.
     */
    int animDurationMs = 200;
    /**
     * True while no cycle runs; it starts true so that the first startMenuAnimations can begin
     * one.
     */
    private boolean animationsPaused = true;
    public boolean whatsNewShown = false;
    // Changed to cancel menu animations that are still pending
    int animationToken = 0;
    /**
     * The Timer from the latest scheduleButtonAnimations call, kept so that the next call can
     * cancel it.
     */
    private Timer menuTimer;

    /**
     * Plays one entrance on v: a spin about its centre, delayed by startOffset and lasting
     * duration, with a fade-in only when rotate is false. With chainAnimation set, the end of the
     * spin schedules the next menu cycle if token is still current.
     */
    public void animateButtonEntrance(final View v, int startOffset, int duration, boolean rotate,
                                      boolean chainAnimation, final int token) {
        // true makes the parts share the set's interpolator.
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(duration);
        alphaAnim.setStartOffset(startOffset);
        RotateAnimation rotAnim = null;
        // With rotate true it is a 720-degree spin without a fade, used by the reveal at the end
        // of a ripple; with false it is a 1080-degree spin plus a fade-in, used for the first
        // entrance in startMenuAnimations.
        if (rotate) {
            rotAnim = new RotateAnimation(0.0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                          0.5f);
        } else {
            rotAnim = new RotateAnimation(0.0f, 1080f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                          0.5f);
        }
        rotAnim.setDuration(duration);
        rotAnim.setStartOffset(startOffset);
        if (!rotate) as.addAnimation(alphaAnim);
        as.addAnimation(rotAnim);
        // The listener sits on the rotation, which shares its duration and offset with the fade,
        // so the rotation's end marks the end of the whole entrance.
        if (chainAnimation) {
            rotAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Clears any highlight left from the ripple as the spin begins.
                    resetButtonBackgrounds();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Passing false lets scheduleButtonAnimations continue only while a cycle is
                    // running.
                    if (token == animationToken) scheduleButtonAnimations(false, token);
                }
            });
        }
        v.startAnimation(as);
    }

    /**
     * Arms the next ripple: it records the six menu views, resets the start index and schedules a
     * one-shot timer. After menuDelayMs the timer reaches startButtonPressAnimation through
     * PostToHandlerTask, UiThreadPoster and StartAnimationRunnable.
     */
    public void scheduleButtonAnimations(boolean whatsNew, int token) {
        // A start request (true) runs only when paused, and a chained request (false) only when
        // running. For example, after onPause has set the flag, a chained end is refused while
        // startMenuAnimations in onResume is accepted.
        if (animationsPaused == whatsNew) {
            animIndex = 0;
            animationsPaused = false;
            // Rebuilt on every call so the array refers to the current layout's views after
            // toggleTheme.
            menuButtons = new View[6];
            menuButtons[0] = findViewById(R.id.resumeGameButton);
            menuButtons[1] = findViewById(R.id.selectNewGameButton);
            menuButtons[2] = findViewById(R.id.settingsButton);
            menuButtons[3] = findViewById(R.id.helpButton);
            menuButtons[4] = findViewById(R.id.sudokuTutorialButton);
            menuButtons[5] = findViewById(R.id.layout_iconos);
            // Created here on the UI thread, so posts made from the timer thread run back on it.
            Handler handler = new Handler();

            // Each call creates its own non-daemon Timer holding one task, and cancels the one
            // before, whose task has run or belongs to a stopped cycle.
            Timer timer = new Timer(false);
            if (menuTimer != null) menuTimer.cancel();
            menuTimer = timer;
            // The task carries the token, so a cycle stopped in the meantime is dropped by
            // StartAnimationRunnable when the timer fires.
            PostToHandlerTask task = new PostToHandlerTask(this, handler, token);

            // Mirrors Timer.schedule, which throws for a negative delay or a negative absolute
            // time; with a delay of 0 or less nothing is scheduled and the cycle stops.
            if (menuDelayMs > 0 && menuDelayMs + System.currentTimeMillis() > 0){
                try {
                    timer.schedule(task, menuDelayMs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showShareDialog(String smName) {
        // Replaces the stored dialog, so the cancel button from createShareDialog dismisses the
        // newest one.
        shareDialog = createShareDialog(smName);
        shareDialog.show();
    }

    public void resetButtonBackgrounds() {
        // Gives each button its resting drawable; highlightMenuButton sets these same drawables
        // one button at a time.
        findViewById(R.id.resumeGameButton).setBackgroundResource(R.drawable.btn_grey2);
        findViewById(R.id.selectNewGameButton).setBackgroundResource(R.drawable.btn_grey);
        findViewById(R.id.helpButton).setBackgroundResource(R.drawable.btn_grey);
        findViewById(R.id.settingsButton).setBackgroundResource(R.drawable.btn_grey2);
        findViewById(R.id.sudokuTutorialButton).setBackgroundResource(R.drawable.btn_grey2);
        findViewById(R.id.gamesButton).setBackgroundResource(R.drawable.btn_blue);
        findViewById(R.id.rateButton).setBackgroundResource(R.drawable.btn_blue);
        findViewById(R.id.aboutButton).setBackgroundResource(R.drawable.btn_blue);
    }

    /**
     * Looks up the four share buttons in the current layout and attaches their handlers; it runs
     * after each setContentView of the animated layout.
     */
    public void setupShareButtons() {
        twitterButton = (Button)findViewById(R.id.button_twitter);
        facebookButton = (Button)findViewById(R.id.button_fb);
        googlePlusButton = (Button)findViewById(R.id.button_gplus);
        whatsAppButton = (Button)findViewById(R.id.button_whatsapp);

        // The G+ and WhatsApp buttons are hidden when their apps are missing; Twitter and Facebook
        // stay because their share methods fall back to a web page.
        if (!isPackageInstalled(getString(R.string.gplus_package)))
            googlePlusButton.setVisibility(View.GONE);
        if (!isPackageInstalled(getString(R.string.whatsapp_package)))
            whatsAppButton.setVisibility(View.GONE);

        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The linking dialog shows first. If the share fails, it is replaced by the error
                // dialog; otherwise onResume dismisses it when the user returns.
                showShareDialog("Twitter");
                boolean success = shareToTwitter();
                if (!success) {
                    shareDialog.dismiss();
                    showShareDialog("error");
                }
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog("Facebook");
                boolean success = shareToFacebook();
                if (!success) {
                    shareDialog.dismiss();
                    showShareDialog("error");
                }
            }
        });
        googlePlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog("G+");
                boolean success = shareToPackage(getString(R.string.gplus_package));
                if (!success) {
                    shareDialog.dismiss();
                    showShareDialog("error");
                }
            }
        });
        whatsAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog("Whatsapp");
                boolean success = shareToPackage(getString(R.string.whatsapp_package));
                if (!success) {
                    shareDialog.dismiss();
                    showShareDialog("error");
                }
            }
        });
    }

    public void resetAnimationDelays() {
        // Restores the defaults before each animation restart in onResume.
        menuDelayMs = 7500;
        animDurationMs = 200;
    }

    /**
     * Shares the web URL as plain text, aiming at a Facebook app if one handles sends and
     * otherwise opening the web sharer.
     */
    public boolean shareToFacebook() {
        boolean success = false;
        boolean facebookAppFound = false;
        String urlToShare = getString(R.string.url_web);

        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.setType("text/plain");
        facebookIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);

        PackageManager pm = getPackageManager();
        // Lists every app that accepts a plain-text send and picks the first whose lower-cased
        // package starts with the configured prefix.
        List<ResolveInfo> activityList = pm.queryIntentActivities(facebookIntent, 0);
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName).toLowerCase().startsWith(getString(R.string.fb_package))) {
                final ActivityInfo activity = app.activityInfo;
                facebookIntent.setPackage(activity.packageName);
                facebookAppFound = true;
                break;
            }
        }

        // With no matching app, the intent becomes a view of the web sharer page with the URL
        // appended.
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        // Returns false only when startActivity throws, for instance when nothing can handle the
        // intent.
        try {
            startActivity(facebookIntent);
            success = true;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    public boolean shareToPackage(String packageName) {
        boolean success = true;
        String shareText = getString(R.string.share_social_media_text);
        // NOMBRE_APP in the template is replaced by the app title, and then a newline and the web
        // URL are appended.
        shareText = shareText.replace("NOMBRE_APP", getString(R.string.page_title_welcome)) + "\n" +
                    getString(R.string.url_web);
        Intent smIntent = new Intent();
        smIntent.setType("text/plain");
        smIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        smIntent.setAction(Intent.ACTION_SEND);
        // Restricted to one package: if that package is not installed, startActivity throws
        // ActivityNotFoundException and false is returned.
        smIntent.setPackage(packageName);
        try {
            startActivity(smIntent);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public boolean shareToTwitter() {
        boolean success = true;
        boolean twitterFound = false;
        String shareText = getString(R.string.share_twitter_text);
        shareText = shareText.replace("NOMBRE_APP", getString(R.string.page_title_welcome)) + "\n" +
                    getString(R.string.url_web);
        Intent twitterIntent = new Intent(Intent.ACTION_SEND);
        twitterIntent.setType("text/plain");
        twitterIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category; setClassName
        // then targets the matched activity directly.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(twitterIntent,
                                                                              PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.startsWith(getString(R.string.twitter_package))) {
                twitterIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                twitterFound = true;
                break;
            }
        }
        // Without the app, a view intent opens the web tweet page, and the rebuilt shareText is
        // added as an extra.
        if (!twitterFound) {
            twitterIntent = new Intent();
            shareText = getString(R.string.share_twitter_text);
            shareText = shareText.replace("NOMBRE_APP", getString(R.string.page_title_welcome)) + "\n" +
                        getString(R.string.url_web);
            twitterIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            twitterIntent.setAction(Intent.ACTION_VIEW);
            twitterIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=message&via=profileName"));
        }

        try {
            startActivity(twitterIntent);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public void showServerMessages() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Dialog dialog = null;
        SharedPreferences.Editor spEditor = sp.edit();
        // Shows at most one message per call, the maltadoku one first. Its show flag is cleared,
        // so each stored message is displayed once.
        if (sp.getBoolean("server_maltadoku_message_show", false)) {
            dialog = createServerMessageDialog("server_maltadoku_message");
            spEditor.putBoolean("server_maltadoku_message_show", false);
        } else if (sp.getBoolean("server_welcome_message_show", false)) {
            dialog = createServerMessageDialog("server_welcome_message");
            spEditor.putBoolean("server_welcome_message_show", false);
        }
        if (dialog != null) {
            dialog.show();
        }
        // Committed even when nothing changed.
        spEditor.commit();
    }

    /**
     * Builds, but does not show, a dialog for a stored server message; the title comes from
     * resources and the text from the default preferences.
     */
    public Dialog createServerMessageDialog(String messageName) {
        Dialog dialog =
            new Dialog(this, R.style.NewDialog_custom_animation_bottom);
        SharedPreferences sp =
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        LayoutInflater l = getLayoutInflater();
        String title;
        String text;
        int layoutResourceId;
        // Any name other than the maltadoku one gets the welcome layout, title and text; the text
        // defaults to an empty string.
        switch (messageName) {
            case "server_maltadoku_message":
                layoutResourceId = R.layout.dialog_server_settings_maltadoku;
                title = getString(R.string.server_settings_maltadoku_title);
                text = sp.getString("server_maltadoku_message", "");
                break;
            default:
                layoutResourceId = R.layout.dialog_server_setting;
                title = getString(R.string.server_settings_welcome_title);
                text = sp.getString("server_welcome_message", "");
                break;
        }
        View view = l.inflate(layoutResourceId, null);
        ((TextView)view.findViewById(R.id.server_setting_title)).setText(title);
        ((TextView)view.findViewById(R.id.server_setting_text)).setText(text);
        Button btnGotIt = (Button)view.findViewById(R.id.button_whatsnewgotit);
        // Compares references; it matches when the caller passes the literal, as
        // showServerMessages does, because equal string literals are interned.
        if (messageName == "server_maltadoku_message") {
            Button btnDownload = (Button)view.findViewById(R.id.button_download);
            // The download button is looked up only for the maltadoku layout; it opens the store
            // page and closes the dialog whether or not the intent starts.
            btnDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.puzzleapps.sudoku")));
                        dialog.dismiss();
                    } catch (Exception e) {
                        dialog.dismiss();
                    }
                }
            });
        }
        btnGotIt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(view);
        return dialog;
    }

    public void syncPuzzles(SharedPreferences sp) {
        // hintsEnabled acts as a one-shot request: it triggers a full reimport and is then
        // cleared, so later launches go back to import-or-update.
        if (GameConfig.hintsEnabled) {
            puzzleStore.reimportPuzzles(sp);
            GameConfig.hintsEnabled = false;
        } else {
            // An empty store gets a first import; otherwise the existing puzzles are updated.
            if (!puzzleStore.hasPuzzles()) {
                puzzleStore.importPuzzles(sp);
            } else {
                puzzleStore.updatePuzzles(sp);
            }
        }
    }

    public void highlightMenuButton(boolean light, int menuButtonIndex) {
        // Matches by view identity against findViewById and sets the same resting drawable that
        // resetButtonBackgrounds uses; the icon-row index covers the games, rate and about
        // buttons.
        if (menuButtons[menuButtonIndex] == findViewById(R.id.resumeGameButton)) {
            findViewById(R.id.resumeGameButton).setBackgroundResource(R.drawable.btn_grey2);
        } else if (menuButtons[menuButtonIndex] == findViewById(R.id.selectNewGameButton)) {
            findViewById(R.id.selectNewGameButton).setBackgroundResource(R.drawable.btn_grey);
        } else if (menuButtons[menuButtonIndex] == findViewById(R.id.helpButton)) {
            findViewById(R.id.helpButton).setBackgroundResource(R.drawable.btn_grey);
        } else if (menuButtons[menuButtonIndex] == findViewById(R.id.settingsButton)) {
            findViewById(R.id.settingsButton).setBackgroundResource(R.drawable.btn_grey2);
        } else if (menuButtons[menuButtonIndex] == findViewById(R.id.sudokuTutorialButton)) {
            findViewById(R.id.sudokuTutorialButton).setBackgroundResource(R.drawable.btn_grey2);
        } else if (menuButtons[menuButtonIndex] == findViewById(R.id.layout_iconos)) {
            findViewById(R.id.gamesButton).setBackgroundResource(R.drawable.btn_blue);
            findViewById(R.id.rateButton).setBackgroundResource(R.drawable.btn_blue);
            findViewById(R.id.aboutButton).setBackgroundResource(R.drawable.btn_blue);
        }
    }

    /**
     * Builds, without showing, the share status dialog: the linking text with NOMBRE_SM replaced
     * by smName, or the error text.
     */
    public Dialog createShareDialog(String smName) {
        View view = getLayoutInflater().inflate(R.layout.dialog_share_social_media, null);
        // Reference comparison against the literal; the click handlers pass "error" as a literal,
        // so this matches on failure.
        if (smName != "error")
            ((TextView)view.findViewById(R.id.tv_share_sm)).setText(getString(R.string.linking_with).replace("NOMBRE_SM", smName));
        else
            ((TextView)view.findViewById(R.id.tv_share_sm)).setText(getString(R.string.linking_error));
        ((Button)view.findViewById(R.id.button_cancelar_sm)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        Dialog dialog = new Dialog(MainActivity.this, R.style.NewDialog_custom_animation_bottom);
        // Not cancelable, so it stays until code dismisses it: its cancel button, a failed share
        // or onResume.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Called by StartAnimationRunnable for the first index and by ButtonGrowAnimationListener for
     * each later one.
     */
    public void startButtonPressAnimation(int animationIndex, int token) {
        // Absolute deltas from 1 to 1 move nothing, so this animation only times the press pause.
        // With 200 ms the duration is 200 * 4 / 9 = 88 ms in integer division.
        TranslateAnimation translateAnim = new TranslateAnimation(1.0f, 1.0f, 1.0f, 1.0f);
        translateAnim.setDuration(animDurationMs * 4 / 9);
        translateAnim.setAnimationListener(new ButtonPressAnimationListener(this, animationIndex, token));
        // A stale token starts nothing, which ends that branch of the chain.
        if (token == animationToken) menuButtons[animationIndex].startAnimation(translateAnim);
    }

    /**
     * Slides the menu rows in with staggered offsets and alternating third argument, then fades
     * the rate row in over GameConfig.timeout after 500 ms. The social buttons get a one-off
     * entrance with token 0 and no chain.
     */
    public void startMenuAnimations() {
        View buttonResume = findViewById(R.id.rl_resume);
        // Rows start 100 ms apart and alternate the last argument between 1 and -1; the info row
        // follows the tutorial row after a 200 ms gap.
        PuzzleUtils.animateSlideIn(buttonResume, 0, 1);
        View btnNewGame = findViewById(R.id.rl_new_game);
        PuzzleUtils.animateSlideIn(btnNewGame, 100, -1);
        View btnSettings = findViewById(R.id.rl_settings);
        PuzzleUtils.animateSlideIn(btnSettings, 200, 1);
        View btnHelp = findViewById(R.id.rl_help);
        PuzzleUtils.animateSlideIn(btnHelp, 300, -1);
        View btnTutrial = findViewById(R.id.rl_tutorial);
        PuzzleUtils.animateSlideIn(btnTutrial, 400, 1);
        View btnInfo = findViewById(R.id.rl_info);
        PuzzleUtils.animateSlideIn(btnInfo, 600, -1);
        View btnGames = findViewById(R.id.rl_games);
        PuzzleUtils.animateSlideIn(btnGames, 700, 1);
        View btnTheme = findViewById(R.id.rl_theme);
        PuzzleUtils.animateSlideIn(btnTheme, 800, -1);
        View btnRate = findViewById(R.id.rl_rate);
        AlphaAnimation alp = new AlphaAnimation(0, 1);
        alp.setDuration(GameConfig.timeout);
        alp.setStartOffset(500);
        btnRate.startAnimation(alp);

        int twitterDelay = 300;
        int twitterDuration = 1800;
        // Token 0 with no chain: these first entrances start no cycle and are never checked
        // against animationToken.
        animateButtonEntrance(findViewById(R.id.button_twitter), twitterDelay, twitterDuration, false, false, 0);
        animateButtonEntrance(findViewById(R.id.button_gplus), twitterDelay, twitterDuration, false, false, 0);
        animateButtonEntrance(findViewById(R.id.button_fb), twitterDelay, twitterDuration, false, false, 0);
        animateButtonEntrance(findViewById(R.id.button_whatsapp), twitterDelay, twitterDuration, false, false, 0);
        // The fresh token first invalidates every callback of earlier cycles, and the new cycle
        // then carries it; for example, 999 wraps to 0.
        animationToken = (animationToken + 1) % 1000;
        scheduleButtonAnimations(true, animationToken);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PuzzleUtils.applyFullscreen(this);
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("PreferenciasSudoku", Context.MODE_PRIVATE);
        int serverVariableActualizadaVersion = sp.getInt("serverVariableActualizada", 0);

        Calendar calendar = Calendar.getInstance();
        // Runs once: the flag is written and committed before the call, so later launches skip it.
        // It also requires GameConfig.musicEnabled and one specific calendar day.
        if (GameConfig.musicEnabled && serverVariableActualizadaVersion == 0 &&
                calendar.get(Calendar.MONTH) == Calendar.SEPTEMBER && calendar.get(Calendar.DAY_OF_MONTH) == 10) {
            SharedPreferences.Editor editorServerVariable = sp.edit();
            editorServerVariable.putInt("serverVariableActualizada", 1);
            editorServerVariable.commit();
            c.a.a.a_2.a(this);
        }

        createBackupDirectory();

        // Defaults to the animated layout when no preference is stored.
        GameConfig.animationEnabled = sp.getBoolean("new_theme_preference", true);
        setContentView(GameConfig.animationEnabled ? R.layout.main : R.layout.main_old);

        initMobileAds();

        // The store must exist before the gesture loading, the game count and syncPuzzles below.
        puzzleStore = new PuzzleStore(this);
        PuzzleUtils.loadGestureResources(this, puzzleStore);
        puzzleStore.createFolder("Imported Puzzles");

        // Buttons are bound before the share buttons and before any dialog shows.
        bindButtons();
        if (GameConfig.animationEnabled) setupShareButtons();

        if (getNewsVersion() != GameConfig.appCode) {
            int numJuegos = puzzleStore.countGames();
            // The news dialog needs more than 5 saved games; with fewer, the version is not saved
            // and the check repeats on the next launch. The version is saved before showing, so
            // each app code shows the dialog once.
            if (numJuegos > 5) {
                saveNewsVersion(GameConfig.appCode);
                createWhatsNewDialog().show();
            }
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Puzzles are synced on every create, with the default preferences handed to the store.
        syncPuzzles(sharedPref);

        // Stored server messages are shown only when no news dialog appeared on this launch; fresh
        // ones are fetched only when online, and checkServerMessage rate-limits them.
        if (GameConfig.adsShown) {
            if (!whatsNewShown) {
                showServerMessages();
            }
            if (GameConfig.isNetworkConnected(this)) {
                checkServerMessage("server_maltadoku_message");
                checkServerMessage("server_welcome_message");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate did not get as far as creating the store.
        if (puzzleStore != null) {
            puzzleStore.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new token stops every pending timer post and animation callback, the paused flag lets
        // onResume start a new cycle, and the buttons lose any highlight.
        animationToken = (animationToken + 1) % 1000;
        animationsPaused = true;
        resetButtonBackgrounds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Recreates the store if it is missing; failures are printed and resumeButton stays as
            // it was.
            if (puzzleStore == null) puzzleStore = new PuzzleStore(this);
            boolean existingGames = puzzleStore.hasGames();
            if (resumeButton != null) resumeButton.setEnabled(existingGames);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetAnimationDelays();
        // Delays were reset just before; with the old theme no cycle starts.
        if (GameConfig.animationEnabled) startMenuAnimations();
        // Closes the linking dialog left open after a share app returned control.
        if (shareDialog != null) {
            if (shareDialog.isShowing()) shareDialog.dismiss();
        }
        // While a tutorial run is active, each return to this menu launches the next asset.
        if (GameConfig.autoPlay) {
            showNextStrategyTutorial();
        }
        MessageStore.storeMessages(PreferenceManager.getDefaultSharedPreferences(this));
    }

    /**
     * Wires each menu button of the current layout to its open method. Ids other than gamesButton,
     * textView3 and imageView2 are used without a null check in either layout.
     */
    public void bindButtons() {
        resumeButton = (Button)findViewById(R.id.resumeGameButton);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResumeGame();
            }
        });

        Button newGameButton = (Button)findViewById(R.id.selectNewGameButton);
        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewGame();
            }
        });

        Button settingsButton = (Button)findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        Button helpButton = (Button)findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openHelp();
            }
        });

        Button sudokuTutorialButton = (Button)findViewById(R.id.sudokuTutorialButton);
        sudokuTutorialButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openStrategyTutorial();
            }
        });

        Button logButton = (Button)findViewById(R.id.logButton);
        logButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The log button starts the automatic tutorial session.
                startTutorialSession();
            }
        });

        Button infoButton = (Button)findViewById(R.id.aboutButton);
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAbout();
            }
        });

        Button rateButton = (Button)findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRatePage();
            }
        });
        // Forced visible on every bind, whatever the layout declares.
        rateButton.setVisibility(View.VISIBLE);

        // The games button and the title swap are wired only in the animated layout.
        if (GameConfig.animationEnabled) {
            Button gamesButton = (Button)findViewById(R.id.gamesButton);
            gamesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openOtherApps();
                }
            });

            titleTextView = (TextView)findViewById(R.id.textView3);
            titleImageView = (ImageView)findViewById(R.id.imageView2);
            titleTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once, so the check runs on the first layout pass only; a title
                    // that wraps to more than one line is swapped for the image.
                    titleTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (titleTextView.getLineCount() > 1) {
                        titleTextView.setVisibility(View.GONE);
                        titleImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        Button themeButton = (Button)findViewById(R.id.themeButton);
        themeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleTheme();
            }
        });
    }

    /**
     * Advances the tutorial counters like a mixed-radix counter and launches the resulting asset.
     * autoPuzzleNumber runs 1 to 9 per asset, then autoPuzzleLevel advances the level up to 4. Next,
     * autoPuzzleVariant advances the variant up to 6, and finally autoPuzzleMode moves the mode from 0 to
     * 1, restarting at variant 5. Once all are exhausted the session ends. Starting from
     * startTutorialSession, each asset name is launched ten times.
     */
    public void showNextStrategyTutorial() {
        String puzzleName;
        // Mode 0 runs variants 5 and 6 at five levels with ten launches each, 100 in all, and mode
        // 1 repeats that, so a session makes 200 launches before autoPlay is cleared.
        if (GameConfig.autoPuzzleNumber < 9) {
            GameConfig.autoPuzzleNumber++;
            puzzleName = loadPuzzleLevel(GameConfig.autoPuzzleMode,
                    GameConfig.autoPuzzleVariant, GameConfig.autoPuzzleLevel);
            new PuzzleLauncher(this, puzzleStore).launch(puzzleName);
        } else if (GameConfig.autoPuzzleLevel < 4) {
            GameConfig.autoPuzzleNumber = 0;
            GameConfig.autoPuzzleLevel++;
            puzzleName = loadPuzzleLevel(GameConfig.autoPuzzleMode,
                    GameConfig.autoPuzzleVariant, GameConfig.autoPuzzleLevel);
            new PuzzleLauncher(this, puzzleStore).launch(puzzleName);
        } else if (GameConfig.autoPuzzleVariant < 6) {
            GameConfig.autoPuzzleNumber = 0;
            GameConfig.autoPuzzleLevel = 0;
            GameConfig.autoPuzzleVariant++;
            puzzleName = loadPuzzleLevel(GameConfig.autoPuzzleMode,
                    GameConfig.autoPuzzleVariant, GameConfig.autoPuzzleLevel);
            new PuzzleLauncher(this, puzzleStore).launch(puzzleName);
        } else if (GameConfig.autoPuzzleMode == 0) {
            GameConfig.autoPuzzleNumber = 0;
            GameConfig.autoPuzzleLevel = 0;
            GameConfig.autoPuzzleVariant = 5;
            GameConfig.autoPuzzleMode = 1;
            puzzleName = loadPuzzleLevel(GameConfig.autoPuzzleMode,
                    GameConfig.autoPuzzleVariant, GameConfig.autoPuzzleLevel);
            new PuzzleLauncher(this, puzzleStore).launch(puzzleName);
        } else {
            // The run is over: later games are played by hand again.
            GameConfig.autoPlay = false;
        }
    }

    void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    void openOtherApps() {
        startActivity(new Intent(this, OtherApps.class));
    }

    void openHelp() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * Starts the session at mode 0, variant 5, level 0, which launches "standard_d_1".
     * Later puzzles come from showNextStrategyTutorial in onResume.
     */
    public void startTutorialSession() {
        // Resets every counter, so a new session starts at its first asset even if an earlier run
        // stopped midway.
        GameConfig.autoPlay = true;
        GameConfig.autoPuzzleMode = 0;
        GameConfig.autoPuzzleVariant = 5;
        GameConfig.autoPuzzleLevel = 0;
        GameConfig.autoPuzzleNumber = 0;
        String puzzleName = loadPuzzleLevel(GameConfig.autoPuzzleMode,
                GameConfig.autoPuzzleVariant, GameConfig.autoPuzzleLevel);
        new PuzzleLauncher(this, puzzleStore).launch(puzzleName);
    }
}

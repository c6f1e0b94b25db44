package com.raltalor.purple.android.app.purple.about;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.ActivityInjector;
import com.raltalor.purple.android.app.purple.AppResourceIds;
import com.raltalor.purple.android.app.purple.PurpleSettingKeys;
import com.raltalor.purple.android.app.purple.StyleIds;
import com.raltalor.purple.android.app.purple.TextFormatter;
import com.raltalor.purple.android.app.purple.ColorIds;
import com.raltalor.purple.android.app.purple.KioskViewIds;
import com.raltalor.purple.android.app.purple.LayoutIds;
import com.raltalor.purple.android.app.tracking.OpenSourceProvider;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.util.text.LinkUtils;
import com.raltalor.purple.android.util.color.ColorUtils;
import com.raltalor.purple.android.notices.NoticeGroup;
import com.raltalor.purple.android.notices.NoticeRepository;

import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notice;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppInfoActivity extends PurpleBaseActivity {

  private RecyclerView noticesList;

  /**
   * Created in onCreate before setContentView, so onContentChanged can attach it and subscribe to
   * its clicks.
   */
  private NoticeAdapter noticeAdapter;

  /**
   * Subscription for the list load started in onCreate, disposed in onDestroy.
   */
  private Disposable loadDisposable;

  /**
   * Subscription to adapter clicks made in onContentChanged, disposed in onDestroy.
   */
  private Disposable clickDisposable;

  private TextView copyrightView;

  private TextView summaryView;

  /**
   * Set by setComponent through the injector, which runs before the repository is used for both
   * the summary and the list.
   */
  @Inject
  NoticeRepository noticeRepository;

  /**
   * Returns an explicit intent for this screen, and the caller starts it.
   */
  public static Intent createIntent(final Context context) {
    return new Intent(context, AppInfoActivity.class);
  }

  @Override
  protected void setComponent(final ActivityInjector activityInjector) {
    activityInjector.inject(this);
  }

  /**
   * Each later source overrides earlier ones by name, in the order base, library, module and extra
   * raw files, then repository groups, tracking providers and the content delegate. For example, a
   * name found in both the library file and a repository group keeps the group's notice.
   */
  private List<Notice> buildNotices(final Resources resources) {
    // Notices are keyed by name, so a later source replaces an earlier entry with the same name.
    final Map<String, Notice> licenseMap = new HashMap<>();
    for (final Notice notice : readNoticesFromRaw(resources, AppResourceIds.baseNotices)) {
      licenseMap.put(notice.getName(), notice);
    }
    for (final Notice notice : readNoticesFromRaw(resources, AppResourceIds.libraryNotices)) {
      licenseMap.put(notice.getName(), notice);
    }
    for (final Notice notice : readNoticesFromRaw(resources, AppResourceIds.moduleNotices)) {
      licenseMap.put(notice.getName(), notice);
    }
    for (final Notice notice : readNoticesFromRaw(resources, AppResourceIds.extraNotices)) {
      licenseMap.put(notice.getName(), notice);
    }
    for (final NoticeGroup noticeGroup : noticeRepository.getNoticeGroups()) {
      for (final Notice notice : noticeGroup.getNotices()) {
        licenseMap.put(notice.getName(), notice);
      }
    }
    for (final OpenSourceProvider eventTrackingProvider : eventTracker.getProviders()) {
      for (final Notice notice : eventTrackingProvider.getOpenSourceNotices()) {
        licenseMap.put(notice.getName(), notice);
      }
    }
    for (final Notice notice : contentDelegate.getOpenSourceNotices()) {
      licenseMap.put(notice.getName(), notice);
    }
    final List<Notice> licenses = new ArrayList<>(licenseMap.values());
    // Ordered by each notice's c() value compared ignoring case, so letters in upper and lower
    // case sort together.
    Collections.sort(licenses, (lhs, rhs) -> lhs.c().compareToIgnoreCase(rhs.c()));
    return licenses;
  }

  /**
   * getFullText runs when flatMap calls this, so the text is read on the click stream's scheduler
   * rather than on the main thread; the pair keeps the notice with its text for the dialog.
   */
  private ObservableSource<Pair<Notice, String>> createNoticeEntry(final Notice notice) throws Exception {
    return Observable.just(Pair.create(notice, notice.getLicense().getFullText(this)));
  }

  /**
   * Uses the notice name as title and the preloaded text as message, and the OK button only
   * dismisses the dialog.
   */
  private void showNoticeDialog(final Pair<Notice, String> noticeEntry) throws Exception {
    final Notice notice = noticeEntry.first;
    final String licenseText = noticeEntry.second;
    new AlertDialog.Builder(this, StyleIds.dialogTheme).setTitle(notice.getName()).setMessage(licenseText).setPositiveButton(
        PurpleSettingKeys.dialogOk, (dialog, which) -> dialog.dismiss()).show();
  }

  /**
   * Runs as the fromCallable body, so the raw files are parsed on the scheduler given to
   * subscribeOn.
   */
  private List loadNotices() throws Exception {
    return buildNotices(getResources());
  }

  /**
   * Runs on the main thread, as observeOn in onCreate arranges, so the adapter is updated from the
   * UI thread.
   */
  private void showNotices(final List notices) throws Exception {
    noticeAdapter.setNotices(notices);
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    copyrightView = ViewUtils.findView(this, KioskViewIds.copyrightText);
    final SpannableString copyright = new SpannableString(
        getString(PurpleSettingKeys.copyrightFormat, new GregorianCalendar().get(Calendar.YEAR)));
    LinkifyCompat.addLinks(copyright, Linkify.WEB_URLS);
    LinkUtils.styleLinks(this, copyright);
    copyrightView.setText(copyright);
    // Without a movement method, the link spans would not respond to taps.
    copyrightView.setMovementMethod(new LinkMovementMethod());
    summaryView = ViewUtils.findView(this, KioskViewIds.summaryText);
    noticesList = ViewUtils.findView(this, KioskViewIds.noticesRecycler);
    noticesList.setHasFixedSize(true);
    noticesList.setLayoutManager(new LinearLayoutManager(this));
    noticesList.setScrollbarFadingEnabled(true);
    noticesList.setAdapter(noticeAdapter);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.t(true);
      setTitleRes(PurpleSettingKeys.appInfoTitle);
    }
    if (toolbar != null) {
      final int themeColor = ColorUtils.withAlpha(ContextCompat.getColor(this, ColorIds.toolbarBackground), 1.0f);
      toolbar.setBackgroundColor(themeColor);
    }
    // Load the license text of a clicked notice off the main thread, then show it in a dialog.
    clickDisposable = noticeAdapter.getNoticeClicks()
        .observeOn(io.reactivex.n0.a.c())
        .flatMap(notice -> createNoticeEntry(notice))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(noticeEntry -> showNoticeDialog(noticeEntry));
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On an early return nothing else is set up, so noticeAdapter stays null and onDestroy finds
    // no disposables.
    if (resolveOrientationLock()) {
      return;
    }
    noticeAdapter = new NoticeAdapter(this);
    // This triggers onContentChanged, which sets summaryView, so the summary can only be set after
    // this call.
    setContentView(LayoutIds.activityAppInfo);
    if (toolbar != null) {
      final int themeColor = ColorUtils.withAlpha(ContextCompat.getColor(this, ColorIds.toolbarBackground), 1.0f);
      toolbar.setBackgroundColor(themeColor);
    }
    List<NoticeGroup> groups = noticeRepository.getNoticeGroups();
    CharSequence noticeSummary = TextFormatter.formatSummary(this, contentDelegate, groups,
        Collections.emptyList());
    summaryView.setText(noticeSummary);
    // Disposes any earlier load before a new subscription replaces the reference.
    if (loadDisposable != null) {
      loadDisposable.dispose();
      loadDisposable = null;
    }
    loadDisposable = Observable.fromCallable(this::loadNotices)
        .subscribeOn(io.reactivex.n0.a.a())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showNotices,
            throwable -> LOG3.warn("Error loading notices: {}", throwable.getMessage(), throwable));
  }

  @Override
  protected void onDestroy() {
    // Disposing here stops click and load results from reaching views after the activity is
    // destroyed.
    if (clickDisposable != null) {
      clickDisposable.dispose();
      clickDisposable = null;
    }
    if (loadDisposable != null) {
      loadDisposable.dispose();
      loadDisposable = null;
    }
    super.onDestroy();
  }

  /**
   * Any failure in opening or parsing is logged and yields an empty collection, so one bad raw
   * file drops only its own notices; try-with-resources closes the stream in both cases.
   */
  private static Collection<Notice> readNoticesFromRaw(final Resources resources, final int rawId) {
    try (final InputStream in = resources.openRawResource(rawId)) {
      return NoticesXmlParser.parse(in).getNotices();
    } catch (Exception e) {
      LOG3.error("Error loading notices: {}", e, e);
    }
    return Collections.emptyList();
  }

  /**
   * Static, so the static parser and the instance's load error handler share it.
   */
  private static final Logger LOG3 = LoggerFactory.getLogger(AppInfoActivity.class);
}

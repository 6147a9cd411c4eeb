/*
 * Lets the user pick one or more videos, first from a list of albums and then from the videos in
 * one album, and passes the choice to the next screen chosen by the intent action. The action
 * given to start() sets single or multi mode, the background, and whether MP4 files are left out.
 * AlbumLoader and MediaLoader run as async tasks and call back into onAlbumsLoaded and
 * onMediaLoaded, which swap the RecyclerView adapter between albums and videos. In multi mode,
 * selectedItemMap, keyed by file path, holds the selection: onVideoItemClick edits it,
 * toggleSelectButton shows it, and returnSelectedList sends it on. A system file picker is a
 * second source; its result arrives in onActivityResult and takes the same nextResultAction path.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.matrixad.ads.nativead.NativeAdView;
import com.android.matrixad.ads.nativead.template.NativeAdViewBuilder;
import com.android.matrixad.ads.nativead.template.NativeAdLayoutType;
import com.android.matrixad.utils.AdUnitUtils;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.choosemedia.adapters.ChooseAlbumAdapter;
import com.pribelio.videotomp3.videotrimmer.choosemedia.adapters.ChooseVideoAdapter;
import com.pribelio.videotomp3.videotrimmer.config.AdUnitIds;
import com.pribelio.videotomp3.videotrimmer.model.Album;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;
import com.pribelio.videotomp3.videotrimmer.loader.AlbumLoader;
import com.pribelio.videotomp3.videotrimmer.loader.MediaLoader;
import com.pribelio.videotomp3.videotrimmer.loader.MediaScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChooseActivity extends AppCompatActivity implements ChooseAlbumAdapter.AlbumClickListener,
    ChooseVideoAdapter.VideoClickListener, AlbumLoader.AlbumLoadListener, MediaLoader.MediaLoadListener {

  /**
   * Intent actions read in initFunctions and matched again in nextResultAction. Each one picks
   * single or multi mode and the screen that receives the chosen files.
   */
  public static final String ACTION_SINGLE_CHOICE_FOR_TRIM = "single_choice_trim";
  public static final String ACTION_SINGLE_CHOICE_FOR_AUDIO = "single_choice_audio";
  public static final String ACTION_SINGLE_CHOICE_FOR_COMPRESS = "single_choice_compress";
  public static final String ACTION_SINGLE_CHOICE_MP4_EXCLUDED = "single_choice_mp4_excluded";
  public static final String ACTION_MULTI_CHOICE_FOR_COMPRESS = "multi_choice_compress";
  public static final String OUTPUT_SELECTED_LIST = "output_selected_list";

  /**
   * Request codes that let onActivityResult tell a single-file picker result from a multi-file
   * one; requestExternalFileBrowser picks the code.
   */
  private final int BROWSER_SINGLE_FILE_REQUEST_CODE = 11;
  private final int BROWSER_MULTI_FILES_REQUEST_CODE = 22;

  /**
   * Selected videos keyed by path, so the same file can be picked only once. It is created in
   * initFunctions before any loader or toggleSelectButton reads it, passed to MediaLoader, and set
   * to null in onDestroy.
   */
  private Map<String, MediaItem> selectedItemMap;
  /**
   * The loader that is currently running, either for albums or for one album's videos, kept so
   * onDestroy can cancel it.
   */
  private AsyncTask mLoadingTask;

  private ChooseAlbumAdapter mAlbumAdapter;
  private ChooseVideoAdapter mVideoAdapter;
  private RecyclerView mRecyclerViewListItem;
  private AppCompatButton mSelectButton;
  private List<Album> listAlbum;
  private View rootView;
  private View mEmptyView;
  private ProgressBar mProgressBar;
  /**
   * Index of the last album opened, used by showAlbums to scroll back to it when the user returns
   * from the video list.
   */
  private int currentAlbumPosition = 0;
  private Album currentShowingAlbum;
  private String action;

  private boolean isSingleMode = false;
  private boolean isMp4Excluded = false;

  /**
   * Falls back to a new View when nothing has focus, so there is still a view to read a window
   * token from.
   */
  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    View view = activity.getCurrentFocus();
    if (view == null) {
      view = new View(activity);
    }
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Fills the small native ad slot: a 72 dp template that refreshes every 45 seconds, added to the
   * frame after loading starts.
   */
  private void initAds(){
    final FrameLayout frl = findViewById(R.id.frl_ad_small_native_video_to_mp3_1);
    NativeAdView nativeAdView = new NativeAdView(this);
    nativeAdView.setAdUnits(AdUnitUtils.parse(AdUnitIds.get(AdUnitIds.CHOOSE_VIDEO_NATIVE)));
    NativeAdViewBuilder builder = NativeAdViewBuilder.create(this, NativeAdLayoutType.SMALL_NATIVE_1);
    builder.setHeightDp(72);
    builder.setPadding(10, 2, 16, 2);
    builder.setTitleTextSize(16);
    builder.setTextColor(R.color.white);
    builder.setButtonColor(R.color.main_orange);
    builder.setButtonTextSize(14);
    nativeAdView.setNativeContentView(builder.build());
    nativeAdView.setAutoRefreshInSecond(45);
    nativeAdView.loadAd();
    frl.addView(nativeAdView);
  }

  /**
   * Needs initViews to have run first, because it uses mSelectButton and rootView. With no action,
   * or an action that is not listed, isSingleMode stays false and nothing else here changes.
   */
  private void initFunctions() {

    if (getIntent().getAction() != null && !getIntent().getAction().isEmpty()) {
      action = getIntent().getAction();
      // Only the multi-compress action shows the Done button; single modes act as soon as a video
      // is tapped.
      mSelectButton.setVisibility(action.equals(ACTION_MULTI_CHOICE_FOR_COMPRESS) ? View.VISIBLE : View.GONE);

      switch (action) {
        case ACTION_SINGLE_CHOICE_FOR_TRIM:
          isSingleMode = true;

          rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.background_trim_video));
          break;

        case ACTION_SINGLE_CHOICE_FOR_COMPRESS:
          isSingleMode = true;

          rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.background_simple));
          break;

        case ACTION_SINGLE_CHOICE_MP4_EXCLUDED:
          isSingleMode = true;
          // isMp4Excluded is passed to AlbumLoader below, so the album list is built with MP4
          // files left out.
          isMp4Excluded = true;

          rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.background_to_mp4));
          break;

        case ACTION_MULTI_CHOICE_FOR_COMPRESS:
          isSingleMode = false;

          rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.background_simple));
          break;

        case ACTION_SINGLE_CHOICE_FOR_AUDIO:
          isSingleMode = true;

          rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.background_vid_to_mp3));
          break;
      }
    }

    // The map must exist before toggleSelectButton reads its size and before MediaLoader receives
    // it.
    selectedItemMap = new HashMap<>();
    mLoadingTask = new AlbumLoader(this, this, isMp4Excluded).execute();

    toggleSelectButton();

    mSelectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        returnSelectedList();
      }
    });
  }

  private void initToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
  }

  private void initViews() {
    mRecyclerViewListItem = findViewById(R.id.list_select_media);
    mSelectButton = findViewById(R.id.button_select_media);
    mProgressBar = findViewById(R.id.progress_bar);
    mEmptyView = findViewById(R.id.empty_layout);
    rootView = findViewById(R.id.root_view);
  }

  /**
   * An empty list does nothing. Single-choice actions use only the first item; only the
   * multi-compress action passes on the whole list.
   */
  private void nextResultAction(final ArrayList<MediaItem> items) {
    if (items.size() <= 0) {
      return;
    }
    switch (action) {
      case ACTION_SINGLE_CHOICE_FOR_TRIM:
        TrimCompressActivity.start(this, items.get(0).getPath(), true);
        break;

      case ACTION_SINGLE_CHOICE_FOR_COMPRESS:
        TrimCompressActivity.start(this, items.get(0).getPath(), false);
        break;

      case ACTION_SINGLE_CHOICE_FOR_AUDIO:
        VidToAudioActivity.start(this, items.get(0).getPath());
        break;

      case ACTION_SINGLE_CHOICE_MP4_EXCLUDED:
        // Any case of the suffix opens the dialog: "clip.mp4" and "clip.MP4" alike.
        if (items.get(0).getPath().toLowerCase().endsWith(".mp4")) {
          // The positive button sends the MP4 to the trim screen instead; the negative button only
          // closes the dialog and the user stays on this screen.
          new AlertDialog.Builder(ChooseActivity.this)
              .setMessage(R.string.the_selected_file_is_in_mp4_format)
              .setPositiveButton(R.string.title_trim_this_video, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  TrimCompressActivity.start(ChooseActivity.this, items.get(0).getPath(), true);
                }
              })
              .setNegativeButton(R.string.title_cancel, null)
              .create()
              .show();
        } else {
          VidToMp4Activity.start(this, items.get(0).getPath());
        }
        break;

      case ACTION_MULTI_CHOICE_FOR_COMPRESS:
        MultiCompressActivity.start(this, items);
        break;
    }
  }

  private void requestExternalFileBrowser() {
    int browserRequestCode;
    Intent intent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      browserRequestCode = BROWSER_SINGLE_FILE_REQUEST_CODE;
      intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      intent.setType("video/*");
      if (action.equals(ACTION_MULTI_CHOICE_FOR_COMPRESS)) {
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        browserRequestCode = BROWSER_MULTI_FILES_REQUEST_CODE;
      }
    } else {
      browserRequestCode = BROWSER_SINGLE_FILE_REQUEST_CODE;
      intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("*/*");
    }
    startActivityForResult(intent, browserRequestCode);
  }

  /**
   * Sends every selected item on, in the map's iteration order, then closes this screen.
   */
  private void returnSelectedList() {
    nextResultAction(new ArrayList<>(selectedItemMap.values()));
    finish();
  }

  /**
   * Builds a new album adapter each time from listAlbum, which onAlbumsLoaded must already have
   * set, and restores the scroll position of the last album opened.
   */
  private void showAlbums() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(R.string.title_choose_video);
    }
    mAlbumAdapter = new ChooseAlbumAdapter(this, listAlbum, this);
    mRecyclerViewListItem.setAdapter(mAlbumAdapter);
    mRecyclerViewListItem.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerViewListItem.scrollToPosition(currentAlbumPosition);
  }

  /**
   * Remembers the album so that changing the view mode can reload it. The result arrives in
   * onMediaLoaded, which swaps in the video adapter.
   */
  private void showVideos(final Album album) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(R.string.videos);
    }
    this.currentShowingAlbum = album;
    mLoadingTask =
        new MediaLoader(this, this, selectedItemMap, MediaLoader.MediaType.VIDEOS_FROM_ALBUMS)
            .execute(currentShowingAlbum);
  }

  public static void start(Context context, String action) {
    Intent intent = new Intent(context, ChooseActivity.class);
    intent.setAction(action);
    context.startActivity(intent);
  }

  /**
   * The label gets the current count and the limit of 10; for example, 3 selected gives the values
   * 3 and 10. The button is enabled only while at least one item is selected, and the count is
   * copied into the video adapter when it exists.
   */
  private void toggleSelectButton() {
    mSelectButton.setText(String.format(Locale.getDefault(), getString(R.string.done_d_d),
        selectedItemMap.size(), 10));

    if (selectedItemMap.size() > 0) {
      mSelectButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.background_orange));
      mSelectButton.setEnabled(true);
    } else {
      mSelectButton.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
      mSelectButton.setEnabled(false);
    }

    if (mVideoAdapter != null) {
      mVideoAdapter.selectedCount = selectedItemMap.size();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    ArrayList<MediaItem> items;
    switch (requestCode) {

      // A single file path is resolved from the returned Uri and scanned into a MediaItem; an
      // empty path or a null item ends handling quietly.
      case BROWSER_SINGLE_FILE_REQUEST_CODE:
        if (resultCode == Activity.RESULT_OK && data.getData() != null &&
            data.getData().getPath() != null) {

          final String path = FileUtils.getPath(this, data.getData());
          if (TextUtils.isEmpty(path)) {
            return;
          }
          final MediaItem item = MediaScanner.loadAudio(path);
          if (item == null) {
            return;
          }
          items = new ArrayList<>
              (Collections.singletonList(item));
        } else {
          return;
        }
        break;

      case BROWSER_MULTI_FILES_REQUEST_CODE:
        // Multiple picks come back as ClipData. Their paths are scanned together, and if no item
        // results the request ends with nothing opened.
        if (resultCode == Activity.RESULT_OK && data != null && data.getClipData() != null) {
          List<MediaItem> list = MediaScanner.loadFiles(FileUtils.getPaths(this, data.getClipData()));
          if (list.size() <= 0) {
            return;
          }
          items = new ArrayList<>(list);
        } else {
          return;
        }
        break;

      default:
        return;
    }
    // Unlike returnSelectedList, this does not finish the activity, so the chooser stays on the
    // back stack.
    this.nextResultAction(items);
  }

  /**
   * The position is saved after loading starts; showAlbums reads it only on the way back.
   */
  @Override public void onAlbumItemClicked(Album album, int position) {
    showVideos(album);
    currentAlbumPosition = position;
  }

  @Override public void onAlbumPreload() {
    mProgressBar.setVisibility(View.VISIBLE);
  }

  @Override public void onAlbumsLoaded(List<Album> albums) {
    mProgressBar.setVisibility(View.GONE);
    this.listAlbum = albums;
    // INVISIBLE rather than GONE, so hiding the empty view keeps its space in the layout.
    mEmptyView.setVisibility(albums.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    showAlbums();
  }

  /**
   * Back goes through the same path as the toolbar close button, so from a video list it returns
   * to the albums and does not leave.
   */
  @Override public void onBackPressed() {
    onSupportNavigateUp();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose);
    initToolbar();
    initViews();
    initFunctions();
    initAds();
  }

  /**
   * Rebuilt after each invalidateOptionsMenu call. Search shows only on a video list in view mode
   * 1, the view mode item only on a video list, and the external browser only in single mode.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_select_video, menu);
    MenuItem itemSearch = menu.findItem(R.id.action_search);
    MenuItem itemViewMode = menu.findItem(R.id.action_view_mode);
    MenuItem itemMore = menu.findItem(R.id.action_browse_external_file);
    boolean isVideosList = mRecyclerViewListItem.getAdapter() instanceof ChooseVideoAdapter;
    itemViewMode.setVisible(isVideosList);
    // Search filters go to mVideoAdapter, which is set whenever the adapter in place is a
    // ChooseVideoAdapter.
    itemSearch.setVisible(isVideosList && AppPreferences.getInstance().getViewMode() == 1);

    if (isVideosList) {
      SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
      final SearchView searchView = (SearchView) itemSearch.getActionView();
      if (searchManager != null) {
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
      }
      searchView.setMaxWidth(Integer.MAX_VALUE);
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
          mVideoAdapter.getFilter().filter(s);
          return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
          mVideoAdapter.getFilter().filter(s);
          return false;
        }
      });
    }
    itemMore.setVisible(isSingleMode);

    return true;
  }

  /**
   * cancel(true) allows the running loader thread to be interrupted. The map is cleared after
   * that.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (mLoadingTask != null) {
      mLoadingTask.cancel(true);
    }
    selectedItemMap = null;
  }

  /**
   * Refreshes the menu so the search and view mode items match the video list. The new adapter
   * starts with the current selection count.
   */
  @Override public void onMediaLoaded(List<MediaItem> items) {
    mProgressBar.setVisibility(View.GONE);
    invalidateOptionsMenu();
    mVideoAdapter = new ChooseVideoAdapter(this, items, this, isSingleMode);
    mVideoAdapter.selectedCount = selectedItemMap.size();
    mRecyclerViewListItem.setAdapter(mVideoAdapter);

    // View mode 1 uses a plain list and 2 a grid of 3 columns. Any other value keeps the layout
    // manager already in place.
    if (AppPreferences.getInstance().getViewMode() == 1) {
      mRecyclerViewListItem.setLayoutManager(new LinearLayoutManager(this));
    } else if (AppPreferences.getInstance().getViewMode() == 2) {
      GridLayoutManager manager = new GridLayoutManager(this, 3);
      manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // Items whose view type is 3 span all three columns; the rest take one cell each. For
          // example, a type 3 item at position 0 fills the first row.
          return mVideoAdapter.getItemViewType(position) == 3 ? 3 : 1;
        }
      });
      mRecyclerViewListItem.setLayoutManager(manager);
    }
  }

  @Override public void onMediaPreload() {
    mProgressBar.setVisibility(View.VISIBLE);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_view_mode:
        // The popup is anchored to the toolbar view of the menu item, and choosing the mode
        // already in use returns without reloading.
        final View menuItemView = findViewById(R.id.action_view_mode);
        PopupMenu popupMenu = new PopupMenu(ChooseActivity.this, menuItemView);
        popupMenu.inflate(R.menu.menu_list_mode);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
              case R.id.action_list_mode:
                if (AppPreferences.getInstance().getViewMode() == 1) {
                  return true;
                }
                AppPreferences.getInstance().setViewMode(1);
                // Saving the mode first means the reload, through onMediaLoaded, picks the new
                // layout manager.
                showVideos(currentShowingAlbum);
                break;

              case R.id.action_grid_mode:
                if (AppPreferences.getInstance().getViewMode() == 2) {
                  return true;
                }
                AppPreferences.getInstance().setViewMode(2);
                showVideos(currentShowingAlbum);
                break;
            }
            return true;
          }
        });

        popupMenu.show();
        break;

      case R.id.action_browse_external_file:
        requestExternalFileBrowser();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * When a video list is showing, this goes back to the albums, rebuilds the menu and hides the
   * keyboard that search may have opened; otherwise it closes the screen.
   */
  @Override public boolean onSupportNavigateUp() {
    if (mRecyclerViewListItem.getAdapter() instanceof ChooseVideoAdapter) {
      showAlbums();
      invalidateOptionsMenu();
      hideKeyboard(ChooseActivity.this);
    } else {
      finish();
    }
    return super.onSupportNavigateUp();
  }

  /**
   * In single mode one tap sends the item on at once. In multi mode the selection holds at most 10
   * items.
   */
  @Override
  public void onVideoItemClick(MediaItem mediaItem) {
    if (isSingleMode) {
      nextResultAction(new ArrayList<>(Collections.singletonList(mediaItem)));
    } else {
      if (selectedItemMap.size() > 10) {
        return;
      }
      // A newly selected item is added while fewer than 10 are chosen; otherwise it is deselected
      if (!selectedItemMap.containsKey(mediaItem.getPath()) && mediaItem.isSelected()) {
        // The limit is checked before adding. For example, with 10 already chosen a new tap adds
        // nothing, but the button is still refreshed below.
        if (selectedItemMap.size() < 10) {
          selectedItemMap.put(mediaItem.getPath(), mediaItem);
          currentShowingAlbum.selectedCount++;
        }
      } else {
        // Each removal lowers the open album's own count of selected videos, which is kept next to
        // the global map.
        selectedItemMap.remove(mediaItem.getPath());
        currentShowingAlbum.selectedCount--;
      }
      toggleSelectButton();
    }
  }
}

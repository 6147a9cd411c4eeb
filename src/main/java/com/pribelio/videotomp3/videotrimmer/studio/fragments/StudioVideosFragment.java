/*
 * Lists saved video files using the same flow as the MP3 page. Once the view exists, a MediaLoader
 * fills a StudioMediaAdapter, and this fragment answers the adapter's play, share, delete and
 * rename callbacks. Besides the first load from onViewCreated, the list reloads when
 * onActivityResult reports request code 11 with result code 12.
 */
package com.pribelio.videotomp3.videotrimmer.studio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.activities.VideoPlayerActivity;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.studio.adapters.StudioMediaAdapter;
import com.pribelio.videotomp3.videotrimmer.loader.MediaLoader;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ShareBottomSheetDialog;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.MediaFileStore;
import com.pribelio.videotomp3.videotrimmer.utils.ShareType;

import java.io.File;
import java.util.List;

public class StudioVideosFragment extends Fragment implements MediaLoader.MediaLoadListener, StudioMediaAdapter.MediaItemListener {
    private RecyclerView mListVideos;
    private ProgressBar progressBar;
    private MediaLoader loadMediaTask;
    private View empty;
    private StudioMediaAdapter mediaAdapter;

    /**
     * Cancels any earlier task first, so a reload from onActivityResult does not leave two loads
     * delivering results.
     */
    private void loadMedia() {
        if (loadMediaTask != null) {
            loadMediaTask.cancel(true);
        }
        loadMediaTask = new MediaLoader(getActivity(), this, null, MediaLoader.MediaType.VIDEOS_FROM_PATH);
        loadMediaTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only this exact pair of codes reloads the list; the call still goes to the superclass
        // for every result.
        if (requestCode == 11 && resultCode == 12) {
            loadMedia();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio_videos, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels the load because its callbacks use views found in onViewCreated, and those
        // belong to the destroyed layout.
        super.onDestroyView();
        if (loadMediaTask != null) {
            loadMediaTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(MediaItem item) {
        VideoPlayerActivity.startPlayer(getActivity(), item);
    }

    /**
     * Returns FileUtils.deleteFile's result. On false the adapter shows an error toast and keeps
     * the row.
     */
    @Override
    public boolean onItemDeleteConfirmed(MediaItem item) {
        return FileUtils.deleteFile(item.getPath());
    }

    /**
     * Builds the target from the parent folder, File.separator, the new base name and the old
     * extension taken from the last dot. Example: "/movies/clip.mp4" with "trip" gives
     * "/movies/trip.mp4". An existing target or an empty name returns false with no change on
     * disk, which makes the adapter shake the dialog. On success the item takes the new name and
     * path, and the new path is added to MediaFileStore as video.
     */
    @Override
    public boolean onItemRenameConfirmed(MediaItem item, String newName) {
        File file = new File(item.getPath());
        String parentPath = file.getParent();

        int dotIndex = item.getPath().lastIndexOf(".");
        String ext = item.getPath().substring(dotIndex, item.getPath().length());
        File newFile = new File(parentPath + File.separator + newName + ext);
        if (!newFile.exists() && !newName.isEmpty()) {
            boolean result = file.renameTo(newFile);
            if (result) {
                item.setName(newFile.getName());
                item.setPath(newFile.getAbsolutePath());
                MediaFileStore.addVideo(getActivity(), item.getPath());
            }
            return result;
        }
        return false;
    }

    /**
     * A new adapter is built for each non-empty result. An empty list shows the empty view and
     * takes away the rows of an earlier load.
     */
    @Override
    public void onMediaLoaded(List<MediaItem> list) {
        progressBar.setVisibility(View.INVISIBLE);
        if (list.size() > 0) {
            empty.setVisibility(View.GONE);
            // The new adapter creates and loads its own native ad.
            mediaAdapter = new StudioMediaAdapter(getActivity(), list, this);
            mListVideos.setAdapter(mediaAdapter);
            mListVideos.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            mListVideos.setAdapter(null);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMediaPreload() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShareClicked(MediaItem item) {
        // The share sheet gets the file path, tagged as video.
        ShareBottomSheetDialog.show(getContext(), ShareType.ShareMediaType.TYPE_VIDEO, item.getPath());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListVideos = view.findViewById(R.id.studio_list_videos);
        progressBar = view.findViewById(R.id.studio_progress);
        empty = view.findViewById(R.id.studio_empty);
        loadMedia();
    }
}

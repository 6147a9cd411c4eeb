/*
 * Lists saved MP3 files and handles actions on them. onViewCreated finds the list, progress and
 * empty views, then starts a MediaLoader. The loader's onMediaPreload and onMediaLoaded callbacks
 * toggle the progress bar and then either build a StudioMediaAdapter or show the empty view. As
 * the adapter's listener, this fragment plays, shares, deletes and renames files, and the adapter
 * updates its rows only when delete or rename returns true.
 */
package com.pribelio.videotomp3.videotrimmer.studio.fragments;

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
import com.pribelio.videotomp3.videotrimmer.activities.Mp3PlayerActivity;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.studio.adapters.StudioMediaAdapter;
import com.pribelio.videotomp3.videotrimmer.loader.MediaLoader;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ShareBottomSheetDialog;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.MediaFileStore;
import com.pribelio.videotomp3.videotrimmer.utils.ShareType;

import java.io.File;
import java.util.List;

public class StudioMp3Fragment extends Fragment implements MediaLoader.MediaLoadListener, StudioMediaAdapter.MediaItemListener {
    private RecyclerView mListMp3s;
    private ProgressBar progressBar;
    private MediaLoader loadMediaTask;
    private View empty;

    private StudioMediaAdapter musicAdapter;

    /**
     * Cancels any running load before starting another, so loadMediaTask holds only the latest
     * task.
     */
    private void loadMedia() {
        if (loadMediaTask != null) {
            loadMediaTask.cancel(true);
        }
        loadMediaTask = new MediaLoader(getActivity(), this, null, MediaLoader.MediaType.MP3_FROM_PATH);
        loadMediaTask.execute();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio_mp3, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending load whose callbacks would use the progress bar, empty view and list of
        // the layout just destroyed.
        if (loadMediaTask != null) {
            loadMediaTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(MediaItem item) {
        Mp3PlayerActivity.startPlayer(getActivity(), item);
    }

    @Override
    public boolean onItemDeleteConfirmed(MediaItem item) {
        return FileUtils.deleteFile(item.getPath());
    }

    /**
     * Keeps the folder and the old extension and replaces only the base name. Example:
     * "/music/song.mp3" renamed to "live" targets "/music/live.mp3". If that file exists or the
     * name is empty, the method returns false without touching the disk. After a successful rename
     * the item gets the new file name and path, and the new path is added to MediaFileStore as
     * audio.
     */
    @Override
    public boolean onItemRenameConfirmed(MediaItem item, String newName) {
        File file = new File(item.getPath());
        String parentPath = file.getParent();

        int dotIndex = item.getPath().lastIndexOf(".");
        String ext = item.getPath().substring(dotIndex, item.getPath().length());
        File newFile = new File(parentPath + "/" + newName + ext);
        if (!newFile.exists() && !newName.isEmpty()) {
            boolean result = file.renameTo(newFile);
            if (result) {
                item.setName(newFile.getName());
                item.setPath(newFile.getAbsolutePath());
                MediaFileStore.addAudio(getActivity(), item.getPath());
            }
            return result;
        }
        return false;
    }

    @Override
    public void onMediaLoaded(List<MediaItem> list) {
        progressBar.setVisibility(View.INVISIBLE);
        if (list.size() > 0) {
            empty.setVisibility(View.GONE);
            // Each non-empty result gets a new adapter, which starts its own ad load.
            musicAdapter = new StudioMediaAdapter(getActivity(), list, this);
            mListMp3s.setAdapter(musicAdapter);
            mListMp3s.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMediaPreload() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShareClicked(MediaItem item) {
        ShareBottomSheetDialog.show(getContext(), ShareType.ShareMediaType.TYPE_AUDIO, item.getPath());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListMp3s = view.findViewById(R.id.studio_list_mp3);
        progressBar = view.findViewById(R.id.studio_progress);
        empty = view.findViewById(R.id.studio_empty);

        loadMedia();
    }
}

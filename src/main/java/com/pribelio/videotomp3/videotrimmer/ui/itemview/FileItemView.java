/*
 * Base FrameLayout for result rows; each subclass exposes the input and output file paths it
 * represents as string lists.
 */
package com.pribelio.videotomp3.videotrimmer.ui.itemview;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public abstract class FileItemView extends FrameLayout {
    public FileItemView(@NonNull Context context) {
        super(context);
    }

    public abstract ArrayList<String> getInput();

    public abstract ArrayList<String> getOutput();
}

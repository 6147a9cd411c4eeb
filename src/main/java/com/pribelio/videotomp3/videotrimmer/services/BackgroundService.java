/*
 * Runs a list of ConvertTask conversions off the main thread and reports progress, completion and
 * cancellation to a notification and to bound listeners. startEngine delivers the tasks to
 * onStartCommand, which calls runEngine: it resets the results, creates a new ProgressHandler on
 * the calling thread, and starts a worker that launches the first edit. Each later edit is chained
 * from the engine callback, not from the worker. Callbacks reach the service as handler messages,
 * so onEngineProgress and onEngineFinished run on the handler's thread. Outputs collected in
 * results are published to MediaFileStore on finish, or deleted by stopEngine.
 */
package com.pribelio.videotomp3.videotrimmer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import com.android.video.engine.VideoKit;
import com.pribelio.videotomp3.videotrimmer.task.ConvertTask;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;
import com.pribelio.videotomp3.videotrimmer.utils.AppLog;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.MediaFileStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BackgroundService extends Service {
  /**
   * Index of the batch task now running. startBatch sets it to -1 so that the first runNext moves
   * it to 0.
   */
  private int currentIndex = 0;

  /**
   * Engine for the task running now. Each runEdit replaces it, so stopEngine stops only the
   * current one.
   */
  private VideoKit videoKit;
  /**
   * Handler of the latest run, read by getProgress and stopEngine; each runEngine replaces it.
   */
  private ProgressHandler handler;
  private NotificationHelper notifications;
  /**
   * True from runEngine until finish or stop; a stop intent is acted on only while it is true.
   */
  private boolean running;
  private Thread worker;
  private IBinder binder = new LocalBinder();

  /**
   * One EditResult per started task, added before the engine runs, so a stopped run still lists
   * its partial outputs for deleteOutputs.
   */
  private final ArrayList<EditResult> results = new ArrayList<>();
  private final ArrayList<BackgroundCallback> listeners = new ArrayList<>();

  public static void launchService(Context context) {
    Intent intent = new Intent(context, BackgroundService.class);
    context.startService(intent);
  }

  public static void startEngine(Context context, ArrayList<ConvertTask> inputData) {
    Intent intent = new Intent(context, BackgroundService.class);
    intent.putParcelableArrayListExtra("input_data", inputData);
    intent.setAction("com.pribelio.videotomp3.videotrimmer.services.ACTION_START_ENGINE");
    context.startService(intent);
  }

  /**
   * Used by the progress notification's action; the service ignores it when no run is active.
   */
  public static Intent createStopIntent(Context context) {
    Intent stopServiceIntent = new Intent(context, BackgroundService.class);
    stopServiceIntent.setAction("com.pribelio.videotomp3.videotrimmer.services.ACTION_STOP_ENGINE");
    return stopServiceIntent;
  }

  private void createNotifications() {
    notifications = new NotificationHelper(this);
  }

  private void deleteOutputs() {
    for (EditResult item : results) {
      if (FileUtils.isFileExists(item.getPath())) {
        FileUtils.deleteFile(item.getPath());
      }
    }
  }

  private void publishResults() {
    for (EditResult item : results) {
      boolean isVideo = item.isVideo();
      String path = item.getPath();
      if (isVideo) {
        MediaFileStore.addVideo(this, path);
      } else {
        MediaFileStore.addAudio(this, path);
      }
    }
  }

  /**
   * Builds one engine run from a task and starts it. The audio branch passes the task's codec,
   * effect and tag values and an output path made from the task name and extension. The video
   * branch picks an output path by task type and passes bitrate and resolution only when they are
   * positive.
   */
  private void runEdit(ConvertTask input, VideoKit.c_2 callback) {
    AppLog.log("executorEditData : " + input);
    VideoKit.b builder = new VideoKit.b(this);
    builder.n(input.getInputPath());
    builder.j(input.getStartTime());
    builder.q(input.getEndTime());
    builder.p(input.getDuration());

    EditResult result = new EditResult(input.getInputPath());
    if (input.isExtractAudio()) {
      builder.h(true);
      builder.b(input.getAudioConfig().getCodec());
      builder.c(input.getAudioConfig().getBitrate());
      builder.i(input.getAudioConfig().getSampleRate());
      builder.r(input.getAudioConfig().getChannels());

      builder.d(input.getAudioEffect().getFadeIn());
      builder.e(input.getAudioEffect().getFadeOut());
      builder.f(input.getAudioEffect().getSpeed());
      // Volume is a percentage turned into a factor: 80 becomes 0.8 and 150 becomes 1.5.
      builder.g(input.getAudioEffect().getVolume() / 100f);
      builder.s(input.getAudioTag().getTitle(), input.getAudioTag().getArtist(), input.getAudioTag().getAlbum(),
        input.getAudioTag().getGenre());

      String output = FileUtils.createAudioOutputPath(input.getOutputName(), input.getAudioEffect().getExtension());
      builder.o(output);
      result.setPath(output);
      result.setAudio(true);
    } else {
      String output;
      // Trim is checked before compress, so a task flagged as both gets the trim path and only the
      // trimmed mark.
      if (input.isTrim()) {
        output = FileUtils.createTrimOutputPath();
        result.setTrimmed(true);
      } else if (input.isCompress()) {
        output = FileUtils.createCompressOutputPath();
        result.setCompressed(true);
      } else {
        output = FileUtils.createVideoOutputPath();
      }
      builder.o(output);
      result.setPath(output);
      if (input.getVideoBitrate() > 0) {
        builder.m(input.getVideoBitrate());
      }
      if (input.getResolution() > 0) {
        builder.l(input.getResolution());
      }
    }
    builder.k(callback);
    videoKit = builder.a();
    videoKit.setDebug(false);
    // Added before executor so that deleteOutputs knows the path even if the run is stopped
    // midway.
    results.add(result);
    videoKit.executor();
  }

  /**
   * Advances to the next task or, once past the last one, posts the finished message. Each task
   * gets an equal slice of the total: with 4 tasks the slice is 25, so engine progress 40 on the
   * third task (index 2) reports 50 + 0.4 * 25 = 60.
   */
  private void runNext(final ProgressHandler handler, final List<ConvertTask> inputList) {
    currentIndex++;
    if (currentIndex == inputList.size()) {
      handler.sendFinished(true);
    } else {
      // each input gets an equal share of the overall progress
      final float divideRatio = 100f / inputList.size();
      final float base = divideRatio * currentIndex;
      VideoKit.c_2 videoEditCallback = new VideoKit.c_2() {
        @Override
        public void b(int progress) {
          if (handler.isActive()) {
            handler.reportProgress((int) (base + progress / 100f * divideRatio));
          }
        }

        @Override
        public void a() {
          // The active check ends the chain once stopEngine has deactivated this handler.
          if (handler.isActive()) {
            runNext(handler, inputList);
          }
        }
      };

      runEdit(inputList.get(currentIndex), videoEditCallback);
    }
  }

  private void startBatch(final ProgressHandler handler, final List<ConvertTask> inputList) {
    currentIndex = -1;
    runNext(handler, inputList);
  }

  /**
   * With a single task the engine's progress is reported unchanged, and a() sends the finished
   * message.
   */
  private void runSingle(final ProgressHandler handler, ConvertTask inputData) {
    VideoKit.c_2 videoEditCallback = new VideoKit.c_2() {
      @Override
      public void b(int progress) {
        if (handler.isActive()) {
          handler.reportProgress(progress);
        }
      }

      @Override
      public void a() {
        if (handler.isActive()) {
          handler.sendFinished(true);
        }
      }
    };
    runEdit(inputData, videoEditCallback);
  }

  private void runEngine(final List<ConvertTask> inputList) {
    results.clear();
    running = true;
    // The handler is bound to the thread that calls runEngine, so its messages come back there.
    // The local copy keeps this run's callbacks on this run's handler even after a later run
    // replaces the field.
    final ProgressHandler current = handler = new ProgressHandler(this);
    worker = new Thread(new Runnable() {
      @Override
      public void run() {
        // A single task runs directly and more go through the batch chain; onStartCommand never
        // passes an empty list.
        if (inputList.size() == 1) {
          runSingle(current, inputList.get(0));
        } else {
          startBatch(current, inputList);
        }
      }
    });
    worker.start();
    // Shown right after the worker starts; it stays indeterminate until the first progress
    // message.
    notifications.showProgressNotification();
  }

  private void onEngineProgress(int progress) {
    notifications.updateProgressNotification(progress);
    for (BackgroundCallback item : listeners) {
      item.onBackgroundProgressChanged(progress);
    }
  }

  /**
   * Listeners receive the service's own results list, which the next runEngine clears. The result
   * notification gets a copy of it.
   */
  private void onEngineFinished(boolean success) {
    running = false;
    if (success) {
      notifications.showResultNotification(results);
    } else {
      NotificationHelper.cancelNotification(this);
    }
    for (BackgroundCallback item : listeners) {
      item.onBackgroundFinished(results);
    }
    publishResults();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    createNotifications();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && "com.pribelio.videotomp3.videotrimmer.services.ACTION_START_ENGINE".equals(intent.getAction())) {
      List<ConvertTask> inputData = intent.getParcelableArrayListExtra("input_data");
      if (inputData != null && inputData.size() > 0) {
        runEngine(inputData);
      }
    } else if (
      intent != null &&
        "com.pribelio.videotomp3.videotrimmer.services.ACTION_STOP_ENGINE".equals(intent.getAction()) &&
        running
    ) {
      // Stop is honoured only while running, so a stop after completion does not delete outputs
      // that were already published.
      stopEngine();
    }
    // START_STICKY lets the system restart the service with a null intent, which both branches
    // above skip.
    return Service.START_STICKY;
  }

  public void stopEngine() {
    // The handler is deactivated before the worker and engine are stopped, so this run's callbacks
    // and queued messages are dropped instead of starting the next task or posting progress.
    running = false;
    if (worker != null) {
      if (handler != null) {
        handler.deactivate();
      }
      if (worker.isAlive()) {
        worker.interrupt();
      }
      if (videoKit != null) {
        videoKit.stop();
      }
    }
    for (BackgroundCallback item : listeners) {
      item.onBackgroundCancel();
    }
    NotificationHelper.cancelNotification(this);
    // Deletes every output recorded so far in this run, finished ones included.
    deleteOutputs();
  }

  public boolean isRunning() {
    return running;
  }

  public int getProgress() {
    // The last value sent, including the slow start ticks; 0 before any run.
    return handler != null ? this.handler.progress : 0;
  }

  public void addListener(BackgroundCallback listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(BackgroundCallback listener) {
    listeners.remove(listener);
  }

  public interface BackgroundCallback {
    void onBackgroundProgressChanged(int progress);

    void onBackgroundFinished(ArrayList<EditResult> results);

    void onBackgroundCancel();
  }

  public class LocalBinder extends Binder {
    public BackgroundService getService() {
      return BackgroundService.this;
    }
  }

  /**
   * Queues progress and finish messages for the thread it was created on, and drops them once
   * deactivated. The service is held only weakly, so pending messages do not keep it alive. Until
   * real progress arrives, it raises progress slowly on a timer.
   */
  private static class ProgressHandler extends Handler {

    private int progress;
    private boolean active;
    private boolean ticking;
    private final WeakReference<BackgroundService> serviceRef;
    // Advances the progress slowly until the engine reports its own progress
    private Runnable tickRunnable = new Runnable() {
      @Override
      public void run() {
        if (ticking) {
          progress++;
          sendProgress(progress);
          // Ticks at 4, 8 … 24 seconds raise progress from 1 to 6. At 6 the timer ends and
          // progress waits for the engine.
          if (progress < 6) {
            postDelayed(this, 4000);
          } else {
            ticking = false;
          }
        }
      }
    };

    private ProgressHandler(BackgroundService service) {
      serviceRef = new WeakReference<>(service);
      active = true;
      ticking = true;
      postDelayed(tickRunnable, 4000);
    }

    private void stopTicking() {
      ticking = false;
      removeCallbacks(tickRunnable);
    }

    private void sendProgress(int progress) {
      Message progressMessage = obtainMessage(10);
      progressMessage.arg1 = progress;
      sendMessage(progressMessage);
    }

    private void sendFinished(boolean isSuccessful) {
      // Stopping the ticks first keeps tick messages from being queued after the finished one.
      stopTicking();
      Message doneMessage = obtainMessage(11);
      doneMessage.arg1 = isSuccessful ? 1 : 0;
      sendMessage(doneMessage);
    }

    private void reportProgress(int progress) {
      // Only rising values pass, so the overall figure never moves back. The first real value
      // above the ticked one also ends the ticks; for example, engine value 2 after tick 3 is
      // ignored.
      if (progress > this.progress) {
        stopTicking();
        this.progress = progress;
        sendProgress(progress);
      }
    }

    private void deactivate() {
      active = false;
    }

    public boolean isActive() {
      return active;
    }

    @Override
    public void handleMessage(Message inputMessage) {
      // After deactivate every queued message is ignored, so a stopped run posts no progress and
      // no result.
      if (!active) {
        return;
      }
      switch (inputMessage.what) {
        case 10:
          int progress = inputMessage.arg1;
          if (serviceRef.get() != null) {
            serviceRef.get().onEngineProgress(progress);
          }
          break;
        case 11:
          boolean isSuccessful = (inputMessage.arg1 == 1);
          if (serviceRef.get() != null) {
            serviceRef.get().onEngineFinished(isSuccessful);
          }
          break;
      }
    }
  }
}

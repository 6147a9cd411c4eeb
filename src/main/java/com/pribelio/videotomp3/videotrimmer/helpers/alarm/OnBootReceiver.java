/*
 * Re-arms the daily alarm through AlarmScheduler.schedule whenever any broadcast reaches this
 * receiver.
 */
package com.pribelio.videotomp3.videotrimmer.helpers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    AlarmScheduler.schedule(context);
  }
}

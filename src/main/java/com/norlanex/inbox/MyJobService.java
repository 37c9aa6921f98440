/*
 * Runs the message sync as a scheduled job off the main thread. onStartJob hands the work to a new
 * HandlerThread and returns true, so the system keeps the job alive until jobFinished is called.
 * The posted task first ensures the twin/data directory exists, then constructs TwinDB, sends
 * pending messages and checks for new ones.
 */
package com.norlanex.inbox;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.db.TwinDB;

import java.io.File;

public class MyJobService extends JobService {

    private static final String TAG = MyJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters params) {

        final HandlerThread handlerThread = new HandlerThread("SomeOtherThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        final Context myService = this;
        handler.post(new Runnable() {

            @Override
            public void run() {
// Create the twin data directory in the external storage.
                try{
                    File directoriotwin = 		new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"twin/data");
                    if (directoriotwin != null && !directoriotwin.exists()){
                        directoriotwin.mkdirs();
                    }

                    new TwinDB(myService);
                    BatchService.ENVIAR_MENSAJES(myService);
                    BatchService.COMPROBAR_Y_RECIBIR_NUEVOS_MENSAJES(myService);
                }
                catch (Exception e) {
                }
                // Reached even after an exception, because the catch swallows it. True asks the
                // scheduler to reschedule the job, and quitSafely then ends the thread's looper.
                jobFinished(params, true);
                handlerThread.quitSafely();
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // True asks the system to reschedule the job when it is stopped before finishing.
        return true;
    }
}

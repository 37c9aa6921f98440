package com.norlanex.inbox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Programa el trabajo en segundo plano:
 * - MyJobService (JobScheduler, periódico y con red): envía los mensajes pendientes y
 *   comprueba si hay mensajes nuevos aunque la aplicación esté cerrada.
 * - AlarmaReceiver (AlarmManager, repetitivo): lanza com.twinmobile.ALARMA_SERVICE, que la
 *   pantalla principal atiende mientras está abierta.
 * Volver a llamarlo sustituye lo programado antes (mismo id de trabajo y mismo PendingIntent).
 */
public class BackgroundHelper {

	static final int JOB_ID_SINCRONIZACION = 1001;

	// 15 minutos: el mínimo que JobScheduler admite para un trabajo periódico
	static final long INTERVALO_SINCRONIZACION = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	public static void initAlarm(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

		try {
			JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			if (jobScheduler != null) {
				JobInfo job = new JobInfo.Builder(JOB_ID_SINCRONIZACION, new ComponentName(appContext, MyJobService.class))
						.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
						.setPeriodic(INTERVALO_SINCRONIZACION)
						.build();
				jobScheduler.schedule(job);
			}
		} catch (Exception e) {
		}

		try {
			AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				Intent intent = new Intent(appContext, AlarmaReceiver.class);
				PendingIntent alarma = PendingIntent.getBroadcast(appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime() + INTERVALO_SINCRONIZACION,
						INTERVALO_SINCRONIZACION,
						alarma);
			}
		} catch (Exception e) {
		}
	}
}

/*
 * Handles incoming SMS broadcasts when the MostrarSMS setting equals 1. Each PDU becomes an
 * SmsMessage, whose sender and body are stored on background threads started one second apart per
 * message, and whose body is scanned for an account-activation code. To store a message, the code
 * cleans the sender number, checks it against the current country's rules, and goes on only for
 * senders found in the address book. It then inserts or updates the conversation in TwinDB and
 * broadcasts UPDATE_CONVERSATION. The static mycontext keeps the latest context for
 * crear_nueva_notificacion, and IConstants.InBox_ID_CURRENT_CONVERSACION is set from a stored
 * conversation while it is zero.
 */
package com.norlanex.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.db.TwinDB;
import com.ixsavio.ActivarCuenta;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.TelefonoService;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Written at the start of every onReceive and read by crear_nueva_notificacion, which takes no
     * context parameter.
     */
    static Context mycontext;

    @Override
    public void onReceive(final Context context, Intent intent) {
        int i = 0;
        try {
            mycontext = context;
            // Any other value of the setting skips all processing, including the activation-code
            // check.
            if (IConstants.getMostrarSMS(mycontext) == 1) {
                SmsMessage[] msgs;
                // The standard pdus extra holds one byte array per message part. A missing extra
                // throws, and the outer catch then ends handling silently.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                msgs = new SmsMessage[pdus.length];
                while (i < msgs.length) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    // Message i is written after a delay of i seconds. For example, the third part
                    // (i = 2) waits 2000 ms before its write thread starts.
                    writeNotificationIN_ToFileConRetraso(context, msgs[i].getDisplayOriginatingAddress(), msgs[i].getDisplayMessageBody(), 1000L * i);
                    try {
                        // The activation code is the last five characters of the activation SMS
                        String value_codigo;
                        String mensajeentrante = msgs[i].getDisplayMessageBody().toUpperCase();
                        // Matching runs on the upper-cased body, so the phrase counts in any
                        // letter case. Both phrases lead to the same way of taking the code.
                        if (mensajeentrante.contains("ACTIVA TU CUENTA CON ")) {
                            value_codigo = mensajeentrante.substring(mensajeentrante.length() - 5);
                            ActivarCuenta.setCodigoActivacion(value_codigo);
                        } else if (mensajeentrante.contains("ACTIVA TU TWIN CON ")) {
                            value_codigo = mensajeentrante.substring(mensajeentrante.length() - 5);
                            ActivarCuenta.setCodigoActivacion(value_codigo);
                        }
                    } catch (Exception e) {
                    }
                    // The increment comes after the inner catch, so a failed code check still
                    // moves on to the next message.
                    i++;
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Starts a thread that sleeps for retraso milliseconds and then calls
     * writeNotificationIN_ToFile, which starts yet another thread. An interrupt only cuts the wait
     * short; the write still happens.
     */
    private void writeNotificationIN_ToFileConRetraso(final Context context, final String in_telefonofrom, final String in_texto_mensaje, final long retraso) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(retraso);
                } catch (InterruptedException e) {
                }
                writeNotificationIN_ToFile(context, in_telefonofrom, in_texto_mensaje);
            }
        }).start();
    }

    /**
     * Runs on its own thread. Every failure, including a database error, ends silently in the
     * final catch, so nothing reaches the caller.
     */
    void writeNotificationIN_ToFile(final Context context, final String in_telefonofrom, final String in_texto_mensaje) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    ContactoVo contactovo;
                    long result_create_conversation;
                    Intent intent_update_conversation;
                    boolean procesar = false;
                    String telefono_bueno = "";
                    // A null sender becomes empty, then dashes and spaces are removed. For
                    // example, "600-11 22" becomes "6001122".
                    String aux_telefono = in_telefonofrom == null ? "" : in_telefonofrom.trim();
                    aux_telefono = aux_telefono.replace("-", "");
                    aux_telefono = aux_telefono.replace(" ", "");
                    // Keeps the cleaned number from before the country check, for use in the
                    // fallback lookup.
                    String telefono_para_novedades = aux_telefono;
                    aux_telefono = TelefonoService.compruebaTelefonoValido(aux_telefono, IConstants.getCurrentPais(context));
                    // [NOK] marks a number that failed the country check. In that case the number
                    // is accepted only if compruebaTelefonoValidoAccesoSinPrefijo returns a
                    // contact, and that contact's phone is used instead.
                    if ("[NOK]".equalsIgnoreCase(aux_telefono)) {
                        contactovo = TelefonoService.compruebaTelefonoValidoAccesoSinPrefijo(telefono_para_novedades, "");
                        if (contactovo != null) {
                            procesar = true;
                            telefono_bueno = contactovo.getTelefono();
                        }
                    } else {
                        procesar = true;
                        telefono_bueno = aux_telefono;
                    }
                    if (procesar) {
                        TwinDB twindb;
                        String texto_mensaje = in_texto_mensaje;
                        MessageIN NewMESSAGE = new MessageIN();
                        if (texto_mensaje == null) {
                            texto_mensaje = "";
                        }
                        NewMESSAGE.setMensaje(texto_mensaje.trim());
                        NewMESSAGE.setTelefono(telefono_bueno);
                        NewMESSAGE.setTipoMensaje(1);
                        // The address book is loaded on demand when the cached copy is null,
                        // before the sender is looked up.
                        if (IConstants.AGENDA_CONTACTOS_TELEFONO == null) {
                            UserService.retriveAgendaContactos(context, false);
                        }
                        ContactoVo contactoagenda = UserService.getContacto(context, telefono_bueno);
                        // Senders not found in the address book are dropped: no conversation is
                        // stored and no broadcast is sent.
                        if (contactoagenda != null) {
                            SMSReceiver.this.loadNotifcationListFromFile(context);
                            Message newmessage = new Message();
                            newmessage.setIdmensaje(UtilsService.getUniqueIdentifier());
                            // The timestamp uses the pattern yyyy/MM/dd HH:mm:ss, the same one
                            // crear_nueva_notificacion parses.
                            newmessage.setDateAndTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                            newmessage.setTexto(TextService.ReemplazarEmoticonosTextoPorImagenes(NewMESSAGE.getMensaje()));
                            newmessage.setInOut(1);
                            newmessage.setEstadoEntrega(1);
                            twindb = new TwinDB(context);
                            long internaInBox_ID_CURRENT_CONVERSACION;
                            // The group id, name and contacts of NewMESSAGE are never set in this
                            // method, so both the lookup and the stored record use whatever
                            // MessageIN holds for them by default.
                            Notification new_notif_new = twindb.recuperaNotificacion(NewMESSAGE.getTelefono(), NewMESSAGE.getIdgrupo());
                            long new_notif_id;
                            // No record exists yet, so a new one is built. It takes the
                            // address-book name, is marked incoming and unread, and is inserted
                            // together with the message.
                            if (new_notif_new == null) {
                                Notification new_notif_new3 = new Notification();
                                new_notif_new3.setTelefono(NewMESSAGE.getTelefono());
                                new_notif_new3.setNombre(NewMESSAGE.getNombre());
                                if (contactoagenda != null) {
                                    new_notif_new3.setNombre(contactoagenda.getNombre());
                                    UserService.actualizaTodaInfoUser(context);
                                }
                                new_notif_new3.setIdgrupo(NewMESSAGE.getIdgrupo());
                                new_notif_new3.setContactos(NewMESSAGE.getContactos());
                                new_notif_new3.setMensaje(newmessage.getTexto());
                                new_notif_new3.setDateAndTime(newmessage.getDateAndTime());
                                new_notif_new3.setInOut(1);
                                new_notif_new3.setEstadoLeido(0);
                                new_notif_new3.setTipoNotification(NewMESSAGE.getTipoMensaje());
                                result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new3, newmessage);
                                // A positive result is taken as the new row id and stored on the
                                // record.
                                if (result_create_conversation > 0) {
                                    new_notif_id = result_create_conversation;
                                    new_notif_new3.setID(new_notif_id);
                                }
                                // The new conversation becomes the current one only while the
                                // current id is still zero; otherwise the current id stays
                                // unchanged.
                                if (IConstants.InBox_ID_CURRENT_CONVERSACION == 0L) {
                                    internaInBox_ID_CURRENT_CONVERSACION = result_create_conversation;
                                    IConstants.InBox_ID_CURRENT_CONVERSACION = internaInBox_ID_CURRENT_CONVERSACION;
                                }
                            } else {
                                // The record already exists, so its name, last message, time and
                                // unread state are refreshed before it is updated with the new
                                // message.
                                new_notif_new.setTelefono(NewMESSAGE.getTelefono());
                                new_notif_new.setNombre(contactoagenda.getNombre());
                                new_notif_new.setIdgrupo(NewMESSAGE.getIdgrupo());
                                new_notif_new.setContactos(NewMESSAGE.getContactos());
                                new_notif_new.setMensaje(newmessage.getTexto());
                                new_notif_new.setDateAndTime(newmessage.getDateAndTime());
                                new_notif_new.setInOut(1);
                                new_notif_new.setEstadoLeido(0);
                                if (IConstants.InBox_ID_CURRENT_CONVERSACION == 0L) {
                                    internaInBox_ID_CURRENT_CONVERSACION = new_notif_new.getID();
                                    IConstants.InBox_ID_CURRENT_CONVERSACION = internaInBox_ID_CURRENT_CONVERSACION;
                                }
                                new_notif_new.setTipoNotification(NewMESSAGE.getTipoMensaje());
                                result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new, newmessage);
                            }
                            // Listeners are told only when the database call returns a positive
                            // result.
                            if (result_create_conversation > 0) {
                                intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
                                context.sendBroadcast(intent_update_conversation);
                            }
                            // For contact types 1 and 2, this thread waits ten seconds and then
                            // passes a fresh unique id and a null third argument to
                            // NotificationInboxReceiver.
                            if (contactoagenda.getTipo() == 1 || contactoagenda.getTipo() == 2) {
                                Thread.sleep(10000);
                                NotificationInboxReceiver.NEW_VERSION_writeNotificationIN_ToFile(context, Long.valueOf(UtilsService.getUniqueIdentifier()).toString(), null);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Returns whether enough time has passed since ult_fecha to start a new notification. The
     * result is false when the gap in minutes is under 60 times the TiempoMensajes setting, or
     * when the setting is zero or less. It is true otherwise, and also when parsing fails. For
     * example, a setting of 2 and a last time 90 minutes ago gives 90 < 120, so false.
     */
    boolean crear_nueva_notificacion(String ult_fecha) {
        boolean crearla = true;
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date ahora = new Date();
        try {
            Date hora_ultima = df.parse(ult_fecha);
            // Integer division truncates, so a gap of 119 minutes 59 seconds counts as 119.
            long diferencia_en_minutos = (ahora.getTime() - hora_ultima.getTime()) / 60000;
            int flag_crear_nueva = IConstants.getTiempoMensajes(mycontext);
            if (flag_crear_nueva > 0) {
                if (diferencia_en_minutos < 60 * flag_crear_nueva) {
                    crearla = false;
                }
            } else {
                crearla = false;
            }
        } catch (Exception e) {
        }
        return crearla;
    }

    /**
     * Reads the notification list through NotificationIO.read with true. Its Boolean result is
     * unboxed but has no effect on the caller.
     */
    void loadNotifcationListFromFile(Context context) {
        new NotificationIO().read(context, true).booleanValue();
    }
}

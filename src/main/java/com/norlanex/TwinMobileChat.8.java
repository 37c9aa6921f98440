package com.norlanex;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.inbox.BatchService;
import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.EmojisService;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TelefonoService;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TwinMobileChat extends AppCompatActivity implements RecognitionListener {

    private static Context mContext;
    public static final DateFormat dateFormatIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private static String s_photoFile ="";
    private static String MENSAJE_TOAST_MOSTRAR = "";

    private long mLastPlaysoundTime = 0;

    MyImageGetter imageGetter = null;

    // MESSAGE ADAPTER CHAT
    private class miAdapterChat extends BaseAdapter {

        private LayoutInflater mInflater;

        private File ficheroEnCarpeta(String carpeta, String nombre) {
            File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + carpeta);
            File fichero = new File(base.getAbsolutePath() + "/" + nombre);
            try {
                String rutaBase = base.getCanonicalPath() + File.separator;
                if (fichero.getCanonicalPath().startsWith(rutaBase)) {
                    return fichero;
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try {

                com.norlanex.inbox.Message mesage = (com.norlanex.inbox.Message) IConstants.Conversacion_Actual.getMensajes().get(position);
                String texto_filtrado = mesage.getTexto();

                int TYPE_OF_MESSAGE = TextService.getTYPE_OF_MESSAGE(texto_filtrado);
                String message_contain_image = TextService.getIMAGE_IN_MESSAGE(texto_filtrado, TYPE_OF_MESSAGE);
                boolean message_is_infotwin = false;
                boolean message_is_twinwall = false;
                if (texto_filtrado.indexOf(getResources().getString(R.string.class_IConstants_INFO_TWIN)) > -1) {
                    message_is_infotwin = true;
                    try {
                        texto_filtrado = TextService.ReplaceINFO_TWIN(texto_filtrado, mContext);
                    } catch (Exception e) {
                    }
                } else {

                    // compruebo si el mensaje es de twinwall
                    if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(mesage
                            .getTelefono())) {
                        message_is_infotwin = true;
                    }

                    if (TextService.CHECK_IF_TWINWALL_MESSAGE(texto_filtrado)) {
                        message_is_twinwall = true;
                    }
                }

                int longitud_message_short = 50;
                if (message_is_infotwin || message_is_twinwall) {
                    if (message_is_twinwall) {
                        convertView = mInflater.inflate(R.layout.messagechat_twinwall, null);

                        ImageView icono_twinwall = (ImageView)convertView
                                .findViewById(R.id.icono_twinwall);

                        // recupero el propietario del mensaje
                        String telefono_usuario_twinwall = null;
                        if (mesage.getInOut() == 1 || mesage.getInOut() == 10) {
                            telefono_usuario_twinwall = mesage.getTelefono();
                        } else {
                            telefono_usuario_twinwall = IConstants
                                    .getCurrentTelefono(mContext);
                        }

                        ContactoVo contacto = UserService.getContacto(mContext,
                                telefono_usuario_twinwall);
                        TextView twinwallinfo = (TextView)convertView
                                .findViewById(R.id.twinwallinfo);

                        if (contacto != null) {
                            if (mesage.getInOut() == 1 || mesage.getInOut() == 10) {

                                twinwallinfo.setText(contacto.getNombre()
                                        + " "
                                        + getResources()
                                        .getString(
                                                R.string.twinwall_otro_usuario_ha_publicado));
                            } else {
                                int numero_usuarios_en_mensaje_twinwall = TextService.GET_NUMBER_OF_USERS_TWINWALL_MESSAGE(texto_filtrado);
                                if (numero_usuarios_en_mensaje_twinwall == 0) {
                                    twinwallinfo
                                            .setText(getResources()
                                                    .getString(
                                                            R.string.twinwall_has_publicado));
                                } else {
                                    twinwallinfo
                                            .setText(Html
                                                    .fromHtml(getResources()
                                                            .getString(
                                                                    R.string.twinwall_has_publicado_con_n_usuarios)
                                                            + " <u><b>"
                                                            + numero_usuarios_en_mensaje_twinwall
                                                            + " "
                                                            + getResources()
                                                            .getString(
                                                                    R.string.twinwall_info_usuarios_disponibles_2)
                                                            + "</b></u>"));
                                }
                            }

                            if (contacto.getIsEnabledToTwinWall() >= 0
                                    && contacto.getFoto(
                                    convertView.getContext(),
                                    IConstants.ROUNDED_CORNER) != null) {
                                icono_twinwall.setImageBitmap(UserService
                                        .getRoundedCornerBitmap(contacto
                                                .getFoto(mContext,
                                                        IConstants.ROUNDED_CORNER),
                                                0));
                            } else {
                                if (contacto.getIsEnabledToTwinWall() >= 0) {

                                    Bitmap icontwinwall = UtilsService
                                            .getImageWithCOLOR_BACKGROUND(
                                                    mContext,
                                                    R.drawable.twinwall,
                                                    IConstants
                                                            .getCOLOR_APP(mContext));

                                    icono_twinwall.setImageBitmap(icontwinwall);
                                } else {
                                    icono_twinwall
                                            .setImageBitmap(UserService
                                                    .getRoundedCornerBitmap(
                                                            BitmapFactory
                                                                    .decodeResource(
                                                                            convertView
                                                                                    .getContext()
                                                                                    .getResources(),
                                                                            R.drawable.twinwall_off),
                                                            IConstants.ROUNDED_CORNER));
                                }
                            }
                        } else {

                            if (mesage.getInOut() == 1 || mesage.getInOut() == 10) {

                                twinwallinfo.setText(mesage.getNombre()
                                        + " "
                                        + getResources()
                                        .getString(
                                                R.string.twinwall_otro_usuario_ha_publicado));

                            } else {
                                int numero_usuarios_en_mensaje_twinwall = TextService.GET_NUMBER_OF_USERS_TWINWALL_MESSAGE(texto_filtrado);
                                if (numero_usuarios_en_mensaje_twinwall == 0) {
                                    twinwallinfo
                                            .setText(getResources()
                                                    .getString(
                                                            R.string.twinwall_has_publicado));
                                } else {
                                    twinwallinfo
                                            .setText(Html
                                                    .fromHtml(getResources()
                                                            .getString(
                                                                    R.string.twinwall_has_publicado_con_n_usuarios)
                                                            + " <u><b>"
                                                            + numero_usuarios_en_mensaje_twinwall
                                                            + " "
                                                            + getResources()
                                                            .getString(
                                                                    R.string.twinwall_info_usuarios_disponibles_2)
                                                            + "</b></u>"));
                                }
                            }

                            Bitmap icontwinwall = UtilsService
                                    .getImageWithCOLOR_BACKGROUND(
                                            mContext,
                                            R.drawable.twinwall,
                                            IConstants.getCOLOR_APP(mContext));

                            icono_twinwall.setImageBitmap(icontwinwall);
                        }

                        // compruebo si es una imagen o video
                        if (TextService
                                .CHECK_IF_IS_IMAGE_OR_MULTIMEDIA(texto_filtrado)) {
                            TextView mensaje = (TextView)convertView
                                    .findViewById(R.id.mensaje);
                            mensaje.setGravity(Gravity.CENTER);
                        }

                        FrameLayout mylayout = (FrameLayout)convertView
                                .findViewById(R.id.configurar_twinwall_0);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mylayout
                                .getLayoutParams();
                        if (mesage.getFlagMostrarComoContinuo() > 0) {
                            int margen_1 = IConstants.convertDpToPixel(2,
                                    mContext);
                            int margen_2 = IConstants.convertDpToPixel(-8,
                                    mContext);
                            int margen_3 = IConstants.convertDpToPixel(-10,
                                    mContext);
                            int margen_4 = IConstants.convertDpToPixel(3,
                                    mContext);

                            if (mesage.getFlagMostrarComoContinuo() == 1) {

                                params.setMargins(margen_1, margen_4, margen_1,
                                        margen_2);
                            }

                            if (mesage.getFlagMostrarComoContinuo() == 2) {

                                // ocultamos control configuracion
                                RelativeLayout control_configuracion_twinwall = (RelativeLayout)convertView
                                        .findViewById(R.id.configurar_twinwall);
                                control_configuracion_twinwall
                                        .setVisibility(View.GONE);

                                params.setMargins(margen_1, margen_3, margen_1,
                                        margen_3);
                            }

                            if (mesage.getFlagMostrarComoContinuo() == 3) {

                                // ocultamos control configuracion
                                RelativeLayout control_configuracion_twinwall = (RelativeLayout)convertView
                                        .findViewById(R.id.configurar_twinwall);
                                control_configuracion_twinwall
                                        .setVisibility(View.GONE);

                                params.setMargins(margen_1, margen_3, margen_1,
                                        0);
                            }

                            mylayout.setLayoutParams(params);
                        }

                        // AQUI SACAREMOS EL TEXTO COMBINIADO PARA TWINWALL
                        texto_filtrado = TextService
                                .REPLACE_TAGS_TWINWALL(TextService
                                        .getFILTERED_TEXT_IN_MESSAGE(
                                                texto_filtrado,
                                                TYPE_OF_MESSAGE));
                    } else {
                        convertView = mInflater.inflate(
                                R.layout.messagechet_info, null);

                        if (texto_filtrado.length() < longitud_message_short) {
                            TextView mensaje = (TextView)convertView
                                    .findViewById(R.id.mensaje);
                            mensaje.setGravity(Gravity.CENTER);
                        }
                    }

                } else {

                    if (mesage.getInOut() == 2) {

                        if (message_contain_image == null) {

                            // compruebo si tiene tags, para saber si tengo que
                            // mostrar la imagen general
                            if (TYPE_OF_MESSAGE >= 1) {
                                if (TYPE_OF_MESSAGE == 44) {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout_file_emotisono,
                                            null);
                                } else {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout_file, null);
                                }
                            } else {
                                if (texto_filtrado.length() < longitud_message_short) {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout_short, null);
                                } else {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout, null);
                                }
                            }

                            if (texto_filtrado != null) {
                                texto_filtrado = texto_filtrado
                                        .replaceAll(
                                                "<span style=\"color:#888888;\">",
                                                "<span style=\"color:#FFFFFF;\">");
                            }


                            GradientDrawable background = (GradientDrawable) convertView.findViewById(R.id.fondo_bubble)
                                    .getBackground();
                            background.setColor(IConstants.getCOLOR_APP_BUBBLE_CHAT(mContext));


                        } else {
                            convertView = mInflater.inflate(
                                    R.layout.messagechatout_image, null);

                            if (texto_filtrado != null) {
                                texto_filtrado = texto_filtrado
                                        .replaceAll(
                                                "<span style=\"color:#888888;\">",
                                                "<span style=\"color:#FFFFFF;\">");
                            }


                            GradientDrawable background = (GradientDrawable) convertView.findViewById(R.id.fondo_bubble)
                                    .getBackground();
                            background.setColor(IConstants.getCOLOR_APP_BUBBLE_CHAT(mContext));

                        }

                    } else {
                        if (IConstants.TELEFONO_INFO_IXSAVIO
                                .equalsIgnoreCase(mesage.getTelefono())
                                || mesage.getIdgrupo() > 0) {

                            if (message_contain_image == null) {
                                // compruebo si tiene tags, para saber si tengo
                                // que mostrar la imagen general
                                if (TYPE_OF_MESSAGE >= 1) {
                                    if (TYPE_OF_MESSAGE == 44) {
                                        convertView = mInflater
                                                .inflate(
                                                        R.layout.messagechatin_group_file_emotisono,
                                                        null);
                                    } else {
                                        convertView = mInflater.inflate(
                                                R.layout.messagechatin_group_file,
                                                null);
                                    }
                                } else {
                                    if (texto_filtrado.length() < longitud_message_short) {
                                        convertView = mInflater
                                                .inflate(
                                                        R.layout.messagechatin_group_short,
                                                        null);
                                    } else {
                                        convertView = mInflater.inflate(
                                                R.layout.messagechatin_group,
                                                null);
                                    }
                                }
                            } else {
                                convertView = mInflater.inflate(
                                        R.layout.messagechatin_group_image,
                                        null);
                            }

                            // recupero el contacto del grupo
                            ContactoVo contacto = UserService.getContacto(
                                    mContext, mesage.getTelefono());
                            TextView nombreusuario = (TextView)convertView
                                    .findViewById(R.id.nombreusuario);
                            if (contacto != null) {
                                nombreusuario
                                        .setText(contacto.getNombreConPais());

                                ImageView icono_contacto_grupo = (ImageView)convertView
                                        .findViewById(R.id.icono_contacto_grupo);
                                if (contacto.getFoto(convertView.getContext(),
                                        IConstants.ROUNDED_CORNER) != null) {
                                    icono_contacto_grupo
                                            .setImageBitmap(UserService
                                                    .getRoundedCornerBitmap(
                                                            contacto.getFoto(
                                                                    mContext,
                                                                    IConstants.ROUNDED_CORNER),
                                                            0));
                                } else {
                                    icono_contacto_grupo
                                            .setImageBitmap(UserService
                                                    .getRoundedCornerBitmap(
                                                            BitmapFactory
                                                                    .decodeResource(
                                                                            convertView
                                                                                    .getContext()
                                                                                    .getResources(),
                                                                            R.drawable.icono_contacto),
                                                            IConstants.ROUNDED_CORNER));
                                }

                            } else {
                                // AQUI TENEMOS QUE MOSTRAR EL NOMBRE DEL
                                // CONTACTO
                                ImageView icono_contacto_grupo = (ImageView)convertView
                                        .findViewById(R.id.icono_contacto_grupo);
                                if (mesage.getNombre() != null) {
                                    nombreusuario.setText(mesage.getNombre());
                                }

                                icono_contacto_grupo
                                        .setImageBitmap(UserService
                                                .getRoundedCornerBitmap(
                                                        BitmapFactory
                                                                .decodeResource(
                                                                        convertView
                                                                                .getContext()
                                                                                .getResources(),
                                                                        R.drawable.icono_contacto),
                                                        IConstants.ROUNDED_CORNER));
                            }

                        } else {

                            if (mesage.getInOut() == 1
                                    || mesage.getInOut() == 10) {
                                if (message_contain_image == null) {
                                    // compruebo si tiene tags, para saber si
                                    // tengo que mostrar la imagen general
                                    if (TYPE_OF_MESSAGE >= 1) {
                                        if (TYPE_OF_MESSAGE == 44) {
                                            convertView = mInflater
                                                    .inflate(
                                                            R.layout.messagechatin_file_emotisono,
                                                            null);
                                        } else {
                                            convertView = mInflater.inflate(
                                                    R.layout.messagechatin_file,
                                                    null);
                                        }
                                    } else {
                                        if (texto_filtrado.length() < longitud_message_short) {
                                            convertView = mInflater
                                                    .inflate(
                                                            R.layout.messagechatin_short,
                                                            null);
                                        } else {
                                            convertView = mInflater.inflate(
                                                    R.layout.messagechatin,
                                                    null);
                                        }
                                    }

                                } else {

                                    convertView = mInflater.inflate(
                                            R.layout.messagechatin_image, null);
                                }

                            } else {
                                if (message_contain_image == null) {
                                    // compruebo si tiene tags, para saber si
                                    // tengo que mostrar la imagen general
                                    if (TYPE_OF_MESSAGE >= 1) {
                                        if (TYPE_OF_MESSAGE == 44) {
                                            convertView = mInflater
                                                    .inflate(
                                                            R.layout.messagechatout_file_emotisono,
                                                            null);
                                        } else {
                                            convertView = mInflater.inflate(
                                                    R.layout.messagechatout_file,
                                                    null);
                                        }
                                    } else {
                                        if (texto_filtrado.length() < longitud_message_short) {
                                            convertView = mInflater
                                                    .inflate(
                                                            R.layout.messagechatout_short,
                                                            null);
                                        } else {
                                            convertView = mInflater.inflate(
                                                    R.layout.messagechatout,
                                                    null);
                                        }
                                    }

                                } else {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout_image,
                                            null);
                                }


                                if (texto_filtrado != null) {
                                    texto_filtrado = texto_filtrado
                                            .replaceAll(
                                                    "<span style=\"color:#888888;\">",
                                                    "<span style=\"color:#FFFFFF;\">");
                                }


                                GradientDrawable background = (GradientDrawable) convertView.findViewById(R.id.fondo_bubble)
                                        .getBackground();
                                background.setColor(IConstants.getCOLOR_APP_BUBBLE_CHAT(mContext));

                            }

                        }
                    }

                    // saco el texto filtrado por si tiene tags
                    texto_filtrado = TextService
                            .getFILTERED_TEXT_IN_MESSAGE(texto_filtrado,
                                    TYPE_OF_MESSAGE);
                }

            //SACO LA FECHA
            String _fecha = UtilsService.mostrar_fecha_mensaje(mesage.getDateAndTime(), getApplicationContext(), true);

            TextView fecha = (TextView)convertView.findViewById(R.id.fecha);
            fecha.setText(_fecha);

            //SI PROCEDE AÑADO EL IDENTIFICADOR DE NUEVA FECHA


                if (mesage.getFlagMostrarCambioDeDia() == 1 && (!(position == 0 && (IConstants.TELEFONO_INFO_IXSAVIO
                        .equalsIgnoreCase(mesage.getTelefono()) || IConstants.TELEFONO_TWIN_WALL
                        .equalsIgnoreCase(mesage.getTelefono()))))) {

                    LinearLayout capanuevodia = (LinearLayout)convertView.findViewById(R.id.nuevodia);
                    capanuevodia.setVisibility(View.VISIBLE);

                    TextView texto_nuevo_dia = (TextView)convertView.findViewById(R.id.nuevodia_text);
                    try {
                        Date fechaMensajeActual = dateFormatIn.parse(mesage.getDateAndTime());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(fechaMensajeActual);

                        String hoy = "";
                        Calendar calhoy = Calendar.getInstance();
                        if (calhoy.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH) && calhoy.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                                && calhoy.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                            hoy = getResources().getString(R.string.general_title_hoy).toUpperCase() + " ";
                        }

                        texto_nuevo_dia.setText(hoy + cal.get(Calendar.DAY_OF_MONTH) + " " + UtilsService.getNOMBRE_MES(cal.get(Calendar.MONTH), mContext).toUpperCase() + ", " + cal.get(Calendar.YEAR));
                    } catch (Exception e) {
                    }

                }

                TextView mensaje = (TextView)convertView.findViewById(R.id.mensaje);
                mensaje.setTextSize(IConstants.TEXT_SIZE_CHAT);

                if (mesage.getInOut() == 0 || mesage.getInOut() == 2) {
                    ImageView imgstatus = (ImageView)convertView.findViewById(R.id.status_sent);
                    if (mesage.getEstadoEntrega() == 1) {
                        imgstatus.setImageResource(R.drawable.check1_white);
                    } else if (mesage.getEstadoEntrega() == 2) {
                        imgstatus.setImageResource(R.drawable.check1_white);
                    } else if (mesage.getEstadoEntrega() == 3) {
                        imgstatus.setImageResource(R.drawable.check3);
                    } else if (mesage.getEstadoEntrega() <= -1) {
                        imgstatus.setImageResource(R.drawable.check10_white);
                    } else {
                        imgstatus.setImageResource(R.drawable.check0_white);
                    }
                }

                // compruebo si tengo que mostrar la caja para configurar twinwall
                if (message_is_twinwall) {
                    if (mesage.getInOut() == 1 || mesage.getInOut() == 10) {

                        // VISTA DEL MENSAJE DEL OTRO USER
                        final String telefono_twin_wall_a_enviar = mesage.getTelefono();

                        ImageView imgstatus = (ImageView)convertView.findViewById(R.id.status_sent);
                        imgstatus.setVisibility(View.GONE);

                        TextView setting_wall = (TextView)convertView.findViewById(R.id.setting_wall);
                        setting_wall.setVisibility(View.VISIBLE);

                        RelativeLayout configurar_twinwall = (RelativeLayout)convertView.findViewById(R.id.configurar_twinwall);
                        configurar_twinwall
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        Bundle b = new Bundle();
                                        b.putString("telefono_user", telefono_twin_wall_a_enviar);
                                        b.putString("idmensaje", "");

                                        Intent i = new Intent(
                                                mContext,
                                                SelectContactsTwinwall.class);
                                        i.putExtras(b);
                                        startActivity(i);

                                    }

                                });
                    } else {

                        // VISTA DEL MENSAJE PROPIO
                        final String idmensaje_twinwall = new Long(mesage.getIdmensaje()).toString();

                        RelativeLayout configurar_twinwall = (RelativeLayout)convertView.findViewById(R.id.configurar_twinwall);
                        configurar_twinwall
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        Bundle b = new Bundle();
                                        b.putString("idmensaje", idmensaje_twinwall);
                                        b.putString("telefono_user", "");

                                        Intent i = new Intent(
                                                mContext,
                                                SelectContactsTwinwall.class);
                                        i.putExtras(b);
                                        startActivity(i);

                                    }

                                });
                    }
                }

                try {
                    if (imageGetter == null) {
                        imageGetter = new MyImageGetter(mContext);
                    }

                    imageGetter.tipo_imagen_mostrar = 2;
                    if (IConstants.tf_descripcion != null) {
                        mensaje.setTypeface(IConstants.tf_descripcion);
                    }
                    if (texto_filtrado != null
                            && !"".equalsIgnoreCase(texto_filtrado)) {

                        mensaje.setText(Html.fromHtml(texto_filtrado, imageGetter,
                                null));
                    }
                } catch (Exception e) {
                }


                // compruebo si tengo que mostrar la imagen
                if (message_contain_image != null) {
                    try {

                        Bitmap imagen_cargada = UserService
                                .getImagenCHAT(message_contain_image);

                        FrameLayout capa_imagen = (FrameLayout)convertView
                                .findViewById(R.id.capa_imagen);
                        ImageView imagen = (ImageView)convertView
                                .findViewById(R.id.imagen);

                        capa_imagen.setVisibility(View.VISIBLE);

                        if (imagen_cargada != null) {
                            imagen.setImageBitmap(imagen_cargada);
                        } else {

                            imagen.setImageResource(R.drawable.imagennodisponible);
                            LinearLayout capa_info_downloading = (LinearLayout)convertView
                                    .findViewById(R.id.capa_info_downloading);

                            capa_info_downloading.setVisibility(View.VISIBLE);
                            capa_info_downloading.setBackgroundColor(0);

                            TextView info_downloading = (TextView)convertView
                                    .findViewById(R.id.info_downloading);
                            info_downloading
                                    .setText(getResources()
                                            .getString(
                                                    R.string.media_info_image_not_avalaible));
                        }

                        // opciones propias del video
                        if (TYPE_OF_MESSAGE == 3) {

                            ImageView imagen_videoplay = (ImageView)convertView
                                    .findViewById(R.id.imagen_videoplay);

                            // mostramos el boton play si hay imagen
                            if (imagen_cargada != null) {
                                imagen_videoplay.setVisibility(View.VISIBLE);
                            }

                            LinearLayout capa_info_video = (LinearLayout)convertView
                                    .findViewById(R.id.capa_info_video);
                            capa_info_video.setVisibility(View.VISIBLE);

                            // si tenemos el tamaño o la duracion del video lo mostramos
                            String tamano_y_duracion = TextService
                                    .getTAMANO_Y_DURACION_MEDIA(mesage.getTexto());
                            if (!"".equalsIgnoreCase(tamano_y_duracion)) {
                                TextView text_size = (TextView)convertView
                                        .findViewById(R.id.duracion);
                                text_size.setText(Html.fromHtml(tamano_y_duracion));
                            }

                            // si es mi envio de video con error, se muestra como subiendo
                            if (mesage.getInOut() == 0 || mesage.getInOut() == 2) {

                                if (mesage.getEstadoEntrega() <= -1) {
                                    LinearLayout capa_info_downloading = (LinearLayout)convertView
                                            .findViewById(R.id.capa_info_downloading);

                                    capa_info_downloading.setVisibility(View.VISIBLE);

                                    imagen_videoplay.setVisibility(View.GONE);

                                    TextView info_downloading = (TextView)convertView
                                            .findViewById(R.id.info_downloading);
                                    info_downloading
                                            .setText(getResources()
                                                    .getString(
                                                            R.string.media_info_uploading_video));

                                    ImageView image_downloading = (ImageView)convertView
                                            .findViewById(R.id.image_downloading);
                                    image_downloading
                                            .setImageResource(R.drawable.media_file_upload);

                                }

                            }

                            // compruebo si se está descargando el video
                            long idmensaje = mesage.getIdmensaje();

                            if (IConstants.FICHEROS_EN_PROCESO_DESCARGA
                                    .indexOf("-" + idmensaje + "-") > -1) {
                                LinearLayout capa_info_downloading = (LinearLayout)convertView
                                        .findViewById(R.id.capa_info_downloading);
                                capa_info_downloading.setVisibility(View.VISIBLE);
                                imagen_videoplay.setVisibility(View.GONE);


                                LinearLayout capa_descargar = (LinearLayout)convertView
                                        .findViewById(R.id.capa_descargar);
                                capa_descargar.setVisibility(View.GONE);


                                TextView info_downloading = (TextView)convertView
                                        .findViewById(R.id.info_downloading);
                                info_downloading
                                        .setText(getResources()
                                                .getString(
                                                        R.string.media_info_downloading_video));
                            }

                            if (TextService.testIF_FILE_IN_MESSAGE_EXIST_IN_LOCAL(mesage.getTexto()) == -1) {
                                imagen_videoplay.setImageResource(R.drawable.mymenu_videoplay_online);

                                final String file_do_download = mesage.getTexto();

                                LinearLayout capa_descargar = (LinearLayout)convertView
                                        .findViewById(R.id.capa_descargar);
                                capa_descargar.setVisibility(View.VISIBLE);

                                capa_descargar
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Thread accionThread = new Thread(
                                                            new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    try {

                                                                        IConstants.FICHEROS_EN_PROCESO_DESCARGA += "-"
                                                                                + idmensaje
                                                                                + "-";

                                                                        Intent intent_update_conversation = new Intent(
                                                                                "com.twinmobile.REFRESH_ADAPTER");
                                                                        mContext.sendBroadcast(intent_update_conversation);

                                                                        boolean resultado_bajar_video = BatchService
                                                                                .downloadFileFromServer(TextService
                                                                                        .getFILE_IN_MESSAGE(file_do_download));
                                                                        if (resultado_bajar_video) {
                                                                            MENSAJE_TOAST_MOSTRAR = getResources()
                                                                                    .getString(
                                                                                            R.string.media_info_downloading_video_ok);
                                                                        } else {
                                                                            MENSAJE_TOAST_MOSTRAR = getResources()
                                                                                    .getString(
                                                                                            R.string.media_info_downloading_video_nok);
                                                                        }

                                                                        Message msg = new Message();
                                                                        msg.arg1 = 3001;
                                                                        handler.sendMessage(msg);


                                                                        IConstants.FICHEROS_EN_PROCESO_DESCARGA = IConstants.FICHEROS_EN_PROCESO_DESCARGA
                                                                                .replaceAll(
                                                                                        "-" + idmensaje + "-",
                                                                                        "");

                                                                        mContext.sendBroadcast(intent_update_conversation);

                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            });
                                                    accionThread.start();

                                                } catch (Exception e) {
                                                }

                                            }
                                        });
                            }

                        }

                        if (texto_filtrado == null
                                || "".equalsIgnoreCase(texto_filtrado)) {
                            mensaje.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                    }
                } else {

                    if (TYPE_OF_MESSAGE >= 1) {

                        if (message_is_twinwall) {
                            if (message_contain_image == null) {
                                RelativeLayout capa_fichero_twinwall = (RelativeLayout)convertView
                                        .findViewById(R.id.capa_fichero_twinwall);
                                capa_fichero_twinwall.setVisibility(View.VISIBLE);
                            }
                        }

                        TextView file_mensaje = (TextView)convertView
                                .findViewById(R.id.file_mensaje);
                        if (IConstants.tf_descripcion != null) {
                            file_mensaje
                                    .setTypeface(IConstants.tf_descripcion);
                        }

                        ImageView image_type = (ImageView)convertView
                                .findViewById(R.id.image_type);

                        if (texto_filtrado == null
                                || (texto_filtrado != null && "".equalsIgnoreCase(texto_filtrado))) {
                            mensaje.setVisibility(View.GONE);
                        }


                        switch (TYPE_OF_MESSAGE) {
                            case 1:
                            case 2:

                                file_mensaje
                                        .setText(Html
                                                .fromHtml(convertView.getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string.media_type_message_imagen)));
                                image_type
                                        .setImageResource(R.drawable.attach_camera);

                                break;
                            case 3:
                                file_mensaje
                                        .setText(Html
                                                .fromHtml(convertView.getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string.media_type_message_video)));
                                image_type
                                        .setImageResource(R.drawable.attach_video);
                                break;
                            case 4:
                            case 44:
                                String nombre_audio = TextService.GET_TAG_IN_MESSAGE(
                                        "[NAME]",
                                        "[/NAME]",
                                        mesage.getTexto());

                                Bitmap imagen_emotisono = null;
                                if (TYPE_OF_MESSAGE == 44) {
                                    nombre_audio = EmojisService
                                            .getEmotiSONO_STYLE_BY_FILE_NAME(nombre_audio);

                                    imagen_emotisono = EmojisService
                                            .getImageEmotiSONO_TWINSOUND(
                                                    mContext,
                                                    0,
                                                    null,
                                                    TextService.getFILE_IN_MESSAGE(mesage
                                                            .getTexto()), 5);

                                    if (imagen_emotisono != null) {
                                        image_type
                                                .setImageBitmap(imagen_emotisono);
                                    }
                                }

                                if ("".equals(nombre_audio)) {
                                    file_mensaje
                                            .setText(Html
                                                    .fromHtml(convertView
                                                            .getContext()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.media_type_message_recorded)));
                                    if (imagen_emotisono == null) {
                                        image_type
                                                .setImageResource(R.drawable.attach_micro);
                                    }
                                } else {
                                    file_mensaje.setText(Html.fromHtml(nombre_audio));
                                    if (imagen_emotisono == null) {
                                        image_type
                                                .setImageResource(R.drawable.attach_audio);
                                    }
                                }

                                ImageView imagen_fileplay = (ImageView)convertView
                                        .findViewById(R.id.imagen_fileplay);
                                imagen_fileplay
                                        .setImageResource(R.drawable.mymenu_fileplay);
                                break;
                            case 5:
                                String nombre_fichero = TextService.GET_TAG_IN_MESSAGE(
                                        "[NAME]",
                                        "[/NAME]", mesage.getTexto());

                                if (nombre_fichero != null
                                        && !"".equalsIgnoreCase(nombre_fichero)) {
                                    file_mensaje.setText(Html
                                            .fromHtml(nombre_fichero));
                                } else {
                                    file_mensaje.setText(Html
                                            .fromHtml(convertView.getContext()
                                                    .getResources()
                                                    .getString(
                                                            R.string.media_type_message_file)));
                                }


                                String tipo_fichero = AddFile.getIconFileType(nombre_fichero);
                                int resourceId = mContext.getResources().getIdentifier(tipo_fichero, "drawable", mContext.getPackageName());
                                if (resourceId != 0) {
                                    image_type.setImageResource(resourceId);
                                } else {
                                    image_type.setImageResource(R.drawable.attach_file);
                                }

                                break;
                            case 6:
                                String name_file_map = TextService.GET_TAG_IN_MESSAGE(
                                        "[NAME]",
                                        "[/NAME]", mesage.getTexto());

                                if (name_file_map != null
                                        && !"".equalsIgnoreCase(name_file_map)) {
                                    file_mensaje.setText(Html
                                            .fromHtml(name_file_map));
                                } else {
                                    file_mensaje.setText(Html
                                            .fromHtml(convertView.getContext()
                                                    .getResources()
                                                    .getString(
                                                            R.string.media_type_message_location)));
                                }
                                image_type
                                        .setImageResource(R.drawable.attach_location);
                                break;
                            case 7:
                                file_mensaje
                                        .setText(Html
                                                .fromHtml(convertView.getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string.media_type_message_post)));
                                image_type.setImageResource(R.drawable.attach_post);
                                break;
                            case 8:
                                try {

                                    file_mensaje
                                            .setText(Html
                                                    .fromHtml(convertView.getContext()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.media_type_message_contact)));
                                    image_type
                                            .setImageResource(R.drawable.attach_contact);

                                    String info_contacto = TextService.GET_TAG_IN_MESSAGE(
                                            "[CONTACT]", "[/CONTACT]",
                                            mesage.getTexto());

                                    String name_contact = TextService.GET_TAG_IN_MESSAGE(
                                            "<nombre>", "</nombre>",
                                            info_contacto);

                                    final String telefono_contacto_enviado = TextService
                                            .GET_TAG_IN_MESSAGE("<telefono>",
                                                    "</telefono>", info_contacto);

                                    TwinDB db = new TwinDB(mContext);
                                    final ContactoVo contacto = db
                                            .recuperaContacto(telefono_contacto_enviado);

                                    String nombre_contacto = null;
                                    if (contacto != null) {
                                        nombre_contacto = contacto.getNombre();
                                    } else {
                                        nombre_contacto = name_contact;
                                    }
                                    file_mensaje
                                            .setText(Html.fromHtml(nombre_contacto));

                                    String pais_agregar = TextService
                                            .GET_TAG_IN_MESSAGE("<pais>", "</pais>",
                                                    info_contacto);
                                    String prefijo_agregar = "";
                                    if (pais_agregar != null
                                            && !"".equalsIgnoreCase(pais_agregar)) {
                                        try {
                                            prefijo_agregar = TelefonoService
                                                    .getPrefijoPais(new Integer(
                                                            pais_agregar));
                                        } catch (Exception e) {
                                        }
                                    }

                                    TextView file_opcional_info = (TextView)convertView
                                            .findViewById(R.id.file_opcional_info);
                                    if (IConstants.tf_descripcion != null) {
                                        file_opcional_info
                                                .setTypeface(IConstants.tf_descripcion);
                                    }

                                    file_opcional_info.setVisibility(View.VISIBLE);

                                    file_opcional_info.setText(Html
                                            .fromHtml("+" + prefijo_agregar + " "
                                                    + telefono_contacto_enviado));

                                    if (mesage.getInOut() == 1
                                            || mesage.getInOut() == 10) {

                                        if (contacto == null) {
                                            ImageView imagen_agregar_contacto = (ImageView)convertView
                                                    .findViewById(R.id.imagen_fileplay);
                                            imagen_agregar_contacto
                                                    .setImageResource(R.drawable.mymenu_sendcontact);
                                        }

                                        if (texto_filtrado == null
                                                || "".equalsIgnoreCase(texto_filtrado)) {
                                            mensaje.setVisibility(View.VISIBLE);

                                            if (contacto == null) {
                                                mensaje.setText(Html
                                                        .fromHtml(IConstants.Conversacion_Actual
                                                                .getNombre()
                                                                + " "
                                                                + convertView
                                                                .getContext()
                                                                .getResources()
                                                                .getString(
                                                                        R.string.media_sendcontact_user_has_sent_you_contact)));
                                            } else {
                                                mensaje.setText(Html
                                                        .fromHtml(convertView
                                                                .getContext()
                                                                .getResources()
                                                                .getString(
                                                                        R.string.media_sendcontact_user_available)));
                                            }

                                        }
                                    }

                                    final String telefono_agregar = telefono_contacto_enviado;
                                    final String nombre_agregar = nombre_contacto;

                                    final int tipo_in_out = mesage.getInOut();
                                    convertView
                                            .setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    TwinDB db = new TwinDB(
                                                            mContext);
                                                    ContactoVo mycontacto = db
                                                            .recuperaContacto(telefono_agregar);

                                                    if (mycontacto != null) {

                                                        Intent intentviewprofile = new Intent(
                                                                mContext,
                                                                ViewContactProfile.class);
                                                        intentviewprofile
                                                                .putExtra(
                                                                        "telefono",
                                                                        mycontacto
                                                                                .getTelefono()
                                                                                .trim());
                                                        startActivity(intentviewprofile);
                                                    } else {

                                                        try {
                                                            if (tipo_in_out == 1
                                                                    || tipo_in_out == 10) {
                                                                // meto el
                                                                // nuevo
                                                                // contacto
                                                                // si no
                                                                // existe
                                                                TwinDB twindb = new TwinDB(
                                                                        mContext);
                                                                ContactoVo contacto_ya_existe = twindb
                                                                        .recuperaContacto(telefono_agregar);
                                                                if (contacto_ya_existe == null) {

                                                                    twindb.insertaCONTACTO(
                                                                            telefono_agregar,
                                                                            new Integer(
                                                                                    pais_agregar),
                                                                            0,
                                                                            nombre_agregar,
                                                                            "",
                                                                            2,
                                                                            "",
                                                                            -1);

                                                                    // AQUI
                                                                    // TENGO
                                                                    // QUE
                                                                    // ACTUALIZAR
                                                                    // LA
                                                                    // AGENDA
                                                                    // PARA
                                                                    // PODER
                                                                    // HACER
                                                                    // UN
                                                                    // VIEW
                                                                    // con
                                                                    // la
                                                                    // info
                                                                    // del
                                                                    // usuario.
                                                                    Thread receptionThread = new Thread(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    UserService
                                                                                            .retriveAgendaContactos(
                                                                                                    mContext,
                                                                                                    true);

                                                                                    Intent intent_update_conversation = new Intent(
                                                                                            "com.twinmobile.UPDATE_CONVERSATION");
                                                                                    mContext.sendBroadcast(intent_update_conversation);

                                                                                }
                                                                            });
                                                                    receptionThread
                                                                            .start();


                                                                    UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", mContext.getResources().getString(
                                                                            R.string.media_sendcontact_user_added));

                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                }
                                break;

                        }

                        String info_adicional = TextService
                                .getTAMANO_Y_DURACION_MEDIA(mesage.getTexto());

                        TextView file_opcional_info = (TextView)convertView
                                .findViewById(R.id.file_opcional_info);
                        if (IConstants.tf_descripcion != null) {
                            file_opcional_info
                                    .setTypeface(IConstants.tf_descripcion);
                        }

                        if (info_adicional != null
                                && !"".equalsIgnoreCase(info_adicional)) {
                            file_opcional_info.setVisibility(View.VISIBLE);

                            file_opcional_info.setText(Html.fromHtml(info_adicional));
                        }
                    }
                }

                switch (TYPE_OF_MESSAGE) {
                    case 0:

                    case 1:
                    case 2:
                    case 3: {

                        if (message_contain_image != null) {

                            final String file_in_message = TextService.getFILE_IN_MESSAGE(mesage.getTexto());
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            if (TYPE_OF_MESSAGE == 3) {

                                                Intent intentvideo = new Intent(mContext, ShowVideo.class);
                                                Bundle b = new Bundle();
                                                if (file_in_message != null && !"".equalsIgnoreCase(file_in_message)) {
                                                    b.putString("fileRes", file_in_message);
                                                } else if (message_contain_image != null && !"".equalsIgnoreCase(message_contain_image)) {
                                                    b.putString("fileRes", message_contain_image);
                                                }

                                                ShowVideo.FLAG_INIT_FROM_0 = true;

                                                intentvideo.putExtras(b);
                                                startActivity(intentvideo);
                                            } else {
                                                File photoFile = ficheroEnCarpeta("twin/images", message_contain_image);
                                                if (photoFile == null) {
                                                    return;
                                                }
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                                    if (Build.VERSION.SDK_INT > 23) {

                                                        Uri photoUri = FileProvider.getUriForFile(mContext, "com.norlanex.provider", photoFile);

                                                        intent.setDataAndType(photoUri, "image/*");
                                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                                                    } else {
                                                        intent.setDataAndType(
                                                                Uri.fromFile(photoFile),
                                                                "image/*");
                                                    }
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    // sin visor externo, se abre la imagen en la app

                                                    Bundle b = new Bundle();
                                                    b.putString("pathimg", message_contain_image);

                                                    Intent i = new Intent(mContext, ShowImage.class);
                                                    i.putExtras(b);
                                                    startActivity(i);
                                                }
                                            }
                                        }
                                    });

                            ImageView imagen = (ImageView)convertView
                                    .findViewById(R.id.imagen);
                            imagen.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (!TextService.testIF_IMAGE_IN_MESSAGE_EXIST_IN_LOCAL(message_contain_image)) {

                                        UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                .getString(R.string.media_action_action_download_image));

                                        Thread accionThread = new Thread(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        boolean resultado_bajar_imagen = BatchService
                                                                .downloadFileFromServer(message_contain_image);
                                                        if (resultado_bajar_imagen) {
                                                            MENSAJE_TOAST_MOSTRAR = getResources()
                                                                    .getString(
                                                                            R.string.media_info_download_ok);
                                                        } else {
                                                            MENSAJE_TOAST_MOSTRAR = getResources()
                                                                    .getString(
                                                                            R.string.media_info_download_nok);
                                                        }

                                                        Message msg = new Message();
                                                        msg.arg1 = 3001;
                                                        handler.sendMessage(msg);

                                                        // recargamos el
                                                        // adapter de la vista
                                                        Intent intent_refresh_conversation = new Intent(
                                                                "com.twinmobile.REFRESH_ADAPTER");
                                                        mContext.sendBroadcast(intent_refresh_conversation);
                                                    }
                                                });
                                        accionThread.start();

                                    } else {

                                        if (TYPE_OF_MESSAGE == 3) {

                                            Intent intentvideo = new Intent(
                                                    mContext, ShowVideo.class);
                                            Bundle b = new Bundle();

                                            if (file_in_message != null
                                                    && !"".equalsIgnoreCase(file_in_message)) {
                                                b.putString("fileRes",
                                                        file_in_message);
                                            } else if (message_contain_image != null
                                                    && !"".equalsIgnoreCase(message_contain_image)) {
                                                b.putString("fileRes",
                                                        message_contain_image);
                                            }

                                            ShowVideo.FLAG_INIT_FROM_0 = true;

                                            intentvideo.putExtras(b);
                                            startActivity(intentvideo);
                                        } else {
                                            File photoFile = ficheroEnCarpeta("twin/images", message_contain_image);
                                            if (photoFile == null) {
                                                return;
                                            }
                                            try {
                                                Intent intent = new Intent();
                                                intent.setAction(android.content.Intent.ACTION_VIEW);

                                                if (Build.VERSION.SDK_INT > 23) {

                                                    Uri photoUri = FileProvider.getUriForFile(mContext, "com.norlanex.provider", photoFile);

                                                    intent.setDataAndType(photoUri, "image/*");
                                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                                                } else {

                                                    intent.setDataAndType(
                                                            Uri.fromFile(photoFile),
                                                            "image/*");
                                                }
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {

                                                // sin visor externo, se abre la imagen en la app
                                                Bundle b = new Bundle();
                                                b.putString("pathimg", message_contain_image);

                                                Intent i = new Intent(
                                                        mContext,
                                                        ShowImage.class);
                                                i.putExtras(b);
                                                startActivity(i);

                                            }
                                        }
                                    }
                                }
                            });

                            imagen.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                @Override
                                public void onFocusChange(android.view.View v,
                                                          boolean hasFocus) {

                                    if (hasFocus) {
                                        v.performClick();
                                    }

                                }
                            });

                            imagen.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(android.view.View v) {
                                    v.showContextMenu();
                                    return true;
                                }
                            });

                            break;
                        }

                        try {
                            if (mensaje != null && texto_filtrado != null && texto_filtrado.indexOf("ems") >= 0) {
                                final String my_texto_filtrado = texto_filtrado;
                                mensaje.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                    @Override
                                    public void onFocusChange(android.view.View v, boolean hasFocus) {

                                        if (hasFocus) {
                                            if (SystemClock.elapsedRealtime()
                                                    - mLastPlaysoundTime >= 1000L) {
                                                mLastPlaysoundTime = SystemClock.elapsedRealtime();
                                                UtilsService.playSoundEmotisono(my_texto_filtrado, mContext);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }

                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 44:
                    case 8: {

                        if (TYPE_OF_MESSAGE == 4
                                || TYPE_OF_MESSAGE == 44) {

                            final String sound_in_message = TextService
                                    .getFILE_IN_MESSAGE(mesage.getTexto());
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            String PATH_SONIDO = "twin/images";
                                            if (TYPE_OF_MESSAGE == 44) {
                                                PATH_SONIDO = "twin/sounds";
                                            }

                                            Uri media_sound = Uri.fromFile(new File(
                                                    Environment
                                                            .getExternalStorageDirectory()
                                                            .getAbsolutePath()
                                                            + "/"
                                                            + PATH_SONIDO
                                                            + "/"
                                                            + sound_in_message));

                                            boolean existe_fichero = false;

                                            if (media_sound != null) {

                                                existe_fichero = true;

                                                if (SystemClock
                                                        .elapsedRealtime()
                                                        - mLastPlaysoundTime >= 1000L) {
                                                    mLastPlaysoundTime = SystemClock
                                                            .elapsedRealtime();

                                                    MediaPlayer mediaPlayer = MediaPlayer
                                                            .create(mContext,
                                                                    media_sound);

                                                    if (mediaPlayer != null) {

                                                        UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                                .getString(R.string.media_info_playing_aundio));

                                                        mediaPlayer.start();
                                                    }
                                                }
                                            }
                                            if (!existe_fichero) {

                                                UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                        .getString(R.string.media_action_action_download_sound));

                                                Thread accionThread = new Thread(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                boolean resultado_bajar_imagen = BatchService
                                                                        .downloadFileFromServer(sound_in_message);
                                                                if (resultado_bajar_imagen) {

                                                                    s_photoFile = sound_in_message;

                                                                    Message msg2 = new Message();
                                                                    msg2.arg1 = 5001;
                                                                    handler.sendMessage(msg2);

                                                                } else {
                                                                    MENSAJE_TOAST_MOSTRAR = getResources()
                                                                            .getString(
                                                                                    R.string.media_info_download_sound_nok);


                                                                    Message msg = new Message();
                                                                    msg.arg1 = 3001;
                                                                    handler.sendMessage(msg);
                                                                }

                                                                // recargamos
                                                                // el adapter
                                                                // de la
                                                                // vista
                                                                Intent intent_refresh_conversation = new Intent(
                                                                        "com.twinmobile.REFRESH_ADAPTER");
                                                                mContext.sendBroadcast(intent_refresh_conversation);
                                                            }
                                                        });
                                                accionThread.start();
                                            }

                                        }
                                    });
                        }

                        if (TYPE_OF_MESSAGE == 5) {

                            final String file_in_message = TextService
                                    .getFILE_IN_MESSAGE(mesage.getTexto());
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            File temp_file = ficheroEnCarpeta("twin/images", file_in_message);
                                            if (temp_file == null) {
                                                return;
                                            }
                                            if (temp_file.exists()) {
                                                UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                        .getString(R.string.media_info_opening_document));
                                                Intent intent = new Intent();
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                if (Build.VERSION.SDK_INT > 23) {
                                                    Uri photoFileUri = FileProvider.getUriForFile(TwinMobileChat.this, "com.norlanex.provider", temp_file);
                                                    intent.setDataAndType(photoFileUri, AddFile.getMimeType(temp_file.getAbsolutePath()));
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                } else {
                                                    intent.setDataAndType(Uri.fromFile(temp_file), AddFile.getMimeType(temp_file.getAbsolutePath()));
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                }
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    Toast.makeText(TwinMobileChat.this, "Please install a app to view this type of file", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {

                                                UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                        .getString(R.string.media_action_action_download_file));

                                                Thread accionThread = new Thread(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                boolean resultado_bajar_imagen = BatchService
                                                                        .downloadFileFromServer(file_in_message);
                                                                if (resultado_bajar_imagen) {

                                                                    s_photoFile = file_in_message;

                                                                    Message msg2 = new Message();
                                                                    msg2.arg1 = 4001;
                                                                    handler.sendMessage(msg2);

                                                                } else {
                                                                    MENSAJE_TOAST_MOSTRAR = getResources()
                                                                            .getString(
                                                                                    R.string.media_info_download_file_nok);


                                                                    Message msg = new Message();
                                                                    msg.arg1 = 3001;
                                                                    handler.sendMessage(msg);
                                                                }

                                                                // recargamos
                                                                // el adapter
                                                                // de la
                                                                // vista
                                                                Intent intent_refresh_conversation = new Intent(
                                                                        "com.twinmobile.REFRESH_ADAPTER");
                                                                mContext.sendBroadcast(intent_refresh_conversation);
                                                            }
                                                        });
                                                accionThread.start();
                                            }
                                        }
                                    });
                        }

                        // le añado el click al mapa
                        if (TYPE_OF_MESSAGE == 6) {
                            final String title = TextService.GET_TAG_IN_MESSAGE(
                                    "[NAME]",
                                    "[/NAME]",
                                    mesage.getTexto());
                            final String parameter = TextService
                                    .GET_TAG_IN_MESSAGE(
                                            "[GPS]",
                                            "[/GPS]",
                                            mesage.getTexto());
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            try {
                                                String latitud = parameter
                                                        .substring(0,
                                                                parameter
                                                                        .indexOf(","));
                                                String longitud = parameter
                                                        .substring(parameter
                                                                .indexOf(",") + 1);

                                                String g_title = title;

                                                Intent intent = new Intent(
                                                        android.content.Intent.ACTION_VIEW,
                                                        Uri.parse("geo:"
                                                                + latitud + ","
                                                                + longitud + "?q="
                                                                + latitud + ","
                                                                + longitud + "("
                                                                + title + ")"));
                                                intent.setClassName(
                                                        "com.google.android.apps.maps",
                                                        "com.google.android.maps.MapsActivity");
                                                startActivity(intent);

                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(
                                                        TwinMobileChat.this,
                                                        "Please install a maps application",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                        }

                        // el post no tiene accion al pulsar
                        if (TYPE_OF_MESSAGE == 7) {
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {


                                        }
                                    });
                        }

                        final View capa_principal = convertView;
                        try {
                            TextView texto_mensaje = (TextView)convertView
                                    .findViewById(R.id.mensaje);
                            ImageView image_type = (ImageView)convertView
                                    .findViewById(R.id.image_type);
                            LinearLayout capa_info_mensaje = (LinearLayout)convertView
                                    .findViewById(R.id.capa_info_mensaje);
                            TextView file_mensaje = (TextView)convertView
                                    .findViewById(R.id.file_mensaje);
                            TextView file_opcional_info = (TextView)convertView
                                    .findViewById(R.id.file_opcional_info);

                            texto_mensaje.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                @Override
                                public void onFocusChange(android.view.View v,
                                                          boolean hasFocus) {

                                    if (hasFocus) {
                                        capa_principal.performClick();
                                    }
                                }
                            });

                            image_type
                                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                        @Override
                                        public void onFocusChange(android.view.View v, boolean hasFocus) {

                                            if (hasFocus) {
                                                capa_principal.performClick();
                                            }
                                        }
                                    });

                            capa_info_mensaje
                                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                        @Override
                                        public void onFocusChange(android.view.View v, boolean hasFocus) {

                                            if (hasFocus) {
                                                capa_principal.performClick();
                                            }
                                        }
                                    });

                            file_mensaje
                                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                        @Override
                                        public void onFocusChange(android.view.View v,
                                                                  boolean hasFocus) {

                                            if (hasFocus) {
                                                capa_principal.performClick();
                                            }
                                        }
                                    });

                            file_opcional_info
                                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                        @Override
                                        public void onFocusChange(android.view.View v,
                                                                  boolean hasFocus) {

                                            if (hasFocus) {
                                                capa_principal.performClick();
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                        }
                        break;
                    }
                    default:
                        break;
                }

                convertView
                        .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(android.view.View v, boolean hasFocus) {

                                if (hasFocus) {
                                    v.performClick();
                                }
                            }
                        });


                convertView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(android.view.View v) {
                        v.showContextMenu();
                        return true;
                    }
                });

                    // le doy funcionalidad al twinwall
                    if (IConstants.TELEFONO_TWIN_WALL
                            .equalsIgnoreCase(mesage.getTelefono())
                            && mesage.getTexto().indexOf(
                            getResources()
                                    .getString(R.string.twinwall_info)) >= 0) {

                        // touch the message and launch the activity
                        mensaje.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Bundle b = new Bundle();
                                b.putString("telefono_user", "");
                                b.putString("idmensaje", "");

                                Intent i = new Intent(mContext, SelectContactsTwinwall.class);
                                i.putExtras(b);
                                startActivity(i);

                            }

                        });

                        // focusing the message also launches the activity
                        mensaje.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(android.view.View v,
                                                      boolean hasFocus) {

                                if (hasFocus) {
                                    mensaje.performClick();
                                }
                            }
                        });
                    }


            }catch (Exception e){}
            return convertView;
        }

        @Override
        public int getCount() {

            int numero_chat = 0;
            if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getMensajes() != null) {
                numero_chat = IConstants.Conversacion_Actual.getMensajes().size();
            }

            return numero_chat;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

}

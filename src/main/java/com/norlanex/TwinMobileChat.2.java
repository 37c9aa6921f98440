package com.norlanex;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.db.TwinDB;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.io.File;
import java.util.ArrayList;

/**
 * Chat screen for one conversation. It handles sending by chat, SMS, group or Twin Wall, the
 * camera and attachments, emoticon categories, speech to text and banner ads. It also implements
 * RecognitionListener for the speech recognizer.
 */
public class TwinMobileChat extends AppCompatActivity implements RecognitionListener{

    private static ActionBar ab;        //Necesario si queremos mostrar en la barra los botones de "atras"

    private static AlertDialog.Builder builder;   // Alert Dialog

    /**
     * s_photoFile is the file name given to the camera output for request 100.
     */
    private static Context mContext; private static String s_photoFile ="";
    private static int ENVIAR_CHAT_O_SMS = 0;    // (0=SIN CONFIGURAR) (1=CHAT SI TENGO CREDITO) (2=SMS SI NO TENGO CREDITO)
    static ListView listado_chat = null;
    static LinearLayout fondo_chat = null;
    private long mLastClickTime = 0;

    static EditText chat;

    public static TextView creditos_disponibles;   // muestra los creditos disponibles
    public static TextView usuarios_twinwall_disponibles;   // muestra el estado de los contactos twinwall

    public static ImageButton buttonResponder;
    public static ImageButton buttonSpeech;
    public static ImageButton buttonMultimedia;
    public static ImageButton buttonCamara;

    public static LinearLayout capa_mostrar_emoji_0;
    public static LinearLayout capa_mostrar_emoji_1;
    public static LinearLayout capa_mostrar_emoji_2;
    public static LinearLayout capa_mostrar_emoji_3;
    public static LinearLayout capa_mostrar_emoji_4;
    public static LinearLayout capa_mostrar_emoji_5;
    public static LinearLayout capa_mostrar_emoji_6;

    public static LinearLayout areaAdmobChat;
    public static AdView adViewChat;
    public static AdView adViewChat2;

    public static GroupVo contactos_twinmobile = null;
    public static int num_contactos_twinmobile = 0;

    private static int screen_height = 0; private static int screen_width = 0;

    private LinearLayout capa_voice_to_text; private MyCircleSolid circle_solid_pral; // Para capturar el texto y reconocerlo
    TextView info_num_characteres;  // Indica el número de caracteres y el número de sms que tenemos.

    private boolean isActivated; //Variable que indica si está o no activado el botón de Speech

    private SpeechRecognizer speech;

    boolean FLAG_MOSTRAR_CONTADOR_CARACTERES = false;

    MyImageGetter imageGetter = null;


    /**
     * Builds the whole screen and wires every listener. It then either opens a pending new
     * conversation or reloads the current one, and fills in the voice panel last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        setContentView(R.layout.notification_chats);

        // The activity is kept in a static so the anonymous listeners and static helpers can reach
        // it.
        mContext=this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    // Group conversations (idgrupo above 0) show their members. The info and Twin
                    // Wall numbers open nothing, and any other conversation opens the contact
                    // profile.
                    if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getIdgrupo() > 0) {   // muestra los contactos del grupo si es una conversacion de un GRUPO

                        Intent i = new Intent(mContext, ShowContactsGroup.class);
                        startActivity(i);

                    } else if (IConstants.Conversacion_Actual != null
                            && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())
                            && !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())) {   // INFO IXSAVIO y TWIN WALL no muestran perfil

                        Intent image_avatar = new Intent(mContext, ViewContactProfile.class); //Mostrar ViewContactProfile
                        startActivity(image_avatar);

                    }
                }
            });
        }

        ab = getSupportActionBar();
        if (ab != null) { ab.setDisplayHomeAsUpEnabled(true); } //Necesario si queremos mostrar en la barra los botones de "atras"

        //COLORES DEL ACTION BAR Y BARRA INFERIOR DEL MOVIL (RECUERDA QUE EL uso de la librería v7 HACE QUE NO PUEDA USARSE getActionBar() SINO getSupportActionBar())

        try{
                // getSupportActionBar may return null; that exception, like any colour error, is
                // swallowed here.
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mContext)));
                // The navigation and status bar colour setters exist only from API 21.
                if (Build.VERSION.SDK_INT >= 21) {    // SOLO PARA VERSIONES DE ANDROID 5 O SUPERIOR
                    getWindow().setNavigationBarColor(IConstants.getCOLOR_APP_SECONDARY(mContext));
                    getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mContext));
                }
            } catch (Exception e){}     // Si da error simplemente no se personalizan los colores de la barra

        builder = new AlertDialog.Builder(mContext);

        listado_chat = (ListView) findViewById (R.id.conversacionlist);

        chat = (EditText) findViewById (R.id.textochat);     //definimos EDIT TEXT
        info_num_characteres = (TextView) findViewById (R.id.info_num_characteres);
        fondo_chat = (LinearLayout) findViewById (R.id.frame_chat);

        creditos_disponibles = (TextView) findViewById (R.id.texto_creditos_disponibles);

        buttonResponder = (ImageButton) findViewById(R.id.Button_responder);     //botón envio
        buttonSpeech= (ImageButton) findViewById(R.id.Button_speech);     //botón Voz a texto
        buttonCamara= (ImageButton) findViewById(R.id.Button_camara);     //botón Camara
        buttonMultimedia= (ImageButton) findViewById(R.id.Button_multimedia);     //botón envio multimedia

        capa_mostrar_emoji_0 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_0);
        capa_mostrar_emoji_1 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_1);
        capa_mostrar_emoji_2 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_2);
        capa_mostrar_emoji_3 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_3);
        capa_mostrar_emoji_4 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_4);
        capa_mostrar_emoji_5 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_5);
        capa_mostrar_emoji_6 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_6);

        areaAdmobChat = (LinearLayout) findViewById (R.id.areaAdmobChat);
        adViewChat = (AdView) findViewById (R.id.adViewChat);
        adViewChat2 = (AdView) findViewById (R.id.adViewChat2);

        // Value 1 marks the chat layer as the one in front.
        IConstants.InBox_CAPA_ACTUAL_PRINCIPAL = 1;   // Indicamos que estamos en la Capa CHAT

        if (IConstants.tf_descripcion != null) {
            chat.setTypeface(IConstants.tf_descripcion);
        }

        listado_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Loads older messages once, only when the list is at its top and still shows
                    // the initial page. Setting the current count to -1 makes the equality fail
                    // afterwards, so later scrolls do not send the broadcast again.
                    if (totalItemCount >= IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR
                        && firstVisibleItem == 0
                        && IConstants.FLAG_NUMERO_ACTUAL_CHATS_MOSTRAR == IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR){  // SOLO AL INICIO DE UN CHAT

                    IConstants.FLAG_NUMERO_ACTUAL_CHATS_MOSTRAR = -1;   // LANZAR PLANTILLA NORMAL (Y NO CON OFFSET)
                    IConstants.FLAG_DESPLAZA_A_POSICION=true;

                Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
                mContext.sendBroadcast(intent_update_conversation);  // Enviamos mensaje para cargar la conversacion

                }

            }
        });

        registerForContextMenu(listado_chat);


        buttonResponder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Preventing multiple clicks, using threshold of 2 seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (IConstants.Conversacion_Actual != null) { // si estoy en modo conversacion

                    // Html.toHtml keeps inline images as img tags, so emoticons in the box are
                    // sent with the text. The paragraph tags it adds are removed next.
                    String texto = Html.toHtml(chat.getText());

                    if ( texto == null) { texto=""; }

                    texto = TextService.FilterQuitarParrafosHTMLTextOUT(texto);  // QUITAMOS LOS PARRAFOS


                    ContactoVo telefonoto = UserService.getContacto(mContext, IConstants.Conversacion_Actual.getTelefono());
                    // An unknown number still gets a ContactoVo, named "User", so the getTipo and
                    // getNombre calls below have an object.
                    if (telefonoto==null) { telefonoto = new ContactoVo(); telefonoto.setNombre("User"); }


                    // Only individual contacts whose tipo is not 2 go through the credit check and
                    // Confirmacion. Groups, tipo 2 contacts and the Twin Wall are answered
                    // directly.
                    if (telefonoto.getTipo() != 2 && IConstants.Conversacion_Actual.getIdgrupo() <= 0 && !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())) { // NO SON GRUPOS NI EL TWIN WALL

                        /* ESTOY EN MODO USUARIO INDIVIDUAL: Lógica para determinar NUMERO DE MENSAJES A ENVIAR */
                        int longitud_mensaje_a_enviar = TextService.cuentaCaracteresTotalTextoSMS (texto, mContext);

                        int NUMERO_DE_CREDITOS_POR_MENSAJE = IConstants.getNumCreditosDisponiblesMinimo(mContext);
                        // Credits needed grow by one for each started 150-character block above
                        // the minimum. For example, 320 counted characters need the minimum plus
                        // 2. The checks run in rising order, so the last matching one wins.
                        if (longitud_mensaje_a_enviar > 150) {NUMERO_DE_CREDITOS_POR_MENSAJE = IConstants.getNumCreditosDisponiblesMinimo(mContext) + 1;}
                        if (longitud_mensaje_a_enviar > 300) {NUMERO_DE_CREDITOS_POR_MENSAJE = IConstants.getNumCreditosDisponiblesMinimo(mContext) + 2;}
                        if (longitud_mensaje_a_enviar > 450) {NUMERO_DE_CREDITOS_POR_MENSAJE = IConstants.getNumCreditosDisponiblesMinimo(mContext) + 3;}

                        /* SEGUN LOS CREDITOS SE DETERMINA EL TIPO DE MENSAJE QUE SE ENVIARÁ */
                        if (IConstants.getCreditosDisponibles(mContext) >= NUMERO_DE_CREDITOS_POR_MENSAJE)
                        {    // CHAT
                            // The chat-or-SMS choice and the recipient counters are shared
                            // statics, not intent extras. They must be set before Confirmacion is
                            // started below.
                            ENVIAR_CHAT_O_SMS = 1; IConstants.num_destinatarios_grupo = 1; IConstants.num_destinatarios_grupo_no_gratis = 0; IConstants.cadena_destinatarios= telefonoto.getNombre(); IConstants.cadena_destinatarios_no_gratis="";
                        }
                        else{ // SMS
                            ENVIAR_CHAT_O_SMS = 2; IConstants.num_destinatarios_grupo=0; IConstants.num_destinatarios_grupo_no_gratis = 1; IConstants.cadena_destinatarios=""; IConstants.cadena_destinatarios_no_gratis ="";
                        }

                        // MOSTRAR EL MENSAJE PARA CONFIRMAR EL DESTINO DEL ENVIO
                        Intent i = new Intent(mContext, Confirmacion.class);
                        startActivityForResult(i, 12);

                        doFLAG_IS_CONVERSACION(1);   // AL CONTESTAR SIEMPRE ESTAMOS EN MODO CONVERSACION
                    }
                    else
                    {
                        boolean avanti_enviar = true;   // si no hay contactos en twin wall y se intenta mandar el mensaje, se mostrará un error

                        if(IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())) {

                            //SI EL USUARIO NO TIENE CONTACTOS EN EL TWIN WALL EL MENSAJE NO SE PUEDE ENVIAR

                            TwinDB twindb = new TwinDB(mContext);
                            ArrayList<ContactoVo> contactos_twinwall = twindb.recuperarTodosContactosTWIN_WALL(IConstants.getCurrentTelefono(TwinMobileChat.this.getApplicationContext()));

                            // With no Twin Wall contacts nothing is sent, and the user gets an
                            // explanation instead.
                            if (contactos_twinwall.size()==0) {
                                avanti_enviar = false;
                                UtilsService.mostrar_info_usuario_largo(mContext, "", getResources().getString(R.string.twinwall_info_notienescontactos) );
                            }
                        }

                        if (avanti_enviar)
                        {
                            // Empty text is not sent, but the screen still switches back to
                            // conversation mode.
                            if (texto != null && !"".equalsIgnoreCase(texto)) {
                                RESPONDER_CONVERSACION(texto, 0);
                            }
                            doFLAG_IS_CONVERSACION(1);   // AL CONTESTAR SIEMPRE ESTAMOS EN MODO CONVERSACION
                        }
                    }
                }
           }
        });


        buttonCamara.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The camera is offered only when the current user is a twin user (value 1);
                // everyone else gets an info message.
                if (IConstants.USUARIO_ACTUAL_ES_TWINMOBILE == 1) {

                    try{
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(TwinMobileChat.this.getPackageManager()) != null) {
                        File photoFile = null;

                        // Index 2 forces the name into the temporary directory. The path built
                        // below must be the same twin/tmp folder under external storage.
                        s_photoFile = UtilsService.getNUEVO_NOMBRE_FICHERO("camera.jpg", 2);   //FORZAR DIRECTORIO TEMPORAL

                        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/tmp" + "/" + s_photoFile );

                        if (photoFile != null){

                            if (android.os.Build.VERSION.SDK_INT > 23) { // Android 7 o superior
                                Uri photoUri = FileProvider.getUriForFile(mContext, "com.norlanex.provider", photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            } else {
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            // Request code 100 identifies the camera result. The photo is written
                            // to the EXTRA_OUTPUT file, not returned in the intent.
                            startActivityForResult(takePictureIntent, 100);
                        }
                    }
                 } catch (ActivityNotFoundException e) {
                        // display an error message
                        String errorMessage = "Please install a Camera app.";
                        Toast toast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
                else {
                    UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources().getString(R.string.media_info_solo_disponible_para_otros_usuarios_twin) );
                }
            }
        });


        // VOZ A TEXTO
        buttonSpeech.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                capa_voice_to_text.setVisibility(View.VISIBLE);
                // The forced click starts listening only if isActivated is false. Otherwise the
                // same click stops it.
                circle_solid_pral.performClick();   // forzamos el evento en el circulo PRINCIPAL
                buttonSpeech.setVisibility(View.GONE);
            }
        });


        buttonMultimedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try{
                        Intent newfile = new Intent(mContext, AddFile.class);
                        startActivity(newfile);
                } catch(Exception e) { }
            }
        });


        // ACTIVIDAD DE EMOTICONOS
        LinearLayout buttonInsertarEmoticonoChat = (LinearLayout) findViewById (R.id.layout_insertar_emoticono_chat);

        buttonInsertarEmoticonoChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                doFLAG_IS_CONVERSACION(0);   // INDICA QUE ESTAMOS EN MODO INSERTAR EMOTICONOS
            }
        });

        ImageButton buttonImagenInsertarEmoticonoChat = (ImageButton) findViewById (R.id.insertar_emoticono_chat);

        buttonImagenInsertarEmoticonoChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doFLAG_IS_CONVERSACION(0);  // INDICA QUE ESTAMOS EN MODO INSERTAR EMOTICONOS
            }
        });



        LinearLayout layoutInfoCreditos = (LinearLayout) TwinMobileChat.this.findViewById (R.id.layout_enviar_a_notwin);

        layoutInfoCreditos.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {

                Intent i = new Intent(v.getContext(), Credits.class);
                startActivity(i);

                // onTouch runs for every touch event of a gesture, not once per tap. Returning
                // false leaves the event unconsumed.
                return false;
            }
        });


        LinearLayout capa_configuracion_twinwall = (LinearLayout) findViewById (R.id.capa_configuracion_twinwall);

        capa_configuracion_twinwall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bundle b = new Bundle();
                b.putString("telefono_user", ""); b.putString("idmensaje", "");

                Intent i = new Intent(mContext, SelectContactsTwinwall.class);
                i.putExtras(b);
                startActivity(i);

            }
        });


        usuarios_twinwall_disponibles = (TextView) findViewById(R.id.estado_twinwall);

        final GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new IconoAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onItemEmoticonoEmotisonoClick (mContext, position);
            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                onItemEmoticonoEmotisonoLongClick(mContext, position);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        updateBotoneraEmoji();

        capa_mostrar_emoji_0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 0;
                // The category is stored in the shared static before a new adapter is built and
                // the category buttons are refreshed.
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });

        capa_mostrar_emoji_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 1;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });

        capa_mostrar_emoji_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 2;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();

                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                float currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // Volume is scaled to 0–10. For example, 4 of a maximum of 15 gives about 2.7,
                // which is below 3 and shows the warning. A maximum of 0 gives NaN or infinity,
                // and then no warning is shown.
                float porcentajeVolumen = (currentVolume / maxVolume) * 10;

                if (porcentajeVolumen < 3 ) {
                    // Volumen bajo: se avisa al usuario para que lo suba
                    UtilsService.mostrar_info_usuario_largo (mContext, "", getResources().getString(R.string.class_twinmobile_info_subir_volumen));
                }
            }
        });

        capa_mostrar_emoji_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 3;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });


        capa_mostrar_emoji_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 4;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });


        capa_mostrar_emoji_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 5;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });

        capa_mostrar_emoji_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 6;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });

        // Each new chat screen starts with an empty twin contact group and a count of zero.
        contactos_twinmobile = new GroupVo();
        num_contactos_twinmobile= 0;

        // The ad area starts hidden, whatever the layout says.
        areaAdmobChat.setVisibility(View.GONE);

        adViewChat.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                // The two banners take turns: whichever loads hides the other, so at most one
                // shows.
                adViewChat2.setVisibility(View.GONE);
                adViewChat.setVisibility(View.VISIBLE);
                ADMOB_onReceiveAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                if (IConstants.isAppInForegroundMode_Chat == true) {   // SOLO SI ESTAMOS EN MODO CHAT
                    // After a failed load the banner is retried 5 seconds later from a background
                    // thread. It posts a message with arg1 20002 to the handler so the retry runs
                    // on the UI thread. This only happens while the chat is in the foreground.
                    Thread accionThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                Message refresh_banner = new Message();
                                refresh_banner.arg1 = 20002;
                                handler.sendMessage(refresh_banner);
                            } catch (Exception err) {}
                        }
                    });
                    accionThread.start();
                }
            }

            @Override
            public void onAdLeftApplication() {
                ADMOB_onLeaveApplication();
            }


        });

        adViewChat2.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adViewChat.setVisibility(View.GONE);
                adViewChat2.setVisibility(View.VISIBLE);
                ADMOB_onReceiveAd();
            }

            // A failure of the second banner schedules no retry, unlike the first.
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {
                ADMOB_onLeaveApplication();
            }


        });


        chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                String busqueda = text.toString();

                if (busqueda != null && !"".equalsIgnoreCase(busqueda)) {


                    buttonResponder.setVisibility(View.VISIBLE);

                    buttonMultimedia.setVisibility(View.GONE);
                    buttonSpeech.setVisibility(View.GONE);
                    buttonCamara.setVisibility(View.GONE);

                    if (FLAG_MOSTRAR_CONTADOR_CARACTERES==true) {
                        info_num_characteres.setVisibility(View.VISIBLE);

                        int longitud_mensaje_a_enviar = TextService.cuentaCaracteresTotalTextoSMS(busqueda, mContext);
                        String mensaje_num_caracteres = longitud_mensaje_a_enviar+getResources().getString(R.string.class_text_message_info_char);

                        int NUMERO_DE_CREDITOS_POR_MENSAJE = 1;
                        // The counter shows a fixed 1 to 4 SMS and does not use the credit
                        // minimum. For example, 320 characters display as the count, the suffix,
                        // and " / 3 SMS"; up to 150 characters show no SMS part.
                        if (longitud_mensaje_a_enviar > 150) {NUMERO_DE_CREDITOS_POR_MENSAJE = 2;}
                        if (longitud_mensaje_a_enviar > 300) {NUMERO_DE_CREDITOS_POR_MENSAJE = 3;}
                        if (longitud_mensaje_a_enviar > 450) {NUMERO_DE_CREDITOS_POR_MENSAJE = 4;}

                        if (NUMERO_DE_CREDITOS_POR_MENSAJE > 1) { mensaje_num_caracteres = mensaje_num_caracteres + " / "+NUMERO_DE_CREDITOS_POR_MENSAJE+" SMS"; }
                        info_num_characteres.setText(mensaje_num_caracteres);

                    }




                } else {

                    buttonResponder.setVisibility(View.GONE);

                    buttonMultimedia.setVisibility(View.VISIBLE);
                    // The speech button comes back only while the voice panel is hidden, so the
                    // panel and the button never show together.
                    if (capa_voice_to_text.getVisibility() == View.GONE) { buttonSpeech.setVisibility(View.VISIBLE); }
                    buttonCamara.setVisibility(View.VISIBLE);
                    if (FLAG_MOSTRAR_CONTADOR_CARACTERES==true) {
                        info_num_characteres.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });


        chat.requestFocus();

        if(Build.VERSION.SDK_INT >= 21){ UtilsService.setCursorColor(chat, IConstants.getCOLOR_APP_ACCENT(mContext)); } // VERSIONES DE ANDROID 5 O SUPERIORES


        // Restores the unsent draft with its images. Setting the text fires the watcher above. If
        // parsing throws, the box is left as it was.
        if ( IConstants.CURRENT_MENSAJE_CHAT != null && !"".equalsIgnoreCase(IConstants.CURRENT_MENSAJE_CHAT) ) {     // Recuperar el HTML del mensaje en curso con sus imagenes
            try {
                MyImageGetter imageGetter = new MyImageGetter(mContext); imageGetter.tipo_imagen_mostrar = 2;
                chat.setText(Html.fromHtml(IConstants.CURRENT_MENSAJE_CHAT, imageGetter, null)); } catch(Exception e){}
        }



        DisplayMetrics displaymetrics = new DisplayMetrics(); // Nos servirá para poder usar el alto y ancho
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screen_height = displaymetrics.heightPixels; screen_width = displaymetrics.widthPixels;

        setImagenDeFondo(IConstants.getDefaultImagenBackground(mContext), "", 0);
        // Set before the conversation loads; the banner retry checks this flag before scheduling.
        IConstants.isAppInForegroundMode_Chat = true;

        // A pending contact opens a new conversation. Otherwise the conversation selected in the
        // inbox is reopened.
        if (IConstants.contacto_crear_nueva_conversacion != null) {
            crearNuevaConversacion(IConstants.contacto_crear_nueva_conversacion, IConstants.notification_crear_nueva_conversacion);
        } else {
            // Resetting to the initial count lets the scroll-to-top load in onScroll fire again
            // for this conversation.
            IConstants.FLAG_NUMERO_ACTUAL_CHATS_MOSTRAR = IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR;    // se vuelve al numero INICIAL de chats a mostrar
            onListItemClick(IConstants.InBox_POS_CURRENT_CONVERSACION, IConstants.InBox_ID_CURRENT_CONVERSACION);   //Llamada normal
        }


        // These two views are looked up only here, after the text watcher and onListItemClick. The
        // watcher's empty-text branch reads capa_voice_to_text, so any code that empties chat must
        // run after this assignment.
        capa_voice_to_text = (LinearLayout) findViewById (R.id.capa_voice_to_text);
        circle_solid_pral = (MyCircleSolid) findViewById (R.id.circleSolidPral);

        circle_solid_pral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isActivated tracks whether speech capture is running; the visual state follows
                // through activaBotonMicro.
                if (!isActivated) {
                    listen();   // Empezar a capturar
                    isActivated = true;
                    activaBotonMicro(true);
                } else {
                    isActivated = false;
                    activaBotonMicro(false);    // Detener de recibir voz

                    if (speech!=null) { speech.stopListening(); }
                }
            }
        });

        TextView boton_borrar_mensaje = (TextView) findViewById (R.id.boton_borrar_mensaje);
        boton_borrar_mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat.setText("");
                // After clearing the text, the forced click flips the microphone state, the same
                // as a tap on the circle.
                circle_solid_pral.performClick();
            }
        });


        TextView boton_cerrar_voice_to_text = (TextView) findViewById (R.id.boton_cerrar_voice_to_text);
        // Upper-casing uses the default locale.
        boton_cerrar_voice_to_text.setText((getResources().getString(R.string.voice_to_text_boton_cerrar)).toUpperCase());  // EN MAYUSCULAS TODO EL TEXTO
        boton_cerrar_voice_to_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                capa_voice_to_text.setVisibility(View.GONE);
                // Setting isActivated to true before the forced click makes the circle handler
                // always take its stop branch, so closing the panel stops listening whatever the
                // state was.
                isActivated = true;

                circle_solid_pral.performClick();
                if (buttonResponder.getVisibility()==View.GONE) { buttonSpeech.setVisibility(View.VISIBLE); }
            }
        });
    }
}

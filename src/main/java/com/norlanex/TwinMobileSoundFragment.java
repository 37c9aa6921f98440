/*
 * Shows a scrollable list of the sounds held in IConstants.listado_emotisonos, with a header row
 * at the top whose controls open screens for picking or recording a new sound. Creating the view
 * stores the fragment's context in a static field and installs a shared static adapter; the
 * adapter, the static helpers and the static handler all read that field, so onCreateView must
 * have run before any of them is used. Tapping a row clears its new mark in memory and in SoundDB,
 * then plays the sound on a background thread, and playback errors come back through the handler
 * as a toast. Further static helpers build message text for a sound, pass it to a contact picker,
 * or copy and share its audio file.
 */
package com.norlanex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.SoundDB;
import com.twindroid.TwindroidSelectActivity;
import com.ixsavio.EmojisService;
import com.ixsavio.IConstants;
import com.ixsavio.OpcionesSonido;
import com.ixsavio.SoundVo;
import com.ixsavio.UtilsService;

import java.io.File;
import java.util.ArrayList;

public class TwinMobileSoundFragment extends Fragment {

    /**
     * Holds the error text returned by the most recent failed playback in reproducirSonido; the
     * handler reads it when it receives a message with arg1 100, so it shows whatever text the
     * field holds at the moment the message is handled.
     */
    private static String ERROR_REPRODUCIENDO_SONIDO ="";
    /**
     * Context set in onCreateView and read by the handler, every click listener and the static
     * helpers; until onCreateView has run it is null.
     */
    static Context mcontext;

    /**
     * View type of adapter position 0, the header row; every other position uses TYPE_ITEM (see
     * getItemViewType).
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Replaced with a new adapter each time setupRecyclerView runs, so it refers to the adapter of
     * the most recently created view.
     */
    public static SimpleStringRecyclerViewAdapter adaptador;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TwinMobileSoundFragment() {
    }

    /**
     * Created when the class is first loaded, so it delivers to the Looper of the thread that
     * loads the class. arg1 100 shows the stored playback error; arg1 200 shows the message for
     * devices below API 16. Other arg1 values do nothing beyond the superclass handling.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            super.handleMessage(msg);
            if (msg.arg1 == 100) {
                Toast.makeText(mcontext, ERROR_REPRODUCIENDO_SONIDO, Toast.LENGTH_LONG).show();
            }
            if (msg.arg1 == 200) {
                Toast.makeText(mcontext, mcontext.getResources().getString(R.string.error_min_build_sdk_16), Toast.LENGTH_LONG).show();
            }

        }

    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Must be set before setupRecyclerView, because the adapter's listeners and the static
        // helpers use this field rather than a context passed to them.
        mcontext = getContext();  // TODO OjO Esto no sé si es lo que corresponde

        // The layout's root view is cast to RecyclerView, so the layout must have a RecyclerView
        // as its root; attachToRoot is false because the fragment manager adds the returned view
        // to the container itself.
        RecyclerView rv =     (RecyclerView)inflater.inflate(
                                                R.layout.twinsound_fragment,
                                                container,
                                                false
        );

        setupRecyclerView(rv);
        return rv;
    }


    private void setupRecyclerView(RecyclerView recyclerView) {

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // The activity is passed so the adapter can resolve its theme attribute; the adapter is
        // also published through the static field.
        adaptador = new SimpleStringRecyclerViewAdapter(getActivity());

        recyclerView.setAdapter(adaptador);
    }


    /**
     * Renders one header row at position 0 followed by one row per entry of
     * IConstants.listado_emotisonos, reading that static list directly on every bind rather than
     * keeping its own copy.
     */
    public static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Reused for the single theme lookup in the constructor; only the resulting resource id is
         * kept in mBackground.
         */
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;


        /**
         * Caches the views of one sound row: icon, name, the new-sound label and the options icon
         * with its surrounding layout.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final ImageView mImageView;
            public final TextView  mTextView;
            public final TextView texto_mensaje_nuevo;
            public final ImageView imagen_opciones;
            public final LinearLayout layout_imagen_opciones;



            public ViewHolder(View view) {

                super(view);
                mView      = view;
                mImageView = (ImageView)view.findViewById(R.id.imagen_emotisono);
                mTextView  = (TextView)view.findViewById(R.id.descripcion_emotisono);
                texto_mensaje_nuevo = (TextView)view.findViewById(R.id.texto_mensaje_nuevo);
                imagen_opciones = (ImageView)view.findViewById(R.id.imagen_opciones);
                layout_imagen_opciones = (LinearLayout) view.findViewById(R.id.layout_imagen_opciones);

                // A shared typeface is applied to the name only when one has been loaded into
                // IConstants; otherwise the layout's own font stays.
                if (IConstants.tf_descripcion != null) {
                    if (mTextView != null) {
                        mTextView.setTypeface(IConstants.tf_descripcion);
                    }
                }

            }

        }

        /**
         * Caches the header's two groups, search and new, each made of an icon, a caption and a
         * wrapping layout; all three views of a group get the same click behaviour.
         */
        public static class ViewHolderHeader extends RecyclerView.ViewHolder {

            public final View mView;
            public final ImageView mImageView_search;
            public final ImageView  mImageView_new;
            public final TextView textomImageView_search;
            public final TextView textomImageView_new;
            public final LinearLayout layoutmImageView_search;
            public final LinearLayout layoutmImageView_new;



            public ViewHolderHeader(View view) {

                super(view);
                mView      = view;
                mImageView_search = (ImageView)view.findViewById(R.id.crear_emotisonos_search);
                mImageView_new = (ImageView)view.findViewById(R.id.crear_emotisonos_new);
                textomImageView_search  =        (TextView)view.findViewById(R.id.texto_crear_emotisonos_search);
                textomImageView_new  =        (TextView)view.findViewById(R.id.texto_crear_emotisonos_new);
                layoutmImageView_search  =        (LinearLayout)view.findViewById(R.id.cabecera_crear_emotisonos_search);
                layoutmImageView_new  =        (LinearLayout)view.findViewById(R.id.cabecera_crear_emotisonos_nuevo);
            }

        }


        public SimpleStringRecyclerViewAdapter(Context context) {

            // Resolves the theme's selectableItemBackground once so that every inflated row,
            // header included, can use it as its background resource.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // Header and sound rows use different layouts and holder classes; onBindViewHolder
            // tells them apart with instanceof rather than with viewType.
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.twinsound_list_fragment_header, parent, false);
                view.setBackgroundResource(mBackground);
                holder = new ViewHolderHeader(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.twinsound_list_fragment, parent, false);
                view.setBackgroundResource(mBackground);
                holder = new ViewHolder(view);
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // All six header listeners are re-created on every bind of position 0; binding has no
            // other effect on the header.
            if (holder instanceof ViewHolderHeader) {

                ViewHolderHeader headerHolder = (ViewHolderHeader)holder;
                // Search icon: on API 16 or later opens TwindroidSelectActivity as a GET_CONTENT
                // request with the app colour; below that, the handler shows the minimum-version
                // message. Both paths then set the flag below.
                headerHolder.mImageView_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16 onwards

                            Intent i = new Intent(mcontext, TwindroidSelectActivity.class);
                            i.setAction(Intent.ACTION_GET_CONTENT);
                            i.putExtra("new_color", IConstants.getCOLOR_APP(mcontext));
                            mcontext.startActivity(i);

                        } else {
                            try {
                                Message msg = new Message();
                                msg.arg1 = 200;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                            }
                        }

                        // Writes FLAG_SHOW_CAPA_CREAR_SONIDOS_V2 = 1 into the private
                        // "twinsetting" preferences on both branches; commit writes synchronously
                        // on the click thread.
                        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("FLAG_SHOW_CAPA_CREAR_SONIDOS_V2", 1);
                        editor.commit();
                    }
                });

                // Search caption: identical behaviour to the search icon, so a tap anywhere in the
                // group gives the same result.
                headerHolder.textomImageView_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16 onwards

                            Intent i = new Intent(mcontext, TwindroidSelectActivity.class);
                            i.setAction(Intent.ACTION_GET_CONTENT);
                            i.putExtra("new_color", IConstants.getCOLOR_APP(mcontext));
                            mcontext.startActivity(i);

                        } else {
                            try {
                                Message msg = new Message();
                                msg.arg1 = 200;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                            }
                        }

                        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("FLAG_SHOW_CAPA_CREAR_SONIDOS_V2", 1);
                        editor.commit();
                    }
                });

                // Whole search layout: same behaviour again, covering taps that land between the
                // icon and the caption.
                headerHolder.layoutmImageView_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16 onwards

                            Intent i = new Intent(mcontext, TwindroidSelectActivity.class);
                            i.setAction(Intent.ACTION_GET_CONTENT);
                            i.putExtra("new_color", IConstants.getCOLOR_APP(mcontext));
                            mcontext.startActivity(i);

                        } else {
                            try {
                                Message msg = new Message();
                                msg.arg1 = 200;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                            }
                        }

                        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("FLAG_SHOW_CAPA_CREAR_SONIDOS_V2", 1);
                        editor.commit();
                    }
                });


                // New icon: opens the edit activity by class name with ACTION_EDIT on the Uri
                // "record", marked as a get-content request and carrying the app colour; any
                // exception from building or starting the intent is ignored, so a failure shows
                // nothing.
                headerHolder.mImageView_new.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16 onwards
                            try {
                                Intent i = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
                                i.putExtra("was_get_content_intent", true);
                                i.putExtra("new_color", IConstants.getCOLOR_APP(mcontext));
                                i.setClassName(mcontext, "com.twindroid.TwindroidEditActivity");
                                mcontext.startActivity(i);
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                Message msg = new Message();
                                msg.arg1 = 200;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                            }
                        }

                        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("FLAG_SHOW_CAPA_CREAR_SONIDOS_V2", 1);
                        editor.commit();
                    }
                });

                // New caption: identical to the new icon, including the ignored exceptions and the
                // preference flag.
                headerHolder.textomImageView_new.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16 onwards
                            try {
                                Intent i = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
                                i.putExtra("was_get_content_intent", true);
                                i.putExtra("new_color", IConstants.getCOLOR_APP(mcontext));
                                i.setClassName(mcontext, "com.twindroid.TwindroidEditActivity");
                                mcontext.startActivity(i);
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                Message msg = new Message();
                                msg.arg1 = 200;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                            }
                        }

                        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("FLAG_SHOW_CAPA_CREAR_SONIDOS_V2", 1);
                        editor.commit();
                    }
                });

                // Whole new layout: same behaviour as the icon and caption of this group.
                headerHolder.layoutmImageView_new.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16 onwards
                            try {
                                Intent i = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
                                i.putExtra("was_get_content_intent", true);
                                i.putExtra("new_color", IConstants.getCOLOR_APP(mcontext));
                                i.setClassName(mcontext, "com.twindroid.TwindroidEditActivity");
                                mcontext.startActivity(i);
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                Message msg = new Message();
                                msg.arg1 = 200;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                            }
                        }

                        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("FLAG_SHOW_CAPA_CREAR_SONIDOS_V2", 1);
                        editor.commit();
                    }
                });


            } else {
                // Positions are shifted by one because the header occupies position 0: with three
                // sounds there are four rows and position 3 reads list index 2.
                final ViewHolder itemHolder = (ViewHolder) holder;

                        // la posición 0 es la cabecera
                        int posicion_emotisono = position-1;
                        // The list is read at bind time, so it must still contain at least
                        // position − 1 + 1 entries; the listeners below capture this object and
                        // index for later clicks.
                        final SoundVo emotisono_actual = IConstants.listado_emotisonos.get(posicion_emotisono);
                        itemHolder.mTextView.setText(emotisono_actual.getName());
                        try {
                            // When the bitmap is null or loading throws, setImageBitmap is skipped
                            // and the ImageView keeps what it already showed.
                            Bitmap bm = EmojisService.getImageEmotiSONO_TWINSOUND(mcontext,  0, emotisono_actual, null, 4);
                            if (bm != null) {
                                itemHolder.mImageView.setImageBitmap(bm);
                            }
                        } catch (Exception e) {
                            // por si acaso
                        }


                        // Status 2 marks a sound as new; the label is shown or hidden on every
                        // bind because holders are recycled across positions.
                        if (emotisono_actual.getStatus() == 2) { // nuevo sonido
                            itemHolder.texto_mensaje_nuevo.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.texto_mensaje_nuevo.setVisibility(View.GONE);
                        }



                        // A tap first turns a new sound into status 1 in both the in-memory list
                        // and SoundDB, then refreshes the whole list so the label disappears, and
                        // finally plays the sound with the volume check.
                        itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (emotisono_actual.getStatus() == 2) { // nuevo sonido
                                    // lo cambio a recibido
                                    IConstants.listado_emotisonos.get(posicion_emotisono).setStatus(1);
                                    SoundDB yeDB = new SoundDB(mcontext);
                                    yeDB.updateStatusSonido(emotisono_actual.getIdsound(), 1);
                                    // Forces a rebind of every row, which re-reads the status just
                                    // set to 1 and hides the new label.
                                    notifyDataSetChanged();
                                }

                                onItemEmoticonoEmotisonoClick(v.getContext(), emotisono_actual);

                            }
                        });

                        // A long press applies the same status change, opens OpcionesSonido for
                        // this sound's id and sends the update broadcast; returning true consumes
                        // the event so the tap listener does not also fire.
                        itemHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                if (emotisono_actual.getStatus() == 2) { // nuevo sonido
                                    // lo cambio a recibido
                                    IConstants.listado_emotisonos.get(posicion_emotisono).setStatus(1);
                                    SoundDB yeDB = new SoundDB(mcontext);
                                    yeDB.updateStatusSonido(emotisono_actual.getIdsound(), 1);
                                    notifyDataSetChanged();
                                }

                                Intent intent_opciones_sonido = new Intent(mcontext, OpcionesSonido.class);
                                intent_opciones_sonido.putExtra("idsound", emotisono_actual.getIdsound());
                                mcontext.startActivity(intent_opciones_sonido);
                                Intent intent = new Intent();
                                // Broadcast action string that receivers elsewhere must match
                                // exactly.
                                intent.setAction("ye_update_user_sounds_without_change_view");
                                mcontext.sendBroadcast(intent);

                                return true;
                            }
                        });


                        // Before opening OpcionesSonido, replaces IConstants.FICHEROS_MULTIMEDIA
                        // with a new list holding a single message whose text comes from
                        // setMENSAJE_EMOTISONO; any exception stops the rest of the handler
                        // without any notice.
                        itemHolder.imagen_opciones.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    com.norlanex.inbox.Message nuevo_mensaje = new com.norlanex.inbox.Message();
                                    nuevo_mensaje.setTexto( setMENSAJE_EMOTISONO(emotisono_actual) );
                                    IConstants.FICHEROS_MULTIMEDIA = new ArrayList<>();
                                    IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);

                                    Intent intent_opciones_sonido = new Intent(mcontext, OpcionesSonido  .class);
                                    intent_opciones_sonido.putExtra("idsound", emotisono_actual.getIdsound());
                                    mcontext.startActivity(intent_opciones_sonido);

                                } catch (Exception e) {
                                }
                            }
                        });

                        // The layout around the options icon only opens OpcionesSonido with the
                        // sound id; unlike the icon itself it leaves FICHEROS_MULTIMEDIA
                        // unchanged.
                        itemHolder.layout_imagen_opciones.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent_opciones_sonido = new Intent(mcontext, OpcionesSonido.class);
                                intent_opciones_sonido.putExtra("idsound", emotisono_actual.getIdsound());
                                mcontext.startActivity(intent_opciones_sonido);

                            }
                        });

            }

        }


        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; for example, positions 1, 2 and 3 all return
            // TYPE_ITEM.
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }


        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty sound list still shows the header alone
            // (count 1).
            return IConstants.listado_emotisonos.size() +1;
        }




    }





    /**
     * Chooses between two text formats by getIdems(). For ids 1 to 104 inclusive it builds HTML:
     * an img tag with getImagen(), a non-breaking space, the upper-cased name wrapped in the
     * EmojisService style prefix and suffix, and a trailing non-breaking space. For any other id,
     * 0 and negatives included, it returns bracket tags, e.g. emsfile "a.mp3" and name "Hola" give
     * "[TYPE]44[/TYPE][FILE]a.mp3[/FILE][NAME]Hola[/NAME]".
     */
    static String setMENSAJE_EMOTISONO(SoundVo emotisono) {
        String returned = null;
        if (emotisono.getIdems()>0 && emotisono.getIdems()<=104) {
            returned ="<img src=\"" + emotisono.getImagen() + "\">&nbsp;"+
                      EmojisService.SYLE_EMOTISONO_PRE+emotisono.getName().toUpperCase()+EmojisService.SYLE_EMOTISONO_POST+"&nbsp;";
        } else {
            returned = "[TYPE]44[/TYPE][FILE]"+emotisono.getEmsfile()+"[/FILE][NAME]"+emotisono.getName()+"[/NAME]";
        }
        return returned;
    }



    /**
     * Warns when the music stream is below half volume: 7 of 15 gives 7/15×10 ≈ 4.67, which is
     * below 5, so the toast shows; 8 of 15 gives ≈ 5.33, so it does not. Playback starts either
     * way, right after the toast.
     */
    public static void onItemEmoticonoEmotisonoClick(Context context, SoundVo sonido) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Float division avoids integer truncation; if the maximum were 0 the result would be NaN,
        // the comparison false, and no toast shown.
        if ((((float)audio.getStreamVolume(AudioManager.STREAM_MUSIC)/(float)audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))*10) < 5) {
            Toast.makeText(context, context.getResources().getString(R.string.class_twinmobile_info_subir_volumen), Toast.LENGTH_LONG).show();
        }
        reproducirSonido(context, sonido);

    }

    /**
     * Plays the sound, marks it as favourite in SoundDB, puts its message text as the only entry
     * of FICHEROS_MULTIMEDIA and opens SelectMultimediaContact; the activity is started from the
     * static mcontext, not from the context argument.
     */
    public static void onItemEmoticonoEmotisonoLongClick(Context context, SoundVo sonido) {



        reproducirSonido(context, sonido);

        // enviar el sonido
        boolean existe_sonido = true;
        if (existe_sonido) {

            try {
                SoundDB yeDB = new SoundDB(context);
                // A failure to mark the favourite is ignored so that the send step below still
                // runs.
                yeDB.updateFavorito(sonido.getIdsound(), 1);
            } catch (Exception e) {
            }


            try {
                com.norlanex.inbox.Message nuevo_mensaje = new com.norlanex.inbox.Message();

                        nuevo_mensaje.setTexto( setMENSAJE_EMOTISONO(sonido) );

                IConstants.FICHEROS_MULTIMEDIA = new ArrayList<>();
                IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);

                Intent seleccionar_destino_sonido = new Intent(mcontext, SelectMultimediaContact.class);
                Bundle b = new Bundle();
                // MOSTRAR_CAPA "NO" is passed in a Bundle as the only extra to the contact picker.
                b.putString("MOSTRAR_CAPA", "NO");
                seleccionar_destino_sonido.putExtras(b);
                mcontext.startActivity(seleccionar_destino_sonido);

            } catch (Exception e) {
            }

        } else {
            Toast.makeText(context, R.string.error_no_se_encuentra_el_sonido, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Makes an audio file available under twin/sounds on external storage, then plays the sound,
     * marks it favourite and offers it through the system share chooser; a toast shows instead
     * when no file is available.
     */
    public static void onItemEmoticonoEmotisonoLong_COMPARTIR(Context context, SoundVo sonido) {


        // primero copio el sonido a 'twin/sounds' si es de los incluidos y luego lo comparto
        File directorio_tmp =new File(Environment.getExternalStorageDirectory().getAbsolutePath(),  "twin/sounds");
        // Creates the whole twin/sounds path if it is missing; the mkdirs result is not checked,
        // so a failure shows up later as a missing file.
        if(directorio_tmp != null && !directorio_tmp.exists())
        {
            directorio_tmp.mkdirs();
        }
        // Spaces become hyphens in the output name, e.g. "Mi risa" is written as "Mi-risa.mp3".
        String nombre_salida =  sonido.getName().replace(" ","-");
        boolean sonido_copiado = false;
        String destino_sonido = null;



        // Ids 1 to 104 are looked up as raw resources named by getEmsfile() and copied out as an
        // .mp3; the copy's boolean result decides whether sharing goes ahead.
        if (sonido.getIdems() > 0 && sonido.getIdems() <= 104) {

            int resSoundId = context.getResources().getIdentifier(sonido.getEmsfile(),"raw",context.getPackageName());
            destino_sonido = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/sounds" + "/" + nombre_salida+".mp3";
            sonido_copiado = UtilsService.saveSoundToFile(context, resSoundId,destino_sonido);

        } else {
            // For other ids the file must already exist in twin/sounds under its getEmsfile()
            // name; it is only checked, never copied.
            destino_sonido = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"twin/sounds"+"/"+ sonido.getEmsfile();
            File file_existe = new File(destino_sonido);
            if(file_existe.exists())
            {
                sonido_copiado = true;
            }
        }

        if (sonido_copiado) {

            Uri sonido_uri = null;
            // Above API 23 a content URI from the FileProvider with authority
            // "com.norlanex.provider" is used, so that authority must be declared and cover this
            // directory; older versions get a plain file URI.
            if (android.os.Build.VERSION.SDK_INT > 23) {
                sonido_uri = FileProvider.getUriForFile(mcontext, "com.norlanex.provider", new File(destino_sonido));
            } else {
                sonido_uri = Uri.fromFile(new File(destino_sonido));
            }

            // Playback, the favourite update and sharing happen only after a file was confirmed,
            // so a missing file does none of them.
            reproducirSonido(context, sonido);

            try {
                SoundDB yeDB = new SoundDB(context);
                yeDB.updateFavorito(sonido.getIdsound(),1);
            } catch (Exception e) {
            }

            ArrayList<Uri> imageUris = new ArrayList<>();
            imageUris.add(sonido_uri);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.setType("audio/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(shareIntent);

        } else {
            Toast.makeText(context, R.string.error_no_se_encuentra_el_sonido, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Each call starts a new thread, so overlapping calls can play at the same time.
     * playSound_TWINSOUND is treated as returning null on success and error text otherwise; that
     * text is stored in the static field and arg1 100 is sent so the toast appears on the
     * handler's thread rather than on this background thread. Exceptions thrown during playback
     * are ignored and show no toast.
     */
    public static void reproducirSonido(final Context mContext, final SoundVo sonido) {
        // Play your sound here

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String resultado_play = UtilsService.playSound_TWINSOUND(mContext, sonido);

                    if (resultado_play!=null) {
                        ERROR_REPRODUCIENDO_SONIDO = resultado_play;
                        Message msg_problema_playing = new Message();
                        msg_problema_playing.arg1 = 100;
                        handler.sendMessage(msg_problema_playing);
                    }
                } catch (Exception e) {
                }

            }
        });
        thread.start();

    }





}

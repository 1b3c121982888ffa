/*
 * Binds a list of Piada items to RecyclerView rows. Each row is one card with the title, duration,
 * share count, category chips, and play, WhatsApp and share icons. The adapter holds the caller's
 * list itself, so the owner appends items to it and then calls the notify methods. MyViewHolder
 * looks up a row's views once. onBindViewHolder fills them on every bind and resets whatever state
 * a recycled row may still carry. Tapping the card or the play icon passes a TagDownload built at
 * bind time to DownloadFile, and a category chip starts MainActivity with that category's id and
 * name.
 */
package com.valrano.piadasdeaudio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdView;
import com.valrano.piadasdeaudio.Libs.DownloadFile;
import com.valrano.piadasdeaudio.Libs.TagDownload;
import com.valrano.piadasdeaudio.Libs.Utils;
import com.valrano.piadasdeaudio.MainActivity;
import com.valrano.piadasdeaudio.Models.Categoria;
import com.valrano.piadasdeaudio.Models.Piada;
import com.valrano.piadasdeaudio.R;

import java.util.ArrayList;

public class PiadasAdapter extends RecyclerView.Adapter<PiadasAdapter.MyViewHolder> {
    private static final String TAG = "PiadasAdapter";
    private Context context;
    /**
     * View type codes: getItemViewType reports CONTENT_TYPE, and onCreateViewHolder inflates the
     * banner layout for any other value.
     */
    private int AD_TYPE = 0;
    private int CONTENT_TYPE = 1;
    private int adCountChange = 20;
    private int adDivideChange = 6;
    private ArrayList <Piada> itens;
    private String tokenUser;
    private FragmentManager fragmentManager;
    private Animation animBlink;

    /**
     * Stores the caller's list reference, not a copy, so items the caller appends appear once it
     * notifies the adapter.
     */
    public PiadasAdapter(Context mContext, ArrayList<Piada> piadas){
        this.context = mContext;
        this.itens = piadas;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Static, so one listener is shared by every PiadasAdapter instance.
     */
    private static OnItemClickListener listener;

    @Override
    public PiadasAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder vh;
        View itemView;

        if (viewType == CONTENT_TYPE) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);

            vh = new MyViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_banner_ads, parent, false);

            vh = new MyViewHolder(itemView);

        }

        return vh;

    }

    /**
     * Caches a row's views once per holder; findViewById yields null for any id the inflated
     * layout lacks, so which fields are set depends on that layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AdView adView;
        public TextView textView;
        public TextView textViewTime;
        public TextView textViewShares;
        public ImageView imageViewPlay;
        public ImageView imageViewWhatsapp;
        public ImageView imageViewShare;
        public DonutProgress circleProgress;
        public RelativeLayout layoutSoundLoaded;
        public CardView cardView;
        public LinearLayout viewCategorias;

        public MyViewHolder(View view) {
            super(view);

            adView = view.findViewById(R.id.itemAdView);
            textView = view.findViewById(R.id.descricao_text_view);
            textViewTime = view.findViewById(R.id.time_text_view);
            textViewShares = view.findViewById(R.id.shares_text_view);
            imageViewPlay = view.findViewById(R.id.icon_play);
            imageViewWhatsapp = view.findViewById(R.id.icon_whatsapp);
            imageViewShare = view.findViewById(R.id.icon_share);
            circleProgress = view.findViewById(R.id.circle_progress);
            layoutSoundLoaded = view.findViewById(R.id.view_sound_loaded);
            cardView = view.findViewById(R.id.card_view);
            viewCategorias = view.findViewById(R.id.view_categorias);

            // Reports getLayoutPosition at click time, so the position stays current after inserts
            // shift the row; nothing happens while no listener is set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }
    /**
     * Holders are recycled, so every view whose look depends on the item is set or reset here on
     * both branches, never left from a previous bind.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Piada currentItem = itens.get(position);
        final Resources resources = context.getResources();
        // Loaded again on each bind into the shared field; the click handlers read the field when
        // clicked, so they run the animation loaded most recently.
        animBlink = AnimationUtils.loadAnimation(context,R.anim.blink);

        holder.textView.setText(currentItem.getTitulo());
        holder.textViewTime.setText(currentItem.getDuracaoAudio());

        // The label appears only above one: 0 or 1 hides it, while 5 shows it with "5" as the
        // string argument of R.string.shares.
        if (currentItem.getCompartilhamentos() > 1){
            holder.textViewShares.setVisibility(View.VISIBLE);
            holder.textViewShares.setText(resources.getString(R.string.shares, currentItem.getCompartilhamentos()+""));
        }else{
            holder.textViewShares.setVisibility(View.GONE);
        }

        // This tag and listener are replaced further down by the download tag and listener, so a
        // tap on the play icon ends up starting the same download as the card.
        holder.imageViewPlay.setTag(currentItem);
        holder.imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Piada piada = (Piada)v.getTag();
                v.startAnimation(animBlink);

                String url = piada.getUrlAudio();
                Utils.preparePlay(context, piada, Utils.getFileFullDevice(context, url) );
            }
        });
        holder.imageViewWhatsapp.setTag(currentItem);
        holder.imageViewWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Piada piada = (Piada)v.getTag();
                v.startAnimation(animBlink);
                // The "whatsapp" argument selects the WhatsApp share; the share icon below passes
                // a different value to the same Utils.share call.
                Utils.share(context, piada,"whatsapp");
            }
        });

        holder.imageViewShare.setTag(currentItem);
        holder.imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Piada piada = (Piada)v.getTag();
                v.startAnimation(animBlink);
                Utils.share(context, piada,"");
            }
        });

        // Hidden first because a recycled holder may still show the progress or the loaded badge
        // of its previous item; the badge is shown again below when the file is present.
        holder.circleProgress.setVisibility(View.GONE);
        holder.layoutSoundLoaded.setVisibility(View.GONE);

        // Bundles the item with this row's progress and badge views, so the click handler takes
        // everything from the view's tag instead of capturing the holder.
        TagDownload myDownload = new TagDownload(currentItem, holder.circleProgress, holder.layoutSoundLoaded);
        holder.cardView.setTag(myDownload);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagDownload tagDownload = (TagDownload) view.getTag();
                String url = tagDownload.getPiada().getUrlAudio();
                // Only the file-name part of the audio URL is passed as the download's file name.
                String filename = Utils.onlyFileName(url);
                new DownloadFile().iniciar(context, tagDownload.getPiada(), filename, tagDownload.getCircleProgress(), tagDownload.getLayoutSoundLoaded());
            }
        });

        holder.imageViewPlay.setTag(myDownload);
        holder.imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagDownload tagDownload = (TagDownload) view.getTag();
                String url = tagDownload.getPiada().getUrlAudio();
                String filename = Utils.onlyFileName(url);
                new DownloadFile().iniciar(context, tagDownload.getPiada(), filename, tagDownload.getCircleProgress(), tagDownload.getLayoutSoundLoaded());
            }
        });

        // Checks by URL whether the audio is already stored on the device, and if so marks the row
        // as loaded.
        if (Utils.fileInDevicethroughUrl(context, currentItem.getUrlAudio())) {
            holder.layoutSoundLoaded.setVisibility(View.VISIBLE);
        }

        // A recycled row keeps the chips of its previous item, so they are removed and the
        // container is hidden before rebuilding.
        holder.viewCategorias.removeAllViews();
        holder.viewCategorias.setVisibility(View.GONE);

        // One TextView chip per category; an empty list leaves the container hidden, which is the
        // case for every item the fragment loads while filtering by a category.
        if (currentItem.getCategorias().size() > 0){
            holder.viewCategorias.setVisibility(View.VISIBLE);
            for(final Categoria categoria : currentItem.getCategorias()){
                TextView textCategoria = new TextView(context);
                textCategoria.setText(categoria.getNome());
                textCategoria.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.category_text_view));
                textCategoria.setTextColor(ContextCompat.getColor(context, R.color.accent));
                textCategoria.setBackgroundResource(R.drawable.bg_rounded_categoria);
                textCategoria.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(animBlink);
                        // The chip starts MainActivity with the category id and name as extras.
                        Intent i = new Intent(context, MainActivity.class);
                        i.putExtra("categoria_id",categoria.getId());
                        i.putExtra("categoria_nome",categoria.getNome());
                        context.startActivity(i);
                    }
                });

                holder.viewCategorias.addView(textCategoria);

            }
        }

    }

    /**
     * Reports CONTENT_TYPE for every position, so each row is inflated from list_item.
     */
    @Override
    public int getItemViewType(int position) {
        return CONTENT_TYPE;
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    /**
     * Writes the static field, so the listener set last on any adapter is the one every row calls.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        PiadasAdapter.listener = listener;
    }

}

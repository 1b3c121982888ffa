/*
 * Shows a paged, scrolling list of audio jokes fetched from Utils.urlApiPiadasPorComp, limited to
 * the category held in MainActivity.porCategoriaId when it is above 0. Once the view is ready it
 * first fetches an API token if Utils.token is empty; then init builds a fresh list and adapter
 * and requests page 1, and further pages load as the user scrolls. The onLoadMore flag lets only
 * one page request run at a time: load clears it, and its response, error, offline and page-zero
 * paths set it back. Volley requests carry the fragment as their tag, so init and onDestroy can
 * cancel any that are still pending. An interstitial ad is prepared alongside the list, and
 * closing it loads the current page again.
 */
package com.valrano.piadasdeaudio.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valrano.piadasdeaudio.Adapters.PiadasAdapter;
import com.valrano.piadasdeaudio.Libs.EndlessRecyclerViewScrollListener;
import com.valrano.piadasdeaudio.Libs.Utils;
import com.valrano.piadasdeaudio.MainActivity;
import com.valrano.piadasdeaudio.Models.Categoria;
import com.valrano.piadasdeaudio.Models.Piada;
import com.valrano.piadasdeaudio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaisCompartilhadosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MaisCompFragment";
    public PiadasAdapter mAdapter;
    public View rootView;
    public JSONArray piadasArray;
    public JSONObject pagination;
    public ListView listView;
    public int totalCountPiadas = 0;
    public ArrayList<Piada> piadasList;
    public int mCategoriaId;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private InterstitialAd mInterstitialAd;
    private int countRequestAds;
    /**
     * Page last requested through preLoad; the interstitial's close handler loads this page again.
     */
    private int mCurrentPage = 1;
    /**
     * Gate for the scroll listener: false while a page request is in flight, so scrolling cannot
     * start a second one.
     */
    private boolean onLoadMore = true;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;

    public MaisCompartilhadosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for onOptionsItemSelected to receive menu taps, which route action_refresh to
        // onRefresh.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // The cast ties this fragment to MainActivity; a category id above 0 filters the list and
        // also sets the screen title to that category's name.
        MainActivity activity = (MainActivity) getActivity();
        mCategoriaId = activity.porCategoriaId;
        if (activity.porCategoriaId > 0){
            activity.setTitle(activity.porCategoriaNome);
        }

        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted so the first request starts after onCreateView returns and the view is attached;
        // without a token, requestToken fetches one and calls init itself.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Utils.token.equals("")){
                                            requestToken();
                                        }else{
                                            init();
                                        }
                                    }
                                }
        );

        prepareInterstitialAd();

        return rootView;
    }

    /**
     * A new empty list and adapter replace the old ones, so every refresh starts again from page
     * 1.
     */
    public void init(){
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Answers still due to the old list are dropped.
        Utils.getRequestQueue(getActivity()).cancelAll(this);

        piadasList = new ArrayList<>();

        mAdapter = new PiadasAdapter(getActivity(), piadasList);
        recyclerView.setAdapter(mAdapter);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Loads the next page while scrolling, unless a load is still running
        recyclerView.removeOnScrollListener(scrollListener);
        // Removing the earlier listener first leaves one listener on the RecyclerView, so a
        // refresh cannot make two listeners request each page.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (onLoadMore){
                    preLoad(page);
                }
            }
        };

        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        // Page 1 is requested directly, with 0 items counted, instead of waiting for a scroll; it
        // still passes the onLoadMore gate.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Initial load
                scrollListener.onLoadMore(1, 0);
            }
        });

        mAdapter.setOnItemClickListener(new PiadasAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reopened before init, because init cancels any pending page request, and a cancelled
        // Volley request runs neither callback that would reopen the gate.
        onLoadMore = true;
        if (!Utils.isOnline(getActivity())){
            Toast.makeText(getActivity(), "Precisa estar conectado a internet para carregar o conteúdo", Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
        }else{
            if (Utils.token.equals("")){
                requestToken();
            }else{
                init();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Answers still due would reach a fragment that has no activity any more.
        Utils.getRequestQueue(getActivity()).cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_refresh:
                onRefresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the token in Utils.token and calls init only after the response parses. After an HTTP
     * error the spinner stops; after either error the list stays empty until the next refresh.
     */
    public void requestToken(){
        // Se não tiver acesso a conexão, mostrar mensagem
        if (Utils.isOnline(getActivity())) {
            // Posts to Utils.urlApiToken; the answer must be a JSON object holding a "token"
            // string.
            StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.urlApiToken,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject retorno = new JSONObject(response);
                                Utils.token = retorno.getString("token");
                                init();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams()
                {
                    // Volley sends these map entries as form fields in the POST body.
                    Map<String, String>  params = new HashMap<>();
                    params.put("username", "demo_user");
                    params.put("password", "YOUR_API_PASSWORD");

                    return params;
                }

            };

            // Adding request to request queue
            postRequest.setTag(this);
            Utils.getRequestQueue(getActivity()).add(postRequest);
        }else{
            // When offline, the method only shows a toast near the top; no request is queued and
            // init is not called.
            Toast toast = Toast.makeText(getActivity(), "Precisa ter acesso a internet para carregar o conteúdo", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 120);
            toast.show();

        }
    }

    /**
     * Requests one page and appends its items to piadasList. A nextPage of 0 or less, or being
     * offline, queues nothing; it only stops the spinner and reopens the gate.
     */
    public void load(int nextPage){
        onLoadMore = false;

        // mostrar os progress
        swipeRefreshLayout.setRefreshing(true);

        String urlApi = Utils.urlApiPiadasPorComp;

        // com nextPage 0 nenhuma requisição é disparada
        if (nextPage > 0){
            if (Utils.isOnline(getActivity())) {
                if (mCategoriaId > 0){
                    urlApi += "&categoria_id=" + mCategoriaId;
                }

                // Example: category 3, page 2 appends "&categoria_id=3&pagina=2&token=" followed
                // by the token; with category 0 only the page and token are added.
                urlApi += "&pagina=" + nextPage + "&token=" + Utils.token;

                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, urlApi, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<Piada> newItems = new ArrayList<>();

                        try {
                            JSONArray postsArray = response.getJSONArray("piadas");
                            // Read only to require the key: without a pagination object this
                            // throws before the loop, so that page adds no items.
                            response.getJSONObject("pagination");

                            for (int i = 0; i < postsArray.length(); i++) {

                                JSONObject post = postsArray.getJSONObject(i);

                                // se for listagem "por categoria", não precisa popular as categorias da piada
                                ArrayList<Categoria> catList = new ArrayList<>();
                                // Categories are parsed only for the unfiltered list; in a
                                // category list each item gets an empty list, so the adapter shows
                                // no chips.
                                if (mCategoriaId == 0) {
                                    JSONArray categorias = post.getJSONArray("PiadaCategorias");
                                    for (int c = 0; c < categorias.length(); c++) {
                                        JSONObject cat = categorias.getJSONObject(c);
                                        catList.add(new Categoria(
                                                cat.getInt("id"),
                                                cat.getString("nome")
                                        ));
                                    }
                                }

                                // A missing or mistyped field throws and ends the loop there;
                                // items already built stay in newItems and are still shown.
                                newItems.add(new Piada(
                                        post.getInt("id"),
                                        post.getString("titulo"),
                                        post.getString("duracao_audio"),
                                        post.getString("tamanho_audio"),
                                        post.getString("url_audio"),
                                        post.getInt("compartilhamentos"),
                                        catList
                                ));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The size before addAll is where the inserted range starts; for example,
                        // 20 rows plus a page of 10 inserts positions 20 to 29. The
                        // notifyDataSetChanged that follows also rebinds every row.
                        int curSize = mAdapter.getItemCount();
                        piadasList.addAll(newItems);
                        mAdapter.notifyItemRangeInserted(curSize, newItems.size());

                        mAdapter.notifyDataSetChanged();

                        // An empty page, including one whose parsing failed before its first item,
                        // shows this toast.
                        if (newItems.size() == 0){
                            Toast toast = Toast.makeText(getActivity(), "Nenhum conteúdo foi encontrado", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, 220);
                            toast.show();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        onLoadMore = true;

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Errors only reach the log; rows already loaded stay as they are.
                        Log.v(TAG, "Erro: "+ error.getMessage());

                        //ocultar os progress
                        swipeRefreshLayout.setRefreshing(false);
                        onLoadMore = true;
                    }
                });

                // 10-second timeout per attempt, one retry, and Volley's default backoff
                // multiplier.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Add the request to the RequestQueue.
                jsonRequest.setTag(this);
                Utils.getRequestQueue(getActivity()).add(jsonRequest);
            }else{
                swipeRefreshLayout.setRefreshing(false);
                onLoadMore = true;
            }
        }else{
            swipeRefreshLayout.setRefreshing(false);
            onLoadMore = true;
        }

    }

    /**
     * Records the page before loading it, so the interstitial's close handler can request it
     * again.
     */
    public void preLoad(int setNextPage){
        mCurrentPage = setNextPage;
        load(mCurrentPage);
    }

    /**
     * After the ad is closed, a new ad is requested right away and load runs for mCurrentPage,
     * which fetches that page once more and appends its items to the list.
     */
    public void prepareInterstitialAd(){
        // configurando o interstitial
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_interstitial_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                load(mCurrentPage);
            }
        });

        // Start loading the ad now so that it is ready by time the user is ready
        requestNewInterstitial();
    }

    /**
     * Marks one device id as a test device, so that device receives test ads, and then starts
     * loading.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Counts every call and shows the ad only on every fourth one, and only once it has loaded.
     * Calls 1 to 3 return false; call 4 shows the ad and returns true if it is ready, otherwise
     * the next chance is call 8.
     */
    public boolean showInterstitial() {
        countRequestAds += 1;
        if (countRequestAds%4 == 0){
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                return true;
            }
        }
        return false;
    }

}

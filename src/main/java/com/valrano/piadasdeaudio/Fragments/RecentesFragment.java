/*
 * Shows a paged, pull-to-refresh list of audio jokes loaded from the API with Volley, filtered by
 * the category the hosting MainActivity holds, if it holds one. Once the view exists, a shared
 * token is fetched if Utils has none. Then init builds a fresh list, adapter and endless-scroll
 * listener and asks for page 1, and the scroll listener fetches later pages through preLoad and
 * load. The onLoadMore flag is cleared while a page request is pending and set again on each
 * outcome of load, so scroll events don't start overlapping requests. Requests are tagged with the
 * fragment so they can be cancelled together, and closing the interstitial ad reloads the current
 * page.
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

/**
 * Registered as the swipe layout's refresh listener, so the pull-down gesture calls onRefresh.
 */
public class RecentesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "RecentesFragment";
    public View rootView;
    public JSONArray piadasArray;
    public JSONObject pagination;
    public ListView listView;
    public ArrayList<Piada> piadasList;
    public PiadasAdapter mAdapter;
    public int totalCountPiadas = 0;
    /**
     * Copied from MainActivity in onCreateView; above 0 it adds a categoria_id filter to the URL,
     * and only at exactly 0 is each joke's own category list read from the response.
     */
    public int mCategoriaId;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Last page passed to preLoad, starting at 1; the ad-close listener loads this page again.
     */
    private int mCurrentPage = 1;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts true so the first page can load; load sets it false before requesting and true again
     * on success, error, offline or a page below 1.
     */
    private boolean onLoadMore = true;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts showInterstitial calls; the ad can show only when the count is a multiple of 4.
     */
    private int countRequestAds;

    public RecentesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the refresh menu action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        MainActivity activity = (MainActivity) getActivity();
        // The cast needs the host to be MainActivity; the category is read only here, so a later
        // change takes effect only when the view is recreated.
        mCategoriaId = activity.porCategoriaId;
        if (activity.porCategoriaId > 0) {
            activity.setTitle(activity.porCategoriaNome);
        }

        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs after onCreateView returns; when no token exists yet, requestToken calls init
        // itself once the token arrives, so init is not called here.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Utils.token is static, so once any screen has stored a token, this fragment goes
                // straight to init.
                if (Utils.token.equals("")) {
                    requestToken();
                } else {
                    init();
                }
            }
        });

        // Starts loading an ad each time the view is created, replacing any earlier ad object.
        prepareInterstitialAd();

        return rootView;
    }

    /**
     * Inicializa a lista de piadas
     */
    public void init() {
        // The view is looked up again on each call; only the adapter, layout manager and listener
        // are replaced.
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Each call creates a new list and adapter, so a refresh drops the items already loaded
        // and starts again at page 1. Answers still due to the old list are dropped.
        Utils.getRequestQueue(getActivity()).cancelAll(this);
        piadasList = new ArrayList<>();
        mAdapter = new PiadasAdapter(getActivity(), piadasList);

        recyclerView.setAdapter(mAdapter);

        // A new layout manager each time, because the new scroll listener is built around it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Repeated init calls, one per refresh, would otherwise leave several listeners each
        // calling preLoad.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (onLoadMore) {
                    preLoad(page);
                }
            }
        };

        // Adiciona scroll listener na lista de posts, para paginação com scroll infinito
        recyclerView.addOnScrollListener(scrollListener);

        // Faz a primeira chamada para carregamento dos primeiros posts
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Called by hand with page 1 because an empty list produces no scroll events to
                // trigger it; posting it lets the adapter and layout manager attach first.
                scrollListener.onLoadMore(1, 0);
            }
        });

        // Adiciona o evento para clique nos posts
        mAdapter.setOnItemClickListener(new PiadasAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

        });
    }

    @Override
    public void onRefresh() {
        // Reset first because init cancels pending requests, and a cancelled Volley request
        // delivers no callback that would set the flag back.
        onLoadMore = true;

        // When offline only the spinner stops; the list shown stays as it is.
        if (!Utils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), "Precisa estar conectado a internet para carregar o conteúdo", Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
        } else if (Utils.token.equals("")) {
            requestToken();
        } else {
            init();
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
        switch (item.getItemId()) {
            // The menu action takes the same path as the swipe gesture.
            case R.id.action_refresh:
                onRefresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Request por token, enquanto não possui e deve ser utilizado na primeira ação da aplicação
     */
    public void requestToken() {
        if (Utils.isOnline(getActivity())) {
            // Posts the form fields from getParams; on success the token is stored in Utils and
            // init loads page 1.
            StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.urlApiToken,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);

                                // If the answer has no token field, getString throws, the catch
                                // only prints it, and init is not called, so no list is built.
                                Utils.token = jObj.getString("token");

                                init();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are logged and the spinner stops. The list stays empty until
                            // the next refresh.
                            error.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    // Volley sends this map as the form-encoded body of the POST.
                    Map<String, String> params = new HashMap<>();
                    params.put("username", "YOUR_API_USERNAME");
                    params.put("password", "YOUR_API_PASSWORD");
                    return params;
                }
            };

            // The tag lets init and onDestroy cancel this request with cancelAll(this).
            postRequest.setTag(this);
            Utils.getRequestQueue(getActivity()).add(postRequest);
        } else {
            Toast toast = Toast.makeText(getActivity(), "Precisa ter acesso a internet para carregar o conteúdo", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 120);
            toast.show();
        }
    }

    /**
     * Faz o request utilizando Volley para realizar a carga na API e direcionar os itens para
     * o adapter
     *
     * @param nextPage Página a ser carregada
     */
    public void load(int nextPage) {
        // Closed before anything else so scroll events during the request don't call load again.
        onLoadMore = false;

        swipeRefreshLayout.setRefreshing(true);

        String urlApi = Utils.urlApiPiadas;

        // A page number of 0 or less sends nothing and just stops the spinner and reopens the
        // gate.
        if (nextPage > 0) {
            if (Utils.isOnline(getActivity())) {
                if (mCategoriaId > 0) {
                    urlApi += "&categoria_id=" + mCategoriaId;
                }

                // Parameters are appended with '&'; for category 7 and page 3 the URL ends in
                // &categoria_id=7&pagina=3&token= followed by the stored token.
                urlApi += "&pagina=" + nextPage + "&token=" + Utils.token;

                JsonObjectRequest jsonRequest = new JsonObjectRequest
                        (Request.Method.GET, urlApi, null, new Response.Listener<JSONObject>() {

                            /**
                             * Callback de acesso ao conteudo da API
                             * @param response Resposta JSON
                             */
                            @Override
                            public void onResponse(JSONObject response) {
                                ArrayList<Piada> newItems = new ArrayList<>();

                                try {
                                    // Both keys are required; if either is missing, getJSONObject
                                    // throws before the loop and the page adds no items.
                                    JSONArray postsArray = response.getJSONArray("piadas");
                                    JSONObject objPagination = response.getJSONObject("pagination");

                                    for (int i = 0; i < postsArray.length(); i++) {
                                        JSONObject post = postsArray.getJSONObject(i);

                                        ArrayList<Categoria> catList = new ArrayList<Categoria>();

                                        // The category list is filled only for the unfiltered
                                        // list; items on a category screen get an empty list.
                                        if (mCategoriaId == 0) {
                                            JSONArray categorias = post.getJSONArray("PiadaCategorias");

                                            for (int c = 0; c < categorias.length(); c++) {
                                                JSONObject cat = categorias.getJSONObject(c);

                                                catList.add(new Categoria(cat.getInt("id"), cat.getString("nome")));
                                            }
                                        }

                                        // A JSONException from any field ends the loop, but items
                                        // added before it are kept because newItems grows as the
                                        // loop runs.
                                        newItems.add(new Piada(post.getInt("id"), post.getString("titulo"), post.getString("duracao_audio"), post.getString("tamanho_audio"), post.getString("url_audio"), post.getInt("compartilhamentos"), catList));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Read before addAll so the range starts at the old end: with 10
                                // items shown and 10 new, positions 10 to 19 are reported
                                // inserted.
                                int curSize = mAdapter.getItemCount();

                                piadasList.addAll(newItems);

                                mAdapter.notifyItemRangeInserted(curSize, newItems.size());

                                mAdapter.notifyDataSetChanged();

                                // Zero items, whether past the last page or from a parse failure
                                // on the first item, shows this toast.
                                if (newItems.size() == 0) {
                                    Toast toast = Toast.makeText(getActivity(), "Nenhum conteúdo foi encontrado", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.TOP, 0, 220);
                                    toast.show();
                                }

                                swipeRefreshLayout.setRefreshing(false);

                                // Reopened only after the new items are in the list, so the next
                                // scroll sees the updated item count.
                                onLoadMore = true;
                            }
                        }, new Response.ErrorListener() {

                            /**
                             * Callback de erro que encerra o refresh e libera a paginação novamente
                             * @param error Erro de acesso a API
                             */
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.v(TAG, "Erro: " + error.getMessage());

                                swipeRefreshLayout.setRefreshing(false);

                                onLoadMore = true;
                            }
                        });

                // 10000 ms timeout with 1 retry, so each page is tried at most twice before the
                // error callback runs.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                jsonRequest.setTag(this);
                Utils.getRequestQueue(getActivity()).add(jsonRequest);
            } else {
                // Offline, no request is made and no message is shown.
                swipeRefreshLayout.setRefreshing(false);

                onLoadMore = true;
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);

            onLoadMore = true;
        }
    }

    /**
     * Guarda a página atual e faz o load da mesma
     *
     * @param setNextPage Próxima página para pesquisa
     */
    public void preLoad(int setNextPage) {
        // Stored so the ad-close listener can load the same page again.
        mCurrentPage = setNextPage;
        load(mCurrentPage);
    }


    /**
     * Cria o AdMob para anuncio Interstitial
     */
    public void prepareInterstitialAd() {
        // A new ad object per call; the listener below belongs to this one.
        mInterstitialAd = new InterstitialAd(getActivity());

        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_interstitial_unit_id));

        // Quando o anúncio for fechado, começa a carregar um novo.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading the next ad first, then loads the page last stored by preLoad.
                requestNewInterstitial();
                load(mCurrentPage);
            }
        });

        requestNewInterstitial();
    }

    /**
     * Faz o request do AdMob
     */
    public void requestNewInterstitial() {
        // addTestDevice makes that device receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Mostra o anúncio do AdMob Interstitial
     */
    public boolean showInterstitial() {
        // Example: calls 4, 8 and 12 may show the ad; if it has not loaded by call 4, the next
        // chance is call 8, and false is returned meanwhile.
        countRequestAds++;

        if (countRequestAds % 4 == 0) { // Mostra a cada 4 solicitações
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();

                return true;
            }
        }

        return false;
    }
}

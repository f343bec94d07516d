/*
 * Loads the sticker pack list from the server through ContentManager and shows it in a ListView.
 * When the view is created, the fragment binds the list and the progress layout, then starts an
 * asynchronous request. On success it builds the adapter, shows the list, hides the progress
 * layout and replays the pack chosen last time. On a null result or a failure it hides both views,
 * shows a toast and tells the optional loader listener. mStickerPackArrayList is filled by the
 * callback and read by onItemClick, so a tap resolves to the same pack the adapter shows.
 */
package com.alvovan.lib.artist;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alvovan.lib.R;
import com.alvovan.lib.activities.ArtistActivity;
import com.alvovan.lib.adapters.StickerPackListAdapter;
import com.alvovan.lib.listeners.StickerLoaderListener;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.server.listeners.RequestListener;

import java.util.ArrayList;

public class StickerListFragment extends StickerFragment implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = StickerListFragment.class.getSimpleName();
    private ListView mStickerPacksListView;
    private StickerPackListAdapter mStickerPackListAdapter;
    /**
     * Optional and may stay null, so every error path checks it before calling; errors that arrive
     * before it is set are not reported.
     */
    private StickerLoaderListener mStickerLoaderListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sticker_packs_fragment_layout, container, false);
        mStickerPacksListView = (ListView) mRootView.findViewById(R.id.stickerPackList);
        mStickerPacksListView.setOnItemClickListener(this);
        mProgressBarLayout = (LinearLayout) mRootView.findViewById(R.id.stickerPackProgressBar);

        // The request starts only after both views are bound, because every callback path changes
        // their visibility.
        setFragmentWidth();
        getStickerPack();

        return mRootView;
    }

    /**
     * get the sticker pack list from server
     */
    private void getStickerPack() {
        ContentManager.getInstance().getStickerPackList(new RequestListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onRequestSucceed(Object object) {
                // A null activity means the fragment was detached before the response arrived, so
                // the result is dropped and no view is touched.
                if (getActivity() != null) {
                    String errorMessage = null;
                    if (object != null) {
                        try {

                            // get sticker pack list
                            mStickerPackArrayList = (ArrayList) object;

                            //add sticker pack list to list adapter
                            if (mStickerPackArrayList != null) {
                                mStickerPackListAdapter = new StickerPackListAdapter(getActivity(), R.layout.sticker_pack_item_layout, mStickerPackArrayList);
                                mStickerPackListAdapter.notifyDataSetChanged();
                                mStickerPacksListView.setAdapter(mStickerPackListAdapter);

                                mStickerPacksListView.setVisibility(View.VISIBLE);
                                mProgressBarLayout.setVisibility(View.GONE);

                                // This has to run after setAdapter, because it reads the rows back
                                // through the list's adapter.
                                loadLastSelectedStickerPackage();
                            }

                        } catch (Exception e) {
                            // Some exceptions carry no message, so a fixed text keeps the log line
                            // non-null.
                            errorMessage = e.getMessage() != null ? e.getMessage() : "Error in getting stickerPackList!";
                            Log.e(LOG_TAG, errorMessage);
                        }
                    } else {
                        Log.e(LOG_TAG, getString(R.string.serverError) + " : " + "Object returns null");
                        Toast.makeText(getActivity(), getString(R.string.serverError), Toast.LENGTH_LONG).show();
                        mStickerPacksListView.setVisibility(View.GONE);
                        mProgressBarLayout.setVisibility(View.GONE);
                        if (mStickerLoaderListener != null) {
                            mStickerLoaderListener.onLoadingError();
                        }
                    }
                }
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                if (getActivity() != null) {
                    Log.e(LOG_TAG, getString(R.string.serverError) + " : " + errorMessage);
                    Toast.makeText(getActivity(), getString(R.string.serverError), Toast.LENGTH_LONG).show();
                    mStickerPacksListView.setVisibility(View.GONE);
                    mProgressBarLayout.setVisibility(View.GONE);
                    if (mStickerLoaderListener != null) {
                        mStickerLoaderListener.onLoadingError();
                    }
                }
            }

            @Override
            public void onRequestGetsVolleyError(VolleyError volleyError) {
                if (getActivity() != null) {
                    Log.e(LOG_TAG, getString(R.string.connectionLayerError) + " : " + volleyError.getMessage());
                    Toast.makeText(getActivity(), getString(R.string.connectionError), Toast.LENGTH_LONG).show();
                    mStickerPacksListView.setVisibility(View.GONE);
                    mProgressBarLayout.setVisibility(View.GONE);
                    if (mStickerLoaderListener != null) {
                        mStickerLoaderListener.onLoadingError();
                    }
                }
            }
        });

    }

    private void loadLastSelectedStickerPackage() {
        int position = ContentManager.getInstance().getSelectedStickerPack();
        // Only positions above zero are replayed, so a stored 0 leaves the list as it is. If 2 is
        // stored, row 2's view is built and clicked, which calls onItemClick, saves 2 again and
        // opens that pack's grid.
        if (position > 0) {
            // getView with a null convertView and null parent builds a fresh row view only so
            // performItemClick has a view to pass to onItemClick.
            mStickerPacksListView.performItemClick(mStickerPacksListView.getAdapter().getView(position, null, null), position, mStickerPacksListView.getAdapter().getItemId(position));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long viewId) {
        // Storing the position before the grid opens lets loadLastSelectedStickerPackage restore
        // it the next time the list loads.
        ContentManager.getInstance().setSelectedStickerPack(position);
        StickerGridFragment stickerGridFragment = new StickerGridFragment();
        // The position indexes the same list the adapter was built from, so the row and the pack
        // match one to one.
        stickerGridFragment.setStickerPack(mStickerPackArrayList.get(position));
        ((ArtistActivity) getActivity()).showStickerGridFragment(stickerGridFragment);
    }

    public void setStickerLoaderListener(StickerLoaderListener listener) {
        this.mStickerLoaderListener = listener;
    }
}

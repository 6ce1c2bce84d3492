/*
 * Shows the albums as a two-line list. refreshAlbums asks the bound AIDL service for them, copies
 * each album into a name/records map in rows, and notifies the SimpleAdapter, which reads rows
 * directly. The loaded result stays in albumResult, where getAlbumResult hands it out. Loading
 * happens once when the view is built and again each time a caller invokes refreshAlbums.
 */
package com.valvirex.android.fragment;

import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.remote.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.adapter.FamilyAlbumResult;
import com.valvirex.android.rest.model.FamilyAlbum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files tab: the albums the user's devices share, each device's name over its number of
 * recordings, as the service loaded them.
 */
public class CircleAlbumListProxyFragment extends Fragment {

    private static final String TAG = "CircleAlbumListProxyFragment";

    /**
     * albumsAdapter keeps this very list, so it must be changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter albumsAdapter;
    private FamilyAlbumResult albumResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_album_list_proxy, container, false);
        albumsAdapter = new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[] {"name", "records"}, new int[] {android.R.id.text1, android.R.id.text2});
        ListView list = view.findViewById(R.id.circle_album_list);
        list.setEmptyView(view.findViewById(R.id.circle_album_list_empty));
        list.setAdapter(albumsAdapter);
        refreshAlbums();
        return view;
    }

    public FamilyAlbumResult getAlbumResult() {
        return albumResult;
    }

    /**
     * Reloads the albums from the service.
     */
    public void refreshAlbums() {
        IServiceAIDL service = getActivity() == null ? null : ((BaseActivity) getActivity()).getAIDLService();
        // Before onCreateView has run, or while no service is bound, the call does nothing and the
        // earlier rows stay on screen.
        if (service == null || albumsAdapter == null) {
            return;
        }
        try {
            // albumResult is replaced before the remote call, so a RemoteException from
            // listFamilyAlbums leaves getAlbumResult returning a fresh result whose albums were
            // never assigned.
            albumResult = new FamilyAlbumResult();
            albumResult.albums = service.listFamilyAlbums();
            // Rows are cleared only after the remote call has returned, so a failed call keeps the
            // previous list visible.
            rows.clear();
            for (FamilyAlbum album : albumResult.albums) {
                Map<String, String> row = new HashMap<>();
                row.put("name", album.getDisplayName());
                // Each row's second line is the circle_album_records string resource with the
                // album's record count formatted into it.
                row.put("records", getString(R.string.circle_album_records, album.getRecordCount()));
                rows.add(row);
            }
            albumsAdapter.notifyDataSetChanged();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }
}

package com.valvirex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.adapter.FamilyAlbumResult;
import com.valvirex.android.rest.model.FamilyAlbum;

import java.util.ArrayList;

/**
 * The files tab: the albums the user's devices share. No album source reaches this client, so
 * the list stays empty and the tab says so.
 */
public class CircleAlbumListProxyFragment extends Fragment {

    private FamilyAlbumResult albumResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshAlbums();
        return inflater.inflate(R.layout.fragment_circle_album_list_proxy, container, false);
    }

    public FamilyAlbumResult getAlbumResult() {
        return albumResult;
    }

    public void refreshAlbums() {
        if (albumResult == null) {
            albumResult = new FamilyAlbumResult();
            albumResult.albums = new ArrayList<FamilyAlbum>();
        }
    }
}

/*
 * A bare holder: one public list of albums, null until something assigns it.
 */
package com.valvirex.android.adapter;

import com.valvirex.android.rest.model.FamilyAlbum;
import java.util.List;

/**
 * The albums of the user's devices, as the album list fragment holds them.
 */
public class FamilyAlbumResult {

    public List<FamilyAlbum> albums;
}

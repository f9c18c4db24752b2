// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: opens the image asset, so a
// missing one fails while the resources are created, but does not decode it.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.res.AssetManager;

import org.andengine.opengl.texture.region.ITextureRegion;

import java.io.IOException;

public class BitmapTextureAtlasTextureRegionFactory {
    public static ITextureRegion createFromAsset(BuildableBitmapTextureAtlas pAtlas, AssetManager pAssetManager, String pAssetPath) {
        return open(pAssetManager, pAssetPath);
    }

    public static ITextureRegion createFromAsset(BitmapTextureAtlas pAtlas, AssetManager pAssetManager, String pAssetPath, int pX, int pY) {
        return open(pAssetManager, pAssetPath);
    }

    private static ITextureRegion open(AssetManager pAssetManager, String pAssetPath) {
        try {
            pAssetManager.open(pAssetPath).close();
        } catch (IOException e) {
            throw new IllegalArgumentException("Missing texture asset: " + pAssetPath, e);
        }
        return new ITextureRegion() {
        };
    }
}

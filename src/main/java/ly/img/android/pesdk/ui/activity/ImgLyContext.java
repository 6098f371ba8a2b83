/*
 * Context features an ImgLyActivity and its themed wrappers provide: state handler, asset config,
 * owning activity, and inflaters or context wrappers per theme.
 */
package ly.img.android.pesdk.ui.activity;

import android.view.LayoutInflater;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

public interface ImgLyContext extends StateHandlerProvider {

    ImgLyActivity getActivity();

    LayoutInflater getImgLyInflater();

    ImgLyActivity.ImgLyContextWrapper getContextWrapper(int themeResId);

    LayoutInflater getInflaterByTheme(int theme);

    AssetConfig getAssetConfig();
}

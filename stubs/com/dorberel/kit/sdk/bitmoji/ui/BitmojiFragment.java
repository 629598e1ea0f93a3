/*
 * Plain stand-in for the Bitmoji kit's sticker picker (a sticker service, not rebuilt): an empty
 * picker in the theme given; no sticker is offered, so nothing is ever selected.
 */
package com.dorberel.kit.sdk.bitmoji.ui;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dorberel.kit.sdk.bitmoji.OnBitmojiSelectedListener;

public class BitmojiFragment extends Fragment {
    private boolean showSearchBar = true, showSearchPills = true;
    private int theme;
    private OnBitmojiSelectedListener listener;
    private String searchText;
    private BitmojiFragmentSearchMode searchMode;

    public void setOnBitmojiSelectedListener(OnBitmojiSelectedListener listener) {
        this.listener = listener;
    }

    public void setSearchText(String text, BitmojiFragmentSearchMode mode) {
        searchText = text;
        searchMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns only an empty themed frame, so no sticker is ever shown and the listener is
        // never called; the kit's fragment shows a searchable sticker picker.
        return new FrameLayout(theme == 0 ? inflater.getContext() : new ContextThemeWrapper(inflater.getContext(), theme));
    }

    public static class Builder {
        private final BitmojiFragment fragment = new BitmojiFragment();

        public Builder withShowSearchBar(boolean show) {
            fragment.showSearchBar = show;
            return this;
        }

        public Builder withShowSearchPills(boolean show) {
            fragment.showSearchPills = show;
            return this;
        }

        public Builder withTheme(int themeResId) {
            fragment.theme = themeResId;
            return this;
        }

        public BitmojiFragment build() {
            return fragment;
        }
    }
}

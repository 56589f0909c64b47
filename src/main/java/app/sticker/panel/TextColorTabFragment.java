/*
 * Hosts the colour editor for a text sticker: a horizontal strip of four tabs (text, background,
 * border, shadow) above a container that holds one child editor fragment at a time. Picking a tab
 * replaces the child and registers the tab's view holder as that child's listener. The holder
 * turns each child callback into a TextColorTabListener call that carries the current sticker. The
 * first child is created in initViews with this fragment as its listener, and setSticker pushes a
 * new sticker into whichever children the child fragment manager holds.
 */
package app.sticker.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.textsticker.TextSticker;
import app.ui.BaseFragment;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bstech.slideshow.videomaker.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TextColorTabFragment extends BaseFragment implements OpacityFragment.OpacityListener {
    /**
     * Title order fixes the meaning of each position: 0 text, 1 background, 2 border, 3 shadow,
     * matching the cases in TabViewHolder.onClick.
     */
    public List<String> tabTitles = new ArrayList<>();
    /**
     * Adapter position of the highlighted tab; reset to 0 in initViews, which matches the child
     * that initViews shows first.
     */
    public int selectedTab = 0;

    public RecyclerView tabRecycler;
    public TabAdapter tabAdapter;
    public TextSticker sticker;

    /**
     * The sticker is stored on the field and passed on to every child editor this fragment
     * creates.
     */
    public static TextColorTabFragment newInstance(TextSticker sticker) {
        TextColorTabFragment fragment = new TextColorTabFragment();
        fragment.sticker = sticker;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_color_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        initViews(view);
    }

    /**
     * Adds the titles without clearing the list; initViews clears it first, so a recreated view
     * does not duplicate the titles.
     */
    public final void addTabTitles() {
        tabTitles.add(getString(R.string.text));
        tabTitles.add(getString(R.string.background));
        tabTitles.add(getString(R.string.border));
        tabTitles.add(getString(R.string.shadow));
    }

    /**
     * Each call replaces the child in the container and adds a back-stack entry named after the
     * child's class. commitAllowingStateLoss lets the change go through even after state has been
     * saved, at the risk of the change being lost on restore.
     */
    public final void showFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_text_color, fragment);
        ft.addToBackStack(backStateName);
        ft.commitAllowingStateLoss();
    }


    public final void initViews(View view) {
        // The list lives on the fragment instance and survives view destruction, so it is emptied
        // before the titles are added again.
        tabTitles.clear();
        addTabTitles();
        selectedTab = 0;
        tabRecycler = view.findViewById(R.id.recycler_view);
        tabRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        tabAdapter = new TabAdapter();
        tabRecycler.setAdapter(tabAdapter);
        // The first child gets this fragment as its listener, not a holder. Its callbacks arrive
        // in onTextColorChanged and onTextOpacityChanged below.
        showFragment(OpacityFragment.newInstance(sticker).setListener(this));
    }

    public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.art_category_item, parent, false);
            return new TabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            String tab = tabTitles.get(position);
            holder.titleView.setText(tab);
            // The pressed background marks only the row at selectedTab.
            holder.titleView.setBackgroundResource(selectedTab == position ? R.drawable.bg_tv_press : R.drawable.bg_tv_normal);
            holder.titleView.setTextColor(selectedTab == position ? ContextCompat.getColor(activity, dw.nativemedia.R.color.white) : ContextCompat.getColor(activity, dw.nativemedia.R.color.white));
        }

        @Override
        public int getItemCount() {
            return tabTitles.size();
        }


        /**
         * Implements every child editor's listener interface, so whichever child is shown can
         * report to the holder of the tab that created it.
         */
        public class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OpacityFragment.OpacityListener, BackgroundColorFragment.ColorListener, BorderFragment.BorderListener, ShadowFragment.ShadowListener {
            public TextView titleView;

            public TabViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int newTab = getBindingAdapterPosition();
                // Ignores taps on an unbound row and taps on the tab already shown, so re-tapping
                // does not rebuild the child or add a back-stack entry.
                if (newTab < 0 || newTab == selectedTab) return;
                int lastTab = selectedTab;
                selectedTab = newTab;
                // Both the old and the new row are redrawn so the highlight moves. Example: going
                // from tab 0 to 2 refreshes rows 0 and 2, then shows a BorderFragment.
                if (lastTab >= 0 && lastTab < tabTitles.size()) {
                    TabAdapter.this.notifyItemChanged(lastTab);
                }
                TabAdapter.this.notifyItemChanged(selectedTab);
                switch (selectedTab) {
                    case 0:
                        showFragment(OpacityFragment.newInstance(sticker).setListener(this));
                        break;
                    case 1:
                        showFragment(BackgroundColorFragment.newInstance(sticker).setListener(this));
                        break;
                    case 2:
                        showFragment(BorderFragment.newInstance(sticker).setListener(this));
                        break;
                    case 3:
                        showFragment(ShadowFragment.newInstance(sticker).setListener(this));
                        break;
                }
            }

            @Override
            public void onOpacityChanged(int value) {
                if (listener != null) {
                    listener.onShadowAlphaChanged(sticker, value);
                }
            }

            @Override
            public void onTextOpacityChanged(int value) {
                if (listener != null) {
                    listener.onTextAlphaChanged(sticker, value);
                }
            }

            @Override
            public void onColorChanged(ColorItem item, int position) {
                if (listener != null) {
                    listener.onBackgroundColorSelected(sticker, item, position);
                }
            }

            @Override
            public void onBorderColorChanged(ColorItem item, int position) {
                if (listener != null) {
                    listener.onBorderColorSelected(sticker, item, position);
                }
            }

            @Override
            public void onBorderWidthChanged(int width) {
                if (listener != null) {
                    listener.onBorderWidthChanged(sticker, width);
                }
            }

            @Override
            public void onRadiusChanged(int r) {
                if (listener != null) {
                    listener.onShadowRadiusChanged(sticker, r);
                }
            }

            @Override
            public void onYChanged(int y) {
                if (listener != null) {
                    listener.onShadowOffsetYChanged(sticker, y);
                }
            }

            @Override
            public void onXChanged(int x) {
                if (listener != null) {
                    listener.onShadowOffsetXChanged(sticker, x);
                }
            }

            @Override
            public void onTextColorChanged(ColorItem color, int position) {
                if (listener != null) {
                    listener.onTextColorSelected(sticker, color, position);
                }
            }

            @Override
            public void onColorSelected(ColorItem color, int position) {
                if (listener != null) {
                    listener.onShadowColorSelected(sticker, color, position);
                }
            }
        }
    }

    /**
     * Handles callbacks from the OpacityFragment created in initViews, which has this fragment,
     * not a tab holder, as its listener.
     */
    @Override
    public void onTextColorChanged(ColorItem item, int position) {
        if (listener != null) {
            listener.onTextColorSelected(sticker, item, position);
        }
    }

    @Override
    public void onTextOpacityChanged(int value) {
        if (listener != null) {
            listener.onTextAlphaChanged(sticker, value);
        }
    }

    public void setSticker(TextSticker sticker) {
        // A null sticker is ignored, so the children keep their current one.
        if (sticker == null) return;
        // Storing the sticker also makes children created by later tab switches use it.
        this.sticker = sticker;
        // Only children currently held by the child fragment manager are updated; each one is
        // matched against the four editor types.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f == null) continue;
            if (f instanceof OpacityFragment) {
                ((OpacityFragment) f).setSticker(sticker);
            }
            if (f instanceof BackgroundColorFragment) {
                ((BackgroundColorFragment) f).setSticker(sticker);
            }
            if (f instanceof BorderFragment) {
                ((BorderFragment) f).setSticker(sticker);
            }
            if (f instanceof ShadowFragment) {
                ((ShadowFragment) f).setSticker(sticker);
            }
        }
    }

    /**
     * Stays null until withListener is called; each forwarding method checks for null first.
     */
    public TextColorTabListener listener = null;

    /**
     * Each callback carries the sticker the edit applies to, as captured by this fragment when the
     * child sent the event.
     */
    public interface TextColorTabListener {
        void onTextColorSelected(TextSticker textSticker, ColorItem item, int position);

        void onBackgroundColorSelected(TextSticker textSticker, ColorItem item, int position);

        void onBorderColorSelected(TextSticker textSticker, ColorItem item, int position);

        void onShadowColorSelected(TextSticker textSticker, ColorItem item, int position);

        void onTextAlphaChanged(TextSticker textSticker, int alpha);

        void onShadowOffsetXChanged(TextSticker textSticker, int x);

        void onShadowOffsetYChanged(TextSticker textSticker, int y);

        void onShadowRadiusChanged(TextSticker textSticker, int radius);

        void onShadowAlphaChanged(TextSticker textSticker, int alpha);

        void onBorderWidthChanged(TextSticker textSticker, int alpha);
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public TextColorTabFragment withListener(TextColorTabListener listener) {
        this.listener = listener;
        return this;
    }
}

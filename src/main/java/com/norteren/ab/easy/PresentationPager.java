/*
 * A FrameLayout that inflates a ViewPager2 with a TabLayout and fills the pager with static page
 * layouts chosen by resource naming. A view whose id name is X reads the string array X_pages, and
 * each entry in it names a layout resource. Every constructor runs init, which resolves all names
 * up front and throws an Error if the array or any layout is missing. The inner adapter uses each
 * page's position as its view type, so each page is inflated from its own layout. Pages are set up
 * against the node only if setNode has already run when the pager creates them.
 */
package com.norteren.ab.easy;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.easy.R;

public class PresentationPager extends FrameLayout {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    public PresentationPager(Context context) {
        super(context);
        init();
    }

    public PresentationPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PresentationPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PresentationPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        Resources res = getResources();
        String packageName = getContext().getPackageName();

        // attachToRoot true places the inflated views directly under this frame, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.presentation_pager,this, true);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        // A null ripple color removes the touch ripple from the tabs.
        tabLayout.setTabRippleColor(null);

        // The page layouts are listed in the string array "<view name>_pages"
        String name = res.getResourceName(getId()).split("/")[1];
        Log.i("PresentationPager", "name="+name);
        // name is the entry part after the slash in package:id/entry. For example, id/intro gives
        // "intro" and the array name "intro_pages". The view must carry an id defined in
        // resources, or getResourceName throws.
        String arrayName = name+"_pages";
        Log.i("PresentationPager", "arrayName="+arrayName);
        // getIdentifier returns 0 when no resource matches, and the next line turns that into an
        // Error.
        int arrayId = res.getIdentifier(arrayName,"array",packageName);
        if (arrayId==0) throw new Error("No array identifier for name="+arrayName);
        String[] refs = res.getStringArray(arrayId);
        int[] layouts = new int[refs.length];
        for (int i = 0; i < refs.length; i++) {
            // Each array entry is a bare layout name, resolved against this package's layout
            // resources.
            int layout = res.getIdentifier(refs[i], "layout", packageName);
            layouts[i] = layout;
            Log.i("PresentationPager", "ref="+refs[i]+", layout="+layout);
            if (layout == 0)
                throw new Error("No id for "+refs[i]);
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(layouts);
        viewPager.setAdapter(adapter);
        // The empty lambda leaves the tabs without text or icon. attach creates one tab per
        // adapter item and keeps the selected tab and the page position in step.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
        });
        tabLayoutMediator.attach();
    }

    private class ViewPagerAdapter extends RecyclerView.Adapter<ViewHolder> {

        private int[] layouts;

        public ViewPagerAdapter(int[] layouts) {
            this.layouts = layouts;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType equals position (see getItemViewType), so this picks the layout of the page
            // being created. attachToRoot must be false because RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layouts[viewType], parent, false);

            // node is null until setNode runs; pages inflated before that skip the script setup.
            if (node != null)
            com.norteren.app.View.tryToSetupView(view, node.easy, node.makeNewScope(), true);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // No need to bind data as layout is static
        }

        @Override
        public int getItemCount() {
            return layouts.length;
        }

        @Override
        public int getItemViewType(int position) {
            // A distinct type per position keeps RecyclerView from reusing one page's view for
            // another page with a different layout.
            return position; // Return position as the view type
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void setNode(com.norteren.app.PresentationPager node) {
        this.node = node;
    }
    /**
     * Assigned after construction; the adapter reads it each time it creates a page view.
     */
    private com.norteren.app.PresentationPager node;
}
